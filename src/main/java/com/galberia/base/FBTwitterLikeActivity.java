/*
 * Shows a screen of follow buttons for the current card's Facebook, Twitter and Instagram targets,
 * hides each button whose target is empty, and handles taps. onCreate calls initViews, which reads
 * the three targets from the application's current card before updateButtonVisibility checks them.
 * A Facebook or Twitter tap launches an activity found through a string-resource action, with
 * extras naming the site and target. An Instagram tap opens the page URI directly. Each handled
 * tap then logs one analytics event under the feedback screen name.
 */
package com.galberia.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;

public class FBTwitterLikeActivity extends Activity {

	protected Button facebookButton;
	protected Button twitterButton;
	protected Button instagramButton;
	protected String facebookPage;
	protected String twitterHandle;
	protected String instagramPage;

	/**
	 * The click handler reads the three target fields loaded here, so this must run first.
	 * updateButtonVisibility must come last because it reads both these fields and the two buttons
	 * found just above.
	 */
	protected void initViews() {
		setContentView(R.layout.activity_fb_twitter);
		facebookPage = GalberiaApplication.getAppliation().getCurrentCard().getFbPage();
		twitterHandle = GalberiaApplication.getAppliation().getCurrentCard().getTwitterHandle();
		instagramPage = GalberiaApplication.getAppliation().getCurrentCard().getInstagramPage();
		facebookButton = (Button) findViewById(R.id.btn_fb);
		twitterButton = (Button) findViewById(R.id.btn_twitter);
		updateButtonVisibility();
	}

	protected void updateButtonVisibility() {
		// The Instagram button is looked up only when the layout has one, so instagramButton stays
		// null otherwise and the check at the end of this method skips it.
		if (findViewById(R.id.btn_instagram) != null)
			instagramButton = (Button) findViewById(R.id.btn_instagram);

		// Null and the empty string both count as no target, and GONE also removes the button's
		// space from the layout.
		if (facebookPage == null || facebookPage.equals("")) {
			facebookButton.setVisibility(View.GONE);
		}

		if (twitterHandle == null || twitterHandle.equals("")) {
			twitterButton.setVisibility(View.GONE);
		}
		if (instagramButton != null && (instagramPage == null || instagramPage.equals("")))
			instagramButton.setVisibility(View.GONE);
	}

	protected void openInstagram(){
		// Any failure is caught here, such as a null page or no installed activity able to view
		// the URI. The stack trace prints only in non-release builds, so the tap otherwise does
		// nothing visible.
		try {
			Uri uri = Uri.parse(instagramPage);

			Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(instagramIntent);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * analyticsBundle is assigned only in the three handled branches. Any other view id returns
	 * early, so no launch happens and no event is sent.
	 */
	public void onClickHandler(View v) {
		Intent followLike = new Intent(getResources().getString(R.string.INTENT_SOCIAL_SITES_INTEGRATION));
        Bundle analyticsBundle;
        if (v.getId() == R.id.btn_fb) {
            // FLAG_ACTIVITY_NEW_TASK starts the target in a new task instead of on top of this
            // screen's task.
            followLike.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            followLike.putExtra("isTwitter", false);
            followLike.putExtra("isFB", true);
            followLike.putExtra("Facebook_Page", facebookPage);
            startActivity(followLike);
            analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.ga_event_likeFbPage), getString(R.string.ga_action_likeFbPage));
        } else if (v.getId() == R.id.btn_twitter) {
            followLike.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            followLike.putExtra("isTwitter", true);
            followLike.putExtra("isFB", false);
            followLike.putExtra("Twitter_Handle", twitterHandle);
            startActivity(followLike);
            analyticsBundle = new Bundle();
            analyticsBundle.putString(getString(R.string.ga_event_followTwitter), getString(R.string.ga_action_followTwitter));
        }else if (v.getId() == R.id.btn_instagram) {
			openInstagram();
			analyticsBundle = new Bundle();
			analyticsBundle.putString(getString(R.string.ga_event_followInstagram), getString(R.string.ga_action_followInstagram));
		} else
            return;
        // The event name and value come from string resources chosen per button, and the event is
        // logged after the launch.
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Feedback), analyticsBundle);
	}

	public void onClick_Button(View v) {
		// Only the skip and done buttons close this screen; any other view passed here is ignored.
		if(v.getId() == R.id.buttonSkip || v.getId() == R.id.buttonDone)
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}


}
