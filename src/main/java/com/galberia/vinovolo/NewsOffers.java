/*
 * Adapts the news and offers list screen with a five-tab bottom bar, a membership-level
 * background, login checks, a navigation drawer and pull-to-refresh. addBottomBar builds Home,
 * Earn, Status, Stores and Offers tabs with factory methods and passes them to drawBottomBar,
 * which inflates one equally weighted view per tab. setupViews wires the list to swipe-to-dismiss
 * and pull-to-refresh, then loads news or shows an empty message depending on connectivity and
 * whether a user is logged in. State shared with the base screen includes newsItems,
 * birthdayRewards, refreshRequested, swipeRefreshLayout, noNewsText and helperBottomBar. The
 * drawer contents and the login prompts depend on whether there is a current user.
 */
package com.galberia.vinovolo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.NewsOffersV2Activity;
import com.galberia.adaptor.AdapterNewsOffersV2List;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.MembershipLevel;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.utilities.Alert;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.Utilites.Utils;
import com.galberia.vinovolo.adapter.CustomAdapterNewsOffersV2List;
import com.galberia.vinovolo.views.SandGlassView;

import java.util.ArrayList;

public class NewsOffers extends NewsOffersV2Activity implements SandGlassView.SandGlassListner{
	
	private Bitmap mBackgroundImage;
	private ImageLoader imageLoader;
	/**
	 * Reset to false when the screen pauses with no favourite location set, and again on logout.
	 */
	public boolean isFavLocationCalled = false;
	NewsOffers self = this;
	//----------------------------------------------------------------------------------------------
	// Local Methods
	//----------------------------------------------------------------------------------------------
	private void setBackgroundAndClick(final BottomBarTab tab, View viewBottomBarTabItem){
		// An active tab only gets the selected background and no click listener, so tapping the
		// tab that is already shown does nothing.
		if(tab.isActive()){
			viewBottomBarTabItem.setBackgroundResource(R.drawable.bottom_tab_selected);
		}else{
			setClick(tab,viewBottomBarTabItem);
		}
	}
	private void setClick(final BottomBarTab tab,View viewBottomBarTabItem){
		// Tabs without a click handler get no listener at all.
		if(tab.getOnBottomBarClick() != null)
			viewBottomBarTabItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tab.getOnBottomBarClick().onClick();


				}
			});
	}
	
	//----------------------------------------------------------------------------------------------
	// Protected Factory Methods
	//----------------------------------------------------------------------------------------------

	protected BottomBarTab createOffersTab(){
		HelperBottomBar.OnBottomBarClick clickListener = new HelperBottomBar.OnBottomBarClick() {
			
			@Override
			public void onClick() {
				Intent newsActivity = new Intent("android.intent.action.vinovolo.NEWS_OFFERS");
				newsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newsActivity);
				
			}
		};
		
		// Built with the transparent colour id as its image and true as the last argument, where
		// every other tab passes false. setBackgroundAndClick styles a tab as selected when
		// isActive() is true.
		BottomBarTab tabOffers = new BottomBarTab(android.R.color.transparent, getResources().getString(R.string.str_tab_offers), clickListener, true);
		tabOffers.setNewsTab(true);
		
		// If the badge count cannot be read, the error is logged and the tab is returned without a
		// badge count.
		try{
			tabOffers.setBadgeCount(User.fetchBadgeCount(this));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return tabOffers;
	}
	
	protected BottomBarTab createStoresTab(){

		HelperBottomBar.OnBottomBarClick clickListener = new HelperBottomBar.OnBottomBarClick() {
			
			@Override
			public void onClick() {
				Intent storeActivity = new Intent("android.intent.action.vinovolo.STORES");
				storeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(storeActivity);
				
			}
		};
		
		// A zero image resource is passed because drawBottomBar hides the image for every tab
		// except Home.
		BottomBarTab tabStores = new BottomBarTab(0, getResources().getString(R.string.str_tab_stores), clickListener, false);
		return tabStores;
	}
	
	protected BottomBarTab createHomeTab(){
		HelperBottomBar.OnBottomBarClick clickListener = new HelperBottomBar.OnBottomBarClick() {
			
			@Override
			public void onClick() {
				Intent homeActivity = new Intent("android.intent.action.vinovolo.HOME");
				homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeActivity);
				
			}
		};
		BottomBarTab tabHome = new BottomBarTab(R.drawable.bottom_tab_home, getResources().getString(R.string.str_tab_home), clickListener, false);
		return tabHome;
	}
	
	protected BottomBarTab createEarnTab() {
		HelperBottomBar.OnBottomBarClick clickListener = new HelperBottomBar.OnBottomBarClick() {
			
			@Override
			public void onClick() {		
				// Uses the same action as the Home tab but adds IS_FOR_EARN=true, so the home
				// screen is opened in its earn mode.
				Intent earnActivity = new Intent("android.intent.action.vinovolo.HOME");
				earnActivity.putExtra("IS_FOR_EARN",true);
				earnActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(earnActivity);
				
			}
		};
		BottomBarTab tabEarn = new BottomBarTab(0, getResources().getString(R.string.str_tab_earn), clickListener, false);
		return tabEarn;
	}
	
	protected BottomBarTab createStatusTab(){
		HelperBottomBar.OnBottomBarClick clickListener = new HelperBottomBar.OnBottomBarClick() {
			
			@Override
			public void onClick() {
				Intent statusActivity = new Intent("android.intent.action.vinovolo.STATUS");
				statusActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(statusActivity);
				
			}
		};
		
		BottomBarTab tabRewards = new BottomBarTab(0, getResources().getString(R.string.str_tab_status), clickListener, false);
		return tabRewards;
	}
	
	

	protected boolean isNameMissing(){
		User user = GalberiaApplication.getAppliation().getCurrentUser();
		
		// Returns false when no user is logged in. Otherwise it returns true if either the first
		// or the last name is null or empty; for example, first "Ana" with an empty last name
		// gives true.
		return user != null && (user.getFirstName() == null || user.getFirstName().isEmpty()|| user.getLastName() == null || user.getLastName().isEmpty());
	}

	@Override
	protected View addBottomBar() {
		// Tabs are added in this order, and drawBottomBar lays them out in the order of the list
		// returned by getTabs.
		helperBottomBar = new HelperBottomBar(this);
		helperBottomBar.addTab(createHomeTab());
		helperBottomBar.addTab(createEarnTab());
		helperBottomBar.addTab(createStatusTab());
		helperBottomBar.addTab(createStoresTab());
		helperBottomBar.addTab(createOffersTab());
		View vRet = drawBottomBar(getBarType(), helperBottomBar.getTabs());
		return vRet;
	}
	@Override
	protected void setEditMode(boolean isDeleteEnabled) {
		enableDeletion(isDeleteEnabled);
		
	}
	
	@Override
	public void changeBackgroundImage() {
		// Declared final because the image-load listener below captures it and sets the background
		// once the image arrives.
		final LinearLayout backgroundLayout = (LinearLayout)findViewById(R.id.llMainLayout);
		
        String backgroundImageUrl = null; 
        try{
        	// Failures anywhere in the lookup chain are logged and leave the URL null, which
        	// clears the background to transparent.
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
    			
    			// A cancelled load is restarted with this same listener.
    			public void onLoadingCancelled(String imageUri, View view) {
    				// retry the load
    				imageLoader.loadImage(imageUri, this);
    			}
    		});
        }
	}
	
	@Override
	protected void checkLogin(boolean addTabs) {
       // The token is only fetched when the screen finishes on authentication failure and a user
       // exists.
       if(finishOnAuthFail() && GalberiaApplication.getAppliation().getCurrentUser()!=null){
    	  GalberiaApplication.getAppliation().getCurrentUser().getAuthToken();
       
       }
      
        /*Check if logged-in user is a facebook user*/
        if(GalberiaApplication.getAppliation().getCurrentUser()==null){
        	// With no logged-in user there is nothing to check, so neither prompt below can open.
        	return;
        }
	    if((GalberiaApplication.getAppliation().getCurrentUser()!= null) && (GalberiaApplication.getAppliation().getCurrentUser().getEmailId().contains(getString(R.string.facebook_email_domain)))){
	    	/* In this case display secondary email text box to enter the email address */
	    	if((GalberiaApplication.getAppliation().getCurrentUser().getSecondaryEmail()==null)||(GalberiaApplication.getAppliation().getCurrentUser().getSecondaryEmail().equals(""))||(GalberiaApplication.getAppliation().getCurrentUser().getSecondaryEmail().equals("null"))){
	    		performEditFacebookDetailActivityLaunch(8007);  
	    	}  
	    	
	    }
	    // This check runs independently of the email check above, so both screens can be launched
	    // in one call. The shared-preference entry is written before the edit screen starts.
	    if(isNameMissing()){
	    	GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER,getResources().getString(R.string.str_galberia_user_login));
			startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));
	    		
		}
        
    }
	



	@Override
	protected ArrayList<DrawerRecord> buildDrawerRecords() {
		// for navigation drawer list data
		ArrayList<DrawerRecord> records = new ArrayList<>();
		// The invite record is shown when the invite-code flag is off, or when a user is logged
		// in.
		if(!getResources().getBoolean(R.bool.doShowInviteCode) || GalberiaApplication.getAppliation().getCurrentUser()!=null){
			records.add(createInviteFriendsRecord());
		}
		if(GalberiaApplication.getAppliation().getCurrentUser()!= null && GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()){
			 records.add(createPromoCodeRecord());
		}
		
		if(GalberiaApplication.getAppliation().getCurrentUser()!= null){
			records.add(createEditProfileRecord());
		}
		
		if(getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getAppliation().getCurrentUser()!= null){
			records.add(createAccountHistoryRecord());
		}
		// Info and help are always added. The last record is Login or Logout depending on login
		// state; for example, a logged-out user with the invite flag on gets only Info, Help and
		// Login.
		records.add(createInfoRecord());
		records.add(createNeedHelpRecord());
		if(GalberiaApplication.getAppliation().getCurrentUser()== null){
			records.add(createLoginRecord());
		}else{
			records.add(createLogoutRecord());
		}
		return records;
	}

	
	
	


	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
	}


	public View drawBottomBar(final HelperBottomBar.BarType barType,
			final ArrayList<BottomBarTab> bottomBarTabs) {
		// An empty tab list returns null and no bar is drawn.
		if(bottomBarTabs.size()>0){
			final LinearLayout parentTabContainer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.new_bottom_bar, null);
			// The weight sum equals the tab count and each tab has weight 1, so with 5 tabs each
			// one takes a fifth of the width.
			parentTabContainer.setWeightSum(bottomBarTabs.size());
			LinearLayout.LayoutParams layoutParams;
			for(BottomBarTab tab: bottomBarTabs){
				
				View viewBottomBarTabItem = (View)LayoutInflater.from(this).inflate(R.layout.bg_tabbar, null);
				ImageView bottomBar_iv = (ImageView) viewBottomBarTabItem.findViewById(R.id.bottomBar_iv);
				TextView bottomBar_tv = (TextView) viewBottomBarTabItem.findViewById(R.id.bottomBar_tv);
				
				
				// The Home tab is recognised by its name string and shows only its icon; every
				// other tab hides its icon and shows its name if the name is non-empty.
				if(tab.getName().equals(getResources().getString(R.string.str_tab_home))){
					bottomBar_tv.setVisibility(View.GONE);
					bottomBar_iv.setImageResource(tab.getImageResource());
				
				}else{
					bottomBar_iv.setVisibility(View.GONE);
					if(tab.getName()!=null && !tab.getName().equals("")){
						bottomBar_tv.setVisibility(View.VISIBLE);
						bottomBar_tv.setText(tab.getName());
					}
				}
				
				setBackgroundAndClick(tab, viewBottomBarTabItem);
				
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.f);
				parentTabContainer.addView(viewBottomBarTabItem,layoutParams);
			
			}
			return parentTabContainer;
				
		}
		return null;
		
	}
	public void enableDeletion(boolean enable) {
		try{
			// Swipe-to-dismiss is disabled whenever editing is off. Any exception, for example
			// from a list not yet set up, is logged and ignored.
			swipeDismissList.setSwipeDisabled(!enable);
		
			// Sets a 5000 ms auto-hide delay on the swipe-dismiss list.
			swipeDismissList.setAutoHideDelay(5000);

			// notify user
			if (enable) {
				// A toast is shown only when editing is turned on, not when it is turned off.
				Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	@Override
	protected HelperBottomBar.BarType getBarType() {
		return HelperBottomBar.BarType.Images_WithText;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The Volley cache is cleared before the base screen sets up, so requests made during that
		// setup cannot be answered from cached responses.
		MyVolley.getRequestQueue().getCache().clear();
		super.onCreate(savedInstanceState);
		// The loader has to be assigned before changeBackgroundImage, because that method uses it.
		imageLoader = ImageLoader.getInstance();
		changeBackgroundImage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is only reset when no favourite location is stored; if one exists, the flag
		// keeps its value.
		if(Utils.getFavLocation() == null){
			isFavLocationCalled = false;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onSandGlassClick(MembershipLevel model) {
	}
	@Override
	protected void logoutUser() {
		super.logoutUser();
		// After the base logout, the cached balance and the login-check preference are cleared.
		// Home is then started with NEW_TASK and CLEAR_TASK so the old back stack is dropped, and
		// this screen finishes.
		GalberiaApplication.getAppliation().setBalanceDetails(null);
		GalberiaApplication.getAppliation().getDeviceResourceHandler().clearSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER);
		isFavLocationCalled = false;
		Intent homeIntent = new Intent(getString(R.string.INTENT_HOME));
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeIntent);
		finish();
	}
	@Override
	protected void setBadgeCounter() {
		// Relies on helperBottomBar, so addBottomBar must run before this. It refreshes two
		// counts: the user's stored badge count and the reward badge count.
		helperBottomBar.setBadgeCount(User.fetchBadgeCount(this));

		helperBottomBar.setBadgeCountOnRewardTab(BadgeUtils.getUserRewardBadgeCount(this));
	}
	
	public void setEditICon() {
		// Set edit news icon
		if(newsItems.size() >0){
			findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);	
		} else{
			findViewById(R.id.NewsV2_edit).setVisibility(View.GONE);
		}
		
		
	}
	@Override
	public AdapterNewsOffersV2List setNewsOffersListAdapter() {
		// The adapter is given the shared newsItems list and this activity.
		return new CustomAdapterNewsOffersV2List(this.newsItems, this);
	}
	
	
	@Override
	public void updateNewsReadList(ArrayList<UserNotification> newsRecords){
		// A default read-mark event type is stored only when none is saved yet, so an existing
		// value is never overwritten.
		if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE) == null) {
			GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE, getResources().getString(R.string.str_read_via_app));
		}
		super.updateNewsReadList(newsRecords);
	}
	
	@Override
	protected void setupViews(){
		this.dateUtility = new DateUtility(this);
		
		this.listView = (ListView)this.findViewById(R.id.NewsV2_lv_PullToRefresh);
		this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_pull_to_refresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
		
		//SwipeDismiss
		this.itemListView = this.listView;
		setupSwipeToDismiss(this.itemListView);
		
		//PULL TO REFRESH
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
				// Marked before the checks below so that every branch that stops the spinner sees
				// that a manual refresh is in progress.
				refreshRequested = true;
				if(Util.hasInternetAccess(NewsOffers.this)) {
					if (GalberiaApplication.getAppliation().getCurrentUser()!=null){
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
						findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
						// Online with a logged-in user, the list is fetched with false, while the
						// first load in setupViews passes true.
						updateNewsList(false);
					}else{
						if (refreshRequested) {
							swipeRefreshLayout.setRefreshing(false);
						}
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
						findViewById(R.id.NewsV2_edit).setVisibility(View.GONE);
						noNewsText.setText 
						  (getResources().getString(R.string.news_not_logged_in));
						// When the screen is editable, the edit icon is made INVISIBLE instead of
						// GONE, so it keeps its space in the layout.
						if(isEditable() == true) {
							findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
						}	
					}	
				}
				else {
					if (refreshRequested) {
						swipeRefreshLayout.setRefreshing(false);
					}
					Alert.showAlertView(NewsOffers.this);
					// When offline, the empty-state message is shown only if there are no news
					// items and no birthday rewards; otherwise the existing items stay visible.
					if(newsItems.size() == 0 && birthdayRewards.size() == 0) {
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
						findViewById(R.id.NewsV2_edit).setVisibility(View.GONE);
					}
				}
			}				
		 });
		
		listView.setOnItemClickListener(this);
		
		// The first load follows the same three cases as a refresh: online and logged in, online
		// and logged out, or offline.
		if(Util.hasInternetAccess(this)) {
			
			listView.setVisibility(View.VISIBLE);
			if(GalberiaApplication.getAppliation().getCurrentUser()!=null){
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
				findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
				updateNewsList(true);
			}
			else{
				if (refreshRequested) {
					swipeRefreshLayout.setRefreshing(false);
				}
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				findViewById(R.id.NewsV2_edit).setVisibility(View.GONE);
				noNewsText.setText 
				  (getResources().getString(R.string.news_not_logged_in));
				if (isEditable() == true) {
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
				}
			}	
		}	
		else {
			if (refreshRequested) {
				swipeRefreshLayout.setRefreshing(false);
			}
			Alert.showAlertView(this);
			listView.setVisibility(View.GONE);
			
			findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
			findViewById(R.id.NewsV2_edit).setVisibility(View.GONE);
			// Offline with nothing to show, the message depends on login state: an "unavailable"
			// text for a logged-in user and a "not logged in" text otherwise.
			if(newsItems.size() == 0 && birthdayRewards.size() == 0) {
				if(GalberiaApplication.getAppliation().getCurrentUser()!=null ){
					noNewsText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
				}else
					noNewsText.setText 
					  (getResources().getString(R.string.news_not_logged_in));
			}
		}
	}



}
