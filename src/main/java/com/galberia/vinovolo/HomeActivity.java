/*
 * Runs the loyalty home screen. It shows the member's name and a sand glass of their balance
 * fetched from the server, and tapping a level swaps the glass for a status details panel. It
 * builds the bottom tab bar and drawer entries and answers deep links. The earn flow passes
 * through activity results: login if needed, then a camera or manual barcode, then the punch
 * animation. On Android 13 and later it asks for notification permission and, once notifications
 * are allowed, turns on the marketing push subscription for a logged-in user. The methods share
 * the application state (mAppState), the cached mUser and the pull-to-refresh flag.
 */
package com.galberia.vinovolo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.HomePointBasedActivity;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.Card;
import com.galberia.models.DrawerRecord;
import com.galberia.models.MembershipLevel;
import com.galberia.models.User;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.Utilites.Utils;
import com.galberia.vinovolo.fragment.StatusDetails;
import com.galberia.vinovolo.state.VinoVoloApplication;
import com.galberia.vinovolo.views.CursiveView;
import com.galberia.vinovolo.views.SandGlassView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements SandGlassListner so that taps on a sand glass level arrive at onSandGlassClick.
 */
public class HomeActivity extends HomePointBasedActivity implements SandGlassView.SandGlassListner {

	/**
	 * Holds the bitmap last loaded for the membership level background. It is cleared to null
	 * whenever a new load starts.
	 */
	private Bitmap mBackgroundImage;
	private LinearLayout llParentSandGlass;
	public static String CURRENT_CHECKIN_COUNT = "current_galberia_count";
	public static String IN_STORE_NOTIFICATIONS_STATUS = "IN_STORE_NOTIFICATIONS_STATUS";
    /**
     * Set in onCreate from the IS_FOR_EARN extra and consumed once in onResume, which then asks
     * for the camera to start a punch.
     */
    private Boolean isIntentFromEarn=false;

	private Dialog mDialog;
	private CursiveView mCursiveView;
	/**
	 * mParentSandGlassView and mParentMemberDetails are shown one at a time. The details views
	 * open the panel and hide the glass, and onBackPressed swaps them back.
	 */
	private LinearLayout mParentSandGlassView;
	private LinearLayout mParentMemberDetails;
	/**
	 * Set true by a swipe refresh, after which both checkin listeners stop the swipe spinner when
	 * a response or error arrives.
	 */
	private Boolean isPullToRefresh=false;

	/**
	 * Device Resource Handler Instance for handling Device Dependent
	 * Info/Parameters
	 */
	private DeviceResourceHandler mDeviceResourceHandler;
	private int currentCardPosition;
	private SwipeRefreshLayout mPullRefreshScrollView;
	private SandGlassView mSandGlassView = null;
	private TextView tvFirstName, tvLastName;
	// A guest has no balance: an empty one gives the sand glass zero points at the first level.
	private BalanceDetails mBalanceDetails = new BalanceDetails();
	private User mUser = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Dialogs mDialogs;
	private int requiredPunch = 0;

	@Override
	protected void onUserRefreshed() {
		super.onUserRefreshed();
		requestAndroidNotificationPermission();
	}

	@Override
	protected View addBottomBar() {
		helperBottomBar = new HelperBottomBar(this);
		helperBottomBar.addTab(createHomeTab());
		helperBottomBar.addTab(createEarnTab());
		helperBottomBar.addTab(createStatusTab());
		helperBottomBar.addTab(createStoresTab());
		helperBottomBar.addTab(createOffersTab());
		return drawBottomBar(getBarType(), helperBottomBar.getTabs());
	}

