/*
 * Copies a bundled PDF asset to internal storage and opens it in a viewer through a FileProvider
 * content URI. runIntent drives the whole flow. It resolves the asset name from a string resource,
 * ensures a folder, copies the file with createProviderFile and makes a URI. It then checks with
 * isMoreThanOnePDFReaderInstalled for a viewing activity. A match leads to openUsingGenericViewer.
 * No match leads to openUsingAdobe, which targets Adobe Reader and falls back to a store dialog.
 * The class holds no fields, so calls are independent.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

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

public class Pdf63831 {

    /**
     * Shared cleanup for createProviderFile: ignores null and swallows IOException after printing
     * it.
     */
    private void close(Closeable closeable){
        if(closeable == null){
            return;
        }

        try {
            closeable.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context mContext){
        // Builds the path getFilesDir()/Pdf63831.
        File folderPath = new File(mContext.getFilesDir() +File.separator + "Pdf63831");
        // True if the folder is present or mkdirs makes it; a false return halts runIntent.
        if (folderPath.exists() || folderPath.mkdirs()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Streams the asset into the file and returns true only when the copy completes without an
     * IOException.
     */
    private boolean createProviderFile(Context mContext, String resource_name, File provider_file_path) {

        // Deletes any old copy first so stale content is not reused.
        if (provider_file_path.exists()) {
            provider_file_path.delete();
        }

        InputStream assetInputStream = null;
        OutputStream fileOutputStream = null;
        boolean isFileProviderCreated = false;


        try {
            // If no asset has this name, open throws IOException and the method returns false.
            assetInputStream = mContext.getAssets().open(resource_name);
            fileOutputStream = new FileOutputStream(provider_file_path);
            byte[] buffer = new byte[1024];
            int read;
            // Loops until read gives -1; a 2048-byte asset needs exactly two full 1024-byte
            // writes.
            while ((read = assetInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, read);
            }
            // Placed after the loop so a failure partway keeps the result false.
            isFileProviderCreated = true;
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // Closing happens on success and failure alike.
            close(assetInputStream);
            close(fileOutputStream);
        }

        return isFileProviderCreated;
    }

    /**
     * Carries no permission grant. It is used for the handler query.
     */
    private Intent getBasePDFIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }


    /**
     * Differs from getBasePDFIntent only by a read grant, which the target viewer needs to open
     * the content URI; setFlags replaces any other flags.
     */
    private Intent getDataAndTypePDFIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }


    /**
     * Yields true for one or more matching activities, and false for a null context or an empty
     * list.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri)
    {
        boolean isMoreThanOnePDFReaders = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY returns only activities with CATEGORY_DEFAULT, those usable by an
            // implicit startActivity.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                isMoreThanOnePDFReaders = true;
            }
        }
        return isMoreThanOnePDFReaders;
    }

    /**
     * context must be final for capture by the anonymous listener.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null || uri != null) {
            try {
                Intent intent = getDataAndTypePDFIntent(uri);
                // Pinning the package makes a missing Adobe Reader raise ActivityNotFoundException
                // instead of resolving another app.
                intent.setPackage("com.adobe.reader");
                context.startActivity(intent);
            }catch (android.content.ActivityNotFoundException er1){
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The positive button hands StoreHelper a store URI and a web URL chosen by
                    // device type; the negative button closes the dialog.
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

                        public final void onClick(DialogInterface dialog, int which)
                        {
                            if (StoreHelper.isAmazonDevice())
                            {
                                StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            }
                            else if (StoreHelper.isSamsungDevice())
                            {
                                String storeUri = StoreHelper.samsungStoreAddress("com.adobe.reader");
                                StoreHelper.openStore(context,storeUri,"http://www.samsungapps.com/topApps/search.as?q=PDF");
                            }
                            else
                            {
                                StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog installDialog = builder.create();
                    installDialog.show();
                }
                catch (android.content.ActivityNotFoundException er2){
                    // Shown when ActivityNotFoundException escapes the dialog code.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Leaves the viewer choice to the system and falls back to the Adobe path when nothing
     * resolves.
     */
    void openUsingGenericViewer(Context context, Uri uri){
        if (context != null || uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(intent);
            }catch (android.content.ActivityNotFoundException er1) {
                openUsingAdobe(context,uri);
            }
        }
    }

    /**
     * Requires a context able to show an AlertDialog, such as an Activity, for the Adobe fallback.
     */
    public void runIntent(Context context){

       // With an empty name, the method does nothing.
       String resource_name = context.getApplicationContext().getResources().getString(R.string.Pdf63831_pdf);

       if (!resource_name.isEmpty()) {
           if (createActivityFolder(context)) {
               // The target is getFilesDir() plus the resource value, the same name used to open
               // the asset.
               File file_path = new File(context.getFilesDir(),resource_name);

               if (createProviderFile(context, resource_name, file_path)) {

                   // This authority must be the FileProvider's registered one, and the file must
                   // sit in its configured paths, or IllegalArgumentException is thrown.
                   Uri uri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo",file_path);

                   boolean isMoreThanOnePDFReadersInstalled = isMoreThanOnePDFReaderInstalled(context,uri);

                   // Any viewer found means the generic intent; none means the Adobe-targeted
                   // intent.
                   if (isMoreThanOnePDFReadersInstalled) {
                       openUsingGenericViewer(context, uri);
                   }else {
                       openUsingAdobe(context, uri);
                   }
               }
           }
       }
    }
}
