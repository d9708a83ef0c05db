/*
 * Dialog listener that finishes its punch-based redeem activity on OK and ignores cancel.
 */
package com.galberia.base;

import com.galberia.services.Dialogs;

class RedeemFinishListener implements Dialogs.DialogListner{
	GalberiaRedeemAnimationPagePunchBased activity;

	@Override
	public void onCancelListner() {
		
	}

	@Override
	public void onOkListner(String otherData) {
		activity.finish();
	}
}
