/*
 * Login and signup screen that keeps three sibling panels (home, login and signup) and shows one
 * at a time by toggling their visibility. It also runs a Facebook sign-in. startFacebookLogin
 * shows a progress dialog, registers a completion listener on GalberiaLogin and opens
 * FacebookActivity with request code 8888. The result comes back through onActivityResult into the
 * inherited signupWithFacebook. A successful signup ends in onGalberiaFBSignUpSuccess, which sets
 * the activity result and finishes. initViews must run before any panel method, because it is
 * where the panel fields and the login helper are assigned.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.models.User;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

@Deprecated
public class GalberiaLoginActivity extends BaseActivity {

	protected View homeView;
	protected View loginView;
	protected View signUpView;
	
	protected GalberiaLogin galberiaLogin;

	/**
	 * Called from onCreate right after super. Until it runs the panel fields are null, so
	 * showOnlyView, onBackPressed and the click handler all depend on it.
	 */
	protected void initViews() {
		setContentView(R.layout.activity_login_signup);

		homeView   = findViewById(R.id.LoginSignup_VIEW_Home);
		loginView  = findViewById(R.id.LoginSignup_VIEW_Login);
		signUpView = findViewById(R.id.LoginSignup_VIEW_SignUp);
		
		galberiaLogin = new GalberiaLogin(this);
		
		Util.hideKeypad(this, homeView);
	}

	/**
	 * Hides all three panels first, so when the argument is one of them, exactly that panel ends
	 * up visible.
	 */
	protected void showOnlyView(View viewToShow) {
		loginView.setVisibility (View.GONE);
		signUpView.setVisibility(View.GONE);
		homeView.setVisibility  (View.GONE);
		viewToShow.setVisibility(View.VISIBLE);
	}

	@Override
	protected View addBottomBar() {
		return null;
	}
	
	/**
	 * The listener is registered before FacebookActivity is launched, so the callback is in place
	 * when the login completes. Only the failure path dismisses the progress dialog here; the
	 * success path leaves through finishFacebookSignup, which finishes the activity.
	 */
	protected void startFacebookLogin(){
		
		// show progress dialog
		showProgressDialog(null, getString(R.string.str_FetchingData), false);
		
		/****************** Register for the login completion callback *****************/
		galberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {
			@Override
			public void onLoginSuccess(User user) {
				finishFacebookSignup();
			}
			
			@Override
			public void onLoginFailure(String errorMsg) {
				dismissProgressDialog();
				onGalberiaFBSignUpFailed(errorMsg);
			}
		});
		
		// now do the actual login
		startFacebookActivity();
	}
	
	protected void startFacebookActivity(){
		Intent intent = new Intent(this, FacebookActivity.class);
		// 8888 must match the case in onActivityResult and the code passed to signupWithFacebook
		// and startSignupFacebookActivity.
		startActivityForResult(intent, 8888);
	}
	
	protected void finishFacebookSignup(){
		// RESULT_OK is set only when the signup activity starts; the screen is finished in either
		// case.
		if(startSignupFacebookActivity(8888) == true){
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedData){
		switch(requestCode){
			case 8888: {
				// Handles request code 8888 whatever the result code is; a cancelled
				// FacebookActivity can return null data, which only closes the progress dialog.
				if (returnedData != null)
					signupWithFacebook(returnedData.getExtras(), 8888);
				else
					dismissProgressDialog();
				break;
			}
			default: super.onActivityResult(requestCode, resultCode, returnedData);
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the login or signup panel returns to the home panel; only from the home panel
		// does it leave the activity.
		if ((loginView.getVisibility() == View.VISIBLE) ||
			(signUpView.getVisibility() == View.VISIBLE)) 
		{			
			showOnlyView(homeView);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onGalberiaFBSignUpSuccess(User user) {
		// A new Facebook signup returns data with the invite-code flag set to true, so the caller
		// can tell it apart. An existing user returns RESULT_OK with no data.
		if(user.isNewFacebookSignUp()){
			Intent intent = new Intent();
			intent.putExtra("EXTRA_Intent_From_Invite_Code", true);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back from FacebookActivity logs the login screen again.
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Login), null);
	}
	
	public void onclick_Handler(View view) {

		// Facebook Sign Up
		if (view.getId() == R.id.LoginHome_BTN_FBSignUp) {
			startFacebookLogin();
		}
		// When the home page form is shown, and the user wants to create an
		// account
		else if (view.getId() == R.id.LoginHome_BTN_CreateAccount) {
			signUpView.setVisibility(View.VISIBLE);
			homeView.setVisibility(View.GONE);
			loginView.setVisibility(View.GONE);
			// getCurrentFocus returns null when nothing holds focus, hence the check. Clearing the
			// old focus lets the newly shown panel take focus before the keypad opens.
			if (getCurrentFocus() != null)
				getCurrentFocus().clearFocus();
			signUpView.requestFocus(View.FOCUS_DOWN);
			Util.showKeypad(this, signUpView);
		}
		// User wants to log in with an existing account
		else if (view.getId() == R.id.LoginHome_BTN_LoginExistingAccnt
				|| view.getId() == R.id.LoginHome_btn_AlreadyAccntSignIn) {
			loginView.setVisibility(View.VISIBLE);
			signUpView.setVisibility(View.GONE);
			homeView.setVisibility(View.GONE);
			if (getCurrentFocus() != null)
				getCurrentFocus().clearFocus();
			loginView.requestFocus(View.FOCUS_DOWN);
			Util.showKeypad(this, loginView);
		}
	}
	
	/****************** Over-ridden from base *******************************/
	@Override
	protected boolean startSignupFacebookActivity(int requestCode){
		// A failed start closes this screen at once. The flag is still returned so
		// finishFacebookSignup can decide whether to set RESULT_OK.
		boolean isSucces = super.startSignupFacebookActivity(requestCode);
		if(isSucces == false)
			finish();
		return isSucces;
	}
}
