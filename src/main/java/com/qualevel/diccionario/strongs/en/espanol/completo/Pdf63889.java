/*
 * Copies one bundled PDF asset, named by a string resource, into the app's internal files
 * directory and asks the system to show it. runIntent drives the whole path: it makes sure a
 * folder exists, copies the asset over any earlier copy, and wraps the file in a FileProvider
 * content URI. It then checks whether any activity resolves a PDF view intent and, if one does,
 * launches a general viewer. Otherwise, or if that launch fails, it tries an intent pinned to one
 * reader package, and when that is not found it shows a yes/no dialog offering a store page. The
 * class holds no fields; the steps share only the copied file and its URI.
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

public class Pdf63889
{
    /**
     * Prints and swallows any IOException, so closing in a finally block cannot replace the copy's
     * result. A null argument, left when opening failed, is ignored.
     */
    private void close(Closeable closeable) {
        if(closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true if the folder already exists or mkdirs() creates it; false stops runIntent
     * before any copy. The asset itself is written straight into getFilesDir(), not into this
     * folder.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf63889");
        return folder.exists() || folder.mkdirs();
    }

    // Copies the named asset into the given file.
    private boolean createProviderFile(Context context, String assetName, File file) {
        // Deleting first makes each run write a fresh copy; the delete result is not checked, and
        // the FileOutputStream below truncates the file anyway.
        if(file.exists()) {
            file.delete();
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getAssets().open(assetName);
            output = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at end of stream (a zero-length
            // read also stops it); for example, a 2500-byte asset is written as 1024, 1024 and 452
            // bytes.
            byte[] buffer = new byte[1024];
            while(true) {
                int read = input.read(buffer);
                if(read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            // True only after the whole asset is written; a missing asset makes open throw, the
            // result is false, and runIntent stops without building a URI.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike; close skips whichever stream is still null
            // because its open threw.
            this.close(input);
            this.close(output);
        }
    }

    /**
     * Used only for the viewer query, so it carries no URI grant flag.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Both open methods start from this intent, so every launch passes the read grant with the
     * URI.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets the chosen viewer read the content URI; setFlags replaces any earlier
        // flags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // True when at least one installed activity can show the PDF.
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if(context != null) {
            Intent intent = this.getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY keeps only activities accepting the DEFAULT category, as with
            // startActivity.
            List<ResolveInfo> readers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // A null or empty list gives false, and runIntent then goes straight to openUsingAdobe
            // instead of the general viewer.
            if(readers != null && !readers.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Setting the package limits the launch to one app; when that app is missing or cannot handle
     * the intent, startActivity throws ActivityNotFoundException and the catch offers to install
     * it.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if(context != null || uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);
            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Builds a cancelable dialog whose positive button opens a store page for the
                    // reader package and whose negative button just dismisses it.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // The device checks run in order and the first that holds wins; the
                            // last branch covers every other device. Each branch hands
                            // StoreHelper.openStore an app-store URI and a web URL.
                            if(StoreHelper.isAmazonDevice()) {
                                StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if(StoreHelper.isSamsungDevice()) {
                                String storeUri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                                StoreHelper.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }

                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException marketError) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * No package is set, so the system picks any handler; if none is found, openUsingAdobe takes
     * over and may end in the install dialog.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if(context != null || uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                this.openUsingAdobe(context, uri);
            }

        }
    }

    public void runIntent(Context context) {
        // One string both names the asset and the output file, e.g. a value "x.pdf" reads
        // assets/x.pdf and writes files/x.pdf.
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf63889_pdf);
        // Nothing further happens unless the name check passes and the folder exists or can be
        // created.
        if(pdfName != "" && this.createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), pdfName);
            if(this.createProviderFile(context, pdfName, file)) {
                // The authority must match a FileProvider declared for this app and the file must
                // lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", file);
                // The query decides the first attempt: any matching activity means the general
                // viewer, none means the single-package route.
                if(this.isMoreThanOnePDFReaderInstalled(context, uri)) {
                    this.openUsingGenericViewer(context, uri);
                } else {
                    this.openUsingAdobe(context, uri);
                }

            }
        }
    }
}
