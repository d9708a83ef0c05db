/*
 * Drives the login and sign-up screen. It inflates one layout holding home, login and sign-up
 * panels and switches between them on clicks. It styles the prompt labels as two-coloured HTML and
 * runs a beacon check once when no user is signed in. Facebook sign-up results go either to the
 * edit-Facebook-details screen or to the activity answering the HOME intent action, and this
 * screen finishes afterwards.
 */
package com.galberia.vinovolo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.AuthenticationActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.utilities.BeaconUtility;
import com.galberia.utilities.GalberiaLogin;

public class CustomGalberiaLoginActivity extends AuthenticationActivity {

	@SuppressWarnings("unused")
	boolean newFacebookSignUp;
	protected BeaconUtility beaconUtility = null;
	/**
	 * Instance flag so the beacon check runs at most once per activity instance, even if
	 * setupViews is called again.
	 */
	private boolean isAlreadyDisplayBeaconScreen = false;

	@Override
	protected void setupViews() {

		setContentView(R.layout.activity_login_signup);
		homeView = findViewById(R.id.LoginSignup_VIEW_Home);
		loginView = findViewById(R.id.LoginSignup_VIEW_Login);
		signUpView = findViewById(R.id.LoginSignup_VIEW_SignUp);

		galberiaLogin = new GalberiaLogin(this);

		ImageView imgLogo = (ImageView) findViewById(R.id.vinoVoloLogo);
		imgLogo.setClickable(false);
		TextView tvLoginExistingAccount = (TextView) findViewById(R.id.LoginExistingAccnt);
		TextView tvForgotpassword = (TextView) findViewById(R.id.tvForgotPassword);
		TextView tvSignupExistingAccount = (TextView) findViewById(R.id.LoginExistingAccntSignupView);
		TextView tvCreateAccount = (TextView) findViewById(R.id.tvCreateAccount);

		// Each label is two font spans joined by a space: a light prompt, then a coloured action
		// word, which Html.fromHtml turns into styled text. This string is reused for both the
		// login and sign-up existing-account labels.
		String strLoginloginExistingAccount = "<font color=#F5F5F5>"
				+ getResources().getString(R.string.already_have_account_str)+ "</font>" + " "
				+ "<font color=#cc0029>"
				+ getResources().getString(R.string.signin_str) + "</font>";
		
		String strForgotpassword = "<font color=#F5F5F5>"
				+ getResources().getString(R.string.forgot_password_str)
				+ "</font>" 
				+ " "
				+ "<font color=#c78c00>"
				+ getResources().getString(R.string.click_here_str)
				+ "</font>";
		
		String strCreateAccount = "<font color=#F5F5F5>"
				+ getResources().getString(R.string.create_account_str)
				+ "</font>" + " " + "<font color=#c78c00>"
				+ getResources().getString(R.string.click_here_str)
				+ "</font>";
		
		tvLoginExistingAccount.setText(Html
				.fromHtml(strLoginloginExistingAccount));
		
		tvSignupExistingAccount.setText(Html
				.fromHtml(strLoginloginExistingAccount));
		
		tvForgotpassword.setText(Html
				.fromHtml(strForgotpassword));
		
		tvCreateAccount.setText(Html.fromHtml(strCreateAccount));
		// The beacon check only applies when the application has no current user.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			if(!isAlreadyDisplayBeaconScreen){
				checkBeacon();	
				isAlreadyDisplayBeaconScreen = true;
			}
		}
	}

	public void checkBeacon(){
		beaconUtility = new BeaconUtility(this);
		// Beacon tracking needs the in-store notification preference to be on and Bluetooth not to
		// be disabled; the preference counts as on when it was never stored. The BeaconUtility is
		// created either way.
		if (GalberiaApplication
				.getAppliation()
				.getDeviceResourceHandler()
				.getBooleanFromSharedPref(
						HomeActivity.IN_STORE_NOTIFICATIONS_STATUS, true)) {
			if(!GalberiaApplication.getAppliation().isBluetoothDisabled()){
				beaconUtility.checkIfBeaconCanBeTracked();	
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupViews();
    }
	private void launchInviteCodeActivity(){
		Intent intent = new Intent(
				"android.intent.action.vinovolo.HOME");
		// With CLEAR_TOP, an existing home instance in the task is brought forward and activities
		// above it are cleared; finish then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onGalberiaFBSignUpSuccess(User user) {

		// There are three outcomes. A user the application does not know yet is marked in shared
		// preferences and sent to edit Facebook details. A new Facebook sign-up goes home. Anyone
		// else only gets a badge update and stays here.
		if (GalberiaApplication.getAppliation().isUserNotExist(user)) {
			GalberiaApplication
					.getAppliation()
					.getDeviceResourceHandler()
					.addToSharedPref(
							Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER,
							getResources().getString(
									R.string.str_galberia_user_login));
			Intent intent = new Intent(
					getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
			startActivity(intent);
		} else if(newFacebookSignUp=user.isNewFacebookSignUp()) {
			launchInviteCodeActivity();
		}else{			
			updateBadgeForUser();
		}
	}

	@Override
	protected void launchRewardScreen() {
		
		launchInviteCodeActivity();
	}

	@Override
	public void onclick_Handler(View view) {
		switch (view.getId()) {

		// Paired view ids share a case; every branch that changes panels leaves exactly one of the
		// three visible.
		case R.id.Login_Btn_CreateAccount:
		case R.id.LoginHome_BTN_CreateAccount:
			signUpView.setVisibility(View.VISIBLE);
			homeView.setVisibility(View.GONE);
			loginView.setVisibility(View.GONE);
			break;

		case R.id.LoginHome_BTN_LoginExistingAccnt:
		case R.id.llParentAlreadyMember:
			loginView.setVisibility(View.VISIBLE);
			signUpView.setVisibility(View.GONE);
			homeView.setVisibility(View.GONE);

			break;
		case R.id.LoginHome_BTN_FBSignUp:
		case R.id.btnSignInFB:
		case R.id.btnLoginInFB:
			loginWithFacebook2();
			break;

		case R.id.btnBack:
			// Back from login or sign-up returns to the home panel; back from the home panel
			// closes the screen.
			if (loginView.getVisibility() == View.VISIBLE
					|| signUpView.getVisibility() == View.VISIBLE) {
				loginView.setVisibility(View.GONE);
				signUpView.setVisibility(View.GONE);
				homeView.setVisibility(View.VISIBLE);
			} else {
				finish();
			}

			break;
		}
	}

	@Override
	protected void finishAfterFacebookLogin() {
		// The OK result is set before navigating, so an activity that started this one for a
		// result sees success.
		setResult(RESULT_OK);
		proceedToHomeScreen();
	}
	
	private void proceedToHomeScreen() {
		Intent intent = new Intent(
				"android.intent.action.vinovolo.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void performEditFacebookDetailActivityLaunch(int responseCode) {
		Intent intent = new Intent(
				getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
		startActivity(intent);
		finish();
	}

}
