/*
 * Shared base for reward screens. It keeps the current card, runs the receipt check-in flow, sends
 * pending check-in or transaction pushes and deep links to their screens, and handles camera
 * permission results. The receipt flow is resultImageScan (saves the price and shows a prompt),
 * then captureReceiptImage (permission check, request 125), then launchCameraIntent (creates
 * receipt.jpg, request 7005), then onActivityResult (compresses the photo, stores its path and
 * opens the animation screen). The check-in receiver is registered in onResume and removed in
 * onPause. Subclasses supply openHomeScreen and refreshRewards.
 */
package com.galberia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.application.Analytic;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.requests.CardAccountsRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.CacheOnApp;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Dialogs;
import com.galberia.services.Serializer;
import com.galberia.utilities.BeaconUtility;
import com.galberia.utilities.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseRewardsActivity extends BaseDrawerActivity implements GalberiaPermissions.PermissionCallbacks {

	/**
	 * Created in onCreate by initBeaconTracking. checkBeaconOnRestart and the 1008 result call it
	 * without a null check, so they depend on onCreate having run.
	 */
	protected BeaconUtility mBeaconUtility = null;

	/**
	 * Loaded from the application's current card in onCreate and refreshCard. fetchCardFromServer
	 * briefly sets it to the first card in the response, then refreshCard reloads it from the
	 * application.
	 */
	protected Card card;

	/**
	 * Absolute path of the receipt photo. launchCameraIntent sets it, a 7005 result replaces it
	 * with the compressed copy, and it is saved under "receiptPath" across recreation.
	 */
	protected String receiptPath;

	protected Dialogs dialogs;

	/**
	 * Set as a side effect of isPendingPushForCurrentUser from the serialized push model in shared
	 * preferences. Its payload message is the text of the check-in congratulations dialog.
	 */
	protected CheckinDetails checkinDetails;

	protected boolean isManual;

	/**
	 * Chosen by initImageDirectory: external app storage, or internal files when that is
	 * unavailable.
	 */
	protected File tempDir;

	protected File receiptFile;

	protected CardAccountsRequest<ArrayList<Card>> cardRequest;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onReceiveNotification(Context context, Intent intent) {
		// Every notification forces a rewards refresh with the loader shown, after the base
		// handling.
		super.onReceiveNotification(context, intent);
		refreshRewards(true);
	}

	private void checkReDraw() {
		// After a background metadata update, reloading the card from the application is enough,
		// and the flag is cleared so this happens once per update. Otherwise the server is
		// contacted only when the cached card is stale.
		if (GalberiaApplication.getAppliation().isMetadataUpdatedInBackground()) {
			GalberiaApplication.getAppliation().setMetadataUpdatedInBackground(false);
			refreshCard();
		} else{
			if(isCardStale()){
				fetchCardFromServer();
			}
		}
	}

	protected void refreshCard() {
		card = GalberiaApplication.getAppliation().getCurrentCard();
	}

	protected void clearCheckinCache() {
		// Caching an empty string under the check-ins key overwrites any stored check-in data.
		CacheOnApp.getInstance().cache("", AppSpecificConstatnts.FILE_User_Checkins);
	}
	
	@Override
	protected void logoutUser() {
		super.logoutUser();
		openHomeScreen();
	}

	protected abstract void openHomeScreen();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogs = new Dialogs(this);
		// Restoring the path lets a camera result (7005) that arrives after recreation still find
		// the photo.
		if (savedInstanceState != null) {
			receiptPath = savedInstanceState.getString("receiptPath");
		}

		card = GalberiaApplication.getAppliation().getCurrentCard();
		initBeaconTracking();
		// Deep links are handled here and again in onNewIntent, so both a fresh launch and a
		// relaunch into an existing instance are routed.
		handleDeepLinkIntent();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("receiptPath", receiptPath);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleDeepLinkIntent reads getIntent(), so the stored intent must be replaced first or
		// the old extras would be used.
		setIntent(intent);
		handleDeepLinkIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, and
			// the catch absorbs it.
			unregisterReceiver(checkinReceiver);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs only when the activity comes back from being stopped, not on first start: it
		// reloads or refetches the card and re-checks beacon tracking.
		checkReDraw();
		checkBeaconOnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The receiver is only active between onResume and onPause. The checkPendingPushes
			// call just after picks up pushes whose flags were saved to shared preferences while
			// the screen was paused.
			registerReceiver(checkinReceiver, new IntentFilter(Constants.RECEIVER_CHECKIN_INTENT_FILTER));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		checkPendingPushes();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Rewards), null);
	}

	protected void startRedeemAnimationDefault() {
		// A null location means no location extra is added to the intent.
		startRedeemAnimationForLocation(null);
	}

    protected void startRedeemAnimationForLocation(String location) {
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		if (location != null) {
			intent.putExtra(getString(R.string.location_id), location);
		}
		startActivity(intent);
	}
	
	protected void startGalberiaAnimation() {
		Intent intent = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
		intent.putExtra("manual", isManual);
		startActivity(intent);
	}
	
	protected void startLoginActivity() {
		Intent intent = new Intent(getString(R.string.INTENT_LOGIN));
		// This class's onActivityResult has no case for 7001, so the login result goes to the
		// superclass.
		startActivityForResult(intent, 7001);
	}

	
	//BroadcastReceiver
	
	protected BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A check-in broadcast triggers the same pending-push check as onResume.
			checkPendingPushes();

		}
	};
	
	/**
	 * Picks exactly one outcome. It opens home when POS check-in is disabled or nobody is logged
	 * in. It shows a congratulations dialog leading to check-in details when the check-in flag is
	 * set for this user. It opens transaction details when the transaction flag is set instead. In
	 * every other case it opens home. A check-in push wins when both flags are set.
	 */
	protected void checkPendingPushes() {

		try {
			if (!getResources().getBoolean(R.bool.pos_checkin_enabled)
					|| GalberiaApplication.getAppliation().getCurrentUser() == null) {
				openHomeScreen();
				return;
			}
			DeviceResourceHandler handler = DeviceResourceHandler.getInstance(BaseRewardsActivity.this);
			if (handler.getBooleanFromSharedPref(Constants.SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED, false)
					&& isPendingPushForCurrentUser(handler)) {
				Dialogs dialogs = new Dialogs(BaseRewardsActivity.this);
				dialogs.showDialog(getString(R.string.str_congrats), checkinDetails.getPayloadMessage(), false,
						getString(R.string.str_next), "", new Dialogs.DialogListner() {
							@Override
							public void onOkListner(String amt) {
								startActivity(new Intent(getString(R.string.INTENT_CHECKIN_DETAILS)));
							}

							@Override
							public void onCancelListner() {
							}
						});
			} else if (handler.getBooleanFromSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED, false)
					&& isPendingPushForCurrentUser(handler)) {
				startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
			} else {
				openHomeScreen();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns true when the stored push model belongs to the logged-in user or, failing that, when
	 * the stored user id matches. Both checks call getCurrentUser().getUserId(), so a user must be
	 * logged in, which checkPendingPushes ensures first. It replaces checkinDetails with whatever
	 * deserialize returns.
	 */
	protected boolean isPendingPushForCurrentUser(DeviceResourceHandler handler) {
		checkinDetails = (CheckinDetails) Serializer
				.deserialize(handler.getDataFromSharedPref(Constants.SHARED_PREF_CHECKIN_PUSH_MODEL));
		if (checkinDetails != null
				&& GalberiaApplication.getAppliation().getCurrentUser().getUserId().equals(checkinDetails.getUserId())) {
			return true;
		}
		String userId = handler.getDataFromSharedPref(Constants.SHARED_PREF_USER_ID);
		if (GalberiaApplication.getAppliation().getCurrentUser().getUserId().equals(userId)) {
			return true;
		}
		return false;
	}
	
	protected void captureReceiptImage() {
		// With the camera permission granted, the camera opens at once. Otherwise request 125
		// returns through onPermissionsGranted or onPermissionsDenied.
		if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
			launchCameraIntent();
		} else {
			String[] perms = new String[] { Manifest.permission.CAMERA };
			requestPermission(125, perms);
		}
	}

	protected void launchCameraIntent() {
		initImageDirectory();
		// The same fixed name is used every time, so each capture reuses receipt.jpg.
		// createNewFile just returns false if the file already exists.
		receiptFile = new File(tempDir, "receipt.jpg");
		try {
			receiptFile.createNewFile();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

		// The path is stored before the camera starts because the 7005 case reads this field, not
		// the result intent.
		receiptPath = receiptFile.getAbsolutePath();

		// The content URI from the FileProvider lets the camera app write into this private file.
		// The authority must match the declared provider, and subclasses can override
		// getFileProviderAuthority.
		Uri photoURI = FileProvider.getUriForFile(this, getFileProviderAuthority(), receiptFile);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		startActivityForResult(cameraIntent, 7005);
	}

	protected void initImageDirectory() {
		// getExternalFilesDir returns null when external storage is unavailable.
		tempDir = getExternalFilesDir(getString(R.string.app_dir_temp));
		if (tempDir == null) {
			tempDir = getFilesDir();
		}
	}

	protected String getFileProviderAuthority() {
		return getString(R.string.app_provider_authority);
	}

	protected abstract void refreshRewards(boolean showLoader);

	
	
	protected void fetchCardFromServer() {
		// The progress dialog is dismissed at the start of both the success and the error
		// callback.
		showProgressDialog(null, getString(R.string.loading_wait_message), false);
		cardRequest = Card.getCardBasedOnKey(this, new Response.Listener<ArrayList<Card>>() {

			@Override
			public void onResponse(ArrayList<Card> cards) {
				dismissProgressDialog();
				try {
					// An empty list makes get(0) throw. The catch then leaves the card unchanged
					// and caches no images.
					card = cards.get(0);
					// cacheRedeemableImages reads the application's current card, not the card
					// just received. refreshCard then also resets the field from the application.
					cacheRedeemableImages();
					refreshCard();
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
			}

			
			/*
			 * Cache image for reward images so that there won't be delay in showing images later.
			 */
			private void cacheRedeemableImages() {
				Card card = GalberiaApplication.getAppliation().getCurrentCard();
				//Cache redeemable images for card 
				ArrayList<RedeemableItem> array = card.getRedeemables();
				if (array != null && array.size() > 0) {
					// Memory and disk caching let reward images shown later come from the cache.
					// The listener only logs failures, and loaded bitmaps are discarded.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).build();
					for (int i = 0; i < array.size(); i++) {
						final RedeemableItem reward = array.get(i);
						imageLoader.loadImage(reward.getImage(), options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {					
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Log.e(getString(R.string.str_image_loading_error), failReason.toString());
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
					}
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissProgressDialog();
				try {
					// Authorization failures close the screen at once. Other errors show the
					// server message and close the screen when the alert is dismissed.
					if (!isAuthorizationFailure(arg0, true)) {
						CustomVolleyError volleyError = new CustomVolleyError(arg0);
						showAlertDialog(BaseRewardsActivity.this, null, volleyError.getErrorMessage(), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Finish the activity
								finish();
							}
						});
					} else {
						finish();
					}
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	
	/**
	 * Writes the bitmap from Util.getCompressedBitmap(receiptPath) to new_receipt.jpg in the temp
	 * directory and returns its path. It returns null when no bitmap is produced or any step
	 * throws, and the caller then keeps the original path.
	 */
	protected String compressReceiptImage() {
		try {
			// For checking and adding image thumbnail
			Bitmap bitmap = Util.getCompressedBitmap(receiptPath);
			if (bitmap != null) {
				File tempDir = getExternalFilesDir(getString(R.string.app_dir_temp));
				if (tempDir == null) {
					tempDir = getFilesDir();
				}

				File tempFile = new File(tempDir, "new_receipt.jpg");
				tempFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(tempFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();

				return tempFile.getAbsolutePath();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

	protected void startRedeemAnimation(int PointsToRedeem, int redeemableId, String value, int locationId) {
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		intent.putExtra("PointsToRedeem", PointsToRedeem);
		intent.putExtra("RedeemableId", redeemableId);
		if (value != null && value != "")
			intent.putExtra("RedeemValue", value);
		// The location id is sent as a String under the same key startRedeemAnimationForLocation
		// uses.
		intent.putExtra(getString(R.string.location_id), String.valueOf(locationId));
		startActivity(intent);
	}

	protected void showReceiptPictureDialog(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = null;
		ContextThemeWrapper cw;
		// Uses the Holo light dialog theme on API 11 and above, and a plain light theme below
		// that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}
		builder = new AlertDialog.Builder(cw);
		LayoutInflater li = LayoutInflater.from(this);
		View dialogView = li.inflate(R.layout.dialog_receipt_picture_request, null);
		builder.setView(dialogView);
		builder.setCancelable(true);
		// OK runs the caller's listener. Cancel, the back key or an outside tap only close the
		// dialog.
		builder.setPositiveButton(getString(R.string.str_Ok), listener);
		builder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Only request 125 opens the camera once permission is granted. Other codes are ignored.
		switch (requestCode) {
		case 125:
			launchCameraIntent();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Permanently denied permissions lead to a settings dialog, and ordinary denials to an
		// explanation dialog. Both branches treat 124 and 125 alike.
		if (GalberiaPermissions.checkDeniedPermissionsNeverAskAgain(this, perms)) {
			switch (requestCode) {
			case 124:
			case 125:
				showNeverAskCameraPermissionSettingDialog(requestCode);
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 124:
			case 125:
				showDenialCameraPermissionDialog(requestCode);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to GalberiaPermissions
		GalberiaPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	protected void initBeaconTracking() {
		mBeaconUtility = new BeaconUtility(this);
		mBeaconUtility.checkIfBeaconCanBeTracked();
	}

	protected void checkBeaconOnRestart() {
		// Skipped once the user has pressed "No thanks" in BluetoothEnableActivity, which sets
		// this flag.
		if (!GalberiaApplication.getAppliation().isBluetoothDisabled()) {
			mBeaconUtility.checkIfBeaconCanBeTracked();
		}
	}

	protected boolean isCardStale() {
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		Card card = GalberiaApplication.getAppliation().getCurrentCard();
		long diff = now.getTime() - card.getCardLastUpdatedOn();
		// Integer division truncates, so stale means at least 9 whole hours. Example: 8h59m gives
		// 8, which is not stale, and 9h00m gives 9, which is stale.
		int diffHours = (int) (diff / (60 * 60 * 1000));
		if (diffHours > 8) {
			return true;
		} else {
			return false;
		}
	}

	public void resultImageScan(Intent imageReturnedIntent, String price) {

		// A null price, as passed from the 7006 case, removes the key, since putString with null
		// acts like remove. commit writes synchronously before the prompt opens.
		SharedPreferences.Editor prefsEditor = getSharedPreferences("current_user", 0).edit();
		prefsEditor.putString(getString(R.string.price), price);
		prefsEditor.commit();

		showReceiptPictureDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				captureReceiptImage();
			}
		});

	}

	@Override
	protected void onDrawerSetupComplete() {
		// Acts only when nobody is logged in: it clears cached check-ins, refreshes rewards and
		// updates the badge.
		if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
			clearCheckinCache();
			refreshRewards(true);
			setBadgeCounter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		switch (requestCode) {

		case 7005:
			// receiptPath was set in launchCameraIntent and is kept across a recreation. Without
			// it this is treated like no picture taken.
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(receiptPath)) {
				// The compressed copy replaces the path only when compression produced a file.
				String newReceiptPath = compressReceiptImage();
				if (!TextUtils.isEmpty(newReceiptPath)) {
					receiptPath = newReceiptPath;
				}
				SharedPreferences.Editor prefsEditor = getSharedPreferences("current_user", 0).edit();
				prefsEditor.putString(getString(R.string.image), receiptPath.toString());
				prefsEditor.commit();
				mAppState.setValidationType(Card.ValidationType.IMAGE);

				Intent intent = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
				// NEW_TASK with TASK_ON_HOME puts the animation's task on top of home, so pressing
				// back from it goes to the home screen rather than back here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				startActivity(intent);

			} else {
				Toast.makeText(BaseRewardsActivity.this, getString(R.string.PictureNotTaken), Toast.LENGTH_SHORT).show();
			}
			break;
		// Reads the chosen location and validation type from "current_user" preferences. An image
		// type goes to the price and photo flow if checkForMultiplePunchhes allows it. A bar code
		// type starts a scan whose result uses code 7002.
		case 7006:
			if (resultCode == RESULT_OK) {
				SharedPreferences prefs = getSharedPreferences("current_user", 0);
				String location = prefs.getString(getString(R.string.selectd_location), null);
				String validationType = prefs.getString(getString(R.string.validation_type), null);

				// validationType may be null if location is set but the type is not.
				if (location != null && getString(R.string.validation_image).equals(validationType)) {
					boolean checkinFlag = checkForMultiplePunchhes();

					if (checkinFlag) {
						// Passing a null price skips the amount and only stores a null price
						// before the photo prompt.
						resultImageScan(Data, null);
					} else {
						// Tell the user that another check-in is not allowed yet
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.str_rewards));
						builder.setMessage(getString(R.string.galberia_message_MultilpeCheckin));
						builder.setCancelable(true);
						builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				} else if (location != null && getString(R.string.bar_code).equals(validationType)) {
					startScan(Card.ValidationType.BAR_CODE, 7002);
				}
			}
			break;
		case 1008:
			if (resultCode == RESULT_OK) {
				// A RESULT_OK for 1008 means Bluetooth was enabled, so beacon tracking is checked
				// again.
				mBeaconUtility.checkIfBeaconCanBeTracked();
			}
			break;

		case 7007:
			if (resultCode == RESULT_OK) {
				SharedPreferences prefs = getSharedPreferences("current_user", 0);
				// With no stored location id, -1 is used and sent as the string "-1".
				int locationIDProxyRequest = prefs.getInt(getString(R.string.location_id), -1);
				startRedeemAnimationForLocation(Integer.toString(locationIDProxyRequest));
			}
			break;
		default:
			// Every other code, including 7001 and 7002, goes to the base class.
			super.onActivityResult(requestCode, resultCode, Data);

		}
	}
	
	protected void handleDeepLinkIntent() {
		User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
		// Acts only for a logged-in user whose intent has the deep-linking flag and a non-empty
		// link string.
		if (currentUser != null && getIntent().getExtras() != null && getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false)
				&& (!TextUtils.isEmpty(getIntent().getStringExtra(getString(R.string.link_str))))) {
			deepLinkingRedirection(this, getIntent().getStringExtra(getString(R.string.link_str)));
		}

	}
	
	protected boolean deepLinkingRedirection(Context context, String url) {

		User currentUser = GalberiaApplication.getAppliation().getCurrentUser();
		if (currentUser == null) {
			return false;

		}
		String deepLinking = "";
		/*
		 * Remove the query params attached to the deep linking url as the user is already logged in
		 */
		if (!TextUtils.isEmpty(url)) {
			// Example: "abc?x=1" becomes "abc". The rest is compared case-insensitively with
			// string resources, and a link with no match returns false without starting anything.
			deepLinking = url.split("\\?")[0];

		}
		if (TextUtils.isEmpty(deepLinking)) {
			return false;
		}

		Intent intent;
		if (deepLinking.equalsIgnoreCase(context.getString(R.string.edit_profile))) {
			intent = new Intent(context.getString(R.string.INTENT_EDIT_PROFILE));
		} else if (deepLinking.equalsIgnoreCase(context.getString(R.string.account_history))) {
			intent = new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY));
		} else if (deepLinking.equalsIgnoreCase(context.getString(R.string.invite_friends))) {
			intent = new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS));
		} else if (deepLinking.equalsIgnoreCase(context.getString(R.string.coupons))) {
			intent = new Intent(context.getString(R.string.INTENT_COUPON_CODE));
		} else if (deepLinking.equalsIgnoreCase(context.getString(R.string.news))) {
			intent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS));
		} else {
			return false;
		}
		context.startActivity(intent);
		return true;
	}
}
