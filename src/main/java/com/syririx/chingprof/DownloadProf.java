/*
 * Starts one file download behind a progress dialog. The constructor creates a DownloadTask for
 * the url and local file name, sets up an indeterminate dialog titled with the file name, and runs
 * the task straight away. Cancelling the dialog cancels the task with interruption. Each instance
 * handles a single transfer.
 */
package com.syririx.chingprof;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

// Téléchargement en AsyncTask
public class DownloadProf {

	MyLog mLog;
	MainActivity parent;
	ProgressDialog mProgressDialog;
	String url, fichier;


	public DownloadProf(MainActivity parent, final String url, final String fichier) {
		this.parent = parent;
		this.url = url;
		this.fichier = fichier;

		final DownloadTask downloadTask = new DownloadTask(parent, this, url, fichier);
		Log.v("a", "sssssssssssss");
		mProgressDialog = new ProgressDialog(parent);
		mProgressDialog.setMessage("Téléchargment :\n" + fichier);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Because the dialog is cancelable but setCanceledOnTouchOutside is false, the back key
		// triggers this listener and touches outside the dialog do not.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);
			}
		});

		// execute this when the downloader must be fired
		downloadTask.execute();
	}
}
