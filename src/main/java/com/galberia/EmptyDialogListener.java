/*
 * Implements the dialog listener callbacks with empty bodies, so cancelling or confirming a dialog
 * does nothing.
 */
package com.galberia;

import com.galberia.services.Dialogs;

class EmptyDialogListener implements Dialogs.DialogListner{
    @Override
    public void onCancelListner() {

    }

    @Override
    public void onOkListner(String enteredText) {

    }
}
