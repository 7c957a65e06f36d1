/*
 * Copies a PDF asset, named by a string resource, into internal storage and hands it to a viewer
 * app. runIntent runs the steps in order: read the asset name, make sure a working folder exists,
 * copy the asset to a file, and wrap that file in a FileProvider content URI. It then asks the
 * package manager whether any default activity handles PDFs. If one does, a generic view intent is
 * sent. Otherwise, or if that launch fails, a fixed reader package is targeted, and if that
 * package is absent a dialog offers a store listing. No state is kept between calls.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** @noinspection WeakerAccess*/
public class Pdf63819 {

    /**
     * Close failures are only logged, so one stream's close error cannot stop the other stream in
     * the caller's finally block from closing. A null argument, which occurs when opening failed,
     * is ignored.
     */
    private void close(Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Succeeds if the folder under getFilesDir() already exists or mkdirs creates it; runIntent
     * stops silently on false.
     */
    private boolean createActivityFolder(Context context) {
        File fileOutputFolder = new File(context.getFilesDir() + File.separator + "Pdf63819");
        return (fileOutputFolder.exists() || fileOutputFolder.mkdirs());
    }

    private boolean createProviderFile(Context context, String pdfFileName, File providerFile) {
        // Any earlier copy is removed first, so each run writes the asset afresh.
        if (providerFile.exists()) providerFile.delete();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean success = false;
        try {
            // Throws IOException when no asset has this name, which lands in the catch and leaves
            // success false.
            inputStream = context.getAssets().open(pdfFileName);
            outputStream = new FileOutputStream(providerFile);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte asset, for
            // example, is written as 1024, 1024 and 452 bytes.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            // Reached only when every chunk was written; any IOException skips it, so runIntent
            // does not go on to open the file.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return success;
    }

    /**
     * Carries no read-grant flag; it is only passed to the activity query below, never launched.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
        pdfOpenIntent.setDataAndType(uri, "application/pdf");
        pdfOpenIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfOpenIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
        pdfOpenIntent.setDataAndType(uri, "application/pdf");
        // The receiving app needs this flag to read the FileProvider content URI; setFlags
        // replaces any existing flags rather than adding to them.
        pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfOpenIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfOpenIntent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context c, Uri uri) {
        if (null == c) return false;
        final Intent intent = getBasePDFIntent(uri);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could pick.
        final List<ResolveInfo> resolveInfoList = c.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True once the list holds at least one entry; false for a null context, a null list or an
        // empty list.
        return (null != resolveInfoList && !resolveInfoList.isEmpty());
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (null == uri && null == context) return;
        final Intent intent = getDataAndTypePDFIntent(uri);
        // Limiting the intent to one package makes startActivity throw ActivityNotFoundException
        // when that package is not installed, which leads to the install prompt.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The store URI is chosen by the device type StoreHelper reports, and each
                        // call also passes a web URL.
                        if (StoreHelper.isAmazonDevice()) {
                            StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                        } else if (StoreHelper.isSamsungDevice()) {
                            final String storeUri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                            // samsung market url
                            StoreHelper.openStore(context, storeUri,
                                    "http://www.samsungapps.com/topApps/search.as?q=PDF");
                        } else {
                            // android market url
                            StoreHelper.openStore(context,
                                    "market://details?id=com.adobe.reader",
                                    "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (final ActivityNotFoundException e2) {
                // If building or showing the dialog throws ActivityNotFoundException, a short
                // toast is shown instead.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void openUsingGenericViewer(Context c, Uri uri) {
        if (null == c && null == uri) return;

        final Intent intent = getDataAndTypePDFIntent(uri);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A failed generic launch falls back to the fixed-package path and its install prompt.
            openUsingAdobe(c, uri);
        }
    }

    public void runIntent(Context context) {
        // An empty resource value means there is no asset to open, and the whole method does
        // nothing.
        final String pdf_file_name = context.getApplicationContext().getResources().getString(R.string.Pdf63819_pdf);
        if (!"".equals(pdf_file_name)) {
            if (createActivityFolder(context)) {
                final File openFile = new File(context.getFilesDir(), pdf_file_name);
                if (createProviderFile(context, pdf_file_name, openFile)) {
                    // Must match the authority of a FileProvider declared for the app, with the
                    // files directory among its shared paths, or getUriForFile throws
                    // IllegalArgumentException.
                    final String authority = "com.qualevel.diccionario.strongs.en.espanol.completo";
                    final Uri uriToFile = FileProvider.getUriForFile(context, authority, openFile);
                    final boolean moreThanOnePDFInstalled = isMoreThanOnePDFReaderInstalled(context, uriToFile);
                    // With at least one matching activity, the system chooses the viewer;
                    // otherwise the fixed reader package is tried directly.
                    if (moreThanOnePDFInstalled) {
                        openUsingGenericViewer(context, uriToFile);
                    } else {
                        openUsingAdobe(context, uriToFile);
                    }
                }
            }
        }
    }
}
