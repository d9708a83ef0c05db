package com.galberia.views;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.GalberiaLogin;

/**
 * Email login form: email and password fields, a login button and a forgot-password link. The
 * fields are checked before the request; a successful login calls openNextScreen(), which
 * subclasses override to choose the next screen. The form is built here, so the layout element
 * that holds this view has no children of its own.
 */
public class GalberiaLoginView extends LinearLayout implements View.OnClickListener {
	protected Context context;
	protected EditText emailField;
	protected EditText passwordField;
	protected Button loginButton;
	protected TextView forgotPasswordView;
	protected Dialogs dialogs;
	protected Validator validator;
	protected GalberiaLogin galberiaLogin;

	public GalberiaLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dialogs = new Dialogs(context);
		validator = new Validator();
		galberiaLogin = new GalberiaLogin(context);
		setOrientation(LinearLayout.VERTICAL);
		createViews();
	}

	/**
	 * Children are added in this order: email, password, login button, forgot-password link. Tests
	 * reach them by child index 0 to 3, so reordering these addView calls breaks them.
	 */
	protected void createViews() {
		emailField = new EditText(context);
		emailField.setHint("Email");
		// The email variation asks the keyboard for an email layout.
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailField.setSingleLine(true);
		addView(emailField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		passwordField = new EditText(context);
		passwordField.setHint("Password");
		// The password variation masks the typed characters.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setSingleLine(true);
		addView(passwordField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		loginButton = new Button(context);
		loginButton.setText(R.string.signin_str);
		loginButton.setOnClickListener(this);
		addView(loginButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The screen looks this link up by id to set its text.
		forgotPasswordView = new TextView(context);
		forgotPasswordView.setId(R.id.tvForgotPassword);
		forgotPasswordView.setText(R.string.forgot_password_str);
		forgotPasswordView.setOnClickListener(this);
		addView(forgotPasswordView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// Both clickable children share this listener, so the source is told apart by reference.
		if (v == loginButton) {
			performGalberiaLogin();
		} else if (v == forgotPasswordView) {
			sendPassword();
		}
	}

	/**
	 * Checks run in this order and stop at the first failure: empty fields, email format.
	 */
	protected void performGalberiaLogin() {
		// An empty email is reported as a missing field, not as a bad address.
		if (validator.isEditTextEmpty(emailField, passwordField)) {
			dialogs.showDialog(getResources().getString(R.string.info_text_enterallfld));
			return;
		}
		// Only the email is trimmed.
		String email = emailField.getText().toString().trim();
		if (!Validator.isValidEmail(email)) {
			dialogs.showDialog(getResources().getString(R.string.str_login_valid_email));
			return;
		}
		// The listener is set before the request is made.
		galberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {
			@Override
			public void onLoginSuccess(User user) {
				openNextScreen();
			}

			@Override
			public void onLoginFailure(String errorMessage) {
				dialogs.showDialog(errorMessage);
			}
		});
		// The password is not trimmed, so leading or trailing spaces are part of it.
		galberiaLogin.performCustomerLogin(email, passwordField.getText().toString());
	}

	/**
	 * Asks the server to send a password reset to the address in the email field, which must be
	 * a valid email.
	 */
	protected void sendPassword() {
		// Only the email is needed here; the password field is not read.
		String email = emailField.getText().toString().trim();
		if (!Validator.isValidEmail(email)) {
			dialogs.showDialog(getResources().getString(R.string.str_login_valid_email));
			return;
		}
		galberiaLogin.sendPassword(email, new GalberiaLogin.OnActionComplete() {
			@Override
			public void onSuccess() {
				dialogs.showDialog(getResources().getString(R.string.str_success));
			}

			@Override
			public void onSuccess(String message) {
				// Shows the text it is given, with no local string.
				dialogs.showDialog(message);
			}

			@Override
			public void onFailure(String error) {
				dialogs.showDialog(error);
			}
		});
	}

	/**
	 * Runs after a successful login. By default the hosting activity returns RESULT_OK and
	 * closes.
	 */
	protected void openNextScreen() {
		((Activity) context).setResult(Activity.RESULT_OK);
		((Activity) context).finish();
	}
}
