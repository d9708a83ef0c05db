package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;

/**
 * The user is provided with an EditText to enter a barcode number. Clicking "Submit,"
 * brings the user back to the main QR scanner screen.
 */
public class GalberiaManualBarcodeActivity extends ConfigCheckActivity {

	protected EditText barcodeField;
	protected TextView submitButton;

	/**
	 * Shows an alert when there is no active internet connection.
	 */

	protected void checkInternetAndAlert(){
		if(!Util.hasInternetAccess(GalberiaManualBarcodeActivity.this)){
			Alert.showAlertView(GalberiaManualBarcodeActivity.this);
		}
	}

	public void finishActivity(View v) {
			if (getIntent().getBooleanExtra("EXTRA_Intent_From_Zxing", false)) {
				startActivity(new Intent(getString(R.string.INTENT_HOME)));
			} else {
				// Result code 2010 tells the caller the screen was closed without a barcode; when
				// opened from the scanner flow the home screen is started instead.
				setResult(2010, new Intent(getIntent().getAction()));

			}

		 finish();
	}

	/**
	 * Finishes this screen when authentication fails.
	 * @return true
	 */
	@Override
	protected boolean finishOnAuthFail() {
		// This screen closes when authentication fails instead of staying open.
		return true;
	}

	/**
	 * Executes on initialization of activity, calls checkInternetAndAlert() method.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_barcode);
		// Only warns when offline; the screen still loads and can be used.
		checkInternetAndAlert();
		barcodeField = (EditText) findViewById(R.id.view_edit_text_barcode);
		barcodeField.setSelection(0);
		submitButton = (TextView) findViewById(R.id.view_button_barcode_submit);
		barcodeField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * Clears the currently active alert box.
	 */
	@Override
	protected void onDestroy() {
		Alert.clearAlertView(GalberiaManualBarcodeActivity.this);
		super.onDestroy();
	}

	/**
	 * Checks whether the entered barcode number is valid. If so, returns it
	 * to the calling screen. Otherwise, user must correct the
	 * barcode before submitting it.
	 * 
	 * @param view
	 */
	public void onSubmit(View view) {
		// A blank or whitespace-only entry gets its own message, distinct from the invalid-format
		// one.
		if (barcodeField.getText() == null
				|| barcodeField.getText().toString().trim().length() == 0) {
			Util.showAlert(GalberiaManualBarcodeActivity.this,
					getString(R.string.str_Error),
					getString(R.string.info_text_blank_barcode_number));
		} else if (Util.isValidBarcode(barcodeField.getText().toString().trim())) {
			// The result reuses the incoming action; "manual" marks the value as typed rather than
			// scanned.
			Intent intent = new Intent(getIntent().getAction());

			// The trimmed text is returned, the same string that was validated.
			intent.putExtra("SCAN_RESULT", barcodeField.getText().toString()
					.trim());
			intent.putExtra("manual", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Util.showAlert(GalberiaManualBarcodeActivity.this,
					getString(R.string.str_Error),
					getString(R.string.str_invalid_manual_barcode));
		}
	}
}
