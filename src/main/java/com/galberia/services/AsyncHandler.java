/*
 * Runs a caller-supplied task off the main thread while optionally showing a progress indicator.
 * On the main thread, onPreExecute clears any old indicator, shows a new one when enabled and
 * calls the listener's onPreExecute. doInBackground then hands the execute() arguments to
 * doBackgroundTask on the worker thread. On completion the indicator is hidden and the listener's
 * onPostExecute runs; if the task was cancelled, only the indicator is hidden. A resource flag
 * chooses between the spin-kit dialog and a standard ProgressDialog.
 */
package com.galberia.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.CustomSpinKitDialogUtility;

public class AsyncHandler extends AsyncTask<Object, Void, Void> {

	private Context currentContext = null;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Must be non-null, since every lifecycle step calls it without a check.
	 */
	private AsyncListner bgListner;

	private boolean showProgressDialog = true;

	private String mMessageProgressDialog = "";
	/**
	 * Read from a resource boolean in every constructor; it decides which dialog type the show and
	 * hide methods use.
	 */
	boolean useSpinKit = false;

	@SuppressWarnings("deprecation")
	public AsyncHandler(Context context, AsyncListner listner) {
		currentContext = context;
		useSpinKit =  currentContext.getResources().getBoolean(R.bool.showSpinkitDialog);
		bgListner = listner;
		showProgressDialog = false;
	}

	/**
	 * Always shows a progress indicator with the given message.
	 */
	public AsyncHandler(Context context, String message, AsyncListner listner) {
		currentContext = context;
		useSpinKit = currentContext.getResources().getBoolean(R.bool.showSpinkitDialog);
		bgListner = listner;
		showProgressDialog = true;
		mMessageProgressDialog = message;
	}

	public AsyncHandler(Context context, String message, boolean showProgress, AsyncListner listner) {
		currentContext = context;
		useSpinKit = currentContext.getResources().getBoolean(R.bool.showSpinkitDialog);
		bgListner = listner;
		showProgressDialog = showProgress;
		mMessageProgressDialog = message;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Forwards the arguments unchanged to the listener's doBackgroundTask; subclasses can
		// override runBackground to change this.
		return runBackground(params);

	}

	protected Void runBackground(Object... params) {
		bgListner.doBackgroundTask(params);
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		hideProgress();
	}

	protected void hideProgress() {
		try {
			if (useSpinKit) {
				CustomSpinKitDialogUtility.hideSpinKitDialog();
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		onTaskFinished(result);

	}

	protected void onTaskFinished(Void result) {
		try {
			// Skips hiding and the listener callback for a cancelled task; onCancelled hides the
			// indicator in that case.
			if (!isCancelled()) {
				hideProgress();
				bgListner.onPostExecute();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

	}

	@Override
	protected void onPreExecute() {

		// Clears any indicator left over before a new one is shown.
		hideProgress();
		try {
			if (showProgressDialog)
				showProgress("", mMessageProgressDialog, false);

			bgListner.onPreExecute();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);

	}

	protected void updateProgress(Void... values) {
		super.onProgressUpdate(values);
	}

	protected void showProgress(String title, String message, boolean cancelable) {
		if(useSpinKit){
			showSpinKitProgress(title,message, cancelable);
		}else{
			showStandardProgress(title,message,cancelable);
		}
	}

	protected void showSpinKitProgress(String title, String message, boolean cancelable)  {
		// dismiss prev dialog if any
		hideProgress();
		// The spin-kit dialog receives no title or message; only the standard dialog shows them.
		CustomSpinKitDialogUtility.showSpinKitDialog(currentContext, cancelable, true);
	}

	protected void showStandardProgress(String title, String message, boolean cancelable) {
		// dismiss prev dialog if any
		hideProgress();
		try {
			// Shown as indeterminate, and the handle is kept so hideProgress can dismiss it later.
			mProgressDialog = ProgressDialog.show(currentContext, title, message, true, cancelable);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	public interface AsyncListner {
		void doBackgroundTask(Object[] passedparams);

		void onPostExecute();

		void onPreExecute();
	}
}