	@Override
	public void changeBackgroundImage() {
		if (mAppState == null) {
			mAppState = (com.galberia.vinovolo.state.VinoVoloApplication) getApplicationContext();
		}
		String backgroundImageUrl = null;

		try {
			backgroundImageUrl = mAppState.getBalanceDetails().getMembershipLevelDetailObject(mAppState.getCurrentCard().getArrListMembershipLevel()).getBGImageUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (backgroundImageUrl == null) {
			llParentSandGlass.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			llParentSandGlass.invalidate();
			llParentSandGlass.invalidate();
			return;
		}

		imageLoader.loadImage(backgroundImageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				mBackgroundImage = null;
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				mBackgroundImage = arg2;

				if (mBackgroundImage != null) {
					BitmapDrawable background1 = new BitmapDrawable(getResources(), mBackgroundImage);
					llParentSandGlass.setBackgroundDrawable(background1);
					llParentSandGlass.invalidate();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load is started again with this same listener, so the background is
				// retried rather than dropped.
				imageLoader.loadImage(imageUri, this);
			}
		});
	}

	@Override
	protected boolean checkForMultiplePunchhes() {
		long checkinTime = CacheOnApp.getInstance().fetchCheckinTime();
		if (GalberiaApplication.getAppliation().getCurrentUser().isAllowMultiple() || checkinTime < 0
				|| (System.currentTimeMillis() - checkinTime) > GalberiaApplication.getAppliation().getCurrentCard().getVisitPeriod()) {
			return true;
		}
		return false;
	}

