/*
 * Shows one inflated alert view on top of an activity's content and removes it after a delay or
 * when its close button is tapped. A static instance keeps the view from the first showAlertView
 * call. Later calls reuse that instance, which detaches and re-adds its own view. showAlert
 * attaches the view and then calls dismiss, which cancels any pending removal before posting a new
 * one, so each successful show restarts the timer. clearAlertView drops the instance so the next
 * show builds a new one.
 */
package com.galberia.utilities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galberia.R;

/**
 * Alert screen utility
 *
 */
public class Alert {

	/**
	 * Shared by all calls and kept until clearAlertView sets it to null.
	 */
	private static Alert alert;

	private View alertView;

	private Handler handler;

	/**
	 * Pending removal task, kept so the next dismiss can cancel it before posting another.
	 */
	private Runnable removeCallbacks;

	/**
	 * Constructor
	 * 
	 * @param alertView
	 */
	private Alert(View alertView) {
		this.alertView = alertView;
		// The no-argument Handler binds to the calling thread's looper, so removal runs on that
		// thread.
		handler = new Handler();
	}

	/**
	 * Clean alert view
	 * 
	 * @param activity
	 */
	public static void clearAlertView(Activity activity) {
		alert = null;
	}

	private void dismiss(final Activity activity) {
		if (handler != null) {
			if (removeCallbacks != null) {
				handler.removeCallbacks(removeCallbacks);
			}
			removeCallbacks = new Runnable() {

				@Override
				public void run() {
					removeAlertView();
				}
			};

			// Falls back to 3000 ms, but any non-null activity replaces it with the
			// crouton_dismiss_time resource.
			int dismissTime = 3 * 1000;
			if (activity != null) {
				Resources resources = activity.getResources();
				dismissTime = resources.getInteger(R.integer.crouton_dismiss_time);

			}
			handler.postDelayed(removeCallbacks, dismissTime);
		}
	}

	private void removeAlertView() {
		if (alertView != null) {
			ViewGroup alertViewParent = (ViewGroup) alertView.getParent();
			if (alertViewParent != null) {
				alertViewParent.removeView(alertView);
			}
		}
	}

	private void showAlert(final Activity context) {
		// An already attached view is left as it is, so this neither adds it twice nor restarts
		// its timer.
		if (alertView == null || alertView.getParent() != null) {
			return;
		}

		ViewGroup.LayoutParams layoutParams = alertView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// If context is null || Context has been finish
		if (context == null || context.isFinishing()) {
			return;
		}

		context.addContentView(alertView, layoutParams);

		Button closeBtn = (Button) alertView.findViewById(R.id.button_close);
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeAlertView();
				}
			});
		}

		dismiss(context);

	}

	/**
	 * Show alert view
	 * 
	 * @param activity
	 */
	public static void showAlertView(final Activity activity) {
		View alertView = activity.getLayoutInflater().inflate(R.layout.view_alert, null);

		if (alert == null) {
			alert = new Alert(alertView);
			alert.showAlert(activity);
		} else {
			alert.removeAlertView();
			alert.showAlert(activity);
		}

	}

}
