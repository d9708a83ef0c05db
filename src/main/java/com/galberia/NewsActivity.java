/*
 * Shows the signed-in user's news list, with pull-to-refresh and an edit mode toggle. After setup,
 * a posted task loads news with a progress dialog when a user exists; a swipe reloads without one.
 * Each successful load collects unread item ids and splits off ids whose message matches a
 * push-opened notification. It then sends read-status requests for both groups, clears the news
 * badge and shows the list. onResume disables refresh and shows a not-logged-in message when no
 * user is signed in.
 */
package com.galberia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adaptor.NewsRecyclerAdapter;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.UserNotification;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.NewsRequest;
import com.galberia.requests.NotificationStatusRequest;
import com.galberia.utilities.Alert;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaRecyclerView;

import java.util.ArrayList;

public class NewsActivity extends BaseNewsActivity implements View.OnClickListener {

	protected GalberiaRecyclerView newsRecyclerView;
	protected NewsRecyclerAdapter newsAdapter;
	protected TextView emptyNewsText = null;
	protected View editButton;
	protected boolean editMode = false;
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Holds ids of items seen unread. It is null until the first add and shrinks only when
	 * push-matched ids are removed, so other ids accumulate across reloads.
	 */
	protected ArrayList<String> readNewsIds = null;

	/**
	 * Joins ids with commas and drops the trailing comma, so ["7","9"] gives "7,9"; an empty list
	 * gives null.
	 */
	private String getNewsIdFromPushList(ArrayList<String> pushList) {

		if (pushList.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (String id : pushList) {
				stringBuilder.append(id);
				stringBuilder.append(",");
			}
			return (stringBuilder.length() > 0) ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
		}
		return null;
	}

	/**
	 * Joins readNewsIds the same way, but an existing empty list yields "" and a null list yields
	 * null; the caller treats both as nothing to send.
	 */
	private String getNewsIdList() {
		if (readNewsIds != null) {
			StringBuilder stringBuilder = new StringBuilder();
			for (String id : readNewsIds) {
				stringBuilder.append(id);
				stringBuilder.append(",");
			}
			return (stringBuilder.length() > 0) ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
		}
		return null;
	}

	/**
	 * An item counts as unread when its read time is null; ids are added without checking for
	 * duplicates.
	 */
	protected void addUnreadNewsToReadList(ArrayList<UserNotification> newsList) {
		for (UserNotification news : newsList) {
			if (news.getReadAt() == null) {
				addNewsItemToReadList(news.getId());
			}
		}
	}

