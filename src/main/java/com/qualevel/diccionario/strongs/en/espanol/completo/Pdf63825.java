/*
 * Copies one PDF asset, named by a string resource, into internal storage and opens it in a viewer
 * app. runIntent drives the steps in a fixed order: it checks the name, ensures a folder, copies
 * the asset, builds a FileProvider content URI, and queries the PackageManager for PDF viewers. If
 * any viewer exists the system chooses one; if none exists a fixed reader package is tried, with
 * an install dialog if that package is missing. No state is kept between calls, so the asset is
 * copied again each time.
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

public class Pdf63825 {

    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the Pdf63825 folder exists or is created; a false result ends runIntent early.
     */
    private boolean createActivityFolder(Context context){
        File file = new File(context.getFilesDir() + File.separator + "Pdf63825");
        if (!file.exists())
            return file.mkdirs();
        return true;
    }

    /**
     * Gives true only when the asset was opened, fully read and fully written with no IOException.
     */
    private boolean createProviderFile(Context context, String fileName, File file) {

        if(file.exists()) file.delete();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);

            // The 1024-byte buffer moves a 3000-byte asset in writes of 1024, 1024 and 952 bytes.
            byte[] buffer = new byte[1024];
            int read;
            // The loop ends when read returns -1 at end of stream; each write uses only the bytes
            // just read.
            while ((read = in.read(buffer))>0) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Returning false stops runIntent before a content URI is made for an incomplete copy.
            return false;
        }finally {
            close(in);
            close(out);
        }

        return true;
    }

    /**
     * The intent used to launch the PDF reader apps installed
     */
    private Intent getBasePDFIntent(Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri,"application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Adds a read grant to the plain PDF view intent so the receiving app can open the content
     * URI; setFlags overwrites any flags already set.
     */
    private Intent getDataAndTypePDFIntent(Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "application/pdf");
        intent.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }



    /**
     * Checks whether at least one installed app can open the PDF
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri contentUri) {
        boolean result = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent pdfIntent = getBasePDFIntent(contentUri);

            // MATCH_DEFAULT_ONLY keeps just the activities that accept CATEGORY_DEFAULT, matching
            // what startActivity can resolve.
            List<ResolveInfo> resList = packageManager.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Any non-empty list counts, so a single viewer yields true.
            if (resList != null && !resList.isEmpty())
                result = true;

        }

        return result;
    }

    void openUsingAdobe(final Context context, Uri contentUri) {

        if (context == null && contentUri == null) return;

        Intent adobeIntent = getDataAndTypePDFIntent(contentUri);
        // Binding the intent to one package makes startActivity throw ActivityNotFoundException if
        // that package is absent.
        adobeIntent.setPackage("com.adobe.reader");
        try {
            context.startActivity(adobeIntent);
        } catch (ActivityNotFoundException e) {
            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // One store branch is picked by the device checks in order; each openStore
                        // call receives an app-store link and a web link.
                        if (StoreHelper.isAmazonDevice())
                            StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                        else if (StoreHelper.isSamsungDevice()) {
                            String samsungApp = StoreHelper.samsungStoreAddress("com.adobe.reader");
                            StoreHelper.openStore(context, samsungApp, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                        } else
                            StoreHelper.openStore(context, "market://details?id=com.adobe.reader",
                                    "https://play.google.com/store/apps/details?id=com.adobe.reader");
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            } catch (android.content.ActivityNotFoundException anfe) {
                // Reached only if building or showing the dialog throws; store launches happen
                // later in onClick, outside this try.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Leaves the package unset so the system selects or offers a viewer; when none resolves,
     * control passes to the fixed-package path.
     */
    void openUsingGenericViewer(Context context, Uri contentUri){

        if (context == null && contentUri == null) return;

        Intent dataAndType = getDataAndTypePDFIntent(contentUri);
        try {
            context.startActivity(dataAndType);
        } catch (ActivityNotFoundException e){
            openUsingAdobe(context, contentUri);
        }
    }

    public void runIntent(Context context){
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf63825_pdf);

        // An empty string resource makes the whole call do nothing.
        if (!fileName.equals("")){

            if(!createActivityFolder(context)) return;

            File file = new File(context.getFilesDir(), fileName);
            if (!createProviderFile(context, fileName, file)) return;

            // getUriForFile throws IllegalArgumentException when the file is not under a path
            // configured for this authority.
            Uri contentUri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", file);

            // True sends the URI to a system-chosen viewer; false goes straight to the fixed
            // reader package.
            boolean moreThanOnePDFReaderInstalled = isMoreThanOnePDFReaderInstalled(context, contentUri);
            if (moreThanOnePDFReaderInstalled) {
                openUsingGenericViewer(context, contentUri);
            } else {
                openUsingAdobe(context, contentUri);
            }
        }
    }


}
