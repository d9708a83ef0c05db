/*
 * Sends a redemption request, then animates a card into a cash register image and opens the
 * post-redeem page. onCreate removes the title bar and builds the views. onPostCreate reads the
 * reward flag from the intent and calls one of two paths: redeemReward with the reward from the
 * intent, or startRedeemAnimation with userReward, which is null in that path. Both build the
 * parameters with buildRedeemParams and queue a GalberiaRedemptionRequest on Volley. On a
 * response, the handler stores redeemInfo, pushes it to the current user and starts the translate
 * animation. The animation-end listener hides the card, closes the register, applies redeemInfo
 * again, opens the post-redeem page and finishes. On an error, the handler shows a help dialog and
 * no animation runs.
 */
package com.galberia.base;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseRedeemAnimationActivity;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.GalberiaRedemptionRequest;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaBaseCardView;

import java.util.HashMap;
import java.util.Map;

public class GalberiaRedeemAnimationPagePunchBased extends BaseRedeemAnimationActivity {

	/************************ Constants ***************************/
	private static final String ADDITIONAL_PROPERTIES = "additional_properties";
	/**
	 * Request parameter keys; only the keys passed to putParamInMap below end up in a request.
	 */
	private static final String BUSINESS_ID           = "business_id";
	private static final String LATITUDE              = "latitude";
	private static final String LONGITUDE             = "longitude";
	private static final String LOCATION_ID           = "location_id";
	private static final String LOCATION_ACCURACY     = "gps_accuracy";
	private static final String POINTS_TO_REDEEM      = "redeemed_points";
	private static final String REDEEMABLE_ID         = "redeemable_id";
	private static final String REWARD_ID             = "reward_id";
	
	/*************** Configuration Variables ***************/
	protected boolean isRewardIntent;
	/**
	 * Assigned only in the reward branch of onPostCreate. Otherwise it stays null, so
	 * startRedeemAnimation sends no discount or reward id.
	 */
	protected UserReward userReward;
	
	/*************** UI Variables ***************/
	protected View cardView = null;
	protected ImageView cashRegisterView = null;
	protected RelativeLayout animationLayout;

	/*************** Network Variables ***************/
	protected RedeemInfo redeemInfo;
	
	/********************** Animations **************************************/
    /*****************************************
	 * Animation listener to catch event as the card goes into the cash
	 * register
	 *****************************************/
	protected Animation.AnimationListener animationListener=new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the card reaches the register. The card layout is hidden first so it does
			// not stay at the animation's end position.
			animationLayout.setVisibility(View.GONE);
			// A soundId of 0 skips playback.
			if(soundId != 0){
				soundPlayer.playSound(soundId);
			}
			// redeemInfo was set by the response handler before this animation was started, so it
			// is non-null here when started from the response handler.
			cashRegisterView.setBackgroundResource(R.drawable.cash_register_closed);
			
			//update the points
			GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(redeemInfo);
			
