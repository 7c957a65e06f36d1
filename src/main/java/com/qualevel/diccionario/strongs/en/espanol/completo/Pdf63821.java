/*
 * Copies a PDF from the app's assets into private storage and hands it to an external viewer.
 * runIntent looks up the asset name in a string resource and ensures a folder exists. It then
 * overwrites a file of that name in the files directory with the asset bytes and wraps the file in
 * a FileProvider content Uri. A PackageManager query decides the route: any matching PDF viewer
 * gets a generic view intent, otherwise the intent targets one reader package. When that package
 * is missing, a dialog offers to open an app store chosen by device type.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf63821 {

    /**
     * getApplicationContext is called on the argument before any null check, so callers must pass
     * a live context. Files, the Uri and activity launches all use that context itself.
     */
    public void runIntent(Context context) {

        Context contextApplication = context.getApplicationContext();
        String filename = contextApplication.getResources().getString(R.string.Pdf63821_pdf);

        // With an empty resource value, the method does nothing at all.
        if (!filename.equals("")) {

            //Create folder for this activity in private storage
            if (createActivityFolder(context)) {

                //Now create/overwrite file Uri for FileProvider
                File providerFile = new File(context.getFilesDir(), filename);

                //Copy to that file the content from assets
                if (createProviderFile(context, filename, providerFile)) {

                    // getUriForFile throws IllegalArgumentException unless the authority matches a
                    // declared provider whose paths cover providerFile.
                    Uri providerUri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", providerFile);

                    // Any nonzero number of matching viewers, one included, selects the generic
                    // path; zero goes straight to the single-package route.
                    if (isMoreThanOnePDFReaderInstalled(context, providerUri)) {

                        openUsingGenericViewer(context, providerUri);
                    } else {
                        openUsingAdobe(context, providerUri);
                    }
                }
            }
        }
    }

    /**
     * True when the folder exists already or mkdirs succeeds. On false, runIntent copies nothing.
     */
    private boolean createActivityFolder(Context context){
        File folderForActivity = new File(context.getFilesDir() + File.separator + "Pdf63821");
        return folderForActivity.exists() || folderForActivity.mkdirs();
    }

    /**
     * The old file is deleted before copying, so each call writes a fresh copy. The method yields
     * true only after the full asset has been written; any IOException is printed and gives false.
     */
    private boolean createProviderFile(Context context, String filename, File providerFile) {
        if (providerFile.exists()) {
            providerFile.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(providerFile);
            int len = 0;
            byte[] buffer = new byte[1024];
            // The loop stops when read returns -1 at end of stream. For example, 3000 bytes are
            // written as 1024, 1024 and 952.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike. A stream left null because opening failed is
            // skipped by close.
            close(inputStream);
            close(outputStream);
        }
        return false;
    }

    /**
     * Close failures are printed rather than thrown, so both streams in the finally block still
     * get their close attempt.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Without this grant, the viewer could not read the content Uri backed by private app
        // storage.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Same as getDataAndTypePDFIntent but without the read-permission flag. It is used for the
     * package query.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when one or more default-category activities accept the view intent. False for a null
     * context or a null or empty result list.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean isMoreThanOnePDFReaderInstalled = false;
        if (context != null) {
            Intent baseIntent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();

            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
            isMoreThanOnePDFReaderInstalled = !(resolveInfoList == null || resolveInfoList.isEmpty());
        }
        return isMoreThanOnePDFReaderInstalled;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        // The early return happens only when both arguments are null; a single null argument does
        // not stop the method.
        if (context == null && uri == null) {
            return;
        }

        Intent pdfIntent = getDataAndTypePDFIntent(uri);
        // Limiting the intent to one package makes startActivity throw ActivityNotFoundException
        // if that package is absent, which triggers the dialog.
        pdfIntent.setPackage("com.adobe.reader");

        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setMessage(R.string.install_pdfreader)
                        .setCancelable(true)
                        //Si
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Device checks in StoreHelper choose which store Uri and web
                                // address are passed to openStore.
                                if (StoreHelper.isAmazonDevice()) {
                                    StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (StoreHelper.isSamsungDevice()) {
                                    String uri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                                    StoreHelper.openStore(context, uri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        //No
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The negative button only dismisses the dialog; back also
                                // dismisses it, since the dialog is cancelable.
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } catch (ActivityNotFoundException anfe) {
                // Reached when an ActivityNotFoundException escapes while the dialog is created or
                // shown.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the system pick any PDF viewer. If none takes the intent, it falls back to the
     * single-package route with its install prompt.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        Intent pdfIntent = getDataAndTypePDFIntent(uri);

        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            openUsingAdobe(context, uri);
        }
    }
}
