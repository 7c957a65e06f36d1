/*
 * Copies a PDF asset, named by a string resource, into the app's private files directory and asks
 * the system to display it through a content URI. runIntent drives the sequence: check the name,
 * ensure a per-class folder exists, copy the asset, build a FileProvider URI, then pick a viewer
 * path. If any activity answers a PDF view request, the open viewer path is tried first.
 * Otherwise, or when that start fails, the intent is pinned to one reader package, and if that
 * package is absent a dialog offers to open its store page. No state is kept between calls.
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

public class Pdf63897 {
	/**
	 * Closes a stream only when one was assigned, so callers can pass references that stayed null;
	 * a failure while closing is printed and not propagated.
	 */
	private void close(Closeable resource) {
		if(resource == null) {
			return;
		}
		try {
			resource.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a subfolder of getFilesDir named Pdf63897 and returns true when it already exists or
	 * mkdirs succeeds; runIntent stops on false. The PDF copy itself is written directly under
	 * getFilesDir, not into this folder.
	 */
	private boolean createActivityFolder(Context context) {
		File folder = new File(context.getFilesDir() + "" + File.separator + "Pdf63897");
		return folder.exists() || folder.mkdirs();
	}

	/**
	 * Writes the asset named fileName into file, removing any earlier copy first, and returns true
	 * only when the whole copy finishes without an IOException.
	 */
	private boolean createProviderFile(Context context, String fileName, File file) {
		if(file.exists()) {
			file.delete();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(fileName);
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of stream; a 2500-byte asset is
			// written as 1024, 1024 and 452 bytes.
			while((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after return true, so both streams are closed on success
			// and on failure; if opening the asset failed, out is still null and close skips it.
			close(in);
			close(out);
		}
		return false;
	}

	/**
	 * Used only to ask which activities handle a PDF view, so it carries no permission flag.
	 */
	private Intent getBasePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * Adds FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the content URI;
	 * setFlags replaces any flags already on the intent.
	 */
	private Intent getDataAndTypePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * Returns true when at least one activity resolves the PDF view intent; MATCH_DEFAULT_ONLY
	 * keeps only activities that accept CATEGORY_DEFAULT, as startActivity requires. A null
	 * context yields false.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
		boolean isMoreThanOnePDFReaderInstalled = false;
		if(context != null) {
			Intent intent = getBasePDFIntent(uri);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if(list != null && !list.isEmpty()) {
				isMoreThanOnePDFReaderInstalled = true;
			}
		}
		return isMoreThanOnePDFReaderInstalled;
	}

	void openUsingAdobe(final Context context, Uri uri) {
		// Returns early only when both arguments are null; with just one of them null, the method
		// goes on.
		if(context == null && uri == null) {
			return;
		}
		final Intent intent = getDataAndTypePDFIntent(uri);
		// setPackage limits resolution to that one package, so startActivity throws
		// ActivityNotFoundException when it is not installed instead of showing a chooser.
		intent.setPackage("com.adobe.reader");
		final String adobeID = "com.adobe.reader";
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException activityNotFoundException) {
			try {
				final android.support.v7.app.AlertDialog.Builder showDialogAlert = new android.support.v7.app.AlertDialog.Builder(context);
				showDialogAlert.setTitle("Adobe Reader").setMessage(R.string.install_pdfreader).setCancelable(true).setPositiveButton(
						android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int id) {
								// One device-specific store is checked first, then a second, else
								// the default market; each openStore call gets an app-scheme URI
								// and a web fallback URI.
								if(StoreHelper.isAmazonDevice()) {
									StoreHelper.openStore(context, "amzn://apps/android?p=" + adobeID, "http://www.amazon.com/gp/mas/dl/android?p=" + adobeID);
								} else {
									if(StoreHelper.isSamsungDevice()) {
										String storeUri = StoreHelper.samsungStoreAddress(adobeID);
										StoreHelper.openStore(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
									} else {
										StoreHelper.openStore(context, "market://details?id=" + adobeID, "https://play.google.com/store/apps/details?id=" + adobeID);
									}
								}
							}
						}).setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				// An ActivityNotFoundException raised while building or showing the dialog is
				// turned into a short toast.
				showDialogAlert.create().show();
			} catch(ActivityNotFoundException e) {
				Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the view intent for any app that resolves it and falls back to openUsingAdobe when
	 * none does.
	 */
	void openUsingGenericViewer(Context context, Uri uri) {
		if(context == null && uri == null) {
			return;
		}
		final Intent intent = getDataAndTypePDFIntent(uri);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException unsupportedAction) {
			openUsingAdobe(context, uri);
		}
	}

	public void runIntent(Context context) {
		// The same resource string serves as both the asset path and the file name under
		// getFilesDir.
		String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf63897_pdf);
		// An empty name, or a folder that cannot be created, ends the call without any message.
		if(!"".equals(fileName) && createActivityFolder(context)) {
			File file = new File(context.getFilesDir(), fileName);
			if(createProviderFile(context, fileName, file)) {
				// getUriForFile needs this authority to match a FileProvider declared by the app
				// whose paths cover getFilesDir, otherwise it throws IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(context, "com.qualevel.diccionario.strongs.en.espanol.completo", file);
				// When no activity resolves, the pinned-package path runs at once and the generic
				// start is skipped.
				if(isMoreThanOnePDFReaderInstalled(context, uri)) {
					openUsingGenericViewer(context, uri);
				} else {
					openUsingAdobe(context, uri);
				}
			}
		}
	}
}
