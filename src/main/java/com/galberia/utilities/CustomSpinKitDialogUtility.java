package com.galberia.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.galberia.R;

/**
 * A loading spinner without title or text, shown on a transparent dialog. Only one is shown at a
 * time: it is held here so that hideSpinKitDialog can close it from anywhere.
 */
public class CustomSpinKitDialogUtility {

    /**
     * Holds the shown dialog, and through it the dialog's Activity, until hideSpinKitDialog runs.
     */
    private static Dialog spinKitDialog;

    /**
     * Closes any spinner still showing, then shows a new one.
     *
     * @param isCancelable    whether Back closes the spinner
     * @param isIndeterminate whether the spinner turns without a progress value, as the
     *                        indeterminate flag of ProgressDialog.show
     */
    public static void showSpinKitDialog(Context context, boolean isCancelable, boolean isIndeterminate) {
        // Closing the old spinner first keeps one on screen. Otherwise the old one would stay with
        // no reference left to close it.
        hideSpinKitDialog();
        // A Dialog needs a window, so the context must be an Activity, not the application.
        Dialog dialog = new Dialog(context, R.style.dialog_transparent_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(isIndeterminate);
        dialog.setContentView(progressBar);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(isCancelable);
        // Taps outside never close it, even when isCancelable is true. Only Back can.
        dialog.setCanceledOnTouchOutside(false);
        spinKitDialog = dialog;
        dialog.show();
    }

    /**
     * Closes the spinner if one is showing. The reference is dropped first, so a window that is
     * already gone fails only once.
     */
    public static void hideSpinKitDialog() {
        Dialog dialog = spinKitDialog;
        spinKitDialog = null;
        // isShowing skips a dialog that Back has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
