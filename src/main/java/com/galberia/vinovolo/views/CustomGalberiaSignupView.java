/*
 * Extends the library sign-up view with a phone field, a birthdate clear button, its own
 * validation chain and its own next-screen step. The constructor looks up the extra views and ties
 * the clear button's visibility to whether the birthdate field has text. performGalberiaSignUp
 * checks fields in a fixed order and stops at the first failure with a dialog. When every check
 * passes, it registers a result listener on galberiaLogin and then starts the sign-up. On success
 * openNextScreen starts the invite code screen and finishes the hosting activity.
 */
package com.galberia.vinovolo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galberia.models.User;
import com.galberia.services.Validator;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.views.GalberiaSignupView;
import com.galberia.vinovolo.R;

import java.util.Locale;

/**
 * Example class to use as context for sign up views.
 *
 *
 * Make necessary changes in XML file:
 *
 * <com.galberia.views.GalberiaSignupView
 android:id="@+id/LoginHome_plv_signup"
 android:layout_width="fill_parent"
 android:layout_height="wrap_content"
 android:visibility="visible"
 />
 * change to the follows
 * <com.galberia.vinovolo.views.CustomGalberiaSignupView
 * android:id="@+id/LoginHome_plv_signup"
 * android:layout_width="fill_parent"
 * android:layout_height="wrap_content"
 * android:visibility="visible"
 *  />
 */
public class CustomGalberiaSignupView extends GalberiaSignupView implements View.OnClickListener {
	private Context mContext = null;

	private EditText editTxtPhoneNumber;
	private Button btnBirthDateClearTxt;

	/**
	 * Default Constructor
	 *
	 * @param context    Reference to the calling activity.
	 * @param attributes Attribute set in the XML layout file
	 */
	public CustomGalberiaSignupView(Context context, AttributeSet attributes) {
		super(context, attributes);
		mContext = context;
		// Both ids must exist in this view's hierarchy once super() returns; a missing id gives
		// null, and the setOnClickListener call below then throws.
		btnBirthDateClearTxt = (Button) this.findViewById(R.id.view_button_clear_birthdate_text);
		editTxtPhoneNumber = (EditText) this.findViewById(R.id.LoginHome_et_phoneNumber);
		btnBirthDateClearTxt.setOnClickListener(this);
		// Shows the clear button only while the birthdate field holds text, so emptying the field
		// by any means, including the clear button, hides it again.
		birthdateField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					btnBirthDateClearTxt.setVisibility(View.VISIBLE);
				} else {
					btnBirthDateClearTxt.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	if you want signup view to return to Invite Code

	it must use native screen created for that
	 */
	@Override
	protected void openNextScreen() {
		// mContext must be an Activity, or the casts below throw. The same intent is both set as
		// the result and started, and then this activity is finished.
		Intent inviteCodeIntent = new Intent(this.mContext
				.getString(R.string.INTENT_INVITE_CODE));
		inviteCodeIntent.putExtra("EXTRA_Intent_From_Invite_Code", true);
		((Activity) mContext).setResult(Activity.RESULT_OK, inviteCodeIntent);
		((Activity) mContext).startActivity(inviteCodeIntent);
		((Activity) mContext).finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_button_clear_birthdate_text: {
				// Both the field text and the stored birthdate are reset, so the cleared birthdate
				// is not sent on sign up.
				this.birthdateField.setText("");
				this.birthdate = "";
				break;
			}
		}
	}

	/**
	 * Custom signup method
	 */
	@Override
	public void performGalberiaSignUp() {

		// Order of checks: required fields, first name, last name, email format, password length,
		// password match, then the optional phone. Each failing check shows one dialog and ends
		// the method.
		if (validator.isEditTextEmpty(emailField,
				firstNameField, lastNameField, passwordField, confirmPasswordField)) {
			dialogs.showDialog(getResources().getString(
					R.string.info_text_enterallfld));
			return;
		} else if (!Validator.isValidName(firstNameField.getText()
				.toString())) {
			dialogs.showDialog(this.mContext.getString(
					R.string.str_error_validfield,
					this.mContext.getString(R.string.str_fname_hint)));
			return;
		} else if (!Validator.isValidName(lastNameField.getText()
				.toString())) {
			dialogs.showDialog(this.mContext.getString(
					R.string.str_error_validfield,
					this.mContext.getString(R.string.str_lname_hint)));
			return;
		} else {
			String email = emailField.getText().toString();
			if (Validator.isValidEmail(email)) {
				String password = passwordField.getText().toString();
				String confirmPassword = confirmPasswordField.getText()
						.toString();
				// Length is checked on the untrimmed password, so spaces count toward the six
				// characters, while the match below compares trimmed values.
				if (password.length() < 6) {
					dialogs.showDialog(getResources().getString(
							R.string.info_text_password_short));
					return;
				} else {
					// compareTo returns 0 only for equal strings, so after trimming "secret "
					// matches "secret"; the untrimmed password is still the one sent.
					if (password.trim().compareTo(confirmPassword.trim()) == 0) {
						String phoneNumber = editTxtPhoneNumber.getText() + "";
						// An empty phone is allowed. A non-empty one needs at least 7 characters,
						// so "12345" is rejected and "1234567" passes; only the length is checked.
						if(!phoneNumber.equals("") && phoneNumber.length()<7) {
							dialogs.showDialog(getResources().getString(R.string.str_error_phone));
							return;
						}
						// Set before the sign-up call so this view's callbacks receive the result.
						galberiaLogin.setOnLoginFinishListener(new GalberiaLogin.OnLoginPerformed() {
							@Override
							public void onLoginSuccess(User user) {
								openNextScreen();

							}

							@Override
							public void onLoginFailure(String message) {
								try {
									// A null message falls back to a generic retry text. Otherwise
									// a message containing "email" or "phone", matched
									// case-insensitively, becomes the matching already-in-use
									// string, and any other text is shown unchanged.
									if (message == null) {
										message = mContext.getString(R.string.str_login_failed_try_again);
									} else {
										if (message.toLowerCase(Locale.US).contains("email"))
											message = mContext.getString(R.string.str_email_already_use);
										else if (message.toLowerCase(Locale.US).contains("phone"))
											message = mContext.getString(R.string.str_phone_already_use);
									}
								} catch (Exception e) {
									// If building the message throws, the connection-lost text is
									// shown instead.
									e.printStackTrace();
									message = mContext.getString(R.string.connection_lost);
								}
								dialogs.showDialog(message);
							}
						});
						// birthdate is the inherited field that the clear button empties; the two
						// trailing nulls fill the remaining parameters.
						galberiaLogin.performCustomerSignUpGalberia(
								firstNameField.getText().toString(),
								lastNameField.getText().toString(), email,
								password, birthdate, null, phoneNumber, null);

					} else {
						dialogs.showDialog(getResources().getString(R.string.info_text_password_mismatch));
						return;
					}
				}
			} else {
				dialogs.showDialog(this.mContext
						.getString(R.string.str_error_email));
			}
		}
	}
}
