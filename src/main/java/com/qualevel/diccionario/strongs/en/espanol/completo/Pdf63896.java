/*
 * Copies one bundled PDF asset, named by a string resource, into internal storage and shows it
 * through a FileProvider content URI. runIntent is the only public entry point. It ensures a
 * per-class folder exists, rewrites the file from assets, and offers the URI to any PDF viewer.
 * When no viewer resolves it uses one fixed reader package, and when that package is absent it
 * shows a dialog that can open a store listing via StoreHelper. No state survives between calls.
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

public class Pdf63896 {

    /**
     * Gives up quietly on an empty resource name, a folder that cannot be made, or a failed asset
     * copy.
     */
    public void runIntent(Context context) {
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf63896_pdf);
        if(!fileName.isEmpty() && createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), fileName);
            if(createProviderFile(context,fileName,file)){
                // Unless this authority matches a FileProvider declared for the app and its paths
                // cover the file, getUriForFile throws IllegalArgumentException.
                Uri myPdfUri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", file);
                // A single handler is enough for this test, so the fixed package is tried first
                // only when no PDF viewer resolves.
                if (isMoreThanOnePDFReaderInstalled(context, myPdfUri)) {
                    openUsingGenericViewer(context, myPdfUri);
                } else {
                    openUsingAdobe(context, myPdfUri);
                }
            }

        }
    }

    /**
     * Null-tolerant and only prints an IOException, so both streams in createProviderFile are
     * always offered a close.
     */
    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private boolean createActivityFolder(Context context) {
        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf63896");
        // exists() comes before mkdirs() because mkdirs() returns false for a directory already
        // present.
        return activityFolder.exists() || activityFolder.mkdirs();
    }

    /**
     * Returns true only when the whole asset has been copied into file; any IOException leaves
     * false and runIntent stops.
     */
    private boolean createProviderFile(Context context, String fileName, File file) {
        if (file.exists()) file.delete();
        InputStream in = null;
        OutputStream out = null;
        boolean returnValue = false;
        try {
            in = context.getAssets().open(fileName);
            out =  new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; a 2048-byte asset takes exactly two 1024-byte
            // writes.
            while ( (length = in.read(buffer)) > 0){
                out.write(buffer, 0, length);
            }
            returnValue = true;
        } catch (IOException ex){
            ex.printStackTrace();
        } finally {
            // close() swallows errors, so output is still closed after a partial copy.
            close(in);
            close(out);
        }
        return returnValue;
    }

    private Intent getBasePDFIntent(Uri intentData) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(intentData, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri intentData) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(intentData, "application/pdf");
        // The grant allows the viewer to read the FileProvider URI, which stays private otherwise;
        // setFlags replaces earlier flags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if(context != null) {
            // True if any activity can open the PDF
            final Intent intent = getBasePDFIntent(uri);
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (list != null && !list.isEmpty());
        }
        return false;
    }

    void openUsingGenericViewer(Context context, Uri myPdfUri) {
        if(context != null && myPdfUri != null) {
            Intent pdfViewerIntent = getDataAndTypePDFIntent(myPdfUri);
            try {
                context.startActivity(pdfViewerIntent);
            } catch (ActivityNotFoundException e) {
                // No PDF viewer found, fall back to Adobe Reader.
                openUsingAdobe(context, myPdfUri);
            }
        }

    }

    void openUsingAdobe(final Context context, Uri myPdfUri) {
        if(context != null && myPdfUri != null){
            final Intent adobeIntent = getDataAndTypePDFIntent(myPdfUri);
            // Restricting to one package makes startActivity throw ActivityNotFoundException when
            // it is missing, which opens the dialog path.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(adobeIntent);

            } catch (ActivityNotFoundException e1) {
                // Adobe Reader is not installed
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder
                            .setTitle("Adobe Reader")
                            .setMessage(R.string.install_pdfreader)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Runs on tapping yes; the first matching StoreHelper device check
                                // selects the store-app URI and web URL passed to openStore, and
                                // the last pair is the fallback.
                                public final void onClick(DialogInterface dialog, int id) {
                                    if (StoreHelper.isAmazonDevice()) {
                                        StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreHelper.isSamsungDevice()) {
                                        String storeUri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                                        StoreHelper.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreHelper.openStore(context, "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    // The support AlertDialog needs an AppCompat-themed context, so the caller
                    // should pass a suitable activity.
                    builder.create().show();
                }catch (ActivityNotFoundException e2){
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
