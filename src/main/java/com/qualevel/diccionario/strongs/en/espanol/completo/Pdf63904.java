/*
 * Copies one PDF bundled in the app's assets into internal storage and hands it to an outside
 * viewer. runIntent runs the whole flow. It takes the asset name from the string resource
 * Pdf63904_pdf, makes sure a Pdf63904 folder exists, copies the asset into the files directory and
 * wraps it in a FileProvider content URI. If any activity can view a PDF, a generic view intent is
 * started. Otherwise, or if that start fails, an intent pinned to one reader package is tried, and
 * if that also fails a dialog offers a store page. No state is kept, so every call repeats the
 * copy.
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
import java.util.List;

public class Pdf63904 {

    /**
     * Accepts null so finally can call it even when a stream was never opened. An IOException on
     * close is only printed, so a failed close of the input cannot stop the output from being
     * closed.
     */
    private void close(Closeable stream) {
        if (stream == null)
            return;

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //region provider file

    private boolean createActivityFolder(Context activityContext) {
        File folder = new File(activityContext.getFilesDir() + File.separator + "Pdf63904");

        return folder.exists() || folder.mkdirs();
    }

    /**
     * Returns true only when the whole asset was copied without an IOException. A missing asset or
     * a failed write returns false, and after a failed write the output file may be left partly
     * written.
     */
    private boolean createProviderFile(Context context, String fileName,
                                       File providerFile) {
        // Remove any previous copy of the file
        if (providerFile.exists())
            providerFile.delete();

        boolean result = false;

        InputStream inputStream = null;

        FileOutputStream fileOutputStream = null;

        try {
            // Get file in assets directory
            inputStream = context.getAssets().open(fileName);

            // Initialize file output
            fileOutputStream = new FileOutputStream(providerFile);

            // The copy runs in 1024-byte chunks. For example, a 2500-byte asset is read as 1024,
            // 1024 and 452 bytes, then read returns -1 and the loop stops.
            byte[] buffer = new byte[1024];

            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) > 0)
                fileOutputStream.write(buffer, 0, bytesRead);

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);

            close(fileOutputStream);
        }

        return result;
    }

    //endregion

    //region intent

    private Intent getBasePDFIntent(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(file, "application/pdf");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * This is the intent that actually gets started. FLAG_GRANT_READ_URI_PERMISSION lets the
     * receiving viewer read the FileProvider content URI, which it could not open otherwise.
     */
    private Intent getDataAndTypePDFIntent(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(file, "application/pdf");

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    //endregion

    //region check pdf reader installed

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri file) {
        // Starts false, so a null context or an empty or null query result gives false. A single
        // matching activity is enough to make it true.
        boolean result = false;

        if (context != null) {

            Intent intent = getBasePDFIntent(file);

            PackageManager packageManager = context.getPackageManager();

            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (activities != null && !activities.isEmpty()) {
                result = true;
            }
        }

        return result;
    }

    //endregion

    //region Adobe reader

    void openUsingAdobe(final Context context, Uri file) {
        if (context != null || file != null) {

            // Reuses the readable-URI intent but pins it to one package, so startActivity throws
            // ActivityNotFoundException when that package is absent or cannot view the file.
            Intent intent = getDataAndTypePDFIntent(file);

            intent.setPackage("com.adobe.reader");

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {

                // The store is not opened here. Only the positive button's callback opens it,
                // after the user agrees.
                try {
                    // Build an AlertDialog
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

                    builder.setTitle("Adobe Reader")
                            .setMessage(R.string.install_pdfreader)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Picks which store link to open from the StoreHelper checks, with the
                                // last branch as the default.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button

                                    if (StoreHelper.isAmazonDevice()) {
                                        StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreHelper.isSamsungDevice()) {
                                        String marketURI = StoreHelper.samsungStoreAddress("com.adobe.reader");

                                        StoreHelper.openStore(context, marketURI, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        // Obtain the application package
                                        final String appPackage = "com.adobe.reader";

                                        StoreHelper.openStore(context, "market://details?id=" + appPackage,
                                                "https://play.google.com/store/apps/details?id=" + appPackage);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context,
                            R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //endregion

    //region generic viewer

    void openUsingGenericViewer(Context context, Uri file) {
        if (context != null || file != null) {
            // Lets the system choose a viewer or ask the user. If nothing can handle the intent,
            // the same URI falls back to the pinned-reader path.
            Intent intent = getDataAndTypePDFIntent(file);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Open using Adobe
                this.openUsingAdobe(context, file);
            }
        }
    }

    //endregion

    public void runIntent(Context activityContext){
        Context applicationContext = activityContext.getApplicationContext();

        // The resource string serves as both the asset name and the output file name.
        String fileName = applicationContext.getResources().getString(R.string.Pdf63904_pdf);

        if (fileName != ""){
            if (createActivityFolder(activityContext)){

                File providerFile = new File(activityContext.getFilesDir(), fileName);

                if (createProviderFile(activityContext, fileName, providerFile)) {
                    // The authority must match a FileProvider registered by the app, and the file
                    // must lie inside one of its configured paths. Otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri file = FileProvider.getUriForFile(activityContext, "com.qualevel.diccionario.strongs.en.espanol.completo", providerFile);

                    // The activity context is passed on because the fallback may show an
                    // AlertDialog, which needs an activity-bound context. With no matching viewer
                    // the pinned-reader path runs directly.
                    if (isMoreThanOnePDFReaderInstalled(activityContext, file))
                        openUsingGenericViewer(activityContext, file);
                    else
                        openUsingAdobe(activityContext, file);
                }
            }
        }
    }
}
