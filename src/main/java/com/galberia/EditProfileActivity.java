/*
 * Lets the signed-in user edit their name, email, phone, birthday and anniversary, and optionally
 * replace their profile image. onCreate calls initViews, which fills the form from the inherited
 * currentUser and locks dates that are already stored. Saving runs hasProfileChanges, then
 * validateInputs, then submitProfileUpdate, which queues a Volley update request. The image path
 * runs from a source dialog, through the camera permission checks or the gallery, to
 * onActivityResult and uploadProfileImage. uploadProfileImage starts AmazonUploadService, whose
 * broadcast reaches imageUploadReceiver (registered in onResume, unregistered in onPause), and the
 * receiver then calls updateAvatarUrl to send a second update request. The pickers write
 * birthdateValue and anniversaryValue, which are what the save request sends, while launchCamera
 * sets mediaFile for onActivityResult to read.
 */
package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.User;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.requests.UpdateUserRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;
import com.galberia.utilities.Alert;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener so the date views and clear buttons all route through onClick,
 * and receives camera and storage permission results through the PermissionCallbacks methods.
 */
public class EditProfileActivity extends BaseEditProfileActivity implements View.OnClickListener, GalberiaPermissions.PermissionCallbacks {
	protected Button updateButton;
	protected Button	clearBirthdateButton, clearAnniversaryButton;
	protected EditText firstNameField, lastNameField, emailField, phoneField;
	protected TextView birthdateView, anniversaryView;
	/**
	 * Set to this activity in initViews; the date listeners use it for toasts and date conversion.
	 */
	protected Context context;
	/**
	 * Content URI of the last captured or picked image, set in onActivityResult before the upload
	 * starts.
	 */
	protected Uri imageUri;
	/**
	 * FileProvider URI handed to the camera app as the place to write the photo.
	 */
	Uri outputUri;
	ImageView profileImageView;
	DisplayImageOptions imageOptions;
	/**
	 * Created by launchCamera and read back in onActivityResult for request code 1007; it stays
	 * null if the camera was never launched from this instance.
	 */
	File mediaFile;
	/**
	 * The birthday and anniversary values sent to the server, in day/month/year order; they stay
	 * empty until a picker sets them and go back to empty when a clear button is pressed.
	 */
	protected String	birthdateValue		= "";
	protected String	anniversaryValue	= "";
	protected DateUtility	dateUtility			= null;

