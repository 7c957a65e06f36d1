/*
 * Turns one PDF asset into a viewable document: runIntent reads the asset name from a string
 * resource, ensures a folder exists, and copies the asset into internal storage. It then wraps the
 * copy in a FileProvider content URI and sends a view intent. When some activity can view PDFs,
 * the intent is left implicit. Otherwise it targets one fixed package, whose absence leads to a
 * dialog that opens an app store. The class holds no state, so the asset is copied again on every
 * run.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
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

public class Pdf63880 {



    public Pdf63880() {
    }

    /**
     * Skips null and swallows IOException after printing it, so closing one stream never stops the
     * other from being closed.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        File newFile = new File(context.getFilesDir() + File.separator + "Pdf63880");
        return newFile.exists() || newFile.mkdirs();
    }

    /**
     * Any earlier copy is deleted, then the asset is streamed into newFile. res becomes true only
     * after the loop ends normally, so any IOException, including a missing asset, returns false.
     */
    private boolean createProviderFile(Context context, String fileName, File newFile) {
        if (newFile.exists()) {
            newFile.delete();
        }

        boolean res = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            AssetManager assetManager = context.getAssets();
            in = assetManager.open(fileName);
            out = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int read;
            // The loop ends when read returns -1. A 1500-byte asset is written as 1024 bytes, then
            // 476 bytes.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            res = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return res;
    }

    /**
     * Same view intent as getDataAndTypePDFIntent but without the read grant, because it is only
     * used to ask which activities could handle a PDF.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(uri, "application/pdf");
        it.addCategory(Intent.CATEGORY_DEFAULT);
        return it;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(uri, "application/pdf");
        it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        return it;
    }


    /**
     * True as soon as the query returns a non-empty list, so a single installed viewer is enough.
     * A null context skips the query and returns false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean res = false;
        if( context != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty()) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Does nothing when context or pdfUri is null. Otherwise it tries one fixed package, and if
     * that is absent it shows a yes/no dialog whose yes button opens an app store.
     */
    void openUsingAdobe(final Context context, Uri pdfUri) {
        if (context != null && pdfUri != null) {
            Intent intent = getDataAndTypePDFIntent(pdfUri);
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The device checks run in order and the first match picks the
                                    // store URIs, with the last branch as the default. Each
                                    // openStore call receives a store-app URI and a web URI.
                                    if (StoreHelper.isAmazonDevice()) {
                                        StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreHelper.isSamsungDevice()) {
                                        String storeUri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                                        StoreHelper.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            }).setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {

                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Tries whatever viewer the system resolves and falls back to openUsingAdobe only when
     * startActivity throws ActivityNotFoundException.
     */
    void openUsingGenericViewer(final Context context, Uri pdfUri) {
        if (context != null && pdfUri != null) {
            Intent intent = getDataAndTypePDFIntent(pdfUri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                openUsingAdobe(context, pdfUri);
            }
        }
    }

    /**
     * Stops silently at the first failing step, so a caller sees nothing happen when the resource
     * is empty, the folder cannot be created or the copy fails.
     */
    public void runIntent(Context context) {
        String pdfFileName = context.getApplicationContext().getResources().getString(R.string.Pdf63880_pdf);
        if (!pdfFileName.isEmpty()) {
            if (createActivityFolder(context)) {
                // The asset name is also the target file name, so the copy lands directly under
                // getFilesDir with the same name.
                File pdfFile = new File(context.getFilesDir(), pdfFileName);
                if (createProviderFile(context, pdfFileName, pdfFile)) {
                    Uri uri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", pdfFile);
                    if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    } else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
