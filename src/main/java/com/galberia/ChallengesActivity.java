/*
 * Shows the current card's challenges in a grid, with a detail pop-up for the tapped one. On
 * creation it lays out the screen, starts a fetch of the user's badges, and binds the grid to the
 * challenge list held by the application's current card. When the badges arrive, every challenge
 * is marked completed or not, and the grid is refreshed. Tapping a cell fills the pop-up from that
 * challenge. Its share link opens the Facebook screen, and an OK result from that screen closes
 * the pop-up, as do the close button and Back.
 */
package com.galberia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galberia.adaptor.ChallengesListAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.base.GalberiaFeedbackActivity;
import com.galberia.models.Badge;
import com.galberia.models.Challenge;
import com.galberia.models.UserNotificationAndRewards;
import com.galberia.requests.CustomVolleyError;
import com.galberia.utilities.Util;

import org.json.JSONObject;

public class ChallengesActivity extends BaseAuthenticationActivity {

	protected ChallengesListAdapter challengesAdapter;
	protected GridView challengesGrid = null;
	private RelativeLayout mPopUp = null;
	private TextView tv_description = null;
	private TextView tv_share_on_fb = null;
	private TextView tv_completed = null;
	private NetworkImageView icon_thumbnail = null;

	protected UserNotificationAndRewards userNotificationAndRewards;

	private RequestQueue mRequestQueue;
	/**
	 * Shared by all instances of this screen and created only once, from the application context,
	 * so reopening the screen reuses one Volley queue.
	 */
	private static RequestQueue sRequestQueue;

	private ImageLoader mImageLoader;

	private interface ItemPicture {
		ItemPictureData getData();
	}

	private interface ItemPictureData {
		String getUrl();
	}

