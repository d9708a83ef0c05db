/*
 * Shows a loyalty card screen as a horizontally scrolling row of cards built from the user's
 * check-ins. Each full group of punchesPerReward check-ins becomes a redeemable card, and the
 * leftover check-ins fill the first card. refreshRewards picks where the check-ins come from: none
 * when logged out, the cache when offline, or the network when no list is held or it is marked
 * dirty. Each path that rebuilds ends in setPostCheckingData, which resets to page 0 and calls
 * populateCards. populateCards sets pageCount and the pixel sizes that updatePage uses to scroll
 * and to switch the redeem button between punching and redeeming; swipes and flings move
 * currentPage through swipeCallbacks.
 */
package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.listeners.GestureListener;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.AsyncHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Dialogs;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Alert;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaBaseCardView;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeVisitBasedActivity extends BaseRewardsActivity implements GalberiaPermissions.PermissionCallbacks{
	/**
	 * Used as a divisor in populateCards and the fling handler, so it must stay above zero;
	 * initViews overwrites this default with the card's value.
	 */
	static protected int punchesPerReward =2;	
	//right margin between cards, in dp
	static protected int cardMarginDp = 10;
	//spacing in between two cards, in dp
	static protected int cardSpacingDp=3;
	//padding/margin for the card
	static protected int cardPaddingDp = 60;
	//additional swipe offset
	static protected int swipeOffsetDp = 22;
	
	protected LinearLayout cardParent; 
	protected HorizontalScrollView imageScrollView;
	protected SwipeRefreshLayout refreshLayout;
	protected TextView swipeHintText;
	protected PopupWindow popupWindow;
	protected GestureDetector gestureDetector;
	protected GestureListener gestureListener;
	protected Button redeemButton;
	/**
	 * Number of check-ins the cards are built from; populateCards reads this many entries from
	 * checkins, so the list must hold at least that many.
	 */
	protected int checkinCount = 0;
	protected int currentPage = 0;
	protected int screenWidth = 0;
	/**
	 * Rewards plus one, set by populateCards: the leftover-punch card plus one card per full
	 * reward.
	 */
	protected int pageCount=0;
	protected int cardSpacingPx;
	protected int cardPaddingPx;
	protected AsyncHandler asyncHandler = null;
	protected  GalberiaLogin loginHelper;
	protected ArrayList<CheckinDetails> checkins = null;
	/**
	 * True only while a pull-to-refresh runs, so the spinner is stopped only for refreshes the
	 * user started.
	 */
	protected Boolean refreshing = false;
	
	protected enum AnimationFlow{
		GALBERIA,
		REDEEM,		
	}
	
	public void onclick_cancel(View view){
				popupWindow.dismiss();
	}
	
	/**
	 * Shared end of a refresh: stops the pull spinner if one is running, rebuilds the cards from
	 * page 0, and stores the list in the app state.
	 */
	private void setPostCheckingData() {
		if(refreshing)
			refreshLayout.setRefreshing(false);
		currentPage=0;//by default
		populateCards();
		refreshing = false;
		mAppState.setCheckinDetails(checkins);
	}
	 
	protected void initViews(){
		
		loginHelper = new GalberiaLogin(this);
		// Overwrites the static default before any card is built, so every later division uses the
		// card's own punch count.
		punchesPerReward = card.getRequiredPunches();

		gestureListener = new GestureListener(this,swipeCallbacks);
		gestureDetector = new GestureDetector(this, gestureListener);
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;	
		
		//card redeem button
		redeemButton = (Button)findViewById(R.id.HomeScreen_B_GalberiaRedeem);
		imageScrollView = (HorizontalScrollView)findViewById(R.id.HomeScreen_HSV_LargeImage); 		
		
		swipeHintText = (TextView)findViewById(R.id.HomeScreen_TV_SwipeToRedeem);	
		// Must run after gestureListener and imageScrollView are set, since the touch listener
		// forwards every event to gestureListener.
		setupSwipeTouch();//setup swipe/touch handling for the card scroller
		
		cardParent = (LinearLayout)findViewById(R.id.HomeScreen_LL_CardParent);	
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.HomeScreen_SV_pull_refresh);
		refreshLayout
				.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						// Call method to refresh view
						refreshing=true;
						// Marking the check-ins dirty forces refreshRewards onto its network
						// branch even when a list is already held.
						mAppState.setCheckinDirty(true);
						refreshRewards(false);
					}
				});

	}
		
	/**
	 * Example with punchesPerReward 3 and checkinCount 7: numberOfRewards is 2, numberOfPunches is
	 * 1 and pageCount is 3, so the first card gets entry 0, the second gets entries 1 to 3 and the
	 * third gets entries 4 to 6.
	 */
	protected void populateCards(){
		// Old cards are removed first because this runs on every refresh.
		cardParent.removeAllViews();

		//calculate the number of rewards
		int numberOfRewards = (int) checkinCount / punchesPerReward;
		int numberOfPunches = checkinCount %punchesPerReward;
		pageCount = numberOfRewards+1;
		
		cardSpacingPx = mAppState.getDeviceResourceHandler().convertDIPToPX(cardSpacingDp);
		cardPaddingPx = mAppState.getDeviceResourceHandler().convertDIPToPX(cardPaddingDp);
		// Each card is narrower than the screen by cardPaddingPx, which updatePage subtracts once
		// per page when it scrolls to a middle card.
		int desiredCardWidth = screenWidth-cardPaddingPx;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(desiredCardWidth,ViewGroup.LayoutParams.MATCH_PARENT);
		GalberiaBaseCardView galberiaBaseCardView;
		
		//All the cards have same margin
		int cardMarginPx;
		// A single card is centred with no swipe hint; with more cards each gets a right margin
		// and the hint names the reward count.
		if(pageCount ==1){
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			swipeHintText.setVisibility(View.GONE);
		}else{
			cardMarginPx = mAppState.getDeviceResourceHandler().convertDIPToPX(cardMarginDp);
			layoutParams.setMargins(0, 0, cardMarginPx, 0);
			swipeHintText.setText(getString(R.string.msg_FreeRedeemItems,""+numberOfRewards,getItemLabel(numberOfRewards)));
		}	
		
		//create cards with punches
		ArrayList<CheckinDetails> cardCheckins = new ArrayList<>();
		// The leftover punches are taken from the start of the list, ahead of the full groups.
		for(int index = 0 ; index<numberOfPunches ; index++){
			cardCheckins.add(checkins.get(index)); 
		}
		galberiaBaseCardView = new GalberiaBaseCardView(this);
		for(int i=0;i<=numberOfRewards;i++){	
				// The first pass builds the leftover card; each later pass builds the card whose
				// list was filled at the end of the previous pass.
				View v = galberiaBaseCardView.getGalberiaCardView(cardCheckins);	
						
				v.setLayoutParams(layoutParams);
				cardParent.addView(v);
				
				if(i<numberOfRewards){//skip for the last card
					
					cardCheckins = new ArrayList<>();
					// Group i covers indices i times punchesPerReward plus numberOfPunches, up to
					// but not including the next such start, so the groups follow the leftover
					// entries with no overlap.
					for(int index = (i*punchesPerReward)+numberOfPunches; index < ((i+1) * punchesPerReward)+numberOfPunches; index++){
						cardCheckins.add(checkins.get(index));
					
					}
					galberiaBaseCardView = new GalberiaBaseCardView(this);
					
				}
		}
		
		// currentPage is 0 here when called from setPostCheckingData, so this scrolls to the first
		// card and sets the punch mode.
		updatePage();
		redeemButton.setClickable(true);		
	}




	
	protected void setupSwipeTouch(){	
		imageScrollView.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {							
							return gestureListener.handleTouchEvents(event);
			}
		});
	}
	
	/**
	 * Example: if screenWidth is 1080, cardPaddingPx is 180 and the offset converts to 66 pixels,
	 * page 2 scrolls to 2160 minus (360 plus 66), giving 1734; page 0 and page pageCount scroll to
	 * currentPage times screenWidth.
	 */
	protected void updatePage(){		
		if(currentPage ==0 || currentPage == pageCount){			
			imageScrollView.smoothScrollTo(currentPage*screenWidth,0);
		}else{
			int offsetX = mAppState.getDeviceResourceHandler().convertDIPToPX(swipeOffsetDp);
			int leftMarginTotal = currentPage*cardPaddingPx;
			imageScrollView.smoothScrollTo(currentPage*screenWidth-(leftMarginTotal+offsetX),0);	
		}		
				
		// The first card is the punch card, so the button offers login or punching; any later card
		// offers redeeming. The button's tag carries this mode to onclick_Handler.
		if(currentPage == 0){	
			if(GalberiaApplication.getAppliation().getCurrentUser() ==null)
				this.redeemButton.setText(getString(R.string.str_tap_to_login));
			else
			{
				this.redeemButton.setText(getString(R.string.str_tap_to_punch));
				if (pageCount>1)
					swipeHintText.setVisibility(View.VISIBLE);
			}
			
			redeemButton.setTag(AnimationFlow.GALBERIA);
					
		}
			else if(pageCount>1){	
				swipeHintText.setVisibility(View.GONE);
					this.redeemButton.setText(getString(R.string.str_tap_to_redeem));
					redeemButton.setTag(AnimationFlow.REDEEM);
			}
		this.redeemButton.invalidate();		
	}
	
	
	/**
	 * Logged-out users go to login; otherwise a barcode scan starts whose result comes back to
	 * onActivityResult under 7002.
	 */
	protected void startPunchScan() {
		if(mAppState.getCurrentUser() ==null){
			startLoginActivity();
		}else{
			startScan(Card.ValidationType.BAR_CODE, 7002);
		}
		
	}
	
	/**
	 * The dialog helper is created on first use; only OK starts the redeem animation.
	 */
	protected void showRedeemConfirmDialog(){
		if(dialogs==null)
			dialogs = new Dialogs(this);
		
		dialogs.showDialog(getString(R.string.str_PleaseConfirm), getString(R.string.reddem_confirmation_msg), true, new Dialogs.DialogListner() {					
			@Override
			public void onOkListner(String inputString) {
				startRedeemAnimationDefault();
			}

			@Override
			public void onCancelListner() {
				
			}
		});
	}
	
	/**
	 * Plural for more than one reward, singular for zero or one.
	 */
	protected Object getItemLabel(int numberOfRewards) {
		// Item (singular) for a single reward
		if(numberOfRewards>1)
			return getString(R.string.str_items);
		else
			return getString(R.string.str_item);
	}
	
	@Override
	protected void refreshRewards(boolean apiCall)
	{
		Response.Listener<ArrayList<CheckinDetails>> successlistener = new Response.Listener<ArrayList<CheckinDetails>>()
		{
			@Override
			public void onResponse(ArrayList<CheckinDetails> checkinlist)
			{
				HomeVisitBasedActivity.this.dismissProgressDialog();
				// A null list keeps the previous list and count, but the cards are still rebuilt.
				if(checkinlist!=null){
					checkins = checkinlist;
					checkinCount = checkins.size();
				}				
				setPostCheckingData();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				HomeVisitBasedActivity.this.dismissProgressDialog();
				// checkinCount is reset to 0 before the cards are rebuilt, so the rebuild uses
				// the reset count.
				checkinCount = 0;
				HomeVisitBasedActivity.this.setPostCheckingData();
				if(!isAuthorizationFailure(error, true))
					showAlertDialog(HomeVisitBasedActivity.this, null, new CustomVolleyError(error).getErrorMessage(),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
			}
		};

		// With no auth token, the cached and held check-ins are dropped and an empty card is
		// built.
		if(mAppState.getAuthToken() == null){
			clearCheckinCache();
			checkinCount = 0;
			if(checkins!=null)
				checkins.clear();
		} else if(!Util.hasInternetAccess(this)) {
			Alert.showAlertView(this);
			String cacheString = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_User_Checkins);
			// When offline with nothing cached, the screen is left untouched and the refresh
			// spinner is stopped.
			if (cacheString == null) {
				if(refreshing)
					refreshLayout.setRefreshing(false);
				refreshing = false;
				return;
			}
			// checkinCount is taken from the cached list, so the cards match it.
			checkins = JSONParser.getCheckins(cacheString);
			checkinCount = checkins != null ? checkins.size() : 0;
		}else if((Util.hasInternetAccess(this) && checkins == null) || mAppState.isCheckinDirty()){
			// Pull-to-refresh passes false here, since its own spinner already shows progress.
			if(apiCall)
			showProgressDialog(null,getString(R.string.str_FetchingData),false);
			CheckinDetails.getCheckins(this, successlistener, errorListener);
			return;
		}else{
			// Online with a clean list held, the current list is reused for the rebuild.
			Alert.showAlertView(this);
		}
		setPostCheckingData();
	}
	
	GestureListener.IGestureListner  swipeCallbacks = new GestureListener.IGestureListner() {
		
		@Override
		public void OnSwipeListner() {
			// Snaps to the nearest page by rounding: with screenWidth 1080 and scrollX 600, (600 +
			// 540) / 1080 gives page 1.
			int i=imageScrollView.getScrollX() ;
			int _CURRENT_PAGE = (i + (screenWidth/2))/screenWidth;
			currentPage = _CURRENT_PAGE;			
			updatePage();
		}
		
		@Override
		public void OnFlingRightListner() {
			if(currentPage >0){
				currentPage--;
				updatePage();
			}			
		}	
		
		@Override
		public void OnFlingLeftListner() {
			// This local hides the field and equals the reward count, which is the index of the
			// last card, so a fling stops there.
			int pageCount = checkinCount/punchesPerReward;
			if(currentPage <pageCount ){
				currentPage++;				
				updatePage();
			}
		}
	};
	
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms)
	{
		switch (requestCode)
		{
		// 124 is the request code used when asking for the camera in onclick_Handler; the scan
		// starts once it is granted.
		case 124:

			startPunchScan();

			break;
		default:
			super.onPermissionsGranted(requestCode,perms);
			break;
		}
		
	}
	
	public void onclick_Handler(View view)
	{
		if (view.getId() == R.id.HomeScreen_B_GalberiaRedeem)
		{
				// The tag is set by updatePage, so this relies on populateCards having run before
				// the first tap.
				switch ((AnimationFlow) view.getTag())
				{
					case GALBERIA:
						// Without camera permission, the request is made only if the stored denied
						// flag is not set; otherwise the tap does nothing.
						if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA))
							startPunchScan();
						else if (!DeviceResourceHandler.getInstance(this).getBooleanFromSharedPref(Constants.CAMERA_PERMISSION_DENIED, false))
							requestPermission(124, Manifest.permission.CAMERA);
						break;
						
					case REDEEM:
						showRedeemConfirmDialog();
						break;
						
					default:
						break;
				
				}
		}
		
	}
	
	
	@Override
	protected void onResume()
	{
		if(!Util.hasInternetAccess(this)){
		Alert.showAlertView(this);
		}
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_screen,true);
        // initViews looks up views, so it must follow setContentView.
        initViews();
    }	
	
	@Override
	public void onBackPressed()
	{
		// An open drawer is closed first, so Back leaves the screen only when the drawer is shut.
		if(drawerLayout.isDrawerOpen(Gravity.START) )
		{
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		else
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	       switch (requestCode)
	       {	   
		       case 7001:	
		    	   // When invite codes are enabled and the result is flagged as coming from the
		    	   // invite code flow, an OK opens the invite code screen; any other OK starts the
		    	   // barcode scan.
		    	   if(getResources().getBoolean(R.bool.doShowInviteCode)){
		    		   if(data != null && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) ){
				    	   if(resultCode == Activity.RESULT_OK){
				    		   startActivity(new Intent(getString(R.string.INTENT_INVITE_CODE)));
			    		   }
			    	   }else if(resultCode == Activity.RESULT_OK)
			    	   {
			    		   startScan(Card.ValidationType.BAR_CODE,7002);
					}
		    	   }else if(resultCode == Activity.RESULT_OK)
		    	   {
		    		   startScan(Card.ValidationType.BAR_CODE,7002);
				}
			       break;
		       case 7002:
		    	   switch(resultCode){
		    	   case Activity.RESULT_OK:	
		    		   // A result from the location list is passed to the base class under 7006;
		    		   // otherwise the scanned barcode is stored before the punch animation
		    		   // starts.
		    		   boolean intentFromLocation = data.getBooleanExtra("EXTRA_Intent_From_Location_List", false);
						if(intentFromLocation){
							super.onActivityResult(7006, resultCode, data);
						}else{
			    		  String barCode = data.getStringExtra("SCAN_RESULT");
			    		  mAppState.setValidationType(Card.ValidationType.BAR_CODE);
			    		  mAppState.setBarCode(barCode);
			    		  startGalberiaAnimation();
			    	   }
			    	   break;
		    	   // 9134 reports a failed location fetch, so the scan is started again.
		    	   case 9134:
		    		   //Error in fetching location, scan again
		    		   startScan(Card.ValidationType.BAR_CODE,7002);
		    		   break;
		    		default:
		    			break;
		    	   }
		    	   break;
		    	default :
		    			super.onActivityResult(requestCode, resultCode, data);
		    			break;
	        }		
	  } 

	@Override
	protected void onDestroy()
	{
		// Clears the alert view tied to this activity before the base teardown.
		Alert.clearAlertView(this);
		super.onDestroy();
	}
}
