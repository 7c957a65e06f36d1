/*
 * Copies one bundled PDF asset, named by a string resource, into the app's private files directory
 * and opens it in an external viewer. runIntent runs each step in order: it reads the name,
 * ensures a class-named folder exists, copies the asset, wraps the copy in a FileProvider content
 * URI, then asks the package manager whether any activity views PDFs. A match starts a plain view
 * intent. Otherwise an intent pinned to one reader package is tried, and if that fails a dialog
 * offers a store page. No state is kept, so each call recopies the file.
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

public class Pdf63809 {
    /**
     * True when the class-named folder exists or mkdirs() creates it; false stops runIntent. The
     * PDF copy goes directly into getFilesDir(), not into this folder.
     */
    private boolean createActivityFolder(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "Pdf63809");
        return file.exists() || file.mkdirs();
    }

    // Copies the named asset into the given file, replacing any previous copy.
    private boolean createProviderFile(Context context, String assetName, File file) {
        if (file.exists()) {
            file.delete();
        }
        try {
            // A missing asset throws IOException here, which the outermost catch turns into a
            // false result.
            InputStream assetStream = context.getAssets().open(assetName);
            try {
                OutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // A 2500-byte asset reads 1024, 1024 and 452 bytes, writing each chunk;
                        // the next read returns -1 and the copy ends.
                        int read = assetStream.read(buffer);
                        if (read > 0) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            close(assetStream);
                            close(fileOutputStream);
                            return true;
                        }
                    }
                } catch (IOException e) {
                    // A failure mid-copy closes both streams and returns false; the partial file
                    // stays until a later copy replaces it.
                    try {
                        e.printStackTrace();
                        close(assetStream);
                        close(fileOutputStream);
                        return false;
                    } catch (Throwable t) {
                        close(assetStream);
                        close(fileOutputStream);
                        throw t;
                    }
                } catch (Throwable t) {
                    // Non-IO throwables still close both streams, then propagate to runIntent's
                    // caller.
                    close(assetStream);
                    close(fileOutputStream);
                    throw t;
                }
            } catch (IOException e) {
                // Reached when the output file cannot be opened; only the asset stream exists to
                // close.
                e.printStackTrace();
                close(assetStream);
                return false;
            } catch (Throwable t) {
                close(assetStream);
                throw t;
            }
        } catch (IOException e) {
            // The asset could not be opened, so there is no stream to close.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lacks the read grant because it only feeds the package-manager query and is never started.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets the chosen viewer read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when at least one activity resolves the view intent; false for a null context or an
     * empty result.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (context == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY pairs with the DEFAULT category set on the intent.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(getBasePDFIntent(uri), PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && !activities.isEmpty();
    }

    /**
     * setPackage pins the intent to one reader; if it is absent, startActivity throws
     * ActivityNotFoundException and the install dialog appears.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null || uri != null) {
            Intent adobeIntent = getDataAndTypePDFIntent(uri);
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(adobeIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    new android.support.v7.app.AlertDialog.Builder(context).setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // The first matching device check picks the store; each openStore call
                            // gets a store-app URI plus a web address.
                            if (StoreHelper.isAmazonDevice()) {
                                StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                return;
                            }
                            if (StoreHelper.isSamsungDevice()) {
                                String storeUri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                                StoreHelper.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create().show();
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * No package is set, so any matching viewer may open the file; if none starts, openUsingAdobe
     * takes over.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null || uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context) {
        String assetName = context.getApplicationContext().getResources().getString(R.string.Pdf63809_pdf);
        // An empty resource string or a failed folder check ends the call before any file is
        // touched.
        if (!assetName.isEmpty() && createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), assetName);
            if (createProviderFile(context, assetName, file)) {
                // The authority must match a FileProvider whose paths cover getFilesDir(), or
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", file);
                if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }

    /**
     * Prints and swallows close errors, so cleanup never changes the copy's true or false result.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
