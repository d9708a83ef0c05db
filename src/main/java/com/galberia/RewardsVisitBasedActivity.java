/*
 * Shows a visit-based rewards card as a swipeable gallery of punch rows and keeps its check-in
 * list current. initViews takes the row size from the current card and wires pull-to-refresh. Each
 * refresh marks check-ins dirty and calls refreshRewards, which picks a source: cleared data
 * without a login token, the cached file when offline, or a server fetch. Each path that finishes
 * ends in setPostCheckingData, which stores the list in the app state and has populateCards split
 * it into rows for the adapter. A punch starts a bar-code scan, and its result comes back through
 * onActivityResult.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adaptor.CardAdapter;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.AsyncHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.Dialogs;
import com.galberia.services.JSONParser;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public abstract class RewardsVisitBasedActivity extends BaseRewardsActivity implements CardAdapter.ICardAdapter {
	/**
	 * initViews overwrites this with the card's required punches, so the value 2 only holds before
	 * that call. Being static, the value is shared by every instance.
	 */
	protected static int punchesPerRow = 2;

	protected GalberiaLogin galberiaLogin;
	protected int totalPunches = 0;
	/**
	 * onPostCreate replaces this with the screen width in pixels before adapters use it.
	 */
	protected int cardWidth = 300;

	protected ArrayList<CheckinDetails> checkinDetails = null;
	protected AsyncHandler asyncHandler = null;
	protected Dialogs dialogs;
	protected Card currentCard;
	protected boolean refreshRequested = false;

	protected ScrollView homeScrollView;
	protected Gallery cardGallery;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected PopupWindow popupWindow;

	/**
	 * init the views
	 */
	protected void initViews() {
		galberiaLogin = new GalberiaLogin(this);
		currentCard = mAppState.getCurrentCard();
		punchesPerRow = currentCard.getRequiredPunches();
		dialogs = new Dialogs(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh);
		homeScrollView = (ScrollView) findViewById(R.id.HomeScreen_SV_pull_refresh);
		cardGallery = (Gallery) findViewById(R.id.HomeScreen_gv_CardParent);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marks the refresh as user-started, so setPostCheckingData knows to stop the
				// spinner.
				refreshRequested = true;
				// The dirty flag makes refreshRewards go to the server even when check-ins are
				// already loaded.
				mAppState.setCheckinDirty(true);
				refreshRewards(false);
			}
		});
	}

	protected void populateCards() {
		ArrayList<ArrayList<CheckinDetails>> checkInList = new ArrayList<ArrayList<CheckinDetails>>();

		// The leftover punches form a shorter first row, and the full rows follow. With 7 punches
		// and 3 per row, count is 2 and rest is 1, giving rows [0], [1,2,3], [4,5,6].
		int count = totalPunches / punchesPerRow;
		int rest = totalPunches % punchesPerRow;
		int restToStart = 0;
		ArrayList<CheckinDetails> temp = new ArrayList<CheckinDetails>();

		for (int i = 0; i < rest; i++) {
			temp.add(checkinDetails.get(i));
			restToStart++;
		}

		// This first row is added even when rest is 0, so the gallery then starts with an empty
		// row.
		checkInList.add(temp);

		int itemToAdd = 0;
		for (int j = 0; j < count; j++) {

			temp = new ArrayList<CheckinDetails>();
			// Full rows start after the leftover items. For example, with restToStart 1 and 3 per
			// row, row j starts at index 1 + 3j.
			itemToAdd = restToStart + j * punchesPerRow;

			for (int k = itemToAdd; k < itemToAdd + punchesPerRow; k++) {
				temp.add(checkinDetails.get(k));
			}

			checkInList.add(temp);
		}

		BaseAdapter adapter = createCardAdapter(checkInList);
		cardGallery.setAdapter(adapter);
	}

	protected BaseAdapter createCardAdapter(ArrayList<ArrayList<CheckinDetails>> checkInList) {
		return new CardAdapter(this,this, checkInList, cardWidth);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		cardWidth = getResources().getDisplayMetrics().widthPixels;
	}


	
	public void onclick_cancel(View v) {
		popupWindow.dismiss();
	}

	/**
	 * Stores the loaded checkins and rebuilds the cards.
	 */
	private void setPostCheckingData() {
		if (refreshRequested)
			swipeRefreshLayout.setRefreshing(false);

		mAppState.setCheckinDetails(checkinDetails);

		populateCards();
		refreshRequested = false;
	}


	@Override
	protected void refreshRewards(boolean showAnimation) {
		Response.Listener<ArrayList<CheckinDetails>> success = new Response.Listener<ArrayList<CheckinDetails>>() {

			@Override
			public void onResponse(ArrayList<CheckinDetails> checkins) {
				dismissProgressDialog();

				// A null response keeps the previous list and count. The cards are still rebuilt
				// from them.
				if (checkins != null) {
					checkinDetails = checkins;
					totalPunches = checkinDetails.size();
				}

				setPostCheckingData();
			}
		};

		Response.ErrorListener failure = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();

				setPostCheckingData();
				totalPunches = 0;

				// Authorization failures are handled by isAuthorizationFailure. Only other errors
				// show the server's message in an alert.
				if (!isAuthorizationFailure(error, true)) {
					CustomVolleyError customError = new CustomVolleyError(error);
					String message = customError.getErrorMessage();
					showAlertDialog(RewardsVisitBasedActivity.this, null, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		};
		
		// Without an auth token the cached check-ins and the in-memory list are cleared. The code
		// then falls through, so the cards are rebuilt empty.
		if (mAppState.getAuthToken() == null) {
			clearCheckinCache();
			totalPunches = 0;
			if (checkinDetails != null)
				checkinDetails.clear();
		} else if (!Util.hasInternetAccess(this)) {
			// load cached checkins
			String data = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_User_Checkins);
	
			// With no network and no cache, only the refresh state is reset. The method returns
			// without rebuilding the cards.
			if (data == null) {
				if (refreshRequested)
					swipeRefreshLayout.setRefreshing(false);
				refreshRequested = false;
				return;
			}
	
			checkinDetails =  JSONParser.getCheckins(data);
			totalPunches = checkinDetails != null ? checkinDetails.size() : 0;
		} 
		else if (Util.hasInternetAccess(this) && checkinDetails == null || mAppState.isCheckinDirty()) {
			if(showAnimation)
				showProgressDialog(null, getString(R.string.str_FetchingData), false);
			
			CheckinDetails.getCheckins(this, success, failure);
			// The return stops the synchronous rebuild below, because the listeners call
			// setPostCheckingData when the response arrives.
			return;
		}
		
		// This is reached after the logout and offline-cache paths, or when loaded data is still
		// current.
		setPostCheckingData();		
	}

	@Override
	public void confirmRedeem() {
		dialogs.showDialog(getString(R.string.str_PleaseConfirm), getString(R.string.reddem_confirmation_msg),
				true, new Dialogs.DialogListner() {

					@Override
					public void onOkListner(String msg) {
						startRedeemAnimationDefault();
					}

					@Override
					public void onCancelListner() {
					}

				});
	}
	
	@Override
	public void doPunch() {
		// Without a user, the login screen opens instead of the scanner.
		if (mAppState.getCurrentUser() == null)
			startLoginActivity();
		else	
			startScan(Card.ValidationType.BAR_CODE, 7002);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String message = null;

		switch (requestCode) {
		// 7002 is the request code that doPunch and the rescan paths pass to startScan.
		case 7002:
			if (resultCode == RESULT_OK) {
				// Handle successful scan
				message = data.getStringExtra("SCAN_RESULT");
				// The scanned text is stored as a bar-code validation in the app state before
				// startGalberiaAnimation runs.
				mAppState.setValidationType(Card.ValidationType.BAR_CODE);
				mAppState.setBarCode(message);
				startGalberiaAnimation();
			} else if (resultCode == 9134) {
				// scan again
				startScan(Card.ValidationType.BAR_CODE, 7002);
			}
			break;
		case 7001:
			if (resultCode == RESULT_OK)
				startScan(Card.ValidationType.BAR_CODE, 7002);
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * This method is responsible for returning the totalCount of punches
	 * happened so far.
	 *
	 * @return int - total count of punches
	 */
	@Override
	public int getTotalPunches() {
		return this.totalPunches;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android rejects it.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_visit_rewards_screen, true);
        initViews();
    }
}