	/**
	 * Must run after currentUser is available, because it prefills every field from it.
	 */
	protected void initViews() {
		setContentView(R.layout.activity_edit_profile);
		context = this;
		dateUtility = new DateUtility(this);
		updateButton = findViewById(R.id.btnUpdateUser);
		firstNameField = findViewById(R.id.editTxt_edit_FirstNamePunchAcnt);
		lastNameField = findViewById(R.id.editTxt_edit_LstNamePunchAcnt);
		emailField = findViewById(R.id.editTxt_edit_EmailPunchAcnt);
		phoneField = findViewById(R.id.editTxt_edit_PhonePunchAcnt);
		profileImageView = findViewById(R.id.imgUserProfile);
		// Caches loaded images in memory and on disk, and shows the blank placeholder both for an
		// empty URI and for a failed load.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square).
				showImageOnFail(R.drawable.com_facebook_profile_picture_blank_square).cacheOnDisc(true).build();

		// The date views are optional in the layout, so their listeners are wired only when the
		// view exists.
		birthdateView = (TextView) findViewById(R.id.LoginHome_et_Birthdate);
		if (birthdateView != null) {
			setupBirthdateListeners();
		}

		anniversaryView = (TextView) findViewById(R.id.LoginHome_et_Anniversarydate);
		if (anniversaryView != null) {
			setupAnniversaryListeners();
		}

		firstNameField.setText(Util.getCamelCase(currentUser.getFirstName()));
		lastNameField.setText(Util.getCamelCase(currentUser.getLastName()));
		emailField.setText(User.getPresentableEmail(currentUser));
		// Email is locked only when the user has a Facebook ID, has no secondary email, and their
		// primary email does not contain the configured Facebook domain string; in every other
		// case it stays editable.
		if (!TextUtils.isEmpty(GalberiaApplication.getAppliation().getCurrentUser().getFbUserId())&&
				TextUtils.isEmpty(currentUser.getSecondaryEmail())&&
				!currentUser.getEmailId().contains(GalberiaApplication.getAppliation().getString(R.string.facebook_email_domain))) {
			disableView(emailField);
		} else
			emailField.setEnabled(true);
		if (phoneField != null) {
			phoneField.setText(currentUser.getPhoneNumber());
		}
		// Runs after setupBirthdateListeners so that the clear button has already been looked up
		// before this hides it.
		initBirthdateField();
		// A stored anniversary is shown formatted and locked, and its clear button is hidden so it
		// cannot be emptied; because the view is disabled, validateInputs also skips the
		// anniversary check.
		if (anniversaryView!=null&& !TextUtils.isEmpty(currentUser.getWeddingAnniversary())) {
			anniversaryView.setText(dateUtility.convertDate(context, currentUser.getWeddingAnniversary(), getResources().getString(R.string.dateFormat5)));
			disableView(anniversaryView);
			if (clearAnniversaryButton != null) {
				clearAnniversaryButton.setVisibility(View.GONE);
			}
		}

		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});


		//Image editing section
		if (getResources().getBoolean(R.bool.enableEditProfileImageEditing)) {
			findViewById(R.id.rlProfileImg).setVisibility(View.VISIBLE);
			// Unlike the email check above, this tests only for null, so an empty Facebook ID
			// still takes this branch. That branch shows the graph picture and hides the edit
			// icon.
			if (GalberiaApplication.getAppliation().getCurrentUser().getFbUserId() != null) {
				ImageLoader.getInstance().displayImage(getResources().getString(R.string.str_fb_graph_url,
						GalberiaApplication.getAppliation().getCurrentUser().getFbUserId()), profileImageView, imageOptions);
				findViewById(R.id.imgEditProfile).setVisibility(View.GONE);
			} else {
				findViewById(R.id.imgEditProfile).setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(GalberiaApplication.getAppliation().getCurrentUser().
						getProfileImageUrl(), profileImageView, imageOptions);
			}
			findViewById(R.id.imgEditProfile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageSourceDialog();
				}
			});

		} else {
			// The layout may lack the image block, so the lookup is null-checked before hiding it.
			View vProfileImage = findViewById(R.id.rlProfileImg);
			if (vProfileImage != null)
				vProfileImage.setVisibility(View.GONE);

		}
	}

	/**
	 * Validates inputs, updates profile, closes the activity, or shows error messages as needed.
	 */
	protected void onSaveClicked() {
		// The keypad is hidden first. With no changes the screen simply closes. With invalid input
		// it stays open, because validateInputs has already shown its message.
		Util.hideKeypad(this, updateButton);
		boolean valid = true;
		if (hasProfileChanges()) {
			valid = validateInputs();
			if (valid) {
				submitProfileUpdate();
			}
		}
		else {
			finish();
		}
	}

	/**
	 * When a birthday is stored, it is shown in dateFormat5. If conversion throws, the raw stored
	 * string is shown instead, and in either case the view is locked and its clear button hidden.
	 */
	protected void initBirthdateField() {
		if (birthdateView != null && !TextUtils.isEmpty(currentUser.getBirthday())) {
			try {
				birthdateView.setText(dateUtility.convertDate(context, currentUser.getBirthday(), getResources().getString(R.string.dateFormat5)));
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
				birthdateView.setText(currentUser.getBirthday());
			}
			disableView(birthdateView);
			if (clearBirthdateButton != null) {
				clearBirthdateButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets up onclick listeners, and clear button visibility watchers for birthday inputs
	 */
	protected void setupBirthdateListeners() {
		// Also looks up the clear button, so clearBirthdateButton stays null until this runs.
		birthdateView.setOnClickListener(this);

		clearBirthdateButton = (Button) findViewById(R.id.view_button_clear_birthdate_text);
		if (clearBirthdateButton != null) {
			clearBirthdateButton.setOnClickListener(this);
		}
		if (birthdateView != null && clearBirthdateButton != null) {
			birthdateView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps the clear button visible only while there is text; for example, after
					// setBirthdate writes "3/14/Y" it appears, and after clearing it disappears.
					clearBirthdateButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Sets up onclick listeners, and clear button visibility watchers for anniversary date inputs
	 */
	protected void setupAnniversaryListeners() {
		// Mirrors setupBirthdateListeners for the anniversary view and its clear button.
		anniversaryView.setOnClickListener(this);

		clearAnniversaryButton = (Button) findViewById(R.id.view_button_clear_anniversary_text);
		if (clearAnniversaryButton != null) {
			clearAnniversaryButton.setOnClickListener(this);
		}

		if (anniversaryView != null && clearAnniversaryButton != null) {
			anniversaryView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					clearAnniversaryButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Validates input, and shows user error messages as necessary.
	 *
	 * @return if inputs valid.
	 */
	protected boolean validateInputs() {
		// Checks run in a fixed order and stop at the first failure: required fields, first name,
		// last name, email, phone format, phone length, anniversary order, then connectivity. Most
		// failures focus the field and show the message once at the end. The anniversary and
		// connectivity branches show their own message and return early.
		String msg = "";
		if (firstNameField.getText().toString().trim().length() == 0 || lastNameField.getText().toString().trim().length() == 0
				|| emailField.getText().toString().trim().length() == 0) {
			msg = getResources().getString(R.string.info_text_enterallfld);
			firstNameField.requestFocus();
		} else if (!Validator.isValidName(firstNameField.getText().toString().trim()))// check for valid first name
		{
			msg = getResources().getString(R.string.str_error_validfield, getString(R.string.str_fname_hint));
			firstNameField.requestFocus();
		} else if (!Validator.isValidName(lastNameField.getText().toString().trim()))// check for valid last name
		{
			msg = getResources().getString(R.string.str_error_validfield, getString(R.string.str_lname_hint));
			lastNameField.requestFocus();
		} else if (!Validator.isValidEmail(emailField.getText().toString().trim()))// check for valid e mail id
		{
			msg = getResources().getString(R.string.str_error_email);
			emailField.requestFocus();
		} else if (phoneField != null && phoneField.getText().toString().trim().length() != 0
				&& !Validator.isValidPhoneNumber(phoneField.getText().toString().trim())) {
			msg = getResources().getString(R.string.str_error_phone);
			phoneField.requestFocus();
		} else if (phoneField != null && phoneField.getText().toString().length() > 0 && phoneField.getText().toString().length() < getResources().getInteger(R.integer.Phone_Number_Length))
			msg = getResources().getString(R.string.str_error_phone_invalid);
		else if (anniversaryView!=null&&anniversaryView.isEnabled() && !Validator.isAnniversaryGreaterThanBirthday(context, "" + anniversaryView.getText(), "" + birthdateView.getText(), context.getResources().getString(R.string.dateFormat5))) {
			msg = context.getString(R.string.str_valid_anniversary);
			dialogs.showDialog(msg);
			return false;
		} else if (!Util.hasInternetAccess(this)) {
			Alert.showAlertView(EditProfileActivity.this);
			return false;
		} else {
			return true;
		}
		dialogs.showDialog(msg);
		return false;
	}

	/**
	 * Indicates if there are any profile changes by checking for value differences between the user model current view input contents.
	 * returns true if there are changes (and thus a new value submitted to the server, false otherwise.
	 *
	 * @return if profile has changes requiring update or not.
	 */
	protected boolean hasProfileChanges() {
		// Returns false right away when every text field matches its stored value (phone only if
		// present) and both stored dates are non-null and not the literal "null", since then both
		// date views are locked. Comparisons trim and ignore case, so changing "john" to "John"
		// counts as no change.
		boolean changes = false;
		if (firstNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getFirstName()) && lastNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getLastName())
				&& emailField.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(currentUser))
				&& ((phoneField==null)||phoneField.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber()))	&& currentUser.getBirthday() != null &&
				!currentUser.getBirthday().equalsIgnoreCase("null") && currentUser.getWeddingAnniversary() != null && !currentUser.getWeddingAnniversary().equalsIgnoreCase("null")) {
			return changes;
		}

		// An enabled date view with text means the user picked a date that was not stored before,
		// which counts as a change.
		if (birthdateView != null && birthdateView.isEnabled() && birthdateView.getText().toString().trim().length() > 0) {
			changes = true;
		}

		if (anniversaryView != null && anniversaryView.isEnabled() && anniversaryView.getText().toString().trim().length() > 0) {
			changes = true;
		}

		// When the layout has no phone field this comparison never matches, so reaching it returns
		// true.
		if (firstNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getFirstName()) && lastNameField.getText().toString().trim().equalsIgnoreCase(currentUser.getLastName())
				&& emailField.getText().toString().trim().equalsIgnoreCase(User.getPresentableEmail(currentUser))
				&& phoneField != null && phoneField.getText().toString().trim().equalsIgnoreCase(currentUser.getPhoneNumber())) {
			return changes;
		}
		return true;
	}

	/**
	 * Submits current view fields to update user information on the server. Also adds a listener to handle responses after a request
	 * is submitted.
	 */
	protected void submitProfileUpdate() {
		// The success listener only dismisses progress and shows a message; it neither refreshes
		// the stored user nor closes the screen.
		showProgressDialog("", getString(R.string.updating_profile), false);
		Response.Listener<User> listener = new Response.Listener<User>() {
			public void onResponse(User response) {

				dismissProgressDialog();

				showInfoDialog(getString(R.string.str_Message), getString(R.string.profile_updted));
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();

				// A missing networkResponse throws inside the try and is caught, leaving
				// responseBody null so the helper's generic message is used instead.
				String responseBody = null;
				try {
					responseBody = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {

					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
				if (responseBody == null) {
					responseBody = VolleyErrorHelper.getMessage(error, EditProfileActivity.this);
				}
				showInfoDialog("Error", getErrorMsg(responseBody));
			}
		};
		// Parameters are added only for views present in the layout. Dates are sent from the
		// day/month/year fields, not the displayed text, and are empty when nothing was picked or
		// the value was cleared.
		Map<String, String> params = new HashMap<String, String>();
		if (firstNameField != null) {
			UpdateUserRequest.putParamInMap("first_name", firstNameField.getText().toString().trim(), params);
		}
		if (lastNameField != null) {
			UpdateUserRequest.putParamInMap("last_name", lastNameField.getText().toString().trim(), params);
		}
		if (emailField != null) {
			UpdateUserRequest.putParamInMap("email", emailField.getText().toString().trim(), params);
		}
		if (phoneField != null) {
			UpdateUserRequest.putParamInMap("phone", phoneField.getText().toString().trim(), params);
		}
		if (birthdateView != null) {
			UpdateUserRequest.putParamInMap("birthday", birthdateValue, params);
		}
		if (anniversaryView != null) {
			UpdateUserRequest.putParamInMap("anniversary", anniversaryValue, params);
		}

		try {
			if(GalberiaApplication.getAppliation().getApplicationContext()!=null) {
				// Sends "language-COUNTRY" when a country is set, for example "en-US"; otherwise
				// it sends Locale.toString, such as "fr". Failures here are swallowed so the
				// update still goes out.
				final Locale currentLocale = GalberiaApplication.getAppliation().getApplicationContext().getResources().getConfiguration().locale;
				UpdateUserRequest.putParamInMap("preferred_locale", Util.isEmptyString(currentLocale.getCountry()) ? "" + currentLocale :
						currentLocale.getLanguage() + "-" + currentLocale.getCountry(), params);
			}
		}catch (Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

		// runOnUiThread makes sure the notification dialog is shown on the main thread, whichever
		// thread invokes the callback.
		UpdateUserRequest<User> request = new UpdateUserRequest<User>(EditProfileActivity.this, params,  listener, errorListener, String.valueOf(System.currentTimeMillis()), new UpdateUserRequest.OnAppNotificationsOff() {

			@Override
			public void promptNotificationOff() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNotificationSettingsDialog();

					}
				});
			}
		});
		// Queued on the shared Volley queue, which delivers the listeners above on the main
		// thread.
		MyVolley.getRequestQueue().add(request);
	}

	protected void showNotificationSettingsDialog() {
		// Builds a fresh Dialogs instance and shows the notification-settings message under the
		// alert title.
		String message = getString(R.string.enable_settings_pn);
		Dialogs activityDialog = new Dialogs(this);
		activityDialog.showDialog(message, getString(R.string.str_alert));

	}

	/**
	 * Shows a date picker inside an alert dialog.
	 */
	protected void showBirthdatePicker() {
		// Builds the picker dialog by hand from layout_datepicker rather than using
		// DatePickerDialog, as the anniversary path in onClick does.
		AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_datepicker, null);
		builder.setView(v);

		final DatePicker datePicker;

		datePicker = (DatePicker) v.findViewById(R.id.datePicker1);

		// Today's fields are captured once, so the positive button compares against the moment the
		// dialog opened.
		final Calendar calendar = Calendar.getInstance();
		final int currentYear = calendar.get(Calendar.YEAR);
		final int currentMonth = calendar.get(Calendar.MONTH);
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// The max date stops scrolling past today, and the check below rejects future dates again.
		datePicker.setMaxDate(calendar.getTimeInMillis());
		// Set initial date to 13 years ago.
		int year = calendar.get(Calendar.YEAR) - 13;
		// Blocking descendant focus keeps the picker's text fields from taking focus and opening
		// the keyboard.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.updateDate(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		builder.setPositiveButton(R.string.str_set_date, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();

				// Rejects any date after today using zero-based months; for example, if today is
				// day 10 of month 4, picking day 1 of month 5 in the same year shows the
				// invalid-date toast.
				if (year > currentYear || ((month > currentMonth) && (year == currentYear))
						|| ((day > currentDay) && (year == currentYear && month == currentMonth))) {
					Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
				} else {
					setBirthdate(year, month, day);
				}
			}
		}).setNegativeButton(R.string.str_cancel_date, null);

		builder.create().show();
	}

	protected void showImageSourceDialog() {
		// Each option dismisses the dialog before acting; the camera option goes through the
		// permission check first.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_take_media_file);
		dialog.setTitle(getString(R.string.str_select_file));
		View tv = dialog.findViewById(R.id.Dialog_tv_takePhoto);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				checkCameraPermission();
			}
		});

		View tvOpenGalery = dialog.findViewById(R.id.Dialog_tv_gallery);
		tvOpenGalery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openGallery();
			}
		});
		dialog.show();
	}

	protected void checkCameraPermission() {
		// The camera needs both permissions. If only the camera is already granted, storage is
		// requested under code 123; otherwise the camera is requested under 124 and storage is
		// chained on in onPermissionsGranted.
		if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			launchCamera();
		} else {
			if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA))
				requestPermission(123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			else
				requestPermission(124, Manifest.permission.CAMERA);
		}
	}

	protected void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Any leftover file at the output path is deleted so the camera writes a fresh image
		// there.
		mediaFile = Util.getOutputMediaFile(this, "img");
		if (mediaFile.exists()) {
			mediaFile.delete();
		}
		// The FileProvider URI lets the external camera app write into this app's file; the result
		// comes back with code 1007.
		outputUri = FileProvider.getUriForFile(this, getFileProviderAuthority(), mediaFile);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

		startActivityForResult(takePictureIntent, 1007);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		String realPath;
		// Code 1007 is the camera result and 787 the gallery result; any other code is ignored.
		switch (requestCode) {
			case 1007:
				if (resultCode == Activity.RESULT_OK) {
					if (mediaFile == null) {
						return;
					}
					// If the captured file has no resolvable path through its content URI, the
					// file's own path is used instead.
					imageUri = Util.getImageContentUri(this, mediaFile);
					realPath = Util.getPathFromContentUri(this, imageUri);
					if (realPath == null)
						realPath = mediaFile.getPath();
					else {
						realPath = Util.getPathFromContentUri(EditProfileActivity.this,
								imageUri);
					}
					uploadProfileImage(realPath);
				}
				break;
			case 787:
				if (resultCode == Activity.RESULT_OK) {
					if (data == null || data.getData() == null) {
						return;
					}
					// A gallery item whose URI has no file path cannot be uploaded, so the user
					// gets the upload-error toast instead.
					imageUri = data.getData();
					realPath = Util.getPathFromContentUri(EditProfileActivity.this,
							imageUri);
					if (realPath == null) {
						Toast.makeText(this, getString(R.string.str_profile_img_uploading_error), Toast.LENGTH_LONG).show();
						return;
					}

					uploadProfileImage(realPath);
				}
				break;
		}
	}

	protected void openGallery() {

		// Requests any image type through ACTION_GET_CONTENT; the result comes back with code 787.
		final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		pickIntent.setType("image/*");

		startActivityForResult(pickIntent, 787);
	}

	protected void uploadProfileImage(String path) {
		// The progress dialog shown here stays up until the upload receiver or the avatar request
		// dismisses it.
		showProgressDialog("", getString(R.string.updating_profile), false);
		// The compressed copy, not the original file, is what the upload service receives.
		String compressedPath = Util.compressImage(this, path);
		Intent service = new Intent(this, AmazonUploadService.class);
		service.putExtra("EXTRA_Media_Uri", compressedPath);
		service.putExtra(getResources().getString(R.string.bool_user_image_upload), true);
		startService(service);
	}

	/**
	 * Receives the upload service's result only while the activity is between onResume and
	 * onPause.
	 */
	protected BroadcastReceiver imageUploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String filePath = intent.getExtras().getString(Constants.AWS_IMAGE);
			String error = intent.getExtras().getString(Constants.AWS_IMAGE_ERROR);

			// An error extra takes priority over a file path. Progress is dismissed in every case,
			// including just after updateAvatarUrl has queued its request.
			if (!TextUtils.isEmpty(error)) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(filePath)) {
				updateAvatarUrl(filePath);

			}
			dismissProgressDialog();
		}
	};

	protected void updateAvatarUrl(final String avatarUrl) {
		// Sends only the avatar URL. On success it replaces the application's current user with
		// the response and shows the new image.
		Map<String, String> params = new HashMap<String, String>();
		Response.Listener<User> listener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissProgressDialog();
				showInfoDialog("Success", getString(R.string.str_profile_img_update_success));
				GalberiaApplication.getAppliation().initCurrentUser(response, true);
				ImageLoader.getInstance().displayImage(avatarUrl, profileImageView, imageOptions);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String responseBody = null;
				try {
					responseBody = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (responseBody == null) {
					VolleyErrorHelper.getMessage(error, EditProfileActivity.this);
				}
				dismissProgressDialog();
				// Always shows the fixed image-upload error text, whatever the server returned.
				showInfoDialog("Error", getString(R.string.str_profile_img_uploading_error));
			}
		};
		UpdateUserRequest.putParamInMap("avatar_remote_url", avatarUrl, params);

		// Passes null for the notifications callback, so this request has no notification prompt.
		UpdateUserRequest<User> request = new UpdateUserRequest<User>(EditProfileActivity.this, params, listener, errorListener, String.valueOf(System.currentTimeMillis()), null);
		MyVolley.getRequestQueue().add(request);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// All view setup happens in initViews, right after the superclass onCreate.
		initViews();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example when registration in onResume failed, so the call is wrapped.
		try {
			unregisterReceiver(imageUploadReceiver);
		} catch (Exception e) {

			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Dispatches by view ID: the birthday view opens the custom picker, the anniversary view a
		// DatePickerDialog, and each clear button empties both its stored value and its text.
		if (v.getId() == R.id.LoginHome_et_Birthdate) {
			showBirthdatePicker();
		} else if (v.getId() == R.id.LoginHome_et_Anniversarydate) {
			final Calendar c = Calendar.getInstance();

			// The anniversary picker starts at today, and today is also its maximum date.
			DatePickerDialog dialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, anniversaryDateListner, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
			}
			dialog.show();
		} else if (v.getId() == R.id.view_button_clear_birthdate_text) {
			birthdateValue = "";
			birthdateView.setText("");
		} else if (v.getId() == R.id.view_button_clear_anniversary_text) {
			anniversaryValue = "";
			anniversaryView.setText("");

		}
	}

	/**
	 * Date picker listeners to set selected dates.
	 */
	private DatePickerDialog.OnDateSetListener birthDateListner = new DatePickerDialog.OnDateSetListener() {

		// Applies the same future-date rule as showBirthdatePicker before storing the date.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			final Calendar c = Calendar.getInstance();
			int curYear = c.get(Calendar.YEAR);
			int curMonth = c.get(Calendar.MONTH);
			int curDay = c.get(Calendar.DAY_OF_MONTH);
			if (year > curYear || ((monthOfYear > curMonth) && (year == curYear)) || ((dayOfMonth > curDay) && (year == curYear && monthOfYear == curMonth))) {
				Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
			} else {
				setBirthdate(year, monthOfYear, dayOfMonth);
			}

		}
	};
	private DatePickerDialog.OnDateSetListener anniversaryDateListner = new DatePickerDialog.OnDateSetListener() {

		// Used by the anniversary dialog from onClick; future dates get a toast and are not
		// stored.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			int curYear = c.get(Calendar.YEAR);
			int curMonth = c.get(Calendar.MONTH);
			int curDay = c.get(Calendar.DAY_OF_MONTH);
			if (year > curYear || (monthOfYear > curMonth && year == curYear) || (dayOfMonth > curDay && year == curYear && monthOfYear == curMonth)) {
				Toast.makeText(context, context.getResources().getString(R.string.str_valid_date), Toast.LENGTH_LONG).show();
			} else {
				setAnniversaryDate(year, monthOfYear, dayOfMonth);
			}

		}
	};

	/**
	 * Sets birthdate display and selections for form submission.
	 *
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 */
	protected void setBirthdate(int year, int monthOfYear, int dayOfMonth) {
		// Picker months are zero-based, hence the +1. For example, month index 2 and day 14 in
		// year Y store "14/3/Y" for the server but display "3/14/Y".
		monthOfYear = monthOfYear + 1;
		birthdateValue = dayOfMonth + "/" + monthOfYear + "/" + year;

		birthdateView.setText(String.format("%d/%d/%d", monthOfYear, dayOfMonth, year));
	}

	/**
	 * Sets anniversary view and form submission date values.
	 *
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 */
	protected void setAnniversaryDate(int year, int monthOfYear, int dayOfMonth) {
		// Same conversion as setBirthdate: day/month/year is stored for submission and
		// month/day/year is displayed.
		monthOfYear = monthOfYear + 1;
		anniversaryValue = dayOfMonth + "/" + monthOfYear + "/" + year;

		anniversaryView.setText(String.format("%d/%d/%d", monthOfYear, dayOfMonth, year));
	}

	/**
	 * Disables views that cant be changed by user.
	 */
	protected void disableView(TextView editText) {
		// The disabled state is what validateInputs and hasProfileChanges check to treat a date as
		// locked.
		editText.setEnabled(false);
		editText.setBackgroundColor(getResources().getColor(R.color.Editprofile_disable_bg));
		editText.setTextColor(getResources().getColor(R.color.Editprofile_disable_text));
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

		// Code 123 (storage) opens the camera only if the camera permission is also held. Code 124
		// (camera) chains a storage request when storage is still missing. Any other code does
		// nothing.
		switch (requestCode) {
			case 123:
				if (!GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
					return;
				}
				break;
			case 124:
				if (!GalberiaPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					requestPermission(123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					return;
				}
				break;
			default:
				return;
		}

		launchCamera();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Only codes 123 and 124 are handled. A permanent denial of storage leads to the settings
		// dialog, while a camera denial leads to a renewed camera request in either case.
		if (GalberiaPermissions.checkDeniedPermissionsNeverAskAgain(this, perms)) {
			switch (requestCode) {
				case 123:
					showNeverAskStoragePermissionSettingDialog();
					break;
				case 124:
					requestCameraPermissionAgain();
			}
		} else {
			switch (requestCode) {
				case 123:
					showDenialStoragePermissionDialog();
					break;
				case 124:
					requestCameraPermission();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the raw result to GalberiaPermissions, which calls back onPermissionsGranted or
		// onPermissionsDenied.
		GalberiaPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	protected String getFileProviderAuthority() {
		// Must match the FileProvider authority declared for the app; otherwise
		// FileProvider.getUriForFile throws IllegalArgumentException.
		return getString(R.string.app_provider_authority);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registered as not exported, so only broadcasts from this app reach the receiver;
			// this registration pairs with the unregistration in onPause.
			ContextCompat.registerReceiver(this, imageUploadReceiver, new IntentFilter(Constants.RECEIVER_AWS_IMAGE_URL_INTENT_FILTER),
					ContextCompat.RECEIVER_NOT_EXPORTED);
		} catch (Exception e) {

			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
}
