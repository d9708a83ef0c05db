/*
 * Runs the entry screen that holds home, login and sign-up panels in one layout and switches which
 * one is visible. Facebook sign-in first registers a listener on GalberiaLogin and then starts
 * FacebookActivity with request code 8888. Pressing back from the login or sign-up panel returns
 * to home instead of leaving. Outcomes that complete authentication return RESULT_OK to the caller
 * and finish.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.application.Analytic;
import com.galberia.base.FacebookActivity;
import com.galberia.models.User;
import com.galberia.utilities.Alert;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;

public class AuthenticationActivity extends BaseActivity {

    protected View homeView;
    protected View loginView;
    protected View signUpView;
    protected GalberiaLogin galberiaLogin;

    /**
     * Must run before showView, onBackPressed or onclick_Handler, since all of them dereference
     * the three panel views set here.
     */
    protected void setupViews() {

        setContentView(R.layout.activity_login_signup);

        homeView = findViewById(R.id.LoginSignup_VIEW_Home);
        loginView = findViewById(R.id.LoginSignup_VIEW_Login);
        signUpView = findViewById(R.id.LoginSignup_VIEW_SignUp);
        galberiaLogin = new GalberiaLogin(this);

        Util.hideKeypad(this, homeView);
    }

    /**
     * Hiding all three before showing the target leaves exactly one panel visible.
     */
    protected void showView(View viewToShow) {
        loginView.setVisibility(View.GONE);
        signUpView.setVisibility(View.GONE);
        homeView.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Null hides BaseActivity's footer, so this screen has no bottom bar.
     */
    @Override
    protected View addBottomBar() {
        return null;
    }

    /**
     * The listener must be set before the Facebook activity launches; otherwise the login result
     * would have nowhere to go. A failed login closes the progress dialog and shows its message.
     */
    protected void loginWithFacebook2() {

        // Do Progress Bar first before next method.
        showProgressDialog(null, getString(R.string.str_FetchingData), false);

        // Before Launch Activity, set the Listener so we know when its come.
        galberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {

            @Override
            public void onLoginSuccess(User user) {
                finishAfterFacebookLogin();
            }

            @Override
            public void onLoginFailure(String errMsg) {
                dismissProgressDialog();
                onGalberiaFBSignUpFailed(errMsg);
            }
        });

        launchFacebookActivity();
    }

    protected void launchFacebookActivity() {
        Intent newActivity = new Intent(this, FacebookActivity.class);
        // 8888 is the same request code that finishAfterFacebookLogin passes to
        // startSignupFacebookActivity.
        startActivityForResult(newActivity, 8888);
    }

    protected void finishAfterFacebookLogin() {
        // When startSignupFacebookActivity returns true, the caller gets RESULT_OK and this screen
        // closes. Otherwise the user stays here and only the badge is refreshed.
        if (startSignupFacebookActivity(8888)) {
            setResult(RESULT_OK);
            finish();
        } else {
            updateBadgeForUser();
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    /**
     * Instead of opening a rewards screen, control goes back to the caller with RESULT_OK.
     */
    @Override
    protected void launchRewardScreen() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onGalberiaFBSignUpSuccess(User user) {
        // A new Facebook sign-up returns with the invite-code extra set to true so the caller can
        // tell how it was reached. An existing account keeps this screen open and refreshes the
        // badge.
        if (user.isNewFacebookSignUp()) {
            Intent intent = new Intent();
            // SET THIS EXTRA SO WE CAN TELL WHICH ONE HAVE OPENED THIS
            intent.putExtra(
                    "EXTRA_Intent_From_Invite_Code", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            updateBadgeForUser();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from login or sign-up leads to home; back from home goes to the default handling.
        if (loginView.getVisibility() == View.VISIBLE || signUpView.getVisibility() == View.VISIBLE) {
            //FROM LOGINVIEW,FROM SIGNUPVIEW TO HOMEVIEW
            showView(homeView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // The alert is cleared before super.onDestroy, while this activity is still valid.
        Alert.clearAlertView(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every onStart, so returning to this screen logs the login screen event again.
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Login), null);
    }

    /**
     * Dispatches on view id. The create-account button and both login buttons show their panel,
     * clear the current focus, move focus into the new panel and open the keypad on it.
     */
    public void onclick_Handler(View view) {
        if (view.getId() == R.id.LoginHome_BTN_FBSignUp) {
            loginWithFacebook2();
        } else if (view.getId() == R.id.LoginHome_BTN_CreateAccount) {
            signUpView.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            signUpView.requestFocus(View.FOCUS_DOWN);
            Util.showKeypad(this, signUpView);
        } else if (view.getId() == R.id.LoginHome_BTN_LoginExistingAccnt || view.getId() == R.id.LoginHome_btn_AlreadyAccntSignIn) {
            loginView.setVisibility(View.VISIBLE);
            signUpView.setVisibility(View.GONE);
            homeView.setVisibility(View.GONE);
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }

            loginView.requestFocus(View.FOCUS_DOWN);
            Util.showKeypad(this, loginView);
        }
    }
}
