/*
 * Shows the member's points and status level on one screen and keeps it current. On resume, when a
 * connection exists, it fetches the balance, writes the point total into a headline and passes the
 * balance to the sand-glass view; a swipe repeats the same fetch without the progress dialog. A
 * level click in the sand glass swaps that panel for a details fragment, and back swaps it again.
 * The isPullToRefresh flag is shared by the swipe listener and both response callbacks so that
 * whichever runs stops the spinner. The activity also builds the drawer entries and a five-tab
 * bottom bar with Status marked active.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.BaseDrawerActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.MembershipLevel;
import com.galberia.models.User;
import com.galberia.recreated.util.HelperBottomBar;
import com.galberia.requests.CustomVolleyError;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.vinovolo.fragment.StatusDetails;
import com.galberia.vinovolo.state.VinoVoloApplication;
import com.galberia.vinovolo.views.CursiveView;
import com.galberia.vinovolo.views.SandGlassView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class StatusActivity extends BaseDrawerActivity implements
		SandGlassView.SandGlassListner {

	/**
	 * Root layout whose background changeBackgroundImage replaces with the level image or clears
	 * to transparent.
	 */
	private LinearLayout llParentSandGlass;
	private Bitmap mBackgroundImage;
	private CursiveView mCursiveView;
	private LinearLayout mParentMemberDetails;
	private LinearLayout mParentSandGlassView;
	private SwipeRefreshLayout pToRefreshScrollView;
	private TextView tvMaxPoint;
	/**
	 * Receives the balance in the success callback and reports level clicks back through
	 * onSandGlassClick.
	 */
	private SandGlassView mSandGlassView = null;
	private BalanceDetails mBalanceDetails = null;
	/**
	 * Whole points only: the fractional part of the total credits is dropped when this is set.
	 */
	private int mTotalPointCount = 0;
	/**
	 * Set by a swipe and cleared only by a success callback that gets non-null data; after an
	 * error or a null result it stays true.
	 */
	private boolean isPullToRefresh = false;
	/**
	 * Shared loader instance that fetches the level background image asynchronously.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status, true);
		llParentSandGlass = (LinearLayout) findViewById(R.id.llMainLayout);
		tvMaxPoint = (TextView) findViewById(R.id.tvMaxPoints);
		mSandGlassView = (SandGlassView) findViewById(R.id.cardView);
		mParentSandGlassView = (LinearLayout) findViewById(R.id.llParentSandGlass);
		mParentMemberDetails = (LinearLayout) findViewById(R.id.llParentSandGlassDetails);
		mCursiveView = (CursiveView) findViewById(R.id.cursiveView);

		// Registering this activity routes sand-glass level clicks to onSandGlassClick.
		mSandGlassView.setSandGlassClickListner(this);
		pToRefreshScrollView = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_scrollview_status);
		pToRefreshScrollView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// This flag tells both response listeners to stop the swipe spinner. It is
						// set before the network check, so with no connection it stays true and
						// the spinner is stopped here directly.
						isPullToRefresh = true;
						if (Util.hasInternetAccess(StatusActivity.this)) {
							getCheckinsAndRedeemables(false);
						} else {
							pToRefreshScrollView.setRefreshing(false);
							Toast.makeText(StatusActivity.this,
									getResources().getString(R.string.no_network_access),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCursiveView != null)
			mCursiveView.stopAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopAnimation in onPause, so the animation runs only while the screen is in
		// front.
		mCursiveView.startAnimation();
		if (Util.hasInternetAccess(this)) {
			// With no connection nothing is fetched and no message appears; the previously shown
			// values stay on screen.
			getCheckinsAndRedeemables(true);
		}
	}

	/**
	 * onResume passes true to show a blocking dialog; the swipe path passes false because the
	 * refresh spinner is already visible.
	 */
	private void getCheckinsAndRedeemables(boolean showProgress) {
		if (showProgress) {
			showProgressDialog("", "Loading...", false);
		}

		// One listener serves the request: it closes the dialog, stops the spinner only for a
		// swipe, and shows the message that CustomVolleyError derives from the Volley error.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				if (isPullToRefresh) {
					pToRefreshScrollView.setRefreshing(false);
				}
				CustomVolleyError customVolleyError = new CustomVolleyError(
						error);
				Toast.makeText(StatusActivity.this,
						customVolleyError.getErrorMessage(), Toast.LENGTH_LONG)
						.show();
			}
		};

		BalanceDetails.getBalance(this, new Response.Listener<BalanceDetails>() {
			@Override
			public void onResponse(BalanceDetails data) {
				dismissProgressDialog();
				mBalanceDetails = data;
				if (isPullToRefresh) {
					pToRefreshScrollView.setRefreshing(false);
				}
				// A null balance still stops the dialog and spinner, but the headline and sand
				// glass keep their old values.
				if (mBalanceDetails == null) {
					return;
				}

				// The total is truncated toward zero, so total credits of 1234.7 give 1234 points.
				mTotalPointCount = Double.valueOf(
						mBalanceDetails.getTotalCredits()).intValue();
				// The int goes through a string back to a double only to feed the formatter; with
				// an English default locale 1234 becomes "1,234", giving "You have 1,234 Points ".
				double value = Double.parseDouble("" + mTotalPointCount);
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				String val = nf.format(value);
				tvMaxPoint.setText("You have " + val + " Points ");

				// The sand glass gets the full balance and the untruncated credit total, not the
				// whole-point count.
				mSandGlassView.setCheckins(mBalanceDetails,
						mBalanceDetails.getTotalCredits());
				isPullToRefresh = false;
			}
		}, errorListener);
	}

	@Override
	public void changeBackgroundImage() {
		// The application context is cast to VinoVoloApplication, so the app must run under that
		// application class.
		if (mAppState == null) {
			mAppState = (VinoVoloApplication) getApplicationContext();
		}
		String url = null;

		// Any exception along this chain, such as a missing balance, card or level, leaves url
		// null, and the background is then cleared instead.
		try {
			url = mAppState.getBalanceDetails()
					.getMembershipLevelDetailObject(
							mAppState.getCurrentCard().getArrListMembershipLevel())
					.getBGImageUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url == null) {
			llParentSandGlass.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			llParentSandGlass.invalidate();
			llParentSandGlass.invalidate();

			return;
		}
		// The load is asynchronous: onLoadingStarted drops the held bitmap, onLoadingComplete sets
		// the new one as background, and a failed load leaves the current background as it is.
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mBackgroundImage = null;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				mBackgroundImage = loadedImage;
				if (mBackgroundImage != null) {
					BitmapDrawable icon = new BitmapDrawable(getResources(),
							mBackgroundImage);
					llParentSandGlass.setBackgroundDrawable(icon);
					llParentSandGlass.invalidate();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			// A cancelled load is simply started again
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				imageLoader.loadImage(imageUri, this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes the details panel and restores the sand glass; only when details are
		// hidden does it leave the screen.
		if (mParentMemberDetails.getVisibility() == View.VISIBLE) {
			mParentMemberDetails.setVisibility(View.GONE);
			mParentSandGlassView.setVisibility(View.VISIBLE);
		} else
			super.onBackPressed();
	}

	@Override
	public void onSandGlassClick(MembershipLevel level) {
		mParentMemberDetails.setVisibility(View.VISIBLE);
		// A new details fragment replaces any existing one on every click, so the clicked level
		// is always the one shown.
		StatusDetails fragment = new StatusDetails();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.llParentSandGlassDetails, fragment,
						"StatusDetails").commit();
		// commit() only schedules the transaction, so the level is handed to the fragment object
		// before it is attached.
		fragment.setForCurrentUser(level);
		mParentSandGlassView.setVisibility(View.GONE);
	}

	@Override
	protected ArrayList<DrawerRecord> buildDrawerRecords() {

		// Records are added in drawer order; info and help always appear, then exactly one of
		// login or logout.
		ArrayList<DrawerRecord> arrListDrawerRecords = new ArrayList<DrawerRecord>();
		// The invite entry is hidden only when the invite-code flag is on and nobody is logged in.
		if (!getResources().getBoolean(R.bool.doShowInviteCode)
				|| (GalberiaApplication.getAppliation().getCurrentUser() != null)) {
			arrListDrawerRecords.add(createInviteFriendsRecord());
		}

		// Short-circuit evaluation means getCurrentCard is reached only when a user is logged in.
		if (GalberiaApplication.getAppliation().getCurrentUser() != null
				&& GalberiaApplication.getAppliation().getCurrentCard()
						.isEnablePromotionalCoupons()) {
			arrListDrawerRecords.add(createPromoCodeRecord());
		}

		if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
			arrListDrawerRecords.add(createEditProfileRecord());
		}

		if (getResources().getBoolean(R.bool.doShowRedemptionHistory)
				&& (GalberiaApplication.getAppliation().getCurrentUser() != null)) {
			arrListDrawerRecords.add(createRedemptionHistoryRecord());
		}

		if (getResources().getBoolean(R.bool.doShowAccountHistory)
				&& (GalberiaApplication.getAppliation().getCurrentUser() != null)) {
			arrListDrawerRecords.add(createAccountHistoryRecord());
		}

		arrListDrawerRecords.add(createInfoRecord());
		arrListDrawerRecords.add(createNeedHelpRecord());
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			arrListDrawerRecords.add(createLoginRecord());
		} else {
			arrListDrawerRecords.add(createLogoutRecord());
		}

		return arrListDrawerRecords;
	}

	/**
	 * This method is used to set background to bottom bar
	 * **/
	private void setBackgroundAndClick(BottomBarTab bottomBarTab, View view) {
		// The active tab gets the selected background and no click listener, so tapping the
		// current tab does nothing.
		if (bottomBarTab.isActive()) {
			view.setBackgroundResource(R.drawable.bottom_tab_selected);
		} else {
			setClick(bottomBarTab, view);
		}
	}

	/**
	 * This method is used to set on bottom bar click
	 * **/
	private void setClick(final BottomBarTab bottomBarTab, View view) {
		// A tab without a callback gets no listener and stays unclickable.
		if (bottomBarTab.getOnBottomBarClick() != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bottomBarTab.getOnBottomBarClick().onClick();
				}
			});
		}
	}

	@Override
	protected View addBottomBar() {
		// Tabs are added left to right in this order, and drawBottomBar lays them out in the same
		// order.
		helperBottomBar = new HelperBottomBar(this);
		helperBottomBar.addTab(createHomeTab());
		helperBottomBar.addTab(createEarnTab());
		helperBottomBar.addTab(createStatusTab());
		helperBottomBar.addTab(createStoresTab());
		helperBottomBar.addTab(createOffersTab());
		return drawBottomBar(getBarType(), helperBottomBar.getTabs());
	}

	@Override
	protected HelperBottomBar.BarType getBarType() {
		return HelperBottomBar.BarType.Images;
	}

	public View drawBottomBar(final HelperBottomBar.BarType type, ArrayList<BottomBarTab> tabs) {
		View bottomBarView = null;
		// An empty tab list gives no layout and a null return.
		if (tabs.size() > 0) {
			LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.new_bottom_bar, null);
			// The weight sum equals the tab count and each tab has weight 1, so five tabs each
			// take one fifth of the width.
			mainLayout.setWeightSum(tabs.size());
			for (final BottomBarTab bottomBarTab : tabs) {
				View view1 = LayoutInflater.from(this).inflate(
						R.layout.bg_tabbar, null);
				ImageView imageView = (ImageView) view1
						.findViewById(R.id.bottomBar_iv);
				TextView textVIew = (TextView) view1
						.findViewById(R.id.bottomBar_tv);
				// The home tab, matched by its name string, shows only its icon; every other tab
				// shows only its name, and an empty or null name leaves the text view at its
				// layout default.
				if (bottomBarTab.getName().equals(
						getResources().getString(R.string.str_tab_home))) {
					textVIew.setVisibility(View.GONE);
					imageView.setImageResource(bottomBarTab.getImageResource());
				} else {
					imageView.setVisibility(View.GONE);
					if (bottomBarTab.getName() != null
							&& !bottomBarTab.getName().equals("")) {
						textVIew.setVisibility(View.VISIBLE);
						textVIew.setText(bottomBarTab.getName());
					}
				}
				setBackgroundAndClick(bottomBarTab, view1);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				mainLayout.addView(view1, params);
			}
			bottomBarView = mainLayout;

		}
		return bottomBarView;
	}

	protected BottomBarTab createHomeTab() {

		HelperBottomBar.OnBottomBarClick bottomBarClickListener = new HelperBottomBar.OnBottomBarClick() {
			@Override
			public void onClick() {
				Intent intent = new Intent("android.intent.action.vinovolo.HOME");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		};

		return new BottomBarTab(R.drawable.bottom_tab_home, getResources()
				.getString(R.string.str_tab_home), bottomBarClickListener,
				false);
	}

	protected BottomBarTab createEarnTab() {

		HelperBottomBar.OnBottomBarClick bottomBarClickListener = new HelperBottomBar.OnBottomBarClick() {
			@Override
			public void onClick() {
				// Same action as the home tab, plus the IS_FOR_EARN extra, which the receiving
				// screen reads to decide what to show.
				Intent intent = new Intent("android.intent.action.vinovolo.HOME");
				intent.putExtra("IS_FOR_EARN", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};

		return new BottomBarTab(0, getResources()
				.getString(R.string.str_tab_earn), bottomBarClickListener,
				false);
	}

	protected BottomBarTab createStoresTab() {

		HelperBottomBar.OnBottomBarClick bottomBarClickListener = new HelperBottomBar.OnBottomBarClick() {
			@Override
			public void onClick() {
				Intent intent = new Intent(
						"android.intent.action.vinovolo.STORES");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		};

		return new BottomBarTab(android.R.color.transparent, getResources()
				.getString(R.string.str_tab_stores), bottomBarClickListener,
				false);
	}

	protected BottomBarTab createStatusTab() {

		HelperBottomBar.OnBottomBarClick bottomBarClickListener = new HelperBottomBar.OnBottomBarClick() {
			@Override
			public void onClick() {
				Intent intent = new Intent(
						"android.intent.action.vinovolo.STATUS");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		};

		// The last argument marks this tab active, so it is drawn selected and gets no click
		// listener.
		return new BottomBarTab(android.R.color.transparent, getResources()
				.getString(R.string.str_tab_status), bottomBarClickListener,
				true);
	}

	protected BottomBarTab createOffersTab() {

		HelperBottomBar.OnBottomBarClick bottomBarClickListener = new HelperBottomBar.OnBottomBarClick() {
			@Override
			public void onClick() {
				Intent intent = new Intent(
						"android.intent.action.vinovolo.NEWS_OFFERS");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};

		BottomBarTab bottomBarTab = new BottomBarTab(android.R.color.transparent,
				getResources().getString(R.string.str_tab_offers),
				bottomBarClickListener, false);
		bottomBarTab.setNewsTab(true);
		// If the badge count lookup throws, the tab is still returned with its default badge
		// count.
		try {
			bottomBarTab.setBadgeCount(User.fetchBadgeCount(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bottomBarTab;
	}

	@Override
	protected boolean finishOnAuthFail() {
		// Returning false means logoutUser always takes the start-page branch below.
		return false;
	}

	@Override
	protected void logoutUser() {
		new GalberiaLogin(this).logout();
		if (finishOnAuthFail()) {
			performLaunchOnAuthFail();
		} else {
			// CLEAR_TOP with the logout extra opens the start page, and finish() closes this
			// screen as well.
			Intent intentLaunch = new Intent(getApplicationContext(),
					VinoVoloStartPage.class);
			intentLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentLaunch.putExtra("EXTRA_IS_FROM_LOGOUT", true);
			startActivity(intentLaunch);
			finish();
		}
	}

	public void showMemberDetails() {
		mParentMemberDetails.setVisibility(View.VISIBLE);
		// The same "StatusDetails" tag as in onSandGlassClick is used, so an existing fragment is
		// reused with whatever level it last showed; only when none exists is a new one created
		// and set up for a first-time guest.
		StatusDetails fragment = (StatusDetails) getSupportFragmentManager()
				.findFragmentByTag("StatusDetails");
		if (fragment == null) {
			fragment = new StatusDetails();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.llParentSandGlassDetails, fragment,
							"StatusDetails").commit();
			fragment.setForGuestFirstTime();

		}
		mParentSandGlassView.setVisibility(View.GONE);
	}

}
