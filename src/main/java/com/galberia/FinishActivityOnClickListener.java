/*
 * Click handler that dismisses the clicked dialog first and then finishes the activity held in its
 * field.
 */
package com.galberia;

import android.content.DialogInterface;

class FinishActivityOnClickListener implements DialogInterface.OnClickListener {
	
	NewsOffersV2Activity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
