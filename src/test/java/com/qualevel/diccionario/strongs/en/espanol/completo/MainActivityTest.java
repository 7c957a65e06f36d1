/*
 * Robolectric tests that drive MainActivity by tapping its list rows and check what each row
 * starts. Before tapping, each test registers fake handlers with the shadow package manager,
 * because whichever handler resolves decides the outcome. That outcome is a PDF viewer, the fixed
 * reader package, or an install dialog. The helpers share activity and list.
 * getNextStartedActivity consumes one recorded intent per call, so each tap is checked before the
 * next one.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Content URIs must carry this authority, the same string as the application package.
     */
    private static final String AUTHORITY = "com.qualevel.diccionario.strongs.en.espanol.completo";

    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // FileProvider keeps each authority's roots in a static cache, but every test gets a new
        // files directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup() runs create, start, resume and visible, so the adapter is set before list is
        // read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.documents);
    }

    @Test
    public void startListsTheDocumentsByAssetName() {
        // 48 rows in array order; rows 23 and 24 sit where the names jump, so an entry added or
        // dropped there shifts these indexes.
        assertEquals(48, list.getAdapter().getCount());
        assertEquals("Pdf63808.pdf", list.getAdapter().getItem(0));
        assertEquals("Pdf63831.pdf", list.getAdapter().getItem(23));
        assertEquals("Pdf63879.pdf", list.getAdapter().getItem(24));
        assertEquals("Pdf63904.pdf", list.getAdapter().getItem(47));
    }

    @Test
    public void eachRowOpensItsOwnDocumentInTheViewer() throws Exception {
        // A fake activity filtered on ACTION_VIEW with the PDF type, so the query for a viewer
        // finds one.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        handle(viewer, pdf);

        for (int row = 0; row < list.getCount(); row++) {
            String name = (String) list.getItemAtPosition(row);
            tap(row);

            // getNextStartedActivity removes what it returns, so each pass sees only the intent
            // its own tap started.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertTrue(name, (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = view.getData();
            assertEquals("content", uri.getScheme());
            assertEquals(AUTHORITY, uri.getAuthority());
            assertEquals(name, uri.getLastPathSegment());

            byte[] asset = readAll(activity.getAssets().open(name));
            // The asset bytes must equal both the copy in the files directory, named after the
            // label, and what the content resolver serves through the URI.
            assertArrayEquals(name, asset, Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
            assertArrayEquals(name, asset, readAll(activity.getContentResolver().openInputStream(uri)));
        }
    }

    @Test
    public void whereNoViewerIsFoundEveryRowGrantsTheFixedReaderRead() {
        // Nothing answers the query, and startActivity is not checked: the fixed package takes it.
        for (int row = 0; row < list.getCount(); row++) {
            String name = (String) list.getItemAtPosition(row);
            tap(row);

            Intent view = shadowOf(activity).getNextStartedActivity();
            // The explicit package is set even though nothing resolved, and the read grant is
            // still added.
            assertEquals(name, "com.adobe.reader", view.getPackage());
            assertEquals(name, view.getData().getLastPathSegment());
            assertTrue(name, (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void withoutViewerEveryRowAsksToInstallOneAndNoClosesTheQuestion() {
        // With checking on and no viewer registered, a tap shows the install dialog instead of
        // starting an activity.
        shadowOf(activity.getApplication()).checkActivities(true);

        for (int row = 0; row < list.getCount(); row++) {
            AlertDialog dialog = askToInstall(row);
            // The title is read from the appcompat alertTitle view, the message from
            // android.R.id.message.
            assertEquals("Adobe Reader", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(activity.getString(R.string.install_pdfreader),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            press(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            // A null intent shows that No opened neither a store nor the web.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void yesOpensTheDevicesStoreOrElseTheWeb() {
        shadowOf(activity.getApplication()).checkActivities(true);
        handle(new ComponentName("org.example.browser", "org.example.browser.Browse"), scheme("https"));
        // At first only a browser takes https, so the store address finds no handler and the web
        // address is opened.
        assertEquals("https://play.google.com/store/apps/details?id=com.adobe.reader", openedByYes());

        handle(new ComponentName("com.android.vending", "com.android.vending.Store"), scheme("market"));
        assertEquals("market://details?id=com.adobe.reader", openedByYes());

        // Handlers stay registered across steps, so from here the manufacturer, set after each
        // handler, decides which store address is tried.
        handle(new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Store"), scheme("samsungapps"));
        ShadowBuild.setManufacturer("samsung");
        assertEquals("samsungapps://ProductDetail/com.adobe.reader", openedByYes());

        handle(new ComponentName("com.amazon.venezia", "com.amazon.venezia.Store"), scheme("amzn"));
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amzn://apps/android?p=com.adobe.reader", openedByYes());
    }

    private String openedByYes() {
        // Always asks from row 0 and returns the data of the one activity that Yes started.
        press(askToInstall(0), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        return store.getDataString();
    }

    private AlertDialog askToInstall(int row) {
        tap(row);
        // The latest dialog is the one this tap raised; it must already be showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int row) {
        // A null view is passed; the click listener uses only the position.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
    }

    private void handle(ComponentName component, IntentFilter filter) {
        // The component is registered first so the filter can be attached to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static IntentFilter scheme(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // CATEGORY_DEFAULT is needed because implicit startActivity matches only filters that
        // declare it.
        filter.addDataScheme(scheme);
        return filter;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            // The stream is closed even when reading fails; readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
