/*
 * Copies a PDF from the app's assets into internal storage and opens it in an outside viewer.
 * runIntent reads the asset name from a string resource and makes sure a Pdf63886 folder exists.
 * It then copies the asset into the files directory and wraps the copy in a FileProvider content
 * URI. A PackageManager query picks between any PDF viewer and one fixed reader package, and a
 * store dialog is shown if that package is missing.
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

public class Pdf63886 {
	/**
	 * Accepts null so the finally block can pass streams that were never opened; close errors are
	 * only printed.
	 */
	private void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True if the Pdf63886 folder exists or mkdirs makes it. The copy goes into the files
	 * directory itself, so this only gates runIntent.
	 */
	private boolean createActivityFolder(Context context) {
		File folder = new File((context.getFilesDir() + File.separator + "Pdf63886"));
		return folder.exists() || folder.mkdirs();
	}

	// Copies the named asset into the given file.
	private boolean createProviderFile(Context context, String assetName, File file) {
		InputStream input = null;
		OutputStream output = null;
		if (file.exists()) {
			file.delete();
		}
		try {
			input = context.getAssets().open(assetName);
			output = new FileOutputStream(file);
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as
			// 1024, 1024, then 452 bytes.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = input.read(buffer)) > 0) {
				output.write(buffer, 0, read);
			}
			return true;
		}
		catch (IOException e) {
			// A missing asset or failed write ends here, and runIntent then opens nothing.
			e.printStackTrace();
			return false;
		}
		finally {
			this.close(input);
			this.close(output);
		}
	}

	/**
	 * The view intent without the read grant, used only to ask which activities can handle it.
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

	void openUsingAdobe(final Context context, Uri uri) {
		if (context != null || uri != null) {
			Intent adobeIntent = this.getDataAndTypePDFIntent(uri);
			// With the package pinned, startActivity throws ActivityNotFoundException when that
			// reader is absent instead of picking another app.
			adobeIntent.setPackage("com.adobe.reader");
			try {
				context.startActivity(adobeIntent);
			}
			catch (ActivityNotFoundException e) {
				try {
					// Offers to install Adobe Reader from the matching app store.
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
					builder.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (StoreHelper.isAmazonDevice()) {
								StoreHelper.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
							} else {
								if (StoreHelper.isSamsungDevice()) {
									StoreHelper.openStore(context, StoreHelper.samsungStoreAddress("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
								} else {
									StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
								}
							}
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					builder.create().show();
				}
				catch (ActivityNotFoundException e1) {
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Lets the system pick any PDF viewer; if none resolves, openUsingAdobe is tried and may end
	 * in the install dialog.
	 */
	void openUsingGenericViewer(Context context, Uri uri) {
		if (context != null || uri != null) {
			Intent intent = this.getDataAndTypePDFIntent(uri);
			try {
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				this.openUsingAdobe(context, uri);
			}
		}
	}

	/**
	 * True once the query finds one activity: a list of size 1 gives true; an empty or null list,
	 * or a null context, gives false.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri)
	{
		boolean installed = false;
		if (context != null) {
			// MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, the ones
			// startActivity can launch.
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(this.getBasePDFIntent(uri), PackageManager.MATCH_DEFAULT_ONLY);
			if ((list != null) && (!list.isEmpty())) {
				installed = true;
			}
		}
		return installed;
	}

	public void runIntent(Context context)
	{
		String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf63886_pdf);
		// An empty resource value stops here before any folder or file is touched.
		if ((!"".equals(fileName)) && (this.createActivityFolder(context))) {
			File file = new File(context.getFilesDir(), fileName);
			if (this.createProviderFile(context, fileName, file)) {
				// getUriForFile maps the file through the provider under this authority and throws
				// IllegalArgumentException if the file is outside its configured paths.
				Uri uri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", file);
				// With at least one viewer the generic intent is tried; with none, the fixed
				// reader package is tried directly.
				if (this.isMoreThanOnePDFReaderInstalled(context, uri)) {
					this.openUsingGenericViewer(context, uri);
				} else {
					this.openUsingAdobe(context, uri);
				}
			}
		}
	}
}
