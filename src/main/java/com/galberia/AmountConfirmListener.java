/*
 * Checks the amount typed in a dialog against the current card's minimum check-in amount and, if
 * it is high enough, moves on to the receipt-photo step. The three fields have no constructor and
 * must be set before the listener is attached.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

class AmountConfirmListener implements DialogInterface.OnClickListener {
	Intent resultIntent;
	EditText amountField;
	BaseRewardsActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		String price = amountField.getText().toString();
		try {
			// When card is null, the toast is shown without the minimum amount.
			if ((price.equals("")) || activity.card == null) {
				Toast.makeText(activity.mAppState, activity.getString(R.string.valid_amt) + (activity.card == null ? "" : " " + activity.card.getMinCheckinAmt()), Toast.LENGTH_SHORT).show();
				return;
			}
			// Non-numeric input makes parseFloat throw, so it ends in the catch and shows the same
			// minimum-amount toast.
			float enteredAmt = Float.parseFloat(price);
			float minAmount = Float.parseFloat(activity.card.getMinCheckinAmt());
			// Example: a minimum of "5" with an entry of "4.99" shows the toast, while "5" or
			// "5.5" passes.
			if(enteredAmt >= minAmount){
				dialog.dismiss();
				activity.resultImageScan(resultIntent, price);
				// Disabling the field stops the user from editing an amount that was already
				// handed to resultImageScan.
				amountField.setFocusable(false);
				amountField.setEnabled(false);
			}else{
				Toast.makeText(activity.mAppState, activity.getString(R.string.valid_amt) + " " + activity.card.getMinCheckinAmt(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Toast.makeText(activity.mAppState, activity.getString(R.string.valid_amt) + " " + activity.card.getMinCheckinAmt(), Toast.LENGTH_SHORT).show();
		}
	}
}