	private void performDefaultAction() {
		setContentView(R.layout.activity_challenges);
		// The badge request is sent before the grid and adapter are set up. Its response is
		// delivered later on the main thread, after this method has returned and assigned
		// challengesAdapter.
		fetchChallenges(true);
		challengesGrid = (GridView) findViewById(R.id.iv_challenges_list);
		mPopUp = findViewById(R.id.challenges_popup);
		tv_description = findViewById(R.id.challenge_description);
		tv_share_on_fb = findViewById(R.id.challenge_fb_share);
		tv_completed = findViewById(R.id.challenge_completion);
		icon_thumbnail = findViewById(R.id.challenge_icon);
		// The adapter reads the challenge list through the same current-card accessor that the
		// completion loop and the click handler index by grid position.
		challengesAdapter = new ChallengesListAdapter(GalberiaApplication.getAppliation().getCurrentCard().getChallenges(), this);
		challengesGrid.setAdapter(challengesAdapter);
		if (sRequestQueue == null)
			sRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mRequestQueue = sRequestQueue;
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// In-memory bitmap cache keyed by URL. It holds at most 10 entries, because LruCache
			// counts each entry as 1 unless sizeOf is overridden, and the least recently used
			// icons are evicted first.
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);
			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}
		});
		challengesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the card's challenge list directly, so the adapter's
				// order must match that list's order.
				tv_description.setText(GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getGiftReason());
				if(GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).isCompleted()){
					tv_completed.setText(getString(R.string.str_challenge_completed));
					tv_share_on_fb.setVisibility(View.VISIBLE);
				} else {
					tv_completed.setText(getString(R.string.str_challenge_not_completed));
					tv_share_on_fb.setVisibility(View.INVISIBLE);
				}
				// The share and close listeners are replaced on every tap, so the share action
				// uses the position of the most recently tapped cell.
				tv_share_on_fb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareChallenge(position);
					}
				});
				findViewById(R.id.pop_up_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidePopUp();
					}
				});

				String imageUrl = null;
				// A completed challenge shows its completed icon, and any other challenge shows
				// its regular icon.
				Object thumbPicture = GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).isCompleted() ?
						GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getIconCompletedUrl()
						: GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getIconUrl();
				// Only a String value becomes the URL. A JSONObject or any other type leaves
				// imageUrl null, so no remote picture is requested for the thumbnail.
				if (!(thumbPicture instanceof JSONObject) && (thumbPicture instanceof String)) {
					imageUrl = (String) thumbPicture;
				}
				icon_thumbnail.setImageUrl(imageUrl, mImageLoader);

				showPopUp();
			}
		});
	}

	protected void showPopUp(){
		mPopUp.setVisibility(View.VISIBLE);
		// Disabling the grid keeps taps behind the open pop-up from selecting another challenge;
		// hidePopUp re-enables it.
		challengesGrid.setEnabled(false);
	}

	protected void shareChallenge(int position){
		// Every "###" in the message template is replaced with the challenge name. The completed
		// icon URL is shared whatever the challenge's state, although the share link is visible
		// only for completed challenges.
		String message = getString(R.string.str_badge_fb_message).replace("###",
				GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getName());
		shareOnFacebook(message, GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(position).getIconCompletedUrl());
	}

	protected void shareOnFacebook(String message, String imageUrlToShare){
		Intent launchFbActivity = new Intent(this, FacebookActivity.class);
		launchFbActivity.putExtra("Facebook_ShareMessage", message);
		launchFbActivity.putExtra("EXTRA_Content_url", imageUrlToShare);
		launchFbActivity.putExtra("EXTRA_Content_Type", GalberiaFeedbackActivity.ContentType.TEXT_WITH_IMAGE);
		// Request code 1006 is the value onActivityResult checks to recognise the result of this
		// share.
		startActivityForResult(launchFbActivity, 1006);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}

	protected void fetchChallenges(boolean showDialog) {

		Response.Listener<UserNotificationAndRewards> offersAndRewardsCallback = new Response.Listener<UserNotificationAndRewards>() {
			@Override
			public void onResponse(UserNotificationAndRewards response) {
				userNotificationAndRewards = response;
				// exit of fetching details
				dismissProgressDialog();
				// With the isChallengesAvailable flag off, the response is stored but no
				// completion flags change and the grid is not refreshed.
				if (getResources().getBoolean(R.bool.isChallengesAvailable)) {
					// Mark the challenges completed for which a badge was earned
					for (int i = 0; i < GalberiaApplication.getAppliation().getCurrentCard().getChallenges().size(); i++) {
						GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(i).setCompleted(false);
						for (int j = 0; j < userNotificationAndRewards.getBadgesList().size(); j++) {
							if (GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(i).getChallengeId() == userNotificationAndRewards.getBadgesList().get(j).getChallengeCampaignId()){
								GalberiaApplication.getAppliation().getCurrentCard().getChallenges().get(i).setCompleted(true);
							}
						}
					}
					challengesAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener offersAndRewardsErrorCallback = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// The alert is shown only when isAuthorizationFailure reports that the error is
				// not an authorization failure.
				if (!isAuthorizationFailure(error, true)) {
					showAlertDialog(ChallengesActivity.this, null,
							new CustomVolleyError(error).getErrorMessage(), null);
				}
			}
		};

		boolean isConnected = Util.hasInternetAccess(this);
		// When offline, no request is sent and the grid keeps whatever completion flags the
		// challenges already carry.
		if (isConnected) {
			if (showDialog) {
				showProgressDialog("", getString(R.string.fetching_details),
						false);
			}

			// get details from server
			UserNotificationAndRewards.getNewsOffersAndRewards(
					getApplicationContext(),
					GalberiaApplication.getAppliation().getAuthToken(),
					offersAndRewardsCallback, offersAndRewardsErrorCallback);
		} else {
			// show network connection error
			Toast.makeText(this, getString(R.string.no_network_access),Toast.LENGTH_SHORT).show();
		}
	}

	protected void hidePopUp(){
		mPopUp.setVisibility(View.INVISIBLE);
		challengesGrid.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful share started by shareOnFacebook shows the posted toast and closes the
		// pop-up. A cancelled share leaves the pop-up open.
		if ((requestCode == 1006) && (resultCode == Activity.RESULT_OK)) {
			Toast.makeText(this, getString(R.string.str_badge_posted_success),Toast.LENGTH_SHORT).show();
			hidePopUp();
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes an open pop-up first and leaves the screen only when no pop-up is shown.
		if (mPopUp.getVisibility() == View.VISIBLE) {
			hidePopUp();
		} else {
			super.onBackPressed();
		}
	}

}
