/*
 * Plays a points animation for a check-in and then opens the check-in details screen. When the
 * base activity reports loaded check-ins, they go to the card view and the check-in process
 * starts. On success the view animates the earned points and the user's last check-in is stored.
 * When the animation ends, a sound plays and the details screen opens.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.BaseAnimationActivity;
import com.galberia.R;
import com.galberia.models.CheckinDetails;
import com.galberia.utilities.CardGalberiaUtility;
import com.galberia.views.PointBaseCardView;

import java.util.ArrayList;

public class GalberiaAnimationPagePointsBased extends BaseAnimationActivity {

	protected PointBaseCardView pointCardView = null;
	
	protected void openCheckinDetails(CheckinDetails Checkin)
	{
		Intent intent1 = null;
		finish();
		intent1 = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
		intent1.putExtra("EXTRA_Checkin_Detail", Checkin);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent1);
	}

	@Override
	protected void onCheckinsLoaded(ArrayList<CheckinDetails> checkinsArray) {
		pointCardView.setCheckinsArray(checkinsArray);
		onScanComplete();
	}

	@Override
	protected void onScanComplete() {
		cardUtility.startGalberiaProcess(manualEntry,new CardGalberiaUtility.OnCheckinCompleted() {
			
			@Override
			public void hasCheckinSucceded(final CheckinDetails CheckinDetail) {
				// The listener is set before the animation starts, so the completion callback
				// cannot be missed.
				pointCardView.setPointCardAnimationListener(new PointBaseCardView.OnCardAnimationListener() {
					
					@Override
					public void hasAnimationCompleted() {
						soundPlayer.playSound(soundId);
						openCheckinDetails(CheckinDetail);
					}
				});

				pointCardView.setGalberiaAnimation(CheckinDetail.getPointsEarned());
				
				//Save the Checkin details associated to user
				application.getCurrentUser().setLastCheckinDetails(CheckinDetail);
			}
			
			@Override
			public void hasCheckinFailed(int errorCode) {
				// Only this error code is handled: it opens manual barcode entry for a result with
				// request code 7004. Any other code is ignored here.
				if(errorCode == 406)
				{
					Intent manualBarcode = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
					startActivityForResult(manualBarcode, 7004);
				}
			}
		});
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * pointCardView stays null until this runs, and both onCheckinsLoaded and onScanComplete use
	 * it.
	 */
	protected void initViews(){
		setContentView(R.layout.activity_galberia_animation);
		pointCardView = (PointBaseCardView) findViewById(R.id.cardView);
	}
}
