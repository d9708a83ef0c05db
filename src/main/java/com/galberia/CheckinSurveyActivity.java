/*
 * Shows the check-in survey page in a WebView and then moves on to the feedback form. The URL,
 * check-in id and first-galberia flag come from the launching intent. The id and flag are passed
 * on to the feedback form unchanged, and the flag defaults to false when absent. The loading
 * spinner is shown before the page load and hidden when the load finishes or fails, or when there
 * is no network.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galberia.application.Analytic;
import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;

public class CheckinSurveyActivity extends ConfigCheckActivity {

	// Layout references
	protected WebView surveyWebView;
	protected ProgressBar contentLoader;
	protected Button moveNextButton;

	// Data attributes
	protected String surveyUrl;
	protected String checkinId;
	protected boolean isFirstGalberia;

	protected void initViews() {

		contentLoader = (ProgressBar) findViewById(R.id.contentLoader);
		surveyWebView = (WebView) findViewById(R.id.webViewSurvey);
		moveNextButton = (Button) findViewById(R.id.btnMoveNext);

		Intent intent = getIntent();
		surveyUrl = intent.getStringExtra("SURVEY_URL_EXTRA");
		checkinId = intent.getStringExtra("EXTRA_Checkin_Id");
		isFirstGalberia = intent.getBooleanExtra("EXTRA_Is_First_Galberia", false);
		
		contentLoader.setVisibility(View.VISIBLE);

		loadSurvey();

		moveNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFeedback(checkinId, isFirstGalberia);
			}
		});
	}

	protected void openFeedback(String checkinId, Boolean isFirstGalberia) {
		Intent launchFeedbackForm = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
		launchFeedbackForm.putExtra("EXTRA_Checkin_Id", checkinId);
		launchFeedbackForm.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
		launchFeedbackForm.putExtra("EXTRA_Check_Referrals", true);
		launchFeedbackForm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchFeedbackForm);
		finish();
	}

	protected void loadSurvey() {
		surveyWebView.setWebViewClient(new WebViewClient() {

			// Every link followed inside the page is loaded in this same WebView and reported as
			// handled, so navigation stays inside the survey screen instead of opening another
			// app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// loading this way as shouldOverrideUrlLoading means a URL is
				// being loaded.
				view.loadUrl(url);
				// return true stating that it has loaded. The alternative is to
				// return false.
				// This method is not called when a WebView is loaded manually
				// in your app.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				contentLoader.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				contentLoader.setVisibility(View.GONE);
			}
		});
		if (Util.hasInternetAccess(this)) {
			// A null or blank URL loads nothing, and the spinner stays visible because neither
			// WebView callback fires.
			if (surveyUrl != null && surveyUrl.trim().length() > 0) {
				// The URL is trimmed before loading, so spaces around the extra's value are
				// dropped.
				surveyWebView.loadUrl(surveyUrl.trim());
			}
		} else {
			Alert.showAlertView(this);
			contentLoader.setVisibility(View.GONE);
		}
	}


	@Override
	protected boolean finishOnAuthFail() {
		// Returns false, whereas the check-in details screen returns true.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_survey);
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The event is sent from onStart, so it is logged each time the screen becomes visible
		// again, not only on creation.
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_screen_Surveys), null);
	}


	@Override
	public void onBackPressed() {
		// Back opens the feedback form the same way the next button does. openFeedback finishes
		// this screen before the default Back handling runs.
		openFeedback(checkinId, isFirstGalberia);
		super.onBackPressed();
	}
}
