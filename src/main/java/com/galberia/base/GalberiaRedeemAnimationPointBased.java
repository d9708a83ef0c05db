/*
 * Point-based redeem screen. initViews loads the layout and fetches the check-ins. Either outcome
 * of that fetch calls loadRedeemParams, which gives the check-ins to the card and reads the
 * points, redeemable id and reward id from the intent. checkInternetAndRedeem then either shows an
 * offline alert and finishes, or calls startRedeemAnimation. That method hands the redemption to
 * cardUtility. On success it runs the card's point animation and updates the current user; when
 * the animation ends it plays the sound, updates badges, opens the post-redeem page and finishes.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseRedeemAnimationActivity;
import com.galberia.R;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.utilities.Alert;
import com.galberia.utilities.CardGalberiaUtility;
import com.galberia.utilities.Util;
import com.galberia.views.PointBaseCardView;

import java.util.ArrayList;

public class GalberiaRedeemAnimationPointBased extends BaseRedeemAnimationActivity {

	/*************** Configuration Variables ***************/
	protected boolean isRewardIntent;
	
	/*************** UI Widgets ***************/
	protected PointBaseCardView cardView = null;
	
	/*************** Business Data ***************/
	protected ArrayList<CheckinDetails> checkins=null;
	
	/*************** Redeem Params ***************/
	protected double pointsToRedeem = 0;
	/**
	 * These stay 0 until loadRedeemParams fills them from the intent.
	 */
	protected long   redeemableId   = 0;
	protected long   rewardId       = 0;
	
	/************************** Protected Methods **************************/
	
	/**
	 * A Network request to get the new value of points. Once the new points are
	 * fetched we can perform the point animation.
	 */
	@Override
	protected void startRedeemAnimation(){
		
		cardUtility.startRedeemProcess(pointsToRedeem, redeemableId, rewardId, isRewardIntent, new CardGalberiaUtility.OnRedeemCompleted() {
			
			@Override
			public void hasRedeemSucceeded(RedeemInfo response) {
				
				// The completion listener is attached before the animation starts, so its end is
				// always reported.
				cardView.setPointCardAnimationListener(new PointBaseCardView.OnCardAnimationListener() {
					
					@Override
					public void hasAnimationCompleted() {
						soundPlayer.playSound(soundId);
						updateBadgeCounts(isRewardIntent);
						
						launchPostRedeemPage();
						
						// close the activity
						finish();
					}
				});
				
				// animate the card, then update the current user
				cardView.setRedeemAnimation((int) pointsToRedeem);
				// The card above animates pointsToRedeem truncated to an int, so 12.75 animates
				// 12. The user's redeem info is updated as soon as the animation starts, not when
				// it ends.
				app.getCurrentUser().setRedeemInfo(response);
			}
			
			@Override
			public void hasRedeemFailed(int failType, String errorMessage) {
				// The error message from the utility is shown unchanged.
				Util.showNeedHelpDialog(GalberiaRedeemAnimationPointBased.this, errorMessage);
			}
		});
	}
	
	protected void initViews(){
		setContentView(R.layout.activity_galberia_animation);
		cardView = (PointBaseCardView) findViewById(R.id.cardView);
		
		// Redeem parameters are loaded, and the redemption started, only after the check-ins
		// request ends, whether it succeeds or fails; a failure leaves checkins null.
		CheckinDetails.getCheckins(this, 
			new Response.Listener<ArrayList<CheckinDetails>>(){
				@Override
				public void onResponse(ArrayList<CheckinDetails> response) {
					checkins = response;
					loadRedeemParams();
				}
			}, 
			new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					checkins = null;
					loadRedeemParams();
				}
			}
		);
	}
	
	protected void loadRedeemParams(){
		// checkins is null here when the fetch failed.
		cardView.setCheckinsArray(checkins);
		
		isRewardIntent = getIntent().getBooleanExtra(getString(R.string.str_reward_intent),false);
		if(isRewardIntent){
			// extract the reward
			UserReward userReward = (UserReward) getIntent().getSerializableExtra(getString(R.string.str_extra_serializable_reward));
			// The reward extra is dereferenced without a check, so the intent must carry it
			// whenever the flag is true. A null discount leaves pointsToRedeem at 0, and
			// non-numeric text throws NumberFormatException.
			if(userReward.getDiscountAmount()!=null){
				pointsToRedeem = Double.parseDouble(userReward.getDiscountAmount());
			}
			redeemableId = userReward.getRedeemableId();
			rewardId = userReward.getId();
		} else {
			// Non-reward intents carry int extras, and a missing one reads as 0. rewardId is reset
			// to 0 so a value from an earlier reward is not reused.
			pointsToRedeem = getIntent().getIntExtra("PointsToRedeem", 0);
			redeemableId   = getIntent().getIntExtra("RedeemableId", 0);
			rewardId       = 0;
		}
		checkInternetAndRedeem();
	}
	
	protected void checkInternetAndRedeem(){
		if(Util.hasInternetAccess(GalberiaRedeemAnimationPointBased.this)){
			startRedeemAnimation();
		} else{
			Alert.showAlertView(GalberiaRedeemAnimationPointBased.this);
			// The screen closes right after the alert is shown, so no redemption is attempted
			// offline.
			finish();
		}
	}
	
	protected void launchPostRedeemPage(){
		// launch post redeem activity
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		// Does not finish by itself; hasAnimationCompleted calls finish right after this.
		startActivity(intent);
	}
	
	/******************** Over-ridden from APP Page Class ***********************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
	}
}
