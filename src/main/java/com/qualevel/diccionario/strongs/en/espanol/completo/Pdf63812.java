/*
 * Copies one PDF bundled in the app's assets into the app's internal files directory and hands it
 * to an external viewer. runIntent drives the flow: it reads the asset name from a string
 * resource, ensures a folder exists, copies the asset with createProviderFile, wraps the copy in a
 * FileProvider content URI and then picks a launch path. If the package manager reports a matching
 * viewer, openUsingGenericViewer starts a plain view intent. Otherwise, or when that launch fails,
 * openUsingAdobe targets one reader package and, if that package is missing, shows a dialog that
 * can send the user to an app store.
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

public class Pdf63812 {

	/**
	 * Returns true when the folder already exists or mkdirs created it, and false only when
	 * creation failed, which stops runIntent before any copy.
	 */
	private boolean createActivityFolder(Context context){
		boolean rslt = true;
		File dir = new File(context.getFilesDir() + File.separator + "Pdf63812");
		if (!dir.exists()){
			rslt = dir.mkdirs();
		}
		return rslt;
	}

	/**
	 * Replaces outputFile with a byte-for-byte copy of the named asset and returns false on any
	 * IOException, so the caller never tries to open a file that was not written.
	 */
	private boolean createProviderFile(Context context, String asset, File outputFile){
		if (outputFile.exists()) outputFile.delete();

		InputStream in = null;
		OutputStream out = null;

		try {

			AssetManager assetManager = context.getAssets();

			in = assetManager.open(asset);
			out = new FileOutputStream(outputFile);

			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream; a 2500-byte
			// asset gives writes of 1024, 1024 and 452 bytes.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed whether the copy succeeded or threw, and close accepts the
			// null left behind when open failed.
			close(in);
			close(out);
		}
	}

	/**
	 * Logs a failed close instead of rethrowing it, so the copy's return value stands.
	 */
	private void close(Closeable closeable) {
		if (closeable == null) return;
		try{ closeable.close(); } catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * This view intent is used only to query installed handlers, so it carries no URI grant.
	 */
	private Intent getBasePDFIntent(Uri pdfPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfPath, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider content URI,
	 * which it could not open otherwise.
	 */
	private Intent getDataAndTypePDFIntent(Uri pdfPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfPath, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * Returns true when at least one activity matches the PDF view intent under
	 * MATCH_DEFAULT_ONLY, and false when the context is null or the query finds nothing.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdfUri){
		boolean MoreThanOnePDFReaderInstalled = false;
		if (context != null) {
			Intent baseIntent = getBasePDFIntent(pdfUri);
			List<ResolveInfo> searchResults = context.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (searchResults != null && !searchResults.isEmpty()){
				MoreThanOnePDFReaderInstalled = true;
			}
		}
		return MoreThanOnePDFReaderInstalled;
	}

	/**
	 * Launches the granted view intent and moves to openUsingAdobe when the system throws
	 * ActivityNotFoundException.
	 */
	void openUsingGenericViewer(Context context, Uri pdfUri){
		// Returns early only when both arguments are null.
		if(context == null && pdfUri == null) return;
		Intent intent = getDataAndTypePDFIntent(pdfUri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e){
			openUsingAdobe(context, pdfUri);
		}
	}

	/**
	 * Tries the granted intent pinned to one reader package; if that package is not installed, a
	 * yes/no dialog offers to open its store page.
	 */
	void openUsingAdobe(final Context context, Uri pdfUri){

		if(context == null && pdfUri == null) return;

		// First try with Adobe
		Intent adobe = getDataAndTypePDFIntent(pdfUri);
		adobe.setPackage("com.adobe.reader");
		try {
			context.startActivity(adobe);
		} catch (ActivityNotFoundException adobeEx){
			// No Adobe reader was found on device, ask the user to install it
			try {
				android.support.v7.app.AlertDialog.Builder adobeSuggestionDialog = new android.support.v7.app.AlertDialog.Builder(context);
				adobeSuggestionDialog.setTitle("Adobe Reader")
						.setMessage(R.string.install_pdfreader)
						.setCancelable(true)
						.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Chooses the store by device check, with one store scheme for
								// each of two device kinds and the default market URI otherwise,
								// always passing a web address as the second argument.
								if (StoreHelper.isAmazonDevice()) {
									StoreHelper.openStore(context,"amzn://apps/android?p=com.adobe.reader","http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
								} else if (StoreHelper.isSamsungDevice()) {
									String uri = StoreHelper.samsungStoreAddress("com.adobe.reader");
									StoreHelper.openStore(context,uri,"http://www.samsungapps.com/topApps/search.as?q=PDF");
								} else {
									StoreHelper.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
								}
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {		dialog.cancel(); } });
				adobeSuggestionDialog.create().show();
			} catch (ActivityNotFoundException marketEx){
				Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Does nothing when the resource string is empty, the folder cannot be made or the copy fails.
	 */
	public void runIntent(Context context) {
		String asset = context.getApplicationContext().getResources().getString(R.string.Pdf63812_pdf);

		if(!"".equals(asset) && createActivityFolder(context)){
			// The copy is written directly under getFilesDir, using the asset name as its path.
			File externalFile = new File(context.getFilesDir(), asset);
			boolean create = createProviderFile(context, asset, externalFile);
			if(create) {
				// This authority must match a FileProvider declared in the manifest whose paths
				// cover getFilesDir; otherwise getUriForFile throws IllegalArgumentException.
				String authorities = "com.qualevel.diccionario.strongs.en.espanol.completo";
				Uri pdfUri = FileProvider.getUriForFile(context, authorities, externalFile);
				if (isMoreThanOnePDFReaderInstalled(context, pdfUri)) {
					openUsingGenericViewer(context, pdfUri);
				} else {
					openUsingAdobe(context, pdfUri);
				}
			}
		}
	}

}
