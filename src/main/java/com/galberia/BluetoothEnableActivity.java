/*
 * Full-screen prompt asking the user to turn on Bluetooth, with the outcome returned to the caller
 * as an activity result. "No thanks" records the refusal in the application and returns
 * RESULT_CANCELED. "Enable" starts the system enable request with code 1008, and its result is
 * passed back as RESULT_OK or RESULT_CANCELED before the screen finishes. Back is ignored, so one
 * of the two buttons must be used.
 */
package com.galberia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galberia.application.GalberiaApplication;

public class BluetoothEnableActivity extends Activity {

	protected void showBluetoothPrompt() {
		setContentView(R.layout.activity_bluetooth_enable);
		findViewById(R.id.Bluetooth_btn_no_thanks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BaseRewardsActivity reads this flag to skip beacon checks on restart.
				GalberiaApplication.getAppliation().setBluetoothDisabled(true);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.Bluetooth_btn_enable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1008);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showBluetoothPrompt();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1008) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}
}
