package com.galberia.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galberia.R;
import com.galberia.models.User;
import com.galberia.requests.SignUpGalberiaRequest;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.GalberiaLogin;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Email sign-up form inflated from view_galberia_signup: email, first and last name, password and
 * confirmation, optional phone and birthdate, and a sign-up button. The button calls
 * performGalberiaSignUp; a successful sign-up calls openNextScreen(), which subclasses override
 * to choose the next screen. The layout element that holds this view has no children of its own.
 */
public class GalberiaSignupView extends LinearLayout {
	/** Email field. */
	protected EditText emailField;
	/** First name field. */
	protected EditText firstNameField;
	/** Last name field. */
	protected EditText lastNameField;
	/** Password field. */
	protected EditText passwordField;
	/** Password confirmation field. */
	protected EditText confirmPasswordField;
	/** Birthdate field, filled by the date picker. */
	protected EditText birthdateField;
	protected Dialogs dialogs;
	protected Validator validator;
	protected GalberiaLogin galberiaLogin;
	/** Birthdate as sent to the server, yyyy-MM-dd; empty when none is chosen. */
	protected String birthdate = "";

	protected Context context;
	protected Button signUpButton;

	public GalberiaSignupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		// attachToRoot is true, so the layout's views become children of this view and
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.view_galberia_signup, this, true);

		emailField = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);
		firstNameField = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);
		lastNameField = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);
		passwordField = (EditText) findViewById(R.id.LoginHome_et_PasswordPunchAcnt);
		confirmPasswordField = (EditText) findViewById(R.id.LoginHome_et_ConfirmPasswordPunchAcnt);
		birthdateField = (EditText) findViewById(R.id.LoginHome_et_Birthdate);
		// Each id must be in view_galberia_signup. A missing birthdate field or button is null,
		// and the listener calls below throw.
		signUpButton = (Button) findViewById(R.id.LoginHome_btn_SignUp);

		dialogs = new Dialogs(context);
		validator = new Validator();
		galberiaLogin = new GalberiaLogin(context);

		// The field opens the picker on click; its text comes only from setBirthDate.
		birthdateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirthDatePicker();
			}
		});
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performGalberiaSignUp();
			}
		});
	}

	/**
	 * Opens on today's date; dates after today cannot be chosen.
	 */
	protected void showBirthDatePicker() {
		Calendar cl = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				setBirthDate(year, month, dayOfMonth);
			}
		}, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
		// The max date is the current moment, taken once when the dialog opens.
		dialog.getDatePicker().setMaxDate(cl.getTimeInMillis());
		dialog.show();
	}

	/**
	 * The field shows month/day/year; birthdate keeps the same date as yyyy-MM-dd. The month is zero-based,
	 * as the picker gives it.
	 */
	protected void setBirthDate(int year, int month, int day) {
		// Locale.US keeps ASCII digits whatever the device locale. Example: picker values 1990, 4,
		// 17 give "1990-05-17" here and "5/17/1990" in the field, which is not zero-padded.
		birthdate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
		birthdateField.setText((month + 1) + "/" + day + "/" + year);
	}

	/**
	 * Checks run in this order and stop at the first failure: empty fields, email, password
	 * length, password match. The birthdate is sent only when one was chosen.
	 */
	public void performGalberiaSignUp() {
		// Phone and birthdate are not in this check, so they may be left empty.
		if (validator.isEditTextEmpty(emailField, firstNameField, lastNameField, passwordField, confirmPasswordField)) {
			dialogs.showDialog(getResources().getString(R.string.info_text_enterallfld));
			return;
		}
		// Only the email is trimmed; names and passwords are sent as typed.
		String email = emailField.getText().toString().trim();
		String password = passwordField.getText().toString();
		if (!Validator.isValidEmail(email)) {
			dialogs.showDialog(getResources().getString(R.string.str_error_email));
			return;
		} else if (password.length() < 6) {
			dialogs.showDialog(getResources().getString(R.string.info_text_password_short));
			return;
		} else if (password.compareTo(confirmPasswordField.getText().toString()) != 0) {
			dialogs.showDialog(getResources().getString(R.string.info_text_password_mismatch));
			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put(SignUpGalberiaRequest.SIGN_UP_FIRST_NAME, firstNameField.getText().toString());
		params.put(SignUpGalberiaRequest.SIGN_UP_LAST_NAME, lastNameField.getText().toString());
		params.put(SignUpGalberiaRequest.SIGN_UP_EMAIL_ID, email);
		params.put(SignUpGalberiaRequest.SIGN_UP_PASSWORD, password);
		// The confirmation is sent as the password itself, which equals it after the check above.
		params.put(SignUpGalberiaRequest.SIGN_UP_PASSWORD_CONFIRM, password);
		// birthdate has no characters until a date is picked, so the birthday key is left out
		// until then.
		if (birthdate != null && birthdate.length() > 0) {
			params.put(SignUpGalberiaRequest.SIGN_UP_BIRTHDAY, birthdate);
		}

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
		galberiaLogin.performCustomerSignUpGalberia(params);
	}

	/**
	 * Runs after a successful sign-up. By default the hosting activity returns RESULT_OK and
	 * closes.
	 */
	protected void openNextScreen() {
		((Activity) context).setResult(Activity.RESULT_OK);
		((Activity) context).finish();
	}
}
