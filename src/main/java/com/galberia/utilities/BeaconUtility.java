package com.galberia.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fentenia.sdk.BeaconManager;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.BeaconDetactorService;

public class BeaconUtility {

	private BeaconManager beaconManager;

	private Context context = null;

	private Activity activity = null;

	public BeaconUtility(Activity activity) {
		this.activity = activity;
		this.context = activity;
		beaconManager = new BeaconManager(activity);
	}

	public BeaconUtility(Context context) {
		this.context = context;
		beaconManager = new BeaconManager(context);
	}

	/**
	 * method is used to check if beacon service can be enabled or not and start the service accordingly
	 */
	public void checkIfBeaconCanBeTracked() {
		try {
			if (!context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
				return;
			}
			// Stops any running service first, so the service is restarted only when Bluetooth is
			// on, or stays stopped otherwise.
			processBeaconDetectionService(false);
			//Bluetooth supported but disabled
			if (beaconManager.hasBluetooth() && !beaconManager.isBluetoothEnabled()) {
				if (activity != null) {
					if (context.getResources().getBoolean(R.bool.showSeperateScreenForBluetooth)) {
						Intent intent = new Intent(context.getString(R.string.INTENT_ENABLE_BLUETOOTH));
						// Request code 1009 tells the result of the separate Bluetooth screen
						// apart from the system enable request, which uses 1008.
						activity.startActivityForResult(intent, 1009);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getString(R.string.str_Title_BluetoothDeative));
						builder.setMessage(context.getString(R.string.str_Body_BluetoothDeative));
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								activity.startActivityForResult(intent, 1008);
							}
						});
						builder.setNegativeButton(android.R.string.cancel, null);
						builder.show();
					}
				}

			} else {
				// Also reached when the device has no Bluetooth, so the service is started then
				// too.
				processBeaconDetectionService(true);
			}
		} catch (RuntimeException e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * method is used to check if beacon service can be enabled or not and start the service accordingly
	 * from the background, without prompting the user
	 */
	public void checkOnBackgroundIfBeaconCanBeTracked() {
		try {
			// Stop-then-start restarts the service; unlike the foreground check, it starts even
			// when Bluetooth is off.
			processBeaconDetectionService(false);
			//Start only when the device has Bluetooth
			if (beaconManager.hasBluetooth()) {
				processBeaconDetectionService(true);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method is used to check whether beacon service is running or not
	 * @param context
	 * @return true if the beacon detection service is running
	 */
	public boolean isIbeaconServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name across all running services; an Integer.MAX_VALUE limit means the
		// list is not truncated.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BeaconDetactorService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Method is used for starting or stopping the service according to the flag
	 * @param flag true to start, false to stop
	 */
	public void processBeaconDetectionService(boolean flag) {
		// Any failure to start or stop is swallowed, so callers cannot tell whether the change
		// happened.
		try {
			Intent intent = new Intent(context, BeaconDetactorService.class);
			if (flag) {
				context.startService(intent);
			} else {
				context.stopService(intent);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

}
