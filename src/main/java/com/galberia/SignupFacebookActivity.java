/*
 * Lets a signed-in user confirm or complete their profile (email, first and last name, optional
 * birthday, anniversary and phone) and sends it to the server in one update request. onCreate
 * calls initViews, which builds the screen, finds the views, wires the date pickers and clear
 * buttons, and then pre-fills the form from currentUser. A sign-up click hides the keyboard and
 * validates the form. If every check passes, it calls updateProfile, which queues the request
 * through sendUpdateRequest. A success saves the returned user and marks the details as verified
 * in shared preferences; a failure marks them as not verified, and either way a message dialog
 * follows. The back key is swallowed throughout, so the screen closes only after a success.
 */
package com.galberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.Alert;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Holds the form views and two date strings that the pickers, the clear buttons and
 * sendUpdateRequest all write. currentUser, validator, getErrorMsg and the progress-dialog helpers
 * come from the parent activity.
 */
public class SignupFacebookActivity extends BaseEditProfileActivity {

    /**
     * Shows every validation message and the final success or error message.
     */
    protected Dialogs dialogs3;
    /**
     * The most recent update request; each call to sendUpdateRequest replaces it with a new one.
     */
    protected UpdateUserRequest<User> updateUserRequest;
    protected View signUpButton;
    protected EditText emailField;
    protected EditText firstNameField;
    protected EditText lastNameField;
    protected TextView birthDateView;
    protected TextView anniversaryDateView;
    protected EditText phoneField;
    protected Button clearBirthDateButton;
    protected Button clearAnniversaryButton;
    /**
     * Holds day/month/year after a picker sets it and is empty when cleared. sendUpdateRequest
     * overwrites it from the view text before sending.
     */
    protected String birthDate = "";
    protected String anniversaryDate = "";
    /**
     * Copied from the user during pre-fill; navigateAfterSignUp uses it to choose the invite-code
     * screen over home.
     */
    protected boolean newFacebookSignUp;
    /**
     * Created in initViews before the pre-fill runs, because the pre-fill and sendUpdateRequest
     * both convert dates through it.
     */
    protected DateUtility dateUtility = null;
    private Context context;
    /**
     * Accepts a birth date only if it is not after today. Months are zero-based, as in
     * Calendar.MONTH.
     */
    private DatePickerDialog.OnDateSetListener datelistner = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cl = Calendar.getInstance();
            int maxYear = cl.get(Calendar.YEAR);
            int maxMonth = cl.get(Calendar.MONTH);
            int maxDay = cl.get(Calendar.DAY_OF_MONTH);
            // A later year, a later month in this year, or a later day in this month counts as a
            // future date. For example, if today is day 10 of month index 5 in year Y, then Y/5/11
            // is rejected and Y/4/30 is accepted.
            if ((year > maxYear) || ((monthOfYear > maxMonth) && year == maxYear)
                    || ((dayOfMonth > maxDay) && year == maxYear && monthOfYear == maxMonth)) {
                Toast.makeText(SignupFacebookActivity.this,
                        getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
            } else
                setBirthDate(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Same future-date check as for the birth date; the anniversary field's click handler passes
     * this listener to its DatePickerDialog.
     */
    private DatePickerDialog.OnDateSetListener anniversaryDatelistner = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cl = Calendar.getInstance();
            int maxYear = cl.get(Calendar.YEAR);
            int maxMonth = cl.get(Calendar.MONTH);
            int maxDay = cl.get(Calendar.DAY_OF_MONTH);
            if ((year > maxYear) || ((monthOfYear > maxMonth) && year == maxYear)
                    || ((dayOfMonth > maxDay) && year == maxYear && monthOfYear == maxMonth)) {
                Toast.makeText(SignupFacebookActivity.this,
                        getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
            } else
                setAnniversaryDate(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Must run after findViews, because the pre-fill writes into the found fields and dereferences
     * the email and name fields.
     */
    private void inflateDefaultValue() {

        setScreenForFacebookValidation(currentUser);

    }

    /**
     * Greys out a field and disables it, so a pre-filled value shown in it cannot be edited.
     */
    protected void applyDisabledStyle(TextView textView) {
        textView.setEnabled(false);
        textView.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
        textView.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
    }

    /**
     * Reads the current form text, converts both dates to dateFormat6, builds the parameter map,
     * and queues an UpdateUserRequest on the shared Volley queue. The results reach the two given
     * listeners.
     */
    protected void sendUpdateRequest(final Response.Listener<User> listener, Response.ErrorListener errorListener) {
        String fname = firstNameField.getText().toString().trim();
        String lname = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        // The view text is the source of truth here, so a cleared view wins over an earlier picker
        // value. The text is in month/day/year form from a picker, or in dateFormat5 form from the
        // pre-fill.
        birthDate = birthDateView.getText().toString().trim();
        if (anniversaryDateView != null) {
            anniversaryDate = anniversaryDateView.getText().toString().trim();
        }

        // Conversion is skipped for an empty date, so the request carries an empty birthday rather
        // than a converted one.
        if (birthDate.length() > 0) {
            birthDate = dateUtility.convertDate(context, birthDate,
                    context.getResources().getString(R.string.dateFormat6));
        }

        if (anniversaryDate.length() > 0) {
            anniversaryDate = dateUtility.convertDate(context, anniversaryDate,
                    context.getResources().getString(R.string.dateFormat6));
        }
        RequestQueue queue = MyVolley.getRequestQueue();

        HashMap<String, String> params = new HashMap<String, String>();
        UpdateUserRequest.putParamInMap("first_name", fname, params);
        UpdateUserRequest.putParamInMap("last_name", lname, params);
        // If the account email contains the configured Facebook email domain string, the typed
        // email is sent as secondary_email; otherwise it is sent as the main email.
        if (GalberiaApplication.getAppliation().getCurrentUser().getEmailId()
                .contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
            UpdateUserRequest.putParamInMap("secondary_email", email, params);
        } else {
            UpdateUserRequest.putParamInMap("email", email, params);
        }

        UpdateUserRequest.putParamInMap("birthday", birthDate, params);
        // The anniversary is sent only when the layout has that field; otherwise the request
        // leaves it out.
        if (anniversaryDateView != null && anniversaryDate != null) {
            UpdateUserRequest.putParamInMap("anniversary", anniversaryDate, params);

        }
        // A phone value that is blank after trimming is left out, so an optional empty phone is
        // never sent.
        if (phoneField != null) {
            if (!Util.isEmptyString(phoneField.getText().toString().trim())) {
                UpdateUserRequest.putParamInMap("phone", phoneField.getText().toString(), params);
            }

        }

        updateUserRequest = new UpdateUserRequest<User>(this, params,
                listener, errorListener, String.valueOf(System.currentTimeMillis()), null);

        queue.add(updateUserRequest);
    }

    /**
     * Runs on a successful update with the server's user. It persists the user, returns RESULT_OK,
     * stores the verified flag and shows the success dialog, whose OK handler moves on.
     */
    protected void onUserUpdated(User user) {
        User.LoginType loginType;
        // With no marker stored, the user is saved as FB. With a marker equal to
        // str_galberia_user_login, the user is saved as GALBERIA. With any other marker, the user is
        // not saved at all.
        if (GalberiaApplication.getAppliation().getDeviceResourceHandler()
                .getDataFromSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER) != null) {
            String facebookLog = GalberiaApplication.getAppliation().getDeviceResourceHandler()
                    .getDataFromSharedPref(Constants.SHARED_PREF_CHECK_FOR_CURRENT_USER);
            String ifFacebook = getResources().getString(R.string.str_galberia_user_login);
            if (facebookLog.equals(ifFacebook)) {
                loginType = User.LoginType.GALBERIA;
                User.saveUpdatedUser(user, loginType);
            }
        } else {
            loginType = User.LoginType.FB;
            User.saveUpdatedUser(user, loginType);
        }

        // The progress dialog that updateProfile opened is dismissed here, before the result
        // dialog appears.
        dismissProgressDialog();
        setResult(Activity.RESULT_OK);
        GalberiaApplication.getAppliation().getDeviceResourceHandler()
                .addToSharedPref(Constants.SHARED_PREF_IS_VERFIED_DETAILS, getString(R.string.str_verified));
        showMessageDialog(getString(R.string.str_Message), getString(R.string.profile_updted));

    }

    /**
     * The OK handler looks only at the title. A title containing "error" in any letter case keeps
     * the user on this screen to correct the form. Any other title either navigates onward or
     * finishes, depending on the doShowInviteCode boolean resource.
     */
    protected void showMessageDialog(final String title, String message) {

        dialogs3.showDialog(title, message, false, new Dialogs.DialogListner() {

            @Override
            public void onOkListner(String callback) {
                if (!title.toLowerCase().contains("error")) {
                    if (getResources().getBoolean(R.bool.doShowInviteCode))
                        navigateAfterSignUp();
                    else
                        finish();
                }

            }

            @Override
            public void onCancelListner() {

            }
        });
    }

    /**
     * The order matters: the layout is set before findViews, and dateUtility and dialogs3 exist
     * before the pre-fill and the click handlers that use them.
     */
    protected void initViews() {

        setContentView(R.layout.activity_facebook_signup);

        // Get the context.
        this.context = this;

        dateUtility = new DateUtility(this);

        // Initialize Dialogs.
        dialogs3 = new Dialogs(this.context);

        // Find the views in the layout by their id.
        findViews();

        // set the values from current user.
        inflateDefaultValue();
        // set the click event of the sign up button view
        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hide the keyboard.
                hideKeyboard();

                // perform the sign up validation.
                performSignUpValidation();
            }
        });

        // set the click event on the birth date view.
        if (birthDateView != null) {
            birthDateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // display the birth date picker
                    showBirthDatePicker();
                }
            });
        }

        // Brings up the keyboard on the email field once the form is ready.
        Util.showKeypad(this, emailField);
    }

    /**
     * Builds a custom date dialog capped at today and preselected to the same day and month
     * thirteen years earlier. For example, opened on day 10 of month index 5 in year Y, it shows
     * Y-13/5/10. The Set button repeats the future-date check before storing the date.
     */
    protected void showBirthDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.layout_datepicker, null);
        builder.setView(dialoglayout);

        final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.datePicker1);
        Calendar cl = Calendar.getInstance();
        final int maxYear = cl.get(Calendar.YEAR);
        final int maxMonth = cl.get(Calendar.MONTH);
        final int maxDay = cl.get(Calendar.DAY_OF_MONTH);
        datePicker.setMaxDate(cl.getTimeInMillis());
        // preselect the date thirteen years ago
        int defaultYear = cl.get(Calendar.YEAR) - 13;
        // Blocking descendant focus keeps the picker's inner fields from taking focus, so the date
        // is chosen by the spinners instead of typed text.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.updateDate(defaultYear, cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
        builder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                if ((year > maxYear) || ((month > maxMonth) && year == maxYear)
                        || ((day > maxDay) && year == maxYear && month == maxMonth)) {
                    Toast.makeText(SignupFacebookActivity.this,
                            getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
                } else
                    setBirthDate(year, month, day);
            }
        }).setNegativeButton(R.string.str_cancel_date, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The email, name and sign-up views are used without null checks elsewhere, while phone, birth
     * date and anniversary are checked against null before use, so layouts may leave them out.
     * Each date field is wired only if it exists.
     */
    protected void findViews() {

        // find the view for the sign up button
        signUpButton = findViewById(R.id.LoginHome_btn_SignUp);

        // find the view for the galberia email field.
        emailField = (EditText) findViewById(R.id.LoginHome_et_EmailPunchAcnt);

        // find the view for the galberia first name field.
        firstNameField = (EditText) findViewById(R.id.LoginHome_et_FirstNamePunchAcnt);

        // find the view for the galberia last name field.
        lastNameField = (EditText) findViewById(R.id.LoginHome_et_LastNamePunchAcnt);

        // find the view for the galberia phone field.
        phoneField = (EditText) findViewById(R.id.LoginHome_et_PhonePunchAcnt);

        // find the view for the punch birth date view.
        birthDateView = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
        if (birthDateView != null) {
            setupBirthDateField();
        }

        // find the view for the punch anniversary date view.
        anniversaryDateView = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);

        if (anniversaryDateView != null) {
            setupAnniversaryDateField();
        }

    }

    /**
     * The clear button's visibility follows the text: it shows while the field has text and hides
     * when it is empty. Tapping it empties both the view and birthDate.
     */
    protected void setupBirthDateField() {
        clearBirthDateButton = (Button) findViewById(R.id.view_button_clear_birthdate_text);

        if (clearBirthDateButton != null) {
            birthDateView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        clearBirthDateButton.setVisibility(View.VISIBLE);
                    } else {
                        clearBirthDateButton.setVisibility(View.GONE);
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

        if (clearBirthDateButton != null) {
            clearBirthDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    birthDateView.setText("");
                    birthDate = "";
                }
            });
        }

    }

    /**
     * Tapping the anniversary field opens the platform DatePickerDialog at today's date, and the
     * chosen value goes through anniversaryDatelistner. The clear button's visibility follows the
     * field text the same way as for the birth date.
     */
    protected void setupAnniversaryDateField() {

        anniversaryDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(SignupFacebookActivity.this, anniversaryDatelistner, mYear, mMonth, mDay).show();

            }
        });
        clearAnniversaryButton = (Button) findViewById(R.id.view_button_clear_anniversary_text);

        if (clearAnniversaryButton != null) {
            anniversaryDateView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        clearAnniversaryButton.setVisibility(View.VISIBLE);
                    } else {
                        clearAnniversaryButton.setVisibility(View.GONE);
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

        // Clearing empties both the shown text and the stored value, so the next request sends an
        // empty anniversary.
        clearAnniversaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                anniversaryDateView.setText("");
                anniversaryDate = "";
            }
        });

    }

    /**
     * Uses the email field's window token; any view in the window would do, so hiding works
     * whichever field has focus.
     */
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
    }

    /**
     * Opens a non-cancellable progress dialog and sends the update. On success the server's user
     * replaces currentUser before onUserUpdated saves it.
     */
    protected void updateProfile() {
        showProgressDialog("", getString(R.string.updating_profile), false);
        sendUpdateRequest(new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                currentUser = response;
                onUserUpdated(currentUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                GalberiaApplication.getAppliation().getDeviceResourceHandler()
                        .addToSharedPref(Constants.SHARED_PREF_IS_VERFIED_DETAILS, getString(R.string.str_not_verified));
                // Tries the raw error body as UTF-8 first. With no network response or no body,
                // the exception leaves the string null, and the next step falls back to
                // VolleyErrorHelper's message.
                String origErrStr = null;
                try {
                    origErrStr = new String(error.networkResponse.data, "utf-8");
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }

                }
                if (origErrStr == null) {
                    origErrStr = VolleyErrorHelper.getMessage(error, SignupFacebookActivity.this);
                }
                // The error title makes the dialog's OK handler keep the user here. The message is
                // passed through getErrorMsg before it is shown.
                showMessageDialog(getString(R.string.str_Error),
                        getErrorMsg(origErrStr));
            }
        });

    }

    /**
     * A first-time Facebook sign-up has its flag cleared and saved as an FB user, so it reaches
     * the invite-code screen only once; anyone else goes home. CLEAR_TOP together with finish
     * removes this screen from the back stack.
     */
    protected void navigateAfterSignUp() {
        Intent i = null;
        if (newFacebookSignUp) {
            currentUser.setNewFacebookSignUp(false);
            User.saveUpdatedUser(currentUser, User.LoginType.FB);

            i = new Intent(getString(R.string.INTENT_INVITE_CODE));
        } else {
            i = new Intent(getString(R.string.INTENT_HOME));
        }

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    /**
     * Back is swallowed both here and in onKeyDown, so the user cannot leave before the profile is
     * saved.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Any alert view shown for missing connectivity is cleared before the activity is torn
        // down.
        Alert.clearAlertView(this);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key so the parent never sees it; other keys pass
            // through.
            case KeyEvent.KEYCODE_BACK:
                // Disable back button
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure. First the required fields
     * must be filled, then both names must be valid, then the email, then the anniversary must
     * come after the birthday (compared in the displayed dateFormat5), then the phone length. A
     * phone with 1 to Phone_Number_Length minus 1 characters is rejected, while an empty phone
     * passes. Only when every check passes and the device has internet access is the update sent;
     * without internet, an alert view is shown instead.
     */
    public void performSignUpValidation() {
        if (validator.isEditTextEmpty(emailField, firstNameField, lastNameField)) {
            // a required field is empty, so show a message
            dialogs3.showDialog(getResources().getString(R.string.info_text_enterallfld));
        } else if (!Validator.isValidName(firstNameField.getText().toString())) {
            dialogs3.showDialog(getString(R.string.str_error_validfield,
                    getString(R.string.str_fname_hint)));
        } else if (!Validator.isValidName(lastNameField.getText().toString())) {
            dialogs3.showDialog(getString(R.string.str_error_validfield, getString(R.string.str_lname_hint)));

        } else if (!Validator.isValidEmail(emailField.getText().toString())) {
            // email id is invalid, so show an message
            dialogs3.showDialog(getString(R.string.str_error_email));

        } else if (anniversaryDateView != null && !Validator.isAnniversaryGreaterThanBirthday(
                getApplicationContext(), anniversaryDateView.getText() + "", birthDateView.getText() + "",
                getApplicationContext().getResources().getString(R.string.dateFormat5))) {
            // Anniversary is invalid.
            dialogs3.showDialog(getApplicationContext().getString(R.string.str_valid_anniversary));
        } else if (phoneField != null
                && (phoneField.getText().toString().length() > 0 && phoneField.getText().toString().length() < getResources()
                .getInteger(R.integer.Phone_Number_Length))) {
            dialogs3.showDialog(getResources().getString(R.string.str_error_phone_invalid));
        } else {
            if (Util.hasInternetAccess(this)) {
                updateProfile();
            } else {
                Alert.showAlertView(this);
            }

        }

    }

    /**
     * Stores the date as day/month/year but displays it as month/day/year, with the zero-based
     * month shifted by one. For example, day 5 with month index 2 in year Y is stored as 5/3/Y and
     * shown as 3/5/Y.
     */
    public void setAnniversaryDate(int year, int month, int day) {
        anniversaryDate = day + "/" + (month + 1) + "/" + year;
        anniversaryDateView.setText((month + 1) + "/" + day + "/" + year);
    }

    /**
     * Uses the same stored and displayed formats as setAnniversaryDate; sendUpdateRequest later
     * reconverts the displayed text.
     */
    public void setBirthDate(int year, int month, int day) {
        birthDate = day + "/" + (month + 1) + "/" + year;
        birthDateView.setText((month + 1) + "/" + day + "/" + year);
    }

    /**
     * Pre-fills the form from the user. Fields are skipped when the value is null or the literal
     * string "null", in any case. Email stays editable for Galberia users, upgraded Facebook users,
     * and addresses on the Facebook email domain. Otherwise it is greyed out.
     */
    public void setScreenForFacebookValidation(User currentUser) {

        this.currentUser = currentUser;
        // Captured here because the pre-filled user, not a later server response, decides whether
        // the invite-code screen follows.
        newFacebookSignUp = this.currentUser.isNewFacebookSignUp();
        if (User.getPresentableEmail(currentUser) != null
                && !User.getPresentableEmail(currentUser).equalsIgnoreCase("null")) {
            emailField.setText(User.getPresentableEmail(currentUser));
        }
        if (currentUser.isGalberiaUser() || currentUser.isUpgradedFbUser()) {
            emailField.setEnabled(true);
            emailField.setVisibility(View.VISIBLE);
        } else if (currentUser != null
                && currentUser.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
            emailField.setEnabled(true);
        } else {
            applyDisabledStyle(emailField);
        }
        if (currentUser.getFirstName() != null
                && !currentUser.getFirstName().equalsIgnoreCase("null")) {
            firstNameField.setText(currentUser.getFirstName());
        }
        if (currentUser.getLastName() != null
                && !currentUser.getLastName().equalsIgnoreCase("null")) {
            lastNameField.setText(currentUser.getLastName());
        }
        // A stored birthday is shown in dateFormat5 and locked, and its clear button is hidden, so
        // an existing birthday cannot be changed on this screen.
        if (currentUser.getBirthday() != null
                && !currentUser.getBirthday().equalsIgnoreCase("null")) {

            birthDateView.setText(dateUtility.convertDate(context,
                    currentUser.getBirthday(),
                    context.getResources().getString(R.string.dateFormat5)));
            applyDisabledStyle(birthDateView);
            if (clearBirthDateButton != null) {
                clearBirthDateButton.setVisibility(View.GONE);
            }
        }
        // A stored anniversary is shown but stays editable, and its clear button is made visible
        // so the user can remove it.
        if (anniversaryDateView != null && currentUser.getWeddingAnniversary() != null
                && !currentUser.getWeddingAnniversary().equalsIgnoreCase("null")) {

            anniversaryDateView.setText(dateUtility.convertDate(context,
                    currentUser.getWeddingAnniversary(),
                    context.getResources().getString(R.string.dateFormat5)));
            if (clearAnniversaryButton != null) {
                clearAnniversaryButton.setVisibility(View.VISIBLE);
            }
        }
        // The phone is pre-filled only when the layout has the field and the stored value is
        // present.
        if (phoneField != null && currentUser.getPhoneNumber() != null
                && !currentUser.getPhoneNumber().equalsIgnoreCase("null")) {
            phoneField.setText(currentUser.getPhoneNumber());
        }

    }

}