			//launch post redeem page
			launchPostRedeemPage();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Nothing to do
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Keeps the moving card drawn above the cash register image.
			animationLayout.bringToFront();
		}
		
	};
	
	/************************** Private Methods **************************/
	private void putParamInMap(String key, String value, Map<String, String> map) {
		// Null values are skipped, so the map never holds a null value; an empty string would
		// still be added.
		if (value != null)
			map.put(key, value);
	}
	
	/************************** Protected Methods **************************/
	
	/**
	 * A Network request to get the new value of points. Once the new points are
	 * fetched we can perform the point animation.
	 */
	@Override
	protected void startRedeemAnimation(){
		// Build redemption params and dispatch the request
		Map<String, String> params = buildRedeemParams(userReward);
		
		// handle response and start animation
		Response.Listener<RedeemInfo> responeHandler = new Response.Listener<RedeemInfo>() {

			@Override
			public void onResponse(RedeemInfo response) {
				redeemInfo = response;
				// Called from onPostCreate, this path runs with isRewardIntent false, so the badge
				// update receives false.
				updateBadgeCounts(isRewardIntent);
				GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(redeemInfo);
				
				startRedeemAnimation2();
			}
		};
		
		// handle error
		Response.ErrorListener errorHandler = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String errorMsg = new CustomVolleyError(error).getErrorMessage();
				// When no message can be extracted and getErrorMsg returns null, the generic
				// redemption-failed text is shown instead.
				errorMsg = Util.getErrorMsg(errorMsg);
				if (errorMsg == null)
					errorMsg = getString(R.string.str_RedemptionFailed);
				Util.showNeedHelpDialog(GalberiaRedeemAnimationPagePunchBased.this, errorMsg);
			}
		};
		
		// The current time in milliseconds goes in as the last argument, so each request built
		// here gets a different value.
		GalberiaRedemptionRequest<RedeemInfo> req = new GalberiaRedemptionRequest<RedeemInfo>(this, params, responeHandler, errorHandler, String.valueOf(System.currentTimeMillis()));
		MyVolley.getRequestQueue().add(req);
	}
	
	/**
	 * Same request flow as startRedeemAnimation, but for the given reward and without a badge
	 * count update.
	 */
	protected void redeemReward(UserReward reward){
		Map<String, String> params = buildRedeemParams(reward);
		
		// handle response and start animation
		Response.Listener<RedeemInfo> responeHandler = new Response.Listener<RedeemInfo>() {

			@Override
			public void onResponse(RedeemInfo response) {
				redeemInfo = response;
				GalberiaApplication.getAppliation().getCurrentUser().setRedeemInfo(redeemInfo);	
				startRedeemAnimation2();
			}
		};
		
		// handle error
		Response.ErrorListener errorHandler = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String errorMsg = new CustomVolleyError(error).getErrorMessage();
				errorMsg = Util.getErrorMsg(errorMsg);
				if (errorMsg == null)
					errorMsg = getString(R.string.str_RedemptionFailed);
				Util.showNeedHelpDialog(GalberiaRedeemAnimationPagePunchBased.this, errorMsg);
			}
		};
		
		GalberiaRedemptionRequest<RedeemInfo> req = new GalberiaRedemptionRequest<RedeemInfo>(this, params, responeHandler, errorHandler, String.valueOf(System.currentTimeMillis()));
		MyVolley.getRequestQueue().add(req);
	}
		
	protected Map<String, String> buildRedeemParams(UserReward reward) {
		Map<String, String> params = new HashMap<String, String>();

		Location lastLocation = getLastLocation();
		if (lastLocation != null) {
			// Reported accuracy is scaled by 1.09 and truncated to an int: 10.0 m gives 10.9, sent
			// as "10"; 20.0 m gives 21.8, sent as "21".
			int accuracy = (int) (lastLocation.getAccuracy() * 1.09F);
			putParamInMap(LATITUDE, String.valueOf(lastLocation.getLatitude()), params);
			putParamInMap(LONGITUDE, String.valueOf(lastLocation.getLongitude()), params);
			putParamInMap(LOCATION_ACCURACY, String.valueOf(accuracy), params);
		}
		
		// locationId is inherited; it is sent only when set.
		if (locationId != null)
			putParamInMap(LOCATION_ID, locationId, params);
		
		if(reward !=null){
			// The discount is normalised through Double, so "5" is sent as "5.0". Null or empty
			// values are skipped, and non-numeric text throws NumberFormatException.
			if(!TextUtils.isEmpty(reward.getDiscountAmount()))
				putParamInMap(POINTS_TO_REDEEM, String.valueOf(
					Double.valueOf(reward.getDiscountAmount()).doubleValue()), params);
			// The reward id is sent for any non-null reward, even one without a discount amount.
			putParamInMap(REWARD_ID, String.valueOf(reward.getId()), params);
		}
		
		return params;
	}
	
	protected void initViews(){
		setContentView(R.layout.activity_redeem_animation);
		
		cashRegisterView = (ImageView)findViewById(R.id.RedeemAnimation_iv_CashRegister);
		
		GalberiaBaseCardView galberiaCardView = new GalberiaBaseCardView(this);
		cardView = galberiaCardView.getGalberiaCardView(7);

		animationLayout = (RelativeLayout) findViewById(R.id.RedeemAnimation_rl_CardParent);
		// The card is a child of the animated layout, so moving the layout carries the card to the
		// register.
		animationLayout.addView(cardView);
	}
	
	protected void launchPostRedeemPage(){
		// launch post redeem activity
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		startActivity(intent);
		// Finishing after the launch means Back from the post-redeem page does not return here.
		finish();
	}
	
	protected void startRedeemAnimation2(){
		// animate it to the cash register
		Animation translate = AnimationUtils.loadAnimation(this,
				R.anim.anim_redeem_translate);
		translate.setAnimationListener(animationListener);
		// The layout is also raised in onAnimationStart; raising it here covers the first frame.
		animationLayout.bringToFront();
		animationLayout.startAnimation(translate);
	}

	/**************************** Helper Methods ******************************/
	protected Location getLastLocation() {
		return GalberiaApplication.getAppliation().getLocation();
	}
	
	/******************** Over-ridden from APP Page Class ***********************/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, which initViews does next.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		// The request is sent only after onCreate has built the views, so animationLayout exists
		// when a response arrives.
		isRewardIntent = getIntent().getBooleanExtra(getResources().getString(R.string.str_reward_intent), false);
		if(isRewardIntent){
			// extract the reward
			userReward = (UserReward)getIntent().getSerializableExtra(getResources().getString(R.string.str_extra_serializable_reward));
			redeemReward(userReward);
		}else{
			startRedeemAnimation();
		}
	}
}