	@Override
	protected ArrayList<DrawerRecord> buildDrawerRecords() {
		ArrayList<DrawerRecord> records = new ArrayList<DrawerRecord>();
		if (getResources().getBoolean(R.bool.doShowInviteCode) == false || GalberiaApplication.getAppliation().getCurrentUser() != null) {
			records.add(createInviteFriendsRecord());
		}
		if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().getCurrentCard().isEnablePromotionalCoupons()) {
			records.add(createPromoCodeRecord());
		}
		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			records.add(createEditProfileRecord());
		}
		if (getResources().getBoolean(R.bool.doShowRedemptionHistory) && GalberiaApplication.getAppliation().getCurrentUser() != null) {
			records.add(createRedemptionHistoryRecord());
		}
		if (getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getAppliation().getCurrentUser() != null) {
			records.add(createAccountHistoryRecord());
		}
		records.add(createInfoRecord());
		records.add(createNeedHelpRecord());
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			records.add(createLoginRecord());
		} else {
			records.add(createLogoutRecord());
		}

		return records;
	}

	@Override
	public boolean deepLinkingRedirection(Context context, String loc) {
		if (GalberiaApplication.getAppliation().getCurrentUser() == null)
			return false;
		boolean val = false;
		Intent galberiaHomePage = null;
		String redirectionUrl = "";
		if (!TextUtils.isEmpty(loc)) {
			String[] data = loc.split("\\?");
			redirectionUrl = data[0];
		}
		if (TextUtils.isEmpty(redirectionUrl))
			return val;
		if (redirectionUrl.equalsIgnoreCase(context.getString(R.string.edit_profile))) {
			galberiaHomePage = new Intent(context.getString(R.string.INTENT_EDIT_PROFILE));
		} else if (redirectionUrl.equalsIgnoreCase(context.getString(R.string.account_history))) {
			galberiaHomePage = new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY));
		} else if (redirectionUrl.equalsIgnoreCase(context.getString(R.string.invite_friends))) {
			galberiaHomePage = new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS));
		} else if (redirectionUrl.equalsIgnoreCase(context.getString(R.string.coupons))) {
			galberiaHomePage = new Intent(context.getString(R.string.INTENT_HOME));
		} else if (redirectionUrl.equalsIgnoreCase(context.getString(R.string.news))) {
			galberiaHomePage = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS));
		} else if (redirectionUrl.equalsIgnoreCase(context.getString(R.string.locations))) {
			galberiaHomePage = new Intent(context.getString(R.string.INTENT_STORES));
		}
		if (galberiaHomePage != null) {
			context.startActivity(galberiaHomePage);
			val = true;
		}
		return val;

	}

	@Override
	public void doPunch() {
		if(mUser==null)
		startActivityForResult(new Intent("android.intent.action.vinovolo.LOGINFIRST"), 7001);
		else
		startScan();
	}

	/**
	 * Returns null for an empty tab list. The weight sum equals the tab count and each tab has
	 * weight 1, so all tabs get equal width. The home tab, recognised by its name, shows only its
	 * icon; the other tabs show only text, and a null or empty name leaves the text view as the
	 * layout sets it.
	 */
	public View drawBottomBar(HelperBottomBar.BarType barType, ArrayList<BottomBarTab> tabs) {
		if (tabs.size() > 0) {
			LinearLayout barLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.new_bottom_bar, null);
			barLayout.setWeightSum(tabs.size());
			for (BottomBarTab tab : tabs) {
				View tabView = LayoutInflater.from(this).inflate(R.layout.bg_tabbar, null);

				ImageView ivTab = (ImageView) tabView.findViewById(R.id.bottomBar_iv);
				TextView tvTab = (TextView) tabView.findViewById(R.id.bottomBar_tv);
				if (tab.getName().equals(getResources().getString(R.string.str_tab_home))) {
					tvTab.setVisibility(View.GONE);
					ivTab.setImageResource(tab.getImageResource());
				} else {
					ivTab.setVisibility(View.GONE);
					if (tab.getName() != null && !tab.getName().equals("")) {
						tvTab.setVisibility(View.VISIBLE);
						tvTab.setText(tab.getName());
					}
				}
				setBackgroundAndClick(tab, tabView);

				barLayout.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			}
			return barLayout;
		}
		return null;
	}

	/**
	 * The active tab gets the selected background and no click handler, so tapping the current
	 * screen's tab does nothing.
	 */
	private void setBackgroundAndClick(BottomBarTab tab, View tabView) {
		if (tab.isActive()) {
			tabView.setBackgroundResource(R.drawable.bottom_tab_selected);
		} else {
			setClick(tab, tabView);
		}
	}

	private void setClick(final BottomBarTab tabData, View v) {
		// A tab built without a callback stays unclickable.
		if (tabData.getOnBottomBarClick() != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tabData.getOnBottomBarClick().onClick();
				}
			});
		}
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

	@Override
	protected HelperBottomBar.BarType getBarType() {
		return HelperBottomBar.BarType.Images;
	}

	@Override
	protected void handleDenialRequestedPermission() {
		GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
		Intent manualIntent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
		manualIntent.putExtra("EXTRA_Intent_From_Zxing", true);
		startActivityForResult(manualIntent, 7004);
	}

	/**
	 * Reopens the home screen with IS_FOR_EARN set. onCreate reads that extra and onResume turns
	 * it into a camera request for a punch.
	 */
	protected BottomBarTab createEarnTab() {
		HelperBottomBar.OnBottomBarClick onClick = new HelperBottomBar.OnBottomBarClick() {

			@Override
			public void onClick() {
				Intent intent = null;
				{
					intent = new Intent(("android.intent.action.vinovolo.HOME"));
					intent.putExtra("IS_FOR_EARN", true);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		// No icon (0) and not active, so drawBottomBar shows this tab as text and makes it
		// clickable.
		BottomBarTab tab = new BottomBarTab(0, getResources().getString(R.string.str_tab_earn), onClick, false);
		return tab;
	}

	protected BottomBarTab createHomeTab() {
		HelperBottomBar.OnBottomBarClick onClick = new HelperBottomBar.OnBottomBarClick() {

			@Override
			public void onClick() {
				Intent intent = new Intent(("android.intent.action.vinovolo.HOME"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		};
		// The only tab with an icon and the only one created active.
		BottomBarTab tab = new BottomBarTab(R.drawable.bottom_tab_home, getResources().getString(R.string.str_tab_home), onClick, true);
		return tab;
	}

	protected BottomBarTab createOffersTab() {
		HelperBottomBar.OnBottomBarClick onClick = new HelperBottomBar.OnBottomBarClick() {

			@Override
			public void onClick() {

				Intent intent = new Intent(("android.intent.action.vinovolo.NEWS_OFFERS"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		BottomBarTab tab = new BottomBarTab(0, getResources().getString(R.string.str_tab_offers), onClick, false);
		// Marked as the news tab and seeded with the stored badge count. If reading the count
		// fails, the tab keeps its default badge.
		tab.setNewsTab(true);
		try {
			tab.setBadgeCount(User.fetchBadgeCount(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tab;
	}

	protected BottomBarTab createStatusTab() {
		HelperBottomBar.OnBottomBarClick onClick = new HelperBottomBar.OnBottomBarClick() {

			@Override
			public void onClick() {
				Intent intent = new Intent(("android.intent.action.vinovolo.STATUS"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		BottomBarTab tab = new BottomBarTab(0, getResources().getString(R.string.str_tab_status), onClick, false);
		return tab;
	}

	protected BottomBarTab createStoresTab() {
		HelperBottomBar.OnBottomBarClick onClick = new HelperBottomBar.OnBottomBarClick() {

			@Override
			public void onClick() {
				Intent intent = new Intent(("android.intent.action.vinovolo.STORES"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		BottomBarTab tab = new BottomBarTab(0, getResources().getString(R.string.str_tab_stores), onClick, false);
		return tab;
	}

	/**
	 * Builds today's date as the month abbreviation in the default locale, the day padded to two
	 * digits (5 becomes "05") and the year. showFirstCheckinPopUp uses it as the offer expiry
	 * text, so the expiry shown is always the current day.
	 */
	private String getDate() {
		SimpleDateFormat month_date = new SimpleDateFormat("MMM");
		int day = Calendar.getInstance().get(Calendar.DATE);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String day1 = String.format("%02d", day).toString();
		return month_date.format(Calendar.getInstance().getTime()) + " " + day1 + ", " + String.format("%02d", year).toString();
	}

	@Override
	protected void logoutUser() {
		new GalberiaLogin(this).logout();
		if (finishOnAuthFail()) {
			performLaunchOnAuthFail();
		} else {
			Intent homeIntent = new Intent(getApplicationContext(), VinoVoloStartPage.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.putExtra("EXTRA_IS_FROM_LOGOUT", true);
			startActivity(homeIntent);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes: 7001 is login and is followed by a scan, 7002 is the built-in scanner and
		// 7004 is manual barcode entry. 7003 (login only) goes to the base class. Both barcode
		// paths store the code as a BAR_CODE validation and then open the punch animation.
		switch (requestCode) {
		case 7002:
			// The intent is read only after RESULT_OK is confirmed. A result flagged as picked
			// from the location list is not a scanned code.
			if (resultCode == RESULT_OK && !intent.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
				String barcode = intent.getStringExtra("SCAN_RESULT");
				mAppState.setBarCode(barcode);
				mAppState.setValidationType(Card.ValidationType.BAR_CODE);
				Intent punchIntent = new Intent("android.intent.action.vinovolo.GALBERIA_ANIMATION");
				startActivity(punchIntent);
			} else {
				// A store chosen from the scanner's list (receipt photo) and a rescan request
				// (9134) go on in the base class.
				super.onActivityResult(requestCode, resultCode, intent);
			}
			break;
		case 7001:
			if (resultCode == RESULT_OK) {
				// A successful login leads straight into the scan, so the user does not have to
				// start the earn flow again.
				startScan();
			}
			break;
		case 7004:
			if (resultCode == RESULT_OK) {
				String barcode = intent.getStringExtra("SCAN_RESULT");
				mAppState.setBarCode(barcode);
				mAppState.setValidationType(Card.ValidationType.BAR_CODE);
				Intent punchIntent = new Intent("android.intent.action.vinovolo.GALBERIA_ANIMATION");
				startActivity(punchIntent);
			}
			break;
		default:
			// The receipt photo (7005), store lists (7006, 7007) and Bluetooth (1008) results.
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		if(mParentMemberDetails.getVisibility()==View.VISIBLE){
			mParentMemberDetails.setVisibility(View.GONE);
			mParentSandGlassView.setVisibility(View.VISIBLE);
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home, true);
		llParentSandGlass=(LinearLayout)findViewById(R.id.llMainLayout);
		mAppState = (com.galberia.vinovolo.state.VinoVoloApplication) getApplicationContext();
		mUser = mAppState.getCurrentUser();
		Intent intentReceived = getIntent();
		// The earn flag is read and then cleared on this same intent, so later reads of
		// getIntent() see false and the camera is not requested a second time.
		isIntentFromEarn=intentReceived.getBooleanExtra("IS_FOR_EARN", false);
		getIntent().putExtra("IS_FOR_EARN", false);
		mSandGlassView = (SandGlassView) findViewById(R.id.cardView);
		tvFirstName = (TextView) findViewById(R.id.tvFirstName);
		tvLastName = (TextView) findViewById(R.id.tvLastName);
		mCursiveView=(CursiveView) findViewById(R.id.cursiveView);
		mParentSandGlassView=(LinearLayout)findViewById(R.id.llParentSandGlass);
		mParentMemberDetails=(LinearLayout)findViewById(R.id.llParentSandGlassDetails);
		mPullRefreshScrollView=(SwipeRefreshLayout)findViewById(R.id.pull_refresh_scrollview);
		// A swipe marks the checkins dirty and reloads without the loading dialog, since the swipe
		// spinner already shows progress. When offline, the spinner is stopped at once and a toast
		// explains why.
		mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullToRefresh=true;
				mAppState.setCheckinDirty(true);
				if (Util.hasInternetAccess(HomeActivity.this)) {
					getCheckins(false);
				} else {
					mPullRefreshScrollView.setRefreshing(false);
					Toast.makeText(HomeActivity.this, getResources().getString(R.string.no_network_access), Toast.LENGTH_LONG).show();
				}

			}
		});
		mSandGlassView.setSandGlassClickListner(this);
		// Asks for notification permission when the screen is created, and again after each user
		// refresh through onUserRefreshed.
		requestAndroidNotificationPermission();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try {
			if (mUser.getLoginType() == User.LoginType.FB) {
			} else {
				getMenuInflater().inflate(R.menu.update_user, menu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_update_account:
			Intent intent = new Intent(("android.intent.action.vinovolo.UpdateAccount"));
			startActivity(intent);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		super.onPause();
		if(mCursiveView!=null){
			mCursiveView.stopAnimation();
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);


        if(requestCode==(Utils.NOTIFICATION_PERMISSION_CODE))
        {
            String permission;
            ArrayList<String> grantedpermission = new ArrayList<>();
            ArrayList<String> deniedpermission = new ArrayList<>();

            for (int i = 0;
                 i < permissions.length; i++) {
                permission = permissions[i];

                if (grantResults[i]
                        == PackageManager.PERMISSION_GRANTED) {

                    grantedpermission.add(permission);
                } else {

                    deniedpermission.add(permission);
                }
            }
            if (!grantedpermission.isEmpty()){
                User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
                if (currentUser != null && !currentUser.isMarketingPnSubscription()){
                    enableMarketingPnSubscription();
                }
            }
            if (!deniedpermission.isEmpty()){
            }

        }

    }

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCursiveView.startAnimation();
			mUser = mAppState.getCurrentUser();
			if (mUser != null) {
				try {
					if (mUser.getFirstName().length() > 1) {
						tvFirstName.setText(mUser.getFirstName().substring(0, 1).toUpperCase() + mUser.getFirstName().substring(1).toLowerCase());
					} else {
						tvFirstName.setText(mUser.getFirstName().substring(0, 1).toUpperCase());
					}
					if (mUser.getLastName().length() > 1) {
						tvLastName.setText(mUser.getLastName().substring(0, 1).toUpperCase() + mUser.getLastName().substring(1).toLowerCase());
					} else {
						tvLastName.setText(mUser.getLastName().substring(0, 1).toUpperCase());
					}
					if (Util.hasInternetAccess(this)) {
						// A signed-in user with network access reloads the balance behind a
						// loading dialog.
						getCheckins(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A guest sees the empty default balance with its points balance, and the fixed
				// name "Guest User".
				mSandGlassView.setCheckins(mBalanceDetails, mBalanceDetails.getPointsBalance());
				tvFirstName.setText("Guest");
				tvLastName.setText("User");

			}
			// The flag is cleared before the camera request, so a later resume does not ask again.
			if(isIntentFromEarn){
				isIntentFromEarn=false;
				requestCameraForPunch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the member's balance and hands it to the sand glass. Both listeners stop the swipe
	 * spinner (after a swipe) and dismiss the dialog first, so neither is left spinning whatever
	 * the outcome.
	 */
	private void getCheckins(boolean isToShowLoadingDialog) {
		if (isToShowLoadingDialog) {
			showProgressDialog("", "Loading...", false);
		}
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(isPullToRefresh){
					mPullRefreshScrollView.setRefreshing(false);
				}
				dismissProgressDialog();
				String errorMsg = new CustomVolleyError(error).getErrorMessage();
				Toast.makeText(HomeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			}
		};
		Response.Listener<BalanceDetails> responseListener = new Response.Listener<BalanceDetails>() {
			@Override
			public void onResponse(BalanceDetails response) {
				if(isPullToRefresh){
					mPullRefreshScrollView.setRefreshing(false);
				}
				dismissProgressDialog();
				// A null response returns before the app state is updated, so the earlier balance
				// there is kept. Note that a loaded balance feeds total credits to the glass,
				// while the guest path uses the points balance.
				mBalanceDetails = response;
				if (mBalanceDetails == null) {
					return;
				}
				mAppState.setBalanceDetails(mBalanceDetails);
				mSandGlassView.setCheckins(mBalanceDetails, mBalanceDetails.getTotalCredits());
				// The first-check-in popup appears only when the message is neither null nor the
				// literal text "null".
				if (mUser.getLastCheckinDetails() != null && mUser.getLastCheckinDetails().getFirstCheckinMsg() != null && mUser.getLastCheckinDetails().getFirstCheckinMsg().compareTo("null") != 0) {
					showFirstCheckinPopUp(mUser.getLastCheckinDetails().getFirstCheckinMsg());
				}
			}
		};
		if (Util.hasInternetAccess(this)) {
			BalanceDetails.getBalance(this, responseListener, errorListener);
		}
	}

	/**
	 * Dialogs is created on first use. OK clears the first-check-in message on the current user,
	 * so the next balance load does not show the popup again, and then hides the offer dialog that
	 * showFirstCheckinPopUp opened.
	 */
	private void confirmOfferClose() {
		if (mDialogs == null)
			mDialogs = new Dialogs(this);
		mDialogs.showDialog("Vino Volo", getResources().getString(R.string.first_time_offer_close), true, "Ok", new Dialogs.DialogListner() {

			@Override
			public void onOkListner(String text) {
				mAppState.getCurrentUser().getLastCheckinDetails().setFirstCheckinMsg(null);
				mDialog.hide();
			}

			@Override
			public void onCancelListner() {
			}
		});
	}

	/**
	 * One Dialog instance is reused, and its content is rebuilt on every call. It is not
	 * cancelable, so only the close button, through confirmOfferClose, dismisses it.
	 */
	private void showFirstCheckinPopUp(String msg) {
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.dialog_transparent_bg);
		}
		mDialog.setContentView(R.layout.view_first_time_offer);
		TextView tvFirstTime = (TextView) mDialog.findViewById(R.id.tvMsgFirstTime);
		TextView tvDateTime = (TextView) mDialog.findViewById(R.id.tvDateTime);
		tvFirstTime.setText(msg);
		tvDateTime.setText("*Offer expires " + getDate());
		ImageButton imgBtnClose = (ImageButton) mDialog.findViewById(R.id.imgBtnClose);
		imgBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmOfferClose();

			}
		});
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onSandGlassClick(MembershipLevel membershipLevel) {
		
		mParentMemberDetails.setVisibility(View.VISIBLE);
		// A new details fragment replaces any existing one on every click, so the clicked level
		// is always the one shown.
		StatusDetails rcealFragment = new StatusDetails();
		getSupportFragmentManager().beginTransaction().replace(R.id.llParentSandGlassDetails, rcealFragment, "StatusDetails").commit();
		rcealFragment.setForCurrentUser(membershipLevel);
		mParentSandGlassView.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();	}

	/**
	 * Clears the stored transaction id so that this scan starts fresh, and marks the validation as
	 * a barcode. It then opens the capture activity by class name inside this package, with
	 * request code 7002.
	 */
	private void startScan() {
		DeviceResourceHandler.getInstance(this).clearSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
		GalberiaApplication.getAppliation().setValidationType(Card.ValidationType.BAR_CODE);
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
		intent.setClassName(this, "com.galberia.CustomZxingCaptureActivity");
		startActivityForResult(intent, 7002);
	}

	@Override
	protected void refreshRewards(boolean forceRefresh) {

	}

	@Override
	protected void startLoginActivity() {
		startActivityForResult(new Intent("android.intent.action.vinovolo.LOGINFIRST"), 7001);
	}

    /**
     * Sends an update-user request that sets marketing_pn_subscription to true through the shared
     * Volley queue, behind a blocking progress dialog. On error, the raw response body decoded as
     * UTF-8 is preferred. If there is no network response, the exception is caught and the message
     * comes from VolleyErrorHelper before it is shown through getErrorMsg.
     */
    void enableMarketingPnSubscription(){

        showProgressDialog("", getString(R.string.str_please_wait), false);
        Response.Listener<User> registerResponseListener = new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                dismissProgressDialog();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String error_msg = null;
                try {
                    error_msg = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (error_msg == null) {
                    error_msg = VolleyErrorHelper.getMessage(error, HomeActivity.this);
                }
                showInfoDialog("Error", getErrorMsg(error_msg));
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        UpdateUserRequest.putParamInMap("marketing_pn_subscription", Boolean.toString(true), params);
        RequestQueue queue = MyVolley.getRequestQueue();
        UpdateUserRequest<User> request = null;
        request = new UpdateUserRequest<User>(this, params, registerResponseListener,
                errorListener, String.valueOf(System.currentTimeMillis()),null);
        queue.add(request);

    }

	@Override
	protected void openHomeScreen() {
	}

	@Override
	protected void startLoginActivityForLoginOnly() {
		// Request 7003 is not handled in this class's onActivityResult and is passed on to the
		// base class.
		startActivityForResult(new Intent("android.intent.action.vinovolo.LOGINFIRST"), 7003);
	}
	/**
	 * Acts only on API 33 (TIRAMISU) and later, where POST_NOTIFICATIONS is a runtime permission;
	 * older versions do nothing here. If notifications are already enabled, it goes straight to
	 * the subscription step. Otherwise it requests the permission, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void requestAndroidNotificationPermission() {
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
		boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
		Log.d(TAG, "requestAndroidNotificationPermission: "+areNotificationsEnabled);
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU) {
			Log.d(TAG, "requestAndroidNotificationPermission: ");
			if (!areNotificationsEnabled) {
				requestPermission(Utils.NOTIFICATION_PERMISSION_CODE, android.Manifest.permission.POST_NOTIFICATIONS);
			}
			else {
				User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
				if (currentUser != null && !currentUser.isMarketingPnSubscription()) {
					enableMarketingPnSubscription();
				}
			}
		}
	}
	@Override
	protected void setBadgeCounter() {
		try {
			if (getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
				helperBottomBar.setBadgeCountOnRewardTab(BadgeUtils.getUserRewardBadgeCount(this));
				helperBottomBar.setBadgeCount(BadgeUtils.getUserNewsBadgeCount(this));
			} else
				helperBottomBar.setBadgeCount(User.fetchBadgeCount(this));
		} catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
		}

	}
	
	/**
	 * Unlike onSandGlassClick, this reuses an existing StatusDetails fragment found by its tag.
	 * Only a newly created one is set up for a guest's first view, so an existing fragment keeps
	 * what it already showed.
	 */
	public void showMemberDetails(){
			mParentMemberDetails.setVisibility(View.VISIBLE);
			StatusDetails rcealFragment = null;
			if ((rcealFragment = (StatusDetails) getSupportFragmentManager().findFragmentByTag("StatusDetails")) == null) {
				rcealFragment = new StatusDetails();
				getSupportFragmentManager().beginTransaction().replace(R.id.llParentSandGlassDetails, rcealFragment, "StatusDetails").commit();
				rcealFragment.setForGuestFirstTime();
			}
			mParentSandGlassView.setVisibility(View.GONE);
		}
}
