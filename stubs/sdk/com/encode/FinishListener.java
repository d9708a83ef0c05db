/*
 * Stand-in for com.encode.FinishListener, a helper of a barcode-scanner library that no package
 * registry serves. Written from CustomZxingCaptureActivity: a dialog listener that closes the
 * screen when its button is pressed or the dialog is cancelled.
 */
package com.encode;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    private void run() {
        activityToFinish.finish();
    }
}
