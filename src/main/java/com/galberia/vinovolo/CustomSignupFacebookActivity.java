/*
 * Customizes the Facebook sign-up form. It binds the form fields, prefills them from the Facebook
 * user while locking a supplied birthday, validates input in a fixed order, and saves through
 * updateProfile. Its dialogs send the user to the HOME intent action, except message dialogs whose
 * title signals an error.
 */
package com.galberia.vinovolo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.SignupFacebookActivity;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;

public class CustomSignupFacebookActivity extends SignupFacebookActivity {

	@Override
	protected void showMessageDialog(final String title, final String message) {
		dialogs3.showDialog(title, message, false, new Dialogs.DialogListner() {
			
			@Override
			public void onOkListner(String data) {
				// The title check is case-insensitive, so titles such as "Error" or "Login error"
				// keep the user on the form, and other titles lead home on OK. Cancel does
				// nothing.
				if(!title.toLowerCase().contains("error")){
					proceedToHomeScreen();	
				}
			}
			
			@Override
			public void onCancelListner() {
			}
		});
	}
	
	@Override
	protected void findViews() {
		signUpButton = findViewById(R.id.LoginHome_btn_SignUp);
		emailField = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		firstNameField = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		lastNameField = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		phoneField = (EditText) findViewById(R.id.editTxt_edit_PhonePunchAcnt);
		birthDateView = (TextView) findViewById(R.id.LoginHome_et_Birthdate);

		// The birth date view may be absent from the layout, so its picker setup runs only when
		// the view is found.
		if (birthDateView != null) {
			setupBirthDateField();
		}
	}

	@Override
	public void performSignUpValidation() {
		// Checks stop at the first failure and show one dialog, in this order: required fields,
		// first name, last name, email, then phone.
		if (validator.isEditTextEmpty(emailField, firstNameField, lastNameField)) {
			dialogs3.showDialog(getResources().getString(
					R.string.info_text_enterallfld));
		} else if (!Validator.isValidName(firstNameField.getText().toString())) {
			dialogs3.showDialog(getString(R.string.str_error_validfield,
					getString(R.string.str_fname_hint)));
		} else if (!Validator.isValidName(lastNameField.getText().toString())) {
			dialogs3.showDialog(getString(R.string.str_error_validfield,
					getString(R.string.str_lname_hint)));
		} else if (!Validator.isValidEmail(emailField.getText().toString())) {
			dialogs3.showDialog(getString(R.string.str_error_email));
		} else if (phoneField.getText().toString().trim().length() != 0
				&& (!(phoneField.getText().toString().trim()
						.equalsIgnoreCase(currentUser.getPhoneNumber())
						|| phoneField.getText().toString().trim().length() >= 7))) {
			dialogs3.showDialog(getResources().getString(
					R.string.str_error_phone));
		} else {
			updateProfile();
		}
	
	}
	
	@Override
	protected void showInfoDialog(String title, String message) {
		// Both OK and cancel lead home.
		dialogs3.showDialog(title, message, false,
				new Dialogs.DialogListner() {
			@Override
			public void onOkListner(String data) {
				proceedToHomeScreen();
			}
			@Override
			public void onCancelListner() {
				proceedToHomeScreen();
			}
		});	
	}

	
	@Override
	public void setScreenForFacebookValidation(User user) {
		super.setScreenForFacebookValidation(user);
		// Values equal to the text "null", in any case, are treated as missing.
		if (user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase("null")) {
			firstNameField.setText(user.getFirstName());
		}
		if (user.getLastName() != null && !user.getLastName().equalsIgnoreCase("null")) {
			lastNameField.setText(user.getLastName());
		}
		if (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase("null")) {

			birthDateView
					.setText(dateUtility.convertDate(getApplicationContext(),
							user.getBirthday(),
							this.getApplicationContext().getResources()
									.getString(R.string.dateFormat5)));
			// A birthday from Facebook is shown formatted and locked: the field is disabled and
			// styled as disabled, and its clear button is hidden.
			birthDateView.setEnabled(false);
			birthDateView.setBackgroundResource(R.drawable.shape_disable_edittext);
			if (clearBirthDateButton != null) {
				clearBirthDateButton.setVisibility(View.GONE);
			}
		}
		if (user.getPhoneNumber() != null && !user.getPhoneNumber().equalsIgnoreCase("null")
				&& user.getPhoneNumber().length() > 0) {
			phoneField.setText(user.getPhoneNumber());
		}

	}
	
	private void proceedToHomeScreen() {
		Intent intent = new Intent(
				"android.intent.action.vinovolo.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
