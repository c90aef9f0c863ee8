package org.UN.PD.MobileApp.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * Downloads a PDF (through the HTTP cache), writes it to the "pdf" folder of the app's external
 * cache directory and hands it to a PDF viewer as a file:// uri. When no viewer is installed, the
 * store page of a PDF reader is offered.
 */
public class PDFRenderer {

	/**
	 * Folder of the last showPDF call. Until showPDF has run, deleteCachedFiles deletes nothing.
	 */
	private static File pdfFolder;

	public static void showPDF(final Activity activity, String url, double cacheSeconds) {
		File cacheDir = activity.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is not available; the internal
		// cache is used then.
		pdfFolder = new File(cacheDir != null ? cacheDir : activity.getCacheDir(), "pdf");
		String name = Uri.parse(url).getLastPathSegment();
		// Named after the last path segment, so two urls that end the same write the same file.
		final File file = new File(pdfFolder, name != null ? name : "document.pdf");

		final HTTPOperation operation = new HTTPOperation(url, HTTPOperation.HTTP_GET, true, cacheSeconds);
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Please Wait...");
		// Only the back key, which cancels the download, closes it before the callbacks.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				operation.cancel();
			}
		});

		operation.setListener(new HTTPOperationListener() {
			@Override
			public void downloadFinished(byte[] data, HTTPOperation operation) {
				// A 404 arrives here with null data and counts as a failure.
				boolean written = false;
				if (data != null) {
					try {
						// If the folder cannot be made, the stream below throws and the write
						// counts as failed.
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
						written = true;
					} catch (Exception e) {
						Log.e("UNPD Logs", "PDFRenderer write failed " + e.getMessage());
					}
				}
				final boolean success = written;
				// Dialog and viewer work is posted to the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (success) {
							openPDF(activity, file);
						} else {
							showDownloadFailed(activity);
						}
					}
				});
			}

			@Override
			public void downloadFailed(final HTTPOperation operation) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (operation.isNetworkNotAvailable()) {
							UtilMethods.showNetworkErrorDialog(activity);
						} else {
							showDownloadFailed(activity);
						}
					}
				});
			}
		});
		progressDialog.show();
		OperationQueue.sharedQueue().addOperationToMultiExecutor(operation);
	}

	/**
	 * Removes the PDFs written by showPDF.
	 */
	public static void deleteCachedFiles() {
		// Deletes only the files directly in the folder.
		File[] files = pdfFolder != null ? pdfFolder.listFiles() : null;
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static void openPDF(final Activity activity, File file) {
		// A file:// uri may only leave the app with the default VM policy replaced, as the list
		// screens do; the calendar reaches the detail screens without passing through them.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app handles application/pdf, so the user is offered the store page of a reader.
			new AlertDialog.Builder(activity).setTitle("No PDF viewer")
					.setMessage("A PDF reader is needed to open this document. Do you want to install one?")
					.setPositiveButton("Install", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PDF_RENDERED_PATH)));
							} catch (ActivityNotFoundException ex) {
								Log.e("UNPD Logs", "PDFRenderer no activity for " + Constants.PDF_RENDERED_PATH);
							}
						}
					}).setNegativeButton("Cancel", null).show();
		}
	}

	/**
	 * The same message as CommonListActivity.showDownloadFailed, but usable from any activity.
	 */
	private static void showDownloadFailed(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.http_download_failed_title))
				.setMessage(activity.getResources().getString(R.string.http_download_failed))
				.setNegativeButton("OK", null).show();
	}
}
