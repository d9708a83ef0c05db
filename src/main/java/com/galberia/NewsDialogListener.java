/*
 * Dialog listener that finishes the assigned news activity when OK is pressed; cancel does
 * nothing.
 */
package com.galberia;

import com.galberia.services.Dialogs;

class NewsDialogListener implements Dialogs.DialogListner {
    BaseNewsActivity activity;

    @Override
    public void onOkListner(String data) {
        // The activity field must be set before OK can be pressed.
        activity.finish();
    }

    @Override
    public void onCancelListner() {
    }

}
