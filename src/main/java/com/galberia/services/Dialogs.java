package com.galberia.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galberia.R;

/**
 * Alert dialogs with an OK button and, when asked for, a Cancel button. The context must be able
 * to show a dialog, so it is normally an Activity.
 */
public class Dialogs {

	/**
	 * Told which button closed the dialog. OK hands on the dialog's message.
	 */
	public interface DialogListner {
		void onOkListner(String message);

		void onCancelListner();
	}

	/**
	 * Held for the life of this object. When it is an Activity, that Activity stays referenced as
	 * long as this object does.
	 */
	private Context context;

	public Dialogs(Context context) {
		this.context = context;
	}

	/**
	 * A message with no title and an OK button that only closes the dialog.
	 */
	public void showDialog(String msg) {
		// With two arguments only showDialog(String, String) fits, so this null becomes the title.
		showDialog(msg, null);
	}

	/**
	 * The message comes first and the title second, unlike the methods that take a listener.
	 */
	public void showDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// With a null listener the button only closes the dialog.
		builder.setPositiveButton(context.getString(R.string.str_Ok), null);
		builder.create().show();
	}

	public void showDialog(String title, String msg, boolean showCancel, DialogListner listener) {
		showDialog(title, msg, showCancel, context.getString(R.string.str_Ok), listener);
	}

	public void showDialog(String title, String msg, boolean showCancel, String okText, DialogListner listener) {
		showDialog(title, msg, showCancel, okText, context.getString(R.string.str_Cancel), listener);
	}

	/**
	 * The dialog can only be closed by its buttons, so the listener always hears how it ended.
	 * The Cancel button is added only when showCancel is true.
	 */
	public void showDialog(String title, final String msg, boolean showCancel, String okText, String cancelText,
			final DialogListner listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Back and taps outside do nothing, so the dialog stays until a button is pressed.
		builder.setCancelable(false);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The listener must not be null: OK calls it without a check. The msg shown is
				// handed back, so one listener can tell several dialogs apart.
				listener.onOkListner(msg);
			}
		});
		// Without Cancel, OK is the only way to close the dialog, so onCancelListner never runs.
		if (showCancel) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					listener.onCancelListner();
				}
			});
		}
		builder.create().show();
	}
}