	@Override
	protected void updateNewsList(boolean displayProgressDialog) {
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		if (displayProgressDialog) {
			showProgressDialog("", getString(R.string.str_FetchingData), false);
		}
		// Without internet no request is made: the spinner and dialog stop, a connectivity alert
		// appears, and the empty text reads either no offers or not logged in.
		if (Util.hasInternetAccess(this)) {
			NewsRequest<ArrayList<UserNotification>> newsRequest = new NewsRequest<>(this,
					new Response.Listener<ArrayList<UserNotification>>() {

						@Override
						public void onResponse(ArrayList<UserNotification> response) {
							if (response.size() == 0) {
								emptyNewsText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
							}
							if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
								swipeRefreshLayout.setRefreshing(false);
							addUnreadNewsToReadList(response); // addUnreadNewsToReadList before showing newslist
							// updateNewsReadList needs readNewsIds to already hold this response's
							// unread ids.
							updateNewsReadList(response);
							resetNewsBadge();
							showNewsList(response);
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
								swipeRefreshLayout.setRefreshing(false);
							// The progress dialog is dismissed here because showNewsList, which
							// normally dismisses it, is not reached on error.
							dismissProgressDialog();
							CustomVolleyError customVolleyError = new CustomVolleyError(error);
							showAlertDialog(NewsActivity.this, null, customVolleyError.getErrorMessage(), null);
						}

					}, String.valueOf(System.currentTimeMillis()));

			requestQueue.add(newsRequest);
		} else {
			swipeRefreshLayout.setRefreshing(false);
			dismissProgressDialog();
			Alert.showAlertView(this);
			if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
				emptyNewsText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
			} else {
				emptyNewsText.setText(getResources().getString(R.string.news_not_logged_in));
			}
		}
	}

	public void addNewsItemToReadList(String newsItemID) {
		if (readNewsIds == null) {
			readNewsIds = new ArrayList<>();
		}
		readNewsIds.add(newsItemID);
	}

	protected void showNewsList(ArrayList<UserNotification> response) {
		// The edit button hides for an empty response. A new adapter is built on every load and
		// starts in the current edit mode.
		editButton.setVisibility(response.size() == 0 ? View.GONE : View.VISIBLE);
		dismissProgressDialog();
		newsAdapter = new NewsRecyclerAdapter(response, this, editMode, editButton);
		newsRecyclerView.setAdapter(newsAdapter);
		newsRecyclerView.setEmptyView(findViewById(R.id.NoNewsOfferInfo));
	}

	protected void toggleEditMode(boolean toggleLabel) {
		if (toggleLabel) {
			// The button's tag holds the label state: a null or false tag means it reads edit, so
			// the first tap switches it to done. Passing false flips editMode without touching the
			// label.
			if (editButton.getTag() != null && (Boolean) editButton.getTag()) {
				editButton.setTag(false);
				((TextView) editButton).setText(R.string.str_news_edit);
			} else {
				editButton.setTag(true);
				((TextView) editButton).setText(R.string.str_news_done);
			}
		}
		editMode = !editMode;
		if (newsAdapter != null) {
			newsAdapter.setEditClick(editMode);
			newsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void checkLogin(boolean showAlert) {
		// When the current user is judged absent, a shared-preference marker holding the login
		// string is stored before the details screen opens.
		if (GalberiaApplication.getAppliation().isUserNotExist(GalberiaApplication.getAppliation().getCurrentUser())) {
			GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(
					Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER,
					getResources().getString(R.string.str_galberia_user_login));
			Intent intent = new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_news_edit) {
			toggleEditMode(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Render Screen
		setContentView(R.layout.activity_news, true);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLoginState();
	}

	public void updateNewsReadList(ArrayList<UserNotification> newsArrayList) {
		// Check for push received for news notification
		String readMarkEventType = GalberiaApplication.getAppliation().getDeviceResourceHandler()
				.getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE);
		ArrayList<String> pushNewsId = new ArrayList<>();
		String newsMessage = GalberiaApplication.getAppliation().getDeviceResourceHandler()
				.getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_MESSAGE);
		// Push matching applies only when the stored event type equals the read-via-push string
		// and a stored message exists. Items are matched by message text, so several items can
		// match.
		if (!Util.isEmptyString(readMarkEventType)
				&& readMarkEventType.equals(getResources().getString(R.string.str_read_via_push)) && newsMessage != null
				&& newsMessage.length() > 0) {
			for (int i = 0; i < newsArrayList.size(); i++) {
				if (newsArrayList.get(i).getMessage().equals(newsMessage)) {
					pushNewsId.add(newsArrayList.get(i).getId());
				}
			}
		}
		if (pushNewsId.size() > 0) {
			try {
				// Matched ids leave readNewsIds, so each is reported once as read via push rather
				// than also as read via app.
				for (int i = 0; i < pushNewsId.size(); i++) {
					for (int j = 0; j < readNewsIds.size(); j++) {
						if (pushNewsId.get(i).equals(readNewsIds.get(j))) {
							readNewsIds.remove(j);
						}
					}
				}

			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
		}
		String newsIDList = getNewsIdList();
		String newsIDFromPush = (pushNewsId.size() > 0) ? getNewsIdFromPushList(pushNewsId) : "";
		// One status request goes out per read source, each only when its id list is non-empty;
		// the null check covers getNewsIdList before any id was collected.
		if (newsIDList != null && !newsIDList.equals("") && newsIDList.length() > 0) {

			NotificationStatusRequest notificationStatusRequest = new NotificationStatusRequest(this, null, newsIDList,
					getResources().getString(R.string.str_read_via_app), null, null,
					String.valueOf(System.currentTimeMillis()));
			MyVolley.getRequestQueue().add(notificationStatusRequest);
		}
		if (newsIDFromPush != null && !newsIDFromPush.equals("") && newsIDFromPush.length() > 0) {
			NotificationStatusRequest notificationStatusRequest = new NotificationStatusRequest(this, null,
					newsIDFromPush, getResources().getString(R.string.str_read_via_push), null, null,
					String.valueOf(System.currentTimeMillis()));
			MyVolley.getRequestQueue().add(notificationStatusRequest);
		}
	}

	protected void initViews() {
		emptyNewsText = (TextView) findViewById(R.id.no_news_text);
		editButton = findViewById(R.id.view_news_edit);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_swipe_refresh_layout);
		newsRecyclerView = (GalberiaRecyclerView) findViewById(R.id.news_recycler_view);
		// The view method exists from API 21, and older versions go through ViewCompat; nested
		// scrolling ends up off either way.
		if (Build.VERSION.SDK_INT >= 21) {
			newsRecyclerView.setNestedScrollingEnabled(false);
		} else {
			ViewCompat.setNestedScrollingEnabled(newsRecyclerView, false);
		}
		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		newsRecyclerView.setLayoutManager(layoutManager);

		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A swipe reloads only for a signed-in user, and without a progress dialog because
				// the spinner already shows.
				if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
					swipeRefreshLayout.setRefreshing(true);
					updateNewsList(false);
				}
			}
		});

		// Posted to the view's queue, so the first load runs after setup finishes; it clears any
		// spinner and loads with a progress dialog.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
				if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
					updateNewsList(true);
				}
			}
		});
		// On click listener
		editButton.setOnClickListener(this);
	}

	protected void refreshLoginState() {
		// Without a user, refresh is disabled and the edit button hidden. The else branch only
		// re-enables refresh; it does not load news itself.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			// For user not logged in
			// Disable swipe-refresh
			swipeRefreshLayout.setEnabled(false);
			newsRecyclerView.setEmptyView(findViewById(R.id.NoNewsOfferInfo));
			emptyNewsText.setText(getResources().getString(R.string.news_not_logged_in));
			editButton.setVisibility(View.GONE);
		} else {
			swipeRefreshLayout.setEnabled(true);
		}
	}

	protected void resetNewsBadge() {
		// Sets the news badge count to zero after each successful load.
		BadgeUtils.setUserNewsBadgeCount(this, 0);
	}
}
