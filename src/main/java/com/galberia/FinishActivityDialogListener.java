/*
 * Finishes the activity held in its field when the dialog's OK is pressed; the pin code is ignored
 * and cancel does nothing.
 */
package com.galberia;

import com.galberia.services.Dialogs;

class FinishActivityDialogListener implements Dialogs.DialogListner {
	
	NewsOffersV2Activity activity;

	@Override
	public void onOkListner(String pinCode) {
		activity.finish();
	}

	@Override
	public void onCancelListner() {
				
	}
}
