/*
 * Shows a pull-to-refresh list that merges the user's offers with news notifications fetched from
 * the server, plus a birthday-offer banner. setupViews wires refresh, swipe-to-dismiss and item
 * clicks, then calls updateNewsList, whose Volley listener stores the response, pre-caches
 * redeemable images and starts NotificationFormatter. The formatter's background step drops
 * expired rewards, labels how soon the rest expire, moves birthday rewards out of the list,
 * appends news, and reports unread news ids to the server. Its UI step installs a new adapter,
 * then updates the birthday banner and badge count and opens any reward detail requested by the
 * launching intent. newsItems, birthdayRewards and notificationsAndRewards are shared by these
 * steps and are refilled on every successful fetch.
 */
package com.galberia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.adaptor.AdapterNewsOffersV2List;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.NotificationStatusRequest;
import com.galberia.requests.UserNotificationAndRewardRequest;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity to show News & Offers. News & Offers are listed in Listview.
 */
@Deprecated
public class NewsOffersV2Activity extends BaseNewsActivity implements
		AdapterView.OnItemClickListener {
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected ListView listView;
	private ImageLoader imageLoader;
	/**
	 * Pending server request, kept so onDestroy can cancel it.
	 */
	protected UserNotificationAndRewardRequest<UserNotificationAndRewards> notificationRequest;
	/**
	 * Built in filterExpiredRewards from a string resource and used by setExpiryStatus to print
	 * the expiry date in reward labels.
	 */
	protected SimpleDateFormat expiryDateFormat;
	/**
	 * Parsing pattern chosen by setEndDateFormat from the first reward with a non-empty end date;
	 * while it is null, expiry filtering is skipped.
	 */
	protected SimpleDateFormat endDateFormat;
	protected DateUtility dateUtility;
	/**
	 * Current time after a format-and-parse round trip through endDateFormat, so it has the same
	 * precision as the parsed end dates it is compared with.
	 */
	protected Date today;
	/**
	 * Set by the pull-to-refresh listener; nothing in this class sets it back to false.
	 */
	protected Boolean refreshRequested = false;
	protected TextView noNewsText = null;
	protected ListView itemListView = null;
	protected SwipeDismissList swipeDismissList = null;
	/**
	 * Latest server response; null until the first successful fetch.
	 */
	protected UserNotificationAndRewards notificationsAndRewards = null;
	protected AdapterNewsOffersV2List adapter = null;
	/**
	 * Rows shown in the list, offers first and then news. doInBackground replaces it with a fresh
	 * list, and refreshBadges may replace it with the copy stored in the application.
	 */
	protected ArrayList<UserNotificationV2> newsItems = new ArrayList<>();
	/**
	 * Rewards whose names mark them as birthday rewards; they are kept out of the list and reached
	 * through the birthday banner instead.
	 */
	protected ArrayList<UserReward> birthdayRewards = new ArrayList<>();

	/**
	 * 24 * 7 = 168 hours, the upper bound for the THIS_WEEK expiry label.
	 */
	protected int offerWeekHours = 24 * 7;
	/**
	 * 3,600,000 ms, the divisor that turns millisecond differences into whole hours.
	 */
	protected final long hourInMillis = 60 * 60 * 1000;
	private Dialogs mDialog = null;
	/**
	 * Reward id from the launching intent, -1 when absent; checkForDetailScreenAction opens the
	 * matching offer once and then resets it to -1.
	 */
	private long rewardId = -1;
	
	/**
	 * Ids of unread news collected while formatting; it is created on first use, and nothing in
	 * this class clears it.
	 */
	private ArrayList<String> newsItemReadList = null;
	
	/**
	 * Expects notificationsAndRewards to be non-null; its only caller here checks this first.
	 */
	protected boolean hasNotifications() {		
		return ((this.notificationsAndRewards.getUserNotificationList() != null) && 
				(this.notificationsAndRewards.getUserNotificationList().size() > 0));	
	}
	
	/**
	 * Preloads every redeemable image into the image loader's memory and disk caches so later
	 * displays find them ready; the results are discarded and failures are only logged. A null or
	 * empty list does nothing.
	 */
	private void cacheRedeemableImages (final ArrayList<RedeemableItem> redeemables) {
	     if (redeemables != null && redeemables.size() > 0) {
             DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                 .cacheOnDisc(true).build();

             for (int i = 0; i < redeemables.size(); i++) {
                 RedeemableItem redeemableItem = redeemables.get(i);

                 // imageLoader is assigned at the end of onCreate, after setupViews starts the
                 // request; this runs from the response callback, which arrives after onCreate has
                 // returned.
                 imageLoader.loadImage(redeemableItem.getImage(), options, new ImageLoadingListener() {
                     @Override
                     public void onLoadingStarted(String s, View view) {
                     }

                     @Override
                     public void onLoadingFailed(String s, View view, FailReason failReason) {
                         Log.e("Image loading error", failReason.toString());
                     }

                     @Override
                     public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                     }

                     @Override
                     public void onLoadingCancelled(String s, View view) {

                     }
                 });
             }
         }
	}
	
	/**
	 * Joins ids with commas, e.g. ["7", "9"] gives "7,9"; an empty list gives null.
	 */
	private String getNewsIdFromPushList(final ArrayList<String> pushList) {
		StringBuilder ids = null;
		if (pushList.size() > 0) {
			ids = new StringBuilder("");
			for (String id: pushList) {
				ids.append(id);
				ids.append(",");
			}
		}
		// Drops the trailing comma by cutting the last character; the empty-string branch covers a
		// builder that stayed empty.
		return (ids != null ? (ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "" ) : null);
	}
	
	/**
	 * Same comma join over newsItemReadList: null when the list was never created, "" when it
	 * exists but is empty, for example after push ids were removed.
	 */
	private String getNewsIdList() {
		StringBuilder ids = null;
		if (newsItemReadList != null) {
			ids = new StringBuilder("");
			for (String id: newsItemReadList) { 
				ids.append(id);
				ids.append(",");
			}
		}
		return (ids != null ? (ids.length() > 0 ? ids.substring(0, ids.length() - 1) : "" ) : null);
	}
	
	/**
	 * Overridable hook for row taps; here it simply opens the reward detail for that position.
	 */
	protected void openItemDetail(int position) {
		startDetailActivity (position);
	}

	/**
	 * Used to implements Swipe to dismiss functionality on news item. Swipe to
	 * dismiss
	 * library is integrated and all the async action is handled by library
	 * itself.
	 * 
	 * @param listView
	 */
	protected void setupSwipeToDismiss(final ListView listView) {
		// Takes whichever undo mode the library's enum declares first; the MULTI_UNDO check below
		// only applies if that mode is the one taken.
		SwipeDismissList.UndoMode undoMode = SwipeDismissList.UndoMode.values()[0];
		swipeDismissList = new SwipeDismissList(listView, new SwipeDismissList.OnDismissCallback() {
			// Redraws the list and asks the library to undo, so a rejected swipe brings the row
			// back.
			private void undoNewsDelete(){
				adapter.notifyDataSetChanged();
				swipeDismissList.performUndo();
			}

			@Override
			public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {

				UserNotificationV2 notificationToDelete = adapter.getItem(position);

				try {
					boolean hasNetwork = Util.hasInternetAccess(NewsOffersV2Activity.this);
					if (!hasNetwork) {
						Alert.showAlertView(NewsOffersV2Activity.this);
						undoNewsDelete();
						return null;
					}
					// Offers, and rows the adapter cannot resolve, cannot be deleted; the refusal
					// is shown and logged to analytics as a failure.
					if (notificationToDelete == null || !notificationToDelete.isNews()) {

						Toast.makeText(NewsOffersV2Activity.this, getString(R.string.str_offers_cannotdelete), Toast.LENGTH_SHORT)
								.show();
						undoNewsDelete();
						
						Bundle dParams = new Bundle();
						dParams.putString(getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionFailure));
						Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Notifications), dParams);
						
						return null;
					}

					adapter.removeItemFromList(position);

					final UserNotificationV2 notificationFinal = notificationToDelete;
					return new SwipeDismissList.Undoable() {

						// Runs when the library commits the dismissal; only then is the news
						// deleted on the server and a success event sent. Errors are swallowed, so
						// the row stays gone locally even if the deletion fails.
						@Override
						public void discard() {
							try {
								UserNotificationAndRewards.deleteNews(NewsOffersV2Activity.this, notificationFinal.getNotifications().getId(), null, null);

								Bundle dParams = new Bundle();
								dParams.putString(getString(R.string.ga_event_DeleteNews), getString(R.string.ga_action_NewsDeletionSuccess));
								Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Notifications), dParams);
							} catch (Exception e) {
								if (!GalberiaApplication.getAppliation().isRelease()) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void undo() {
							// Puts the same item back at the index it was swiped from.
							adapter.addItemFromList(position, notificationFinal);
						}

						@Override
						public String getTitle() {
							// Undo bar text: the "deleted" prefix followed by the news message.
							String newsTitle = getString(R.string.str_news_deleted)
									+ notificationFinal.getNotifications().getMessage();
							return newsTitle;
						}
					};

				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}, undoMode);
		// Lets a dismissal go through without a prior touch on the row.
		swipeDismissList.setRequireTouchBeforeDismiss(false);
		if (undoMode == SwipeDismissList.UndoMode.MULTI_UNDO) {
			swipeDismissList.setUndoMultipleString(null);
		}

		try {
			// Swiping starts disabled; only the edit button turns it on.
			setEditMode(false);
			// The button's tag holds the current edit state, and a null tag counts as off. Each
			// tap flips the state, the swipe setting and the label together.
			final TextView editButton = (TextView) findViewById(R.id.NewsV2_edit);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editButton.getTag() != null && (Boolean) editButton.getTag() == true) {
						editButton.setTag(false);
						setEditMode(false);
						editButton.setText(R.string.str_news_edit);
					} else {
						editButton.setTag(true);
						setEditMode(true);
						editButton.setText(R.string.str_news_done);
					}
				}
			});
		} catch (Exception itme) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				itme.printStackTrace();
			}
			setEditMode(false);
		} catch (NoSuchFieldError nfe) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				nfe.printStackTrace();
			}
			setEditMode(false);
		}
	}

	/**
	 * Show the text for the offer feed in the offers feed in the reward status box.
	 *
	 * @param rewardForm
	 * @param expireDate
	 * @param timeToExpire
	 */
	protected void setExpiryStatus(UserReward rewardForm, Date expireDate, long timeToExpire) {
		// timeToExpire is in whole hours. 0–24 gives TODAY, 25–48 TOMORROW, 49–168 THIS_WEEK with
		// the formatted date, and anything else OLDER_THAN_WEEK. For example, 30 hours gives
		// TOMORROW and 100 gives THIS_WEEK.
		if (timeToExpire >= 0 && timeToExpire <= 24) {
			String todayString = getString(R.string.str_offer_expires, getString(R.string.str_Today));
			rewardForm.setExpiryDate(todayString);
			rewardForm.setOfferExpiry(UserReward.Expiry.TODAY);
		} else if (timeToExpire > 24 && timeToExpire <= 24 * 2) {
			String tomString = getString(R.string.str_offer_expires, getString(R.string.str_Tomorrow));
			rewardForm.setExpiryDate(tomString);
			rewardForm.setOfferExpiry(UserReward.Expiry.TOMORROW);
		} else if (timeToExpire > 24 && timeToExpire <= this.offerWeekHours) {
			String validFor = getString(R.string.str_offer_expires, expiryDateFormat.format(expireDate));
			rewardForm.setExpiryDate(validFor);
			rewardForm.setOfferExpiry(UserReward.Expiry.THIS_WEEK);
		} else {
			// Covers more than 168 hours; negative values also land here, but filterExpiredRewards
			// removes rewards that have already ended before calling this.
			rewardForm.setOfferExpiry(UserReward.Expiry.OLDER_THAN_WEEK);
			String validFor = getString(R.string.str_offer_expires, expiryDateFormat.format(expireDate));
			rewardForm.setExpiryDate(validFor);
		}
	}

	/**
	 * Saves the badge count of the current user. The count is the number of
	 * unread rewards when the current card decreases the badge count, otherwise
	 * the reward list count.
	 *
	 * @param rewards List of offer and rewards
	 */
	protected void updateBadgeCount(ArrayList<UserReward> rewards) {
		// Counts only unread rewards when the current card's decreaseBadgeCount() says so, and all
		// rewards otherwise; for example, 5 rewards with 2 read give 3 or 5. A null or empty list
		// saves 0. Nothing is saved without a current user, and failures are swallowed.
		try {
			int count = 0;
			if (rewards != null) {
				if (rewards.size() > 0) {
					if (GalberiaApplication.getAppliation() != null
							&& GalberiaApplication.getAppliation().getCurrentCard() != null
							&& GalberiaApplication.getAppliation().getCurrentCard().decreaseBadgeCount()) {
						count = countUnreadRewards(rewards);
					} else {
						count = rewards.size();
					}
				}
			}

			if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
				User.saveBadgeCount(NewsOffersV2Activity.this, count, GalberiaApplication
						.getAppliation().getCurrentUser().getUserId());
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Updates News List 
	 * and Offers List from the server through thread.
	 *
	 * @param showDialog Whether progress dialog to show/hide while fetching  news
	 */
	@Override
	protected void updateNewsList(boolean showDialog) {
		// Fetches offers and news in one request. Success hands off to NotificationFormatter,
		// which later dismisses the progress dialog. Failure dismisses it at once, and the user
		// only sees a message when isAuthorizationFailure has not already handled the error.
		final NewsOffersV2Activity mActivity = NewsOffersV2Activity.this;
		final Response.Listener<UserNotificationAndRewards> listener = new Response.Listener<UserNotificationAndRewards>() {
			@Override
			public void onResponse(final UserNotificationAndRewards result) {
				// Stored before formatting because NotificationFormatter and later detail launches
				// read this field rather than the callback argument.
				notificationsAndRewards = result;
				
				// Cache redeemable images
	            cacheRedeemableImages(notificationsAndRewards.getRedeemables());						
				
				// Formatting runs off the main thread; all view updates wait for its
				// onPostExecute.
				new NotificationFormatter().execute();
					
			}
		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				dismissProgressDialog();
				boolean isHandledAuthorizationFailure = isAuthorizationFailure(error, true);
				if (isHandledAuthorizationFailure == false) {
					CustomVolleyError volleyError = new CustomVolleyError(error);
					String errorMessage = volleyError.getErrorMessage();
					showAlertDialog(mActivity, null, errorMessage, null);
				}
			}
		};

		boolean hasNetwork = Util.hasInternetAccess(mActivity);
		if (hasNetwork) {
			// Clearing Volley's cache stops the request from being answered with a stale cached
			// response.
			MyVolley.getRequestQueue().getCache().clear();
			if (showDialog) {
				showProgressDialog("", getString(R.string.fetching_news_offers), false);
			}
			
			// Keeps the request so onDestroy can cancel it.
			notificationRequest = UserNotificationAndRewards.getNewsOffersAndRewards(getApplicationContext(),
					GalberiaApplication.getAppliation().getAuthToken(), listener, errorListener);
		} else {						
			// When offline, no request is sent; the spinner stops and the empty-state text depends
			// on whether a user is logged in.
			Alert.showAlertView(mActivity);
			swipeRefreshLayout.setRefreshing(false);
			
			// Show if current user is present
			if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
                noNewsText.setText(getResources().getString(R.string.news_offer_unavailable_v2));	
            } else {
                noNewsText.setText(getResources().getString(R.string.news_not_logged_in));	
			}				
		}
	}

	@Override
	protected void checkLogin(boolean isForced) {
		// finishOnAuthFail returns false in this class, so this body only runs in subclasses that
		// return true.
		if (finishOnAuthFail() && (GalberiaApplication.getAppliation().getCurrentUser() == null
				|| GalberiaApplication.getAppliation().getCurrentUser().getAuthToken() == null)) {
			noNewsText.setText(getResources().getString(R.string.news_not_logged_in));
			if (isEditable()) {
				findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Whether to finish this screen if user is not logged in
	 * 
	 * @return relevant value if action performed
	 */
	@Override
	protected boolean finishOnAuthFail() {
		// Keeps the screen open for logged-out users; they see the not-logged-in text instead.
		return false;
	}


	/**
	 * Called when the activity is first created. This is where you should do all of
	 * your normal
	 * start up.
	 * <p/>
	 * If no news feed is there or the user is not logged in, then a suitable message
	 * is displayed.
	 *
	 * @param savedInstanceState to store the activity's previous state
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view must be set before the view lookups below and in setupViews.
		setContentView(R.layout.activity_news_v2, true);

		// Looked up before setupViews, which may write the empty-state text into it.
		noNewsText = (TextView)findViewById(R.id.no_news_text);
		
		Intent intent = getIntent();
		// -1 means no reward detail was requested.
		rewardId = intent.getLongExtra(getString(R.string.Extra_Reward_ID), -1);

		// May start the first fetch, depending on network and login state.
		setupViews();
		imageLoader = ImageLoader.getInstance();
	}



	/**
	 * Method called to cancel unwanted threads which are not completed before close
	 */
	@Override
	protected void onDestroy() {

		// A cancelled Volley request does not deliver its response, so the listeners never touch a
		// destroyed activity.
		if (notificationRequest != null) {
			notificationRequest.cancel();
		}
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only offer rows open a detail, and a null item counts as news. The row position is
		// passed on as the reward index.
		UserNotificationV2 notification = (UserNotificationV2) parent.getAdapter().getItem(position);
		boolean isNews = (notification != null) ? (notification.isNews()) : false;
		if(!isNews) {
			openItemDetail(position);
		}
	}

	/**
	 * Reloads the views when the check-in data changed, otherwise refreshes the badges.
	 */
	@Override
	protected void onRestart() {
		// When check-in data has changed for a logged-in user, the views are rebuilt and a new
		// fetch starts; otherwise only the badges are refreshed.
		super.onRestart();
		if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
			if (GalberiaApplication.getAppliation().isCheckinDirty()) {
				setupViews();
				// This runs before the new fetch completes, so the banner uses the birthdayRewards
				// from the previous fetch.
				updateBirthdayOffer();
			} else {
				refreshBadges();
			}
		} else {
			refreshBadges();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only on editable screens does the library discard its pending undo entries when the
		// screen stops.
		if (isEditable()) { 
			swipeDismissList.discardUndo();
		}
	}
	
	/**
	 * Swiping is allowed only in edit mode; a toast confirms when it is turned on. Exceptions,
	 * such as swipeDismissList not yet existing, are swallowed.
	 */
	protected void setEditMode(boolean editMode) {
        try {
            swipeDismissList.setSwipeDisabled(!editMode);
            if (editMode) {
                Toast.makeText(this, R.string.message_news_editing_enabled, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * A null readAt counts as unread. The list must be non-null.
	 */
	protected int countUnreadRewards(ArrayList<UserReward> rewards) {
	    int count = 0;
	    for (UserReward reward : rewards) {	        
	        String read_at = reward.getReadAt();
	        if (read_at == null) {
	            count++;
	        }
	    }
	    return count;
	}

	/**
	 * Clears the news list and shows the not logged in message.
	 */
	@Override
	protected void onUserLoggedOut() {
		// Empties newsItems in place and then either notifies the existing adapter or creates one
		// if none has been set yet.
		super.onUserLoggedOut();

		findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
		noNewsText.setText(getResources().getString(R.string.news_not_logged_in));

		newsItems.clear();

		if (this.adapter == null) {
			this.adapter = setNewsOffersListAdapter();
			this.listView.setAdapter(this.adapter);
		} else {
			this.adapter.notifyDataSetChanged();
		}
		if(isEditable()) {
			findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Creates the list on first use; duplicate ids are kept.
	 */
	public void addNewsItemToReadList(String newsId) {
		if (newsItemReadList == null) {
			newsItemReadList = new ArrayList<String>();			
		}
		newsItemReadList.add(newsId);
	}	

	/**
	 * doInBackground builds the row and birthday lists off the main thread; onPostExecute then
	 * applies them to the views on the main thread.
	 */
	private class NotificationFormatter extends AsyncTask<Object, Object, Object> {
		/**
		 * Rewards that survived filtering, passed to the badge update after the background step.
		 */
		private ArrayList<UserReward> rewardList = null;

		private void performBadgeOperation() {
			updateBadgeCount(rewardList);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Reset so that, with no response, the badge update receives null and saves a count of
			// 0.
			rewardList = null;

			// Refresh Present items.
			if (notificationsAndRewards != null) {
				// A fresh news list is built here so the adapter still on screen keeps its own list
				// until the new adapter is set.
				newsItems = new ArrayList<>();
				// Cleared in place, so the banner and the birthday detail see only this fetch's
				// birthday rewards.
				if (birthdayRewards != null) {
					birthdayRewards.clear();
				}

				ArrayList<UserNotification> notifications = notificationsAndRewards
						.getUserNotificationList();
				try {
					rewardList = notificationsAndRewards.getRewardList();
					if (rewardList != null && rewardList.size() > 0) {
						// Expiry filtering needs a parse pattern; if no reward has an end date,
						// the rewards are added unfiltered and unlabelled.
						setEndDateFormat(rewardList);
						if (endDateFormat != null) {
							// Must run before filtering, because filterExpiredRewards compares
							// each end date against today.
							updateToday();
							filterExpiredRewards(rewardList);
						}
						addRewardItems(rewardList);
					}
				} catch (Exception ex) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						ex.printStackTrace();
					}
				}
				try {
					if (notifications != null && notifications.size() > 0) {
						// Rewards are appended first, so offers appear above news in the list.
						addNotificationItems(notifications);
					}
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Stores the rows in the application, where refreshBadges reads them back later.
			GalberiaApplication.getAppliation().setUserNotifications(newsItems);			
			if (newsItems.size() == 0) {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				noNewsText.setText(getResources().getString(R.string.news_offer_unavailable_v2));
		    	if(isEditable()) {
		    		findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);		    		
		    	}		
			} else {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				// The edit button appears only if there is news to delete and the screen is
				// editable.
				if ((notificationsAndRewards != null) &&
						(hasNotifications()) && 
						(isEditable())) {
					findViewById(R.id.NewsV2_edit).setVisibility(View.VISIBLE);
				}
			}

			// A new adapter is built on every fetch rather than notifying the old one.
			NewsOffersV2Activity.this.adapter = setNewsOffersListAdapter();
			NewsOffersV2Activity.this.listView.setAdapter(NewsOffersV2Activity.this.adapter);

			// Runs after the background step, so the banner sees this fetch's birthdayRewards.
			updateBirthdayOffer();
			
			performBadgeOperation();

			// Runs after newsItems is final, because it searches those rows for the requested
			// reward.
			checkForDetailScreenAction();

			// Stops both progress indicators: the swipe spinner for pull-to-refresh and the dialog
			// for the first load.
			swipeRefreshLayout.setRefreshing(false);
			dismissProgressDialog();
		}
	}

	/**
	 * Only builds an adapter over newsItems; callers attach it to the list themselves.
	 */
	public AdapterNewsOffersV2List setNewsOffersListAdapter() {
		return new AdapterNewsOffersV2List(newsItems, this);
	}

	/**
	 * Launches the detail screen by action string and passes the response's full reward list plus
	 * the index to open. It needs notificationsAndRewards to be non-null.
	 */
	protected void startDetailActivity(int position) {
		Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
		
		intent.putExtra(getString(R.string.Extra_UserReward_List), notificationsAndRewards.getRewardList());

		intent.putExtra(getString(R.string.Extra_UserReward_Index), position);

		startActivity(intent);
	}

	protected void updateBirthdayOffer() {
		// Assumes a current user exists, since getCurrentUser() is dereferenced without a check;
		// both callers reach this only after a logged-in path.
		if (this.getResources().getBoolean(R.bool.enableBirthdayOfferOnNews) &&
				GalberiaApplication.getAppliation().getCurrentUser().getBirthday() != null &&
				!GalberiaApplication.getAppliation().getCurrentUser().getBirthday().equals("")) {

			findViewById(R.id.rl_birthDayOffer).setVisibility(View.VISIBLE);

			DateUtility dateUtility = new DateUtility(NewsOffersV2Activity.this);
			Date birthDate = dateUtility.convertDateStringIntoDateObject(NewsOffersV2Activity.this, GalberiaApplication.getAppliation().getCurrentUser().getBirthday());

			// Date.getMonth() and Calendar.MONTH are both zero-based, so they can be compared
			// directly.
			int birthMonth = birthDate.getMonth();
			boolean birthMessageToDecorate = false;

			int monthDiff = 0;

			if (birthMonth >= Calendar.getInstance().get(Calendar.MONTH)) {
				// The birth month is still ahead this year or is the current month, e.g. birth
				// June (5) and now March (2) give 3; the same month gives 0.
				monthDiff = Math.abs(birthDate.getMonth() - Calendar.getInstance().get(Calendar.MONTH));
			} else {
				// Counts months forward across the year end, e.g. now November (10) and birth
				// month February (1): (11 - 10) + 1 + 1 = 3.
				monthDiff = ((Calendar.DECEMBER - Calendar.getInstance().get(Calendar.MONTH)) + birthDate
						.getMonth() + 1);
			}

			// The offer panel is shown only during the birth month and only if this fetch returned
			// a birthday reward.
			if (monthDiff == 0 && birthdayRewards.size() != 0) {
				birthMessageToDecorate = true;
			}

			if (birthMessageToDecorate) {
				findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_offerUnavailText).setVisibility(View.INVISIBLE);
				
				// Days left in the current month, e.g. day 12 of a 30-day month gives 18.
				int daysRemaining = Math.abs(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
						- Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				((TextView) findViewById(R.id.tv_days_remaining)).setText(String.valueOf(daysRemaining));

				findViewById(R.id.rl_birthDayOffer).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the first birthday reward.
						openBirthdayDetail(0);
					}
				});
			} else {

				if (monthDiff == 0) {
					monthDiff = 11;
				}

				findViewById(R.id.tv_offerUnavailText).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_birthdayOfferAvail).setVisibility(View.INVISIBLE);
				// When the birth month is next month, the days left in the current month are shown
				// instead of "1 months".
				if (monthDiff == 1) {
					int daysRem = (Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
							- Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					((TextView) findViewById(R.id.tv_offerUnavailText)).setText(String.format("%d days until your birth month", daysRem));

				} else {
					((TextView) findViewById(R.id.tv_offerUnavailText)).setText(String.format("%d months until your birth month", monthDiff));
				}
			}
		}
	}

	/**
	 * Called to show first birthday offer if user pressed birthday offer
	 *
	 * @param position birthday offer reward list index
	 */
	protected void openBirthdayDetail(int position) {
		// Passes birthdayRewards as the detail's list, so position indexes that list rather than
		// the main rows.
		Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));

		intent.putExtra(getString(R.string.Extra_UserReward_List), this.birthdayRewards);

		intent.putExtra(getString(R.string.Extra_UserReward_Index), position);

		startActivity(intent);
	}

	/**
	 * Looks for the first row whose offer id equals rewardId and opens its detail. Resetting
	 * rewardId afterwards means later fetches do not open it again.
	 */
	public void checkForDetailScreenAction() {
		// Ids of 0 or less, including the default -1, mean nothing was requested.
		if (rewardId <= 0 || newsItems == null) {
			return;
		}

		// Check if on the list of reward news and offers
		for (int i = 0; i < newsItems.size(); i++) {
			UserNotificationV2 userNotification = newsItems.get(i);
			if ((userNotification != null) && (userNotification.getOffers() != null) && (userNotification.getOffers().getId() == rewardId)) {
				startDetailActivity(i);

				// Reset so the detail is not opened again
				rewardId = -1;
				break;
			}
		}
	}

	protected void refreshBadges() {
		try {
			// Runs only when the badge feature flag is on. It replaces newsItems with the copy
			// stored in the application and redraws. Errors, for example when no adapter exists
			// yet, are swallowed.
			if (this.getResources().getBoolean(R.bool.doShowBadges)) {
				if (GalberiaApplication.getAppliation().getUserNotifications() == null) {
					return;
				}
				if ((newsItems = GalberiaApplication.getAppliation().getUserNotifications()) != null) {
					this.adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false in this class, which turns off the edit button and the undo discard in onStop
	 * unless a subclass overrides it.
	 */
	protected boolean isEditable() {
		return false;
	}

	/**
	 * Called from onCreate and onRestart, so the swipe handler and all listeners are rebuilt each
	 * time. It finishes by loading (online with a user) or by showing the matching empty-state
	 * text.
	 */
	protected void setupViews() {
		dateUtility = new DateUtility(this);
		listView = (ListView) findViewById(R.id.NewsV2_lv_PullToRefresh);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_pull_to_refresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);

		itemListView = listView;

		setupSwipeToDismiss(itemListView);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.INVISIBLE);
				// Set true just before the checks below, so the refreshRequested tests inside this
				// listener always pass.
				refreshRequested = true;
				boolean hasNetwork = Util.hasInternetAccess(NewsOffersV2Activity.this);
				if (hasNetwork) {
					if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
						// The pull-to-refresh spinner serves as progress here, so no dialog is
						// shown.
						updateNewsList(false);
					} else {
						if (refreshRequested) {
							swipeRefreshLayout.setRefreshing(false);
						}
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
						noNewsText.setText(getResources().getString(R.string.news_not_logged_in));
						if(isEditable()) {
							findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
						}
					}
				} else {
					if (refreshRequested) {
						swipeRefreshLayout.setRefreshing(false);
					}
					Alert.showAlertView(NewsOffersV2Activity.this);
					// Offline with rows already loaded, the rows stay visible; the info panel
					// appears only when there is nothing to show.
					if (newsItems.size() == 0 && (birthdayRewards.size() == 0)) {
						findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
					}
				}

			}
		});

		// When listView item is clicked
		listView.setOnItemClickListener(this);

		boolean hasNetwork = Util.hasInternetAccess(NewsOffersV2Activity.this);
		if (hasNetwork) {
			listView.setVisibility(View.VISIBLE);
			if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
				// The first load shows a progress dialog, because there is no pull gesture spinner
				// yet.
				updateNewsList(true);
			} else {
				if (refreshRequested) {
					swipeRefreshLayout.setRefreshing(false);
				}
				findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
				noNewsText.setText(getResources().getString(R.string.news_not_logged_in));
				if(isEditable()) {
					findViewById(R.id.NewsV2_edit).setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (refreshRequested) {
				swipeRefreshLayout.setRefreshing(false);
			}
			Alert.showAlertView(NewsOffersV2Activity.this);

			// Offline at setup, the list is hidden entirely and the info panel takes its place.
			listView.setVisibility(View.GONE);

			findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);

			if (newsItems.size() == 0 && (birthdayRewards.size() == 0)) {
			    if(GalberiaApplication.getAppliation().getCurrentUser() != null) {
	                noNewsText.setText(getResources().getString(R.string.news_offer_unavailable_v2));	
	            } else {
	                noNewsText.setText(getResources().getString(R.string.news_not_logged_in));	
	            }				
			}
		}
	}
	
	/**
	 * The first reward with a non-empty end date decides the pattern, and that pattern then parses
	 * every reward's end date. Needs dateUtility, which setupViews sets.
	 */
	protected void setEndDateFormat(ArrayList<UserReward> rewardList) {
		for (UserReward rewardItem : rewardList) {
			String endDateTz = rewardItem.getEndDateTZ();
			if (!TextUtils.isEmpty(endDateTz)) {
				// If no reward has an end date, the earlier value stays: the pattern from a
				// previous fetch, or null.
				endDateFormat = new SimpleDateFormat(dateUtility
						.getFormat(endDateTz));
				break;
			}
		}

	}
	
	//Update current date and time for expiry reward
	protected void updateToday() {
		// The format-then-parse step drops fields the pattern lacks; for example, a date-only
		// pattern gives today at midnight. If it fails, today keeps its previous value.
		try {
			String todayString = endDateFormat.format(new Date());
			today = endDateFormat.parse(todayString);
		} catch (Exception e) {
		    if (!GalberiaApplication.getAppliation().isRelease()) {
		        e.printStackTrace();
		    }
        }
	}
	
	protected void filterExpiredRewards(ArrayList<UserReward> rewardList) {
		// Recreated on each call from a string resource; it is used only for the labels, not for
		// parsing.
		expiryDateFormat = new SimpleDateFormat(
				getString(R.string.date_offersExpiryTimeFormat));
		
		// Removal goes through the iterator so that deleting while looping does not throw
		// ConcurrentModificationException.
		Iterator<UserReward> iterator = rewardList.iterator();
		DateUtility utility = new DateUtility(this);
		
		while (iterator.hasNext()) {
			UserReward rewardItem = iterator.next();

			String endDateTz = rewardItem.getEndDateTZ();
			// Rewards without an end date are kept and get no expiry label.
			if (!TextUtils.isEmpty(endDateTz)) {
				// The end date is first rendered through setExpiryDateOnScreen and then parsed
				// back with endDateFormat.
				String endDateString = utility.setExpiryDateOnScreen(
						this,
						rewardItem.getEndDateTZ(), dateUtility
								.getFormat(rewardItem.getEndDateTZ()));

				try {
					Date endDate = endDateFormat.parse(endDateString);
					// Only rewards strictly past today are removed; one ending exactly now stays
					// with 0 hours and is labelled TODAY.
					if (today.after(endDate)) {
						iterator.remove();
					} else {
						// Integer division drops partial hours, e.g. 47.5 hours becomes 47 and is
						// labelled TOMORROW. A parse failure keeps the reward without a label.
						long timeToExpire = (endDate.getTime() - today
								.getTime()) / hourInMillis;
						setExpiryStatus(rewardItem, endDate, timeToExpire);
					}
				} catch (Exception e) {
				    if (!GalberiaApplication.getAppliation().isRelease()) {
				        e.printStackTrace();
				    }
                }
			}
		}
	}

	protected void addRewardItems(ArrayList<UserReward> rewardList) {
		if (rewardList == null || rewardList.size() <= 0) {
			return;
		}

		// Maps redeemable id to item, filled only when a current card exists; duplicate ids keep
		// the last item.
		HashMap<String, RedeemableItem> redeemableItems = new HashMap<>();
		
		if (GalberiaApplication.getAppliation().getCurrentCard() != null) {
			
			ArrayList<RedeemableItem> redeemables =
					notificationsAndRewards.getRedeemables();
			
			if (redeemables != null && redeemables.size() > 0) { 
				for (RedeemableItem item: redeemables) {
					redeemableItems.put(item.getId(), item);
				}
			}
		}
		
		for (UserReward rewardItem : rewardList) {
			UserNotificationV2 userNotification = new UserNotificationV2();
			userNotification.setNews(false);
			userNotification.setOffers(rewardItem, redeemableItems);

			// Trimmed, lower-cased substring match, so a name like "Your Birthday Reward" goes to
			// birthdayRewards and not into the list.
			if ((rewardItem.getName() != null) && rewardItem.getName().trim().toLowerCase().contains("birthday reward")) {
				birthdayRewards.add(rewardItem);
			} else {
				newsItems.add(userNotification);
			}
		}
	}
	
	/**
	 * Wraps each notification as a news row. Unread ids are recorded before the survey check, so
	 * hidden surveys are still reported as read.
	 */
	protected void addNotificationItems(ArrayList<UserNotification> notifications) {
		for (UserNotification notification : notifications) {
			UserNotificationV2 userNotification = new UserNotificationV2();
			userNotification.setNews(true);
			userNotification.setNotifications(notification);
			
			// If news item was not read, add it to the list of news read
			if (notification.getReadAt() == null) {
				addNewsItemToReadList(notification.getId());
			}
			// When this resource flag is set, notifications linked to a user survey are left out
			// of the list.
			boolean removeSurveyFromNewsOffers = getResources().getBoolean(R.bool.removeSurveyFromNewsOffers);
			String usrSurveyId = notification.getUser_survey_id();
			if(!(removeSurveyFromNewsOffers && usrSurveyId != null)) {
				newsItems.add(userNotification);
			}
		}

		// Runs after every unread id is collected, so the status requests cover the whole batch.
		updateNewsReadList(notifications);
	}
	
	// Update the users news read list.
    public void updateNewsReadList(final ArrayList<UserNotification> notifications) {

        // Reports the collected unread news as read. If the stored read-mark type equals the push
        // marker, news whose message exactly matches the stored push message are reported as read
        // via push; the rest go as read via app.
        String message = GalberiaApplication.getAppliation()
            .getDeviceResourceHandler().getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_EVENT_TYPE);

        ArrayList<String> pushIdList = new ArrayList<String>();
        
        String pushMessage = GalberiaApplication.getAppliation()
            .getDeviceResourceHandler().getDataFromSharedPref(Constants.SHARED_PREF_READ_MARK_MESSAGE);
        
        if (!Util.isEmptyString(message)) {
            if(message.equals(getResources().getString(R.string.str_read_via_push))) {
                if(pushMessage != null && pushMessage.length() > 0){
                    for(int i=0;i< notifications.size();i++){
                        if(notifications.get(i).getMessage().equals(pushMessage)) {
                            pushIdList.add(notifications.get(i).getId());
                        }
                    }
                }
            }
        }
        if (pushIdList.size() > 0) {
            try {
                // remove pushId from newsItemReadList if we have pushId
                for (int j = 0; j < pushIdList.size(); j++) {
                    // Moves push-read ids out of the app list so each id is reported through only
                    // one channel. A null newsItemReadList throws here, and the catch swallows it.
                    for (int k = 0; k < newsItemReadList.size(); k++) {
                        if (pushIdList.get(j).equals(newsItemReadList.get(k))) {
                            newsItemReadList.remove(k);
                        }
                    }
                }
            } catch (Exception ex) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    ex.printStackTrace();
                }
            }

        }
        // ids can be like 1,2,3,4 like this get converted to string
        String idList = getNewsIdList();
        String idPushList = "";
        if (pushIdList.size() > 0) {
            idPushList = getNewsIdFromPushList(pushIdList);
        }

        // One status request per non-empty id string, stamped with the current time in
        // milliseconds. For example, read ids "3,5" with push id "5" send "3" via app and "5" via
        // push.
        if (idList != null && !idList.equals("") && idList.length() > 0) {
            MyVolley.getRequestQueue().add(new NotificationStatusRequest(NewsOffersV2Activity.this, null,
                idList, getResources().getString(R.string.str_read_via_app), null, null,
                String.valueOf(System.currentTimeMillis())));
        }

        if (idPushList != null && !idPushList.equals("") && idPushList.length() > 0) {
            MyVolley.getRequestQueue().add(new NotificationStatusRequest(NewsOffersV2Activity.this, null,
                idPushList, getResources().getString(R.string.str_read_via_push), null, null,
                String.valueOf(System.currentTimeMillis())));
        }
    }
}
