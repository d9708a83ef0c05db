/*
 * Shows the points earned on a check-in and then sends the user on to the survey or the feedback
 * form. The check-in comes from the launching intent. When that extra is absent, it is rebuilt
 * from the model stored in shared preferences and set as the current user's last check-in. The
 * next button and Back both call openNextScreen, which finishes this screen. Once the screen is
 * finishing, onDestroy clears the stored push entries.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Serializer;

public class CheckinDetailsActivity extends ConfigCheckActivity {

	// Layout references
	protected TextView pointsUpdateMessage;
	protected Button moveNextButton;
	protected TextView pendingPointsText;

	protected CheckinDetails checkinDetails = null;

	// Service attributes
	protected DeviceResourceHandler deviceResourceHandler;

	protected void initViews() {
		setContentView(R.layout.activity_checkin_details);

		pointsUpdateMessage = findViewById(R.id.txtPointsUpdateMsg);
		// A failed lookup of the pending-points view is only logged outside release builds. The
		// later null check on pendingPointsText covers a layout that lacks this view.
		try {
			pendingPointsText = findViewById(R.id.text_pending_points);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		moveNextButton = findViewById(R.id.btnMoveNext);
		
		try {
			deviceResourceHandler = DeviceResourceHandler.getInstance(this);
			checkinDetails = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
			
			// If the activity is launched from notification checkin is played
			// through notification which updates points earned in serialized
			// model and stored in shared pref directly. so need to update
			// this serialized model back to checkins model object.
			if (checkinDetails == null) {
				String sharedPrefCheckinSerializePush = deviceResourceHandler
						.getDataFromSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL);
				checkinDetails  = (CheckinDetails) Serializer
						.deserialize(sharedPrefCheckinSerializePush);
				GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(checkinDetails);
			}
			
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
			// Any failure while reading the extra, the preferences or the serialized model ends
			// the screen here, before the button listener and the texts are set.
			finish();
			return;
		}

		
		moveNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNextScreen(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
			}
		});

		showPointsEarned();
		
		if (pendingPointsText != null) {
			// The pending message replaces the layout's text only when it is non-empty. Otherwise
			// the view is shown with whatever text it already holds.
			if (checkinDetails.isCheckinAmountPending()) {
				pendingPointsText.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(checkinDetails.getPendingCheckinMessage())){
					pendingPointsText.setText(checkinDetails.getPendingCheckinMessage());
				}
			} else {
				pendingPointsText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the survey when the URL is non-blank and the feedback form otherwise. Both get the
	 * check-in id, the first-galberia flag and the referral check. This screen then finishes.
	 */
	protected void openNextScreen(String checkinId, Boolean isFirstGalberia) {
		if (checkinDetails != null && checkinDetails.getSurveyUrl() != null && checkinDetails.getSurveyUrl().trim().length() > 0){
			String surveyUrl = checkinDetails.getSurveyUrl();
			Intent launchSurvey = new Intent(getApplicationContext().getString(R.string.INTENT_CHECKIN_SURVEY));
			launchSurvey.putExtra("SURVEY_URL_EXTRA", surveyUrl);
			launchSurvey.putExtra("EXTRA_Checkin_Id", checkinId);
			launchSurvey.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);			
			launchSurvey.putExtra("EXTRA_Check_Referrals", true);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target screen in this
			// task to the top and closes the activities above it, instead of stacking a second
			// copy.
			launchSurvey.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchSurvey);

		} else {
			Intent launchFeedbackForm = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
			launchFeedbackForm.putExtra("EXTRA_Checkin_Id", checkinId);
			launchFeedbackForm.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
			launchFeedbackForm.putExtra("EXTRA_Check_Referrals", true);
			launchFeedbackForm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchFeedbackForm);
		}
		finish();
	}

	protected void showPointsEarned() {
		String checkinPointsMsg = getResources().getString(R.string.str_checkin_points_msg);
		if (checkinDetails != null) {
			// The points value replaces the resource message, so the resource text itself is never
			// displayed. For 25 points the label reads "25". With no check-in, the label is left
			// untouched.
			checkinPointsMsg = Integer.toString(checkinDetails.getPointsEarned());
			pointsUpdateMessage.setText(checkinPointsMsg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes the stored push flag and push model once this screen is finished, so a
			// screen recreated after rotation can still read them.
			if (deviceResourceHandler != null && isFinishing()) {
				deviceResourceHandler
						.clearSharedPref(Constants.SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED);
				deviceResourceHandler
						.clearSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back leads to the same survey or feedback screen as the next button, rather than only
		// closing this one.
		openNextScreen(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected boolean finishOnAuthFail() {
		// Returns true, whereas the survey screen returns false.
		return true;
	}
}
