/*
 * Shows the check-in animation screen, runs the check-in as soon as the screen is created, and
 * then hands off to a feedback screen. onCreate lays out the view, sets the background from the
 * current card's membership-level image URL, and starts the check-in through CardGalberiaUtility
 * using the inherited manualEntry value. A successful check-in stores its details on the current
 * user and shows the points earned. It also saves checkinId and isFirstGalberia, which
 * feedBackActivityStarter reads two seconds later to open the feedback screen and finish this one.
 * onPause cancels that pending launch, and a 406 failure opens manual barcode entry instead.
 */
package com.galberia.vinovolo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.GalberiaManualBarcodeActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.GalberiaAnimationPagePointsBased;
import com.galberia.models.CheckinDetails;
import com.galberia.utilities.CardGalberiaUtility;
import com.galberia.vinovolo.state.VinoVoloApplication;

import java.util.Date;

public class GalberiaAnimation extends GalberiaAnimationPagePointsBased {

	/*
	 *  Variable declarations
	 */

	private CardGalberiaUtility mGalberiaUtility = null;
	/**
	 * Created during field initialisation, which for an activity happens on the main thread, so
	 * the runnables posted here run on the UI thread.
	 */
	private Handler mMsgDisplayAndExitHandler = new Handler();
	private Bitmap mBackgroundImage;
	private GalberiaApplication mAppState;
	private String checkinId;
	private Boolean isFirstGalberia;
	protected LinearLayout backgroundLayout;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance

	/*
	 *  Local Method declarations
	 */
	private Runnable feedBackActivityStarter = new Runnable() {
		// Reads the check-in id and first-check-in flag saved by the success callback, so it must
		// only be posted after that callback has set them.
		public void run() {
			openFeedback(checkinId, isFirstGalberia);
			finish();
		}
	};



	protected void openFeedback(String checkinId,Boolean isFirstGalberia){
		Intent intent = new Intent (this.getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
		intent.putExtra("EXTRA_Checkin_Id", checkinId);
		intent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
		intent.putExtra("EXTRA_Check_Referrals", true);
		// CLEAR_TOP removes any activities above the feedback screen if it is already in the task,
		// instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);	

	}

	public void changeBackgroundImage() {
		// onCreate calls this before it assigns mAppState, so the field is filled here on first
		// use by casting the application object.
		if(mAppState==null){
			mAppState = (VinoVoloApplication) getApplicationContext();
		}
		String backgroundImageUrl = null; 
		// Any exception in this chain, such as missing balance details or no current card, is
		// caught and leaves the URL null, which selects the transparent background below.
		try{
			backgroundImageUrl = mAppState.getBalanceDetails()
					.getMembershipLevelDetailObject(mAppState.getCurrentCard().getArrListMembershipLevel())
					.getBGImageUrl(); 
		}catch(Exception e){
			e.printStackTrace();
		}

		if(backgroundImageUrl == null){
			backgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			backgroundLayout.invalidate();
			backgroundLayout.invalidate();
		}else{
			imageLoader.loadImage(backgroundImageUrl, new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {
					mBackgroundImage = null;				
				}

				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}


				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mBackgroundImage = loadedImage;

					if(mBackgroundImage != null) {
						final BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(),mBackgroundImage);
						backgroundLayout.setBackgroundDrawable(backgroundDrawable);    			
						backgroundLayout.invalidate();
					}
				}

				// A cancelled load is started again with this same listener, so the same callbacks
				// apply to the retry.
				public void onLoadingCancelled(String imageUri, View view) {
					// retry the load
					imageLoader.loadImage(imageUri, this);
				}
			});
		}
	}

	// Called when the activity is first created. 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galberia_animation);
		backgroundLayout = (LinearLayout)findViewById(R.id.top_linear_layout);
		changeBackgroundImage();
		mAppState = (GalberiaApplication)getApplicationContext();
		mGalberiaUtility = new CardGalberiaUtility(this);
		onScanComplete();
	}

	@Override
	protected void loadCheckins() {
		// Do nothing as we do not want this function to get called here
	}

	@Override
	protected void onScanComplete() {
		mGalberiaUtility.startGalberiaProcess(manualEntry,new CardGalberiaUtility.OnCheckinCompleted() {

			@Override
			public void hasCheckinSucceded(CheckinDetails checkinDetails){
				mAppState.getCurrentUser().setLastCheckinDetails(checkinDetails);
				checkinId = checkinDetails.getCheckinId();
				isFirstGalberia = checkinDetails.isFirstGalberia();
				TextView tvGalberiaPointsTemp = (TextView)findViewById(R.id.tvPointsEarned);

				tvGalberiaPointsTemp.setText(""+checkinDetails.getPointsEarned());
				// open the feedback screen after two seconds
				mMsgDisplayAndExitHandler.removeCallbacks(feedBackActivityStarter);
				// Removing the callback first means a repeated success leaves only one launch
				// pending, and that launch fires 2000 ms after the latest success.
				mMsgDisplayAndExitHandler.postDelayed(feedBackActivityStarter, 2000);
			}

			@Override
			public void hasCheckinFailed(int statusCode) {
				// Only 406 is acted on; it opens manual barcode entry with request code 7004, and
				// any other status leaves this screen as it is.
				if(statusCode == 406){
					Intent IntentNoAPIFound = new Intent(GalberiaAnimation.this, GalberiaManualBarcodeActivity.class);
					startActivityForResult(IntentNoAPIFound, 7004);
				}
			}
		});	
	}

	/**
	 * Spins on the clock until at least two whole seconds have passed, then posts the feedback
	 * launch to the UI thread. Integer division means 1999 ms gives 1 and keeps looping, while
	 * 2000 ms gives 2 and stops.
	 */
	Thread delayThread = new Thread(new Runnable() {
		public void run() {
			Date d1 = new Date();
			long l1 = d1.getTime();
			long l2 = l1;
			long diff = 0;
			// busy-wait for two seconds
			do {
				d1 = new Date();
				l2 = d1.getTime();
				diff = l2-l1;
			}
			while (diff/1000 < 2);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					openFeedback(checkinId, isFirstGalberia);
					finish();

				}
			});
		}
	});

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending feedback launch so it cannot start after the user has left this
		// screen.
		mMsgDisplayAndExitHandler.removeCallbacks(feedBackActivityStarter);

	}

	@Override
	protected void onResume() {

		super.onResume();


	}

}
