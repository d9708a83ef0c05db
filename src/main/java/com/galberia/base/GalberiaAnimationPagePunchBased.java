/*
 * Runs a check-in for the current card and then plays a punch-card animation of the result.
 * onCreate builds the screen and registers a receiver for receipt uploads. When the check-in list
 * arrives, the hole to punch is chosen and the card, falling hole and puncher views are added.
 * Image validation uploads a receipt first and checks in when the upload broadcast arrives; other
 * types check in at once. A successful response starts a thread that waits for layout and then
 * posts the animation setup. The punch, hole-drop and return animations chain through listeners,
 * ending in the feedback screen; failed check-ins lead to retry, manual-barcode or exit dialogs.
 */
package com.galberia.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseAnimationActivity;
import com.galberia.R;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.services.AsyncHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Util;
import com.galberia.views.GalberiaBaseCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalberiaAnimationPagePunchBased extends BaseAnimationActivity {
	/**
	 * Converted with the screen density in layoutPunchViews; at density 2 the card is 360 px tall.
	 */
	protected final int cardHeightDp = 180;	//density independent pixels (dp)
	/**
	 * Taken off the screen width to get the card width: at density 2 it is 120 px, so a 1080 px
	 * wide screen gets a 960 px card.
	 */
	protected final int marginDp = 60;	//dp
	/**
	 * Distance kept from the puncher's right edge when aiming it at the hole; see travelX in
	 * prepareAnimations.
	 */
	protected float offsetDp = 35f;		//dp
	/**
	 * Read from the "current_user" preferences in initViews and handed to the upload service as
	 * the image to send.
	 */
	protected static String mediaUri;
	private static String imgurl;
	protected int offsetPx = 0;	//pixels (px)

	protected Card card;
	/**
	 * Index of the hole to punch, which prepareAnimations also uses as the view id of that hole;
	 * initViews resets it to 0 and onCheckinsLoaded sets it from the check-in count.
	 */
	protected int punchIndex = 1;

	protected Dialogs dialogs;

	/**
	 * Set in onPause and cleared in onResume; a retry that finishes while paused closes the
	 * activity instead of checking in.
	 */
	protected boolean paused;
	
	// Presets
	protected int holeSizeDp = 40; // density independent pixels (dp)
	protected int paddingDp = 10;

	protected View galberiaCardView = null;
	protected String barcode = "";
	
	/**
	 * Set in initViews; every dp-to-px conversion here multiplies by it, so sizes computed before
	 * initViews come out as zero.
	 */
	protected float density = 0;

	// Animation variables
	protected TranslateAnimation punchInAnimation = null;
	protected TranslateAnimation punchBackAnimation = null;
	protected TranslateAnimation holeAnimation = null;

	protected ImageView puncherImage = null;
	protected ProgressDialog progressDialog;
	protected ImageView cardHoleImage = null;
	protected ImageView fallingHoleImage = null;

	protected int screenWidth = 0;
	protected int screenHeight = 0;

	protected int puncherWidth = 0;
	protected int[] puncherLocation = new int[2];
	protected ViewGroup.LayoutParams puncherLayoutParams = null;

	protected int travelX = 0;
	protected int travelY = 0;
	protected int[] cardLocation = new int[2];
	
	protected int holeSizePx = 0;
	protected int[] cardHoleLocation = new int[2];
	protected int[] holeSize = new int[2];

	/**
	 * Screen coordinates of the centre of the card hole being punched, set in prepareAnimations
	 * and reused by startHoleAnimation.
	 */
	protected int holeCenterX = 0;
	protected int holeCenterY = 0;
	
	protected int[] cardScreenLocation = new int[2];
	protected int[] fallingHoleLocation = new int[2];
	
	protected CheckinDetails checkinDetails;

	protected LinearLayout rootLayout = null;
	/**
	 * Written on the UI thread by the global layout listener and polled by waitThread on its own
	 * thread.
	 */
	protected Boolean layoutReady = false;
	
	/**
	 * Created in initViews on the UI thread, so runnables posted to it from waitThread run on the
	 * UI thread.
	 */
	protected Handler handler = null; 
	
	protected LinearLayout.LayoutParams puncherViewParams = null;
	protected LinearLayout.LayoutParams holeLayoutParams = null;

	protected int marginPx;
	
	/**
	 * Ensures only the first image check-in parameter map of this activity carries the receipt URL
	 * and amount.
	 */
	private boolean checkedin;

	private BroadcastReceiver urlReceiver;
	
	protected int checkinCount = 0;

	protected int paddingPx = 0;
	
	/**
	 * Compared with the current latitude in retryCheckins to decide whether a new location has
	 * arrived.
	 */
	protected String lastLatitude = "";

	/**
	 * Sends one check-in request through Volley, queued only when Util.hasInternetAccess reports
	 * access; otherwise nothing is sent.
	 */
	private void createCheckinRequest(boolean showDialog){
		if(showDialog){
			showProgressDialog("", getString(R.string.str_please_wait), false);
		}
		Response.Listener<CheckinDetails> listner = new Response.Listener<CheckinDetails>() {
			@Override
			public void onResponse(CheckinDetails checkinDetails) {
				dismissProgressDialog();
				// A response counts as a success only when it is non-null and reports it was
				// created; otherwise nothing follows the dialog dismissal.
				if(checkinDetails != null && checkinDetails.getCreationStatus()) {
					GalberiaAnimationPagePunchBased.this.checkinDetails = checkinDetails;
					Bundle bundle = new Bundle();
					bundle.putString(getString(R.string.ga_event_Checkin),getString(R.string.ga_action_CheckinSuccess));
					Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_CardGalberiaAnimation), bundle);
					GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(GalberiaAnimationPagePunchBased.this.checkinDetails);
					// checkinDetails must be stored before this, because the last animation's
					// listener reads it to open the feedback screen.
					startWaitThread();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.ga_event_Checkin),getString(R.string.ga_action_CheckinFailure));
				Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_CardGalberiaAnimation), bundle);
				CustomVolleyError customVolleyError = new CustomVolleyError(error);
				String errorMsg = customVolleyError.getErrorMessage();
				
				// An empty message from CustomVolleyError is treated as a connection failure and
				// leads straight to the exit dialog.
				if(TextUtils.isEmpty(errorMsg)){
					showErrorAndExit(getString(R.string.str_unableToConnect));
				} else {
					try
					{
						// With no network response this dereference throws, and the catch below
						// shows the message and exits.
						int networkResponseStatusCode = error.networkResponse.statusCode;
						// 416 offers a retry, which re-reads the location and checks in again; 406
						// sends the user to manual barcode entry.
						if( networkResponseStatusCode == 416 ){
							showRetryMsg(Util.removeMessageBraces(errorMsg));
						}else if( networkResponseStatusCode == 406 ){
							AlertDialog.Builder builder = new AlertDialog.Builder(GalberiaAnimationPagePunchBased.this);
							builder.setTitle(getString(R.string.str_Error));
							builder.setMessage(getString(R.string.str_barcode_manually));
							builder.setCancelable(false);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dialog.dismiss();
									Intent openBarcodeManualIntent = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
									// Starts the manual barcode screen for a result, under request
									// code 7004.
									startActivityForResult(openBarcodeManualIntent, 7004);
								}
								
							});
							builder.setNegativeButton(getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dialog.dismiss();
									Util.startEmailActivity(GalberiaAnimationPagePunchBased.this);
									finish();
								}
								
							});
							builder.create().show();
						}else{
							showErrorAndExit(Util.removeMessageBraces(errorMsg));
						}
					}catch (Exception e){
						// Stack traces are printed only in non-release builds, here and in the
						// other catch blocks.
						if( !GalberiaApplication.getAppliation().isRelease()){
							e.printStackTrace();
						}
						showErrorAndExit(Util.removeMessageBraces(errorMsg));
					}
				}
			}
		};
		
		Map<String, String> params = buildCheckinParams();
		if( Util.hasInternetAccess(this))
		{
			GalberiaCheckinRequest<CheckinDetails> request = new GalberiaCheckinRequest<CheckinDetails>(GalberiaAnimationPagePunchBased.this,
					params, listner, errorListener, String.valueOf(System.currentTimeMillis()));
			
			MyVolley.getRequestQueue().add(request);
		}
	}
	
	/**
	 * Skips null values so missing fields are left out of the request instead of being sent as
	 * text.
	 */
	private void putParamInMap(String key, String value, Map<String, String> params){
		if(value != null){
			params.put(key, value);
		}
	}
	
	/**
	 * Reads the location in the background, waits briefly for a new latitude, then submits the
	 * check-in again.
	 */
	private void retryCheckins(){

		AsyncHandler asyncHandler = new AsyncHandler(GalberiaAnimationPagePunchBased.this, new AsyncHandler.AsyncListner() {

			// lastLocation is read from the application when the background task runs.
			Location lastLocation = null;

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doBackgroundTask(Object[] param) {
				long currentTimeMillis = System.currentTimeMillis();
				// With no location the wait is skipped and onPostExecute shows the location error.
				lastLocation = getLocation2();
				if(lastLocation == null){
					return;
				}

				String currentLatitude = "";
				long seconds = 0;
				// Leaves when the latitude differs from lastLatitude or more than 5 s have passed,
				// sleeping 3 s between checks; with an unchanged latitude the checks fall at 0 s
				// and 3 s, and the one at about 6 s leaves.
				do {
					currentLatitude = String.valueOf(lastLocation.getLatitude());
					seconds = (System.currentTimeMillis() - currentTimeMillis)/1000;

					if(lastLatitude.compareTo(currentLatitude) != 0 || seconds > 5){

						break;
					} else {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							if( !GalberiaApplication.getAppliation().isRelease()){
								e.printStackTrace();
							}
						}
					}
				} while (true);
			}

			@Override
			public void onPostExecute() {
				// A paused activity is closed rather than left to show dialogs or check in.
				if(paused){
					finish();
				} else if (lastLocation == null) {
					showRetryMsg(getString(R.string.str_UnableToDetermineLocation));
				} else {

					onScanComplete();
				}
			}
		});
		asyncHandler.execute();
	}

	/**
	 * Swaps the card hole to its empty image once the punch lands, so the card shows the new hole.
	 */
	private void setExtraGalberia() {
		cardHoleImage.setImageDrawable(getResources().getDrawable(R.drawable.card_hole_empty));
		cardHoleImage.invalidate();
	}

	@Override
	protected void onScanComplete(){
		// Checks in without a progress dialog.
		createCheckinRequest(false);
	}

	/**
	 * The dialog cannot be cancelled; OK returns to the home screen and closes this one.
	 */
	protected void showErrorAndExit(String message){
		dialogs.showDialog("Error", message, false, new Dialogs.DialogListner() {
			
			@Override
			public void onOkListner(String message) {
				startHomeActivity();
				finish();
			}

			@Override
			public void onCancelListner() {
			}
		});
	}

	/**
	 * CLEAR_TOP removes activities above an existing feedback screen in the task.
	 */
	protected void openFeedback(String checkInId, Boolean isFirstGalberia) {
		Intent intent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
		intent.putExtra("EXTRA_Checkin_Id", checkInId);
		intent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
		intent.putExtra("EXTRA_Check_Referrals", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCheckinsLoaded(ArrayList<CheckinDetails> checkinList){
		// A null list keeps the previous count.
		if( checkinList != null ){
			checkinCount = checkinList.size();
		}

		// Wraps round once the card is full: 12 check-ins on a 10-punch card give index 2.
		// getRequiredPunches must be non-zero or the modulo throws.
		punchIndex = checkinCount % card.getRequiredPunches();

		layoutPunchViews();
		// For image validation the check-in waits for the upload broadcast handled in onCreate.
		if(application.getValidationType() == Card.ValidationType.IMAGE){
			uploadReceiptImage();
		} else {
			onScanComplete();
		}
	}

	protected void initViews(){
		// Window features have to be requested before setContentView below.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogs = new Dialogs(this);
		// Get screen info
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		card = GalberiaApplication.getAppliation().getCurrentCard();

		// Get screen size
		screenWidth = display.getWidth();
		// Raw display size in pixels, used to size and centre the card.
		screenHeight = display.getHeight();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		density = displayMetrics.density;

		handler = new Handler();
		rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.galberia_animation_layout, null);
		
		// Fires after each layout pass and is never removed; its only job is to open the gate that
		// waitThread polls.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				layoutReady = true;
			}
		});
		setContentView(rootLayout);
		barcode = GalberiaApplication.getAppliation().getBarCode();
		punchIndex = 0;

		// Without internet the activity closes before mediaUri is read.
		if (!Util.hasInternetAccess(this)) {
			finish();
			return;
		}
		SharedPreferences settings = getSharedPreferences("current_user", 0);
		mediaUri = settings.getString(getString(R.string.image), null);
	}

	/**
	 * Builds the form fields for the check-in request from the location, preferences and
	 * validation type.
	 */
	protected Map<String, String> buildCheckinParams(){
		Map<String, String> params = new HashMap<String, String>();

		Location location = getLocation2();
		if (location != null) {
			// Accuracy is scaled and truncated: 20.0 m becomes 21.8 and is sent as 21.
			int accuracy = (int)(location.getAccuracy() * 1.09f);
			putParamInMap("latitude", String.valueOf(location.getLatitude()), params);
			putParamInMap("longitude", String.valueOf(location.getLongitude()), params);
			putParamInMap("gps_accuracy", String.valueOf(accuracy), params);
		} 
		
		
		if(GalberiaApplication.getAppliation().getValidationType() == Card.ValidationType.IMAGE){
			// A missing price becomes -1.0; a stored value that is not a number throws
			// NumberFormatException.
			Float price = Float.parseFloat(getSharedPreferences("current_user", 0)
						.getString(getString(R.string.price),"-1.0"));
			int location_id = getSharedPreferences("current_user",0).getInt(getString(R.string.location_id),-1);

			// In image mode business and card ids are sent as "0", with the location id taken from
			// preferences (-1 when unset).
			putParamInMap("business_id",Integer.toString(0),params);
			putParamInMap("card_id",Integer.toString(0),params);
			putParamInMap("location_id", String.valueOf(location_id), params);
			imgurl = getSharedPreferences("current_user",0).getString(getString(R.string.receipt_image_url),null);
			// The receipt fields go only into the first map built with a stored URL; later calls,
			// such as retries, leave them out.
			if((imgurl != null) && !checkedin){
				putParamInMap("receipt_url",imgurl,params);
				putParamInMap("receipt_amount",String.valueOf(price),params);
				checkedin = true;
			}
		} else {
			putParamInMap("bar_code", GalberiaApplication.getAppliation().getBarCode(), params);
			// Barcode mode sends the barcode held by the application and the manual flag as "true"
			// or "false".
			putParamInMap("manual", String.valueOf(manualEntry), params);
		}
		return params;
	}

	protected Location getLocation2(){
		
		return GalberiaApplication.getAppliation().getLocation();
	}

	/**
	 * Shows a dialog for typing a barcode; empty input only raises an alert, and Cancel closes the
	 * activity.
	 */
	public void enterBarcodeManually(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_enter_barcode);
		dialog.setTitle(getString(R.string.str_enter_barcode));
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		final EditText editTextBarcode = (EditText) dialog.findViewById(R.id.editTextBarcode);
		
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(editTextBarcode.getText().toString())){
					Util.showAlert(GalberiaAnimationPagePunchBased.this,getString(R.string.str_Error),getString(R.string.str_error_empty_edittext));
				}else{
					dialog.dismiss();
					// Keeps the typed value in the barcode field before checking in again.
					barcode = editTextBarcode.getText().toString();
					onScanComplete();
				}

			}
		});
		
		View btnCancel = dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
		
	}

	/**
	 * Adds the card, falling hole and puncher to the root layout in that order, sized from dp
	 * values through the density.
	 */
	protected void layoutPunchViews() {
		GalberiaBaseCardView cardView = new GalberiaBaseCardView(this);
		// The card view is built for punchIndex, whose hole views prepareAnimations later finds by
		// that id.
		galberiaCardView = cardView.getGalberiaCardView(punchIndex);

		holeSizePx = Math.round(holeSizeDp * density);
		paddingPx = Math.round(paddingDp * density);
		holeLayoutParams = new LinearLayout.LayoutParams(holeSizePx, holeSizePx);
		holeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		fallingHoleImage = new ImageView(this);
		fallingHoleImage.setImageDrawable(getResources().getDrawable(R.drawable.card_hole_falling));

		int punchCardHeight = Math.round(cardHeightDp * density);
		marginPx = Math.round(marginDp * density);

		// Fixed 300 dp height; the width follows the image.
		final int puncherHeightPx = (int)(300 * density);
		puncherViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, puncherHeightPx);
		puncherViewParams.gravity = Gravity.CENTER_HORIZONTAL;

		puncherImage = new ImageView(this);
		puncherImage.setImageResource(R.drawable.puncher);

		LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(screenWidth - marginPx, punchCardHeight);

		// Centres the card vertically and shrinks the bottom margin by 130 dp: for a 1920 px
		// screen at density 2, top is 780 and bottom 1920 - 1140 - 260 = 520.
		int topMargin = (screenHeight - punchCardHeight)/2;
		int bottomMargin = (int)(screenHeight - (topMargin + punchCardHeight) - (130 * density));

		cardParams.setMargins(paddingPx, topMargin, paddingPx, bottomMargin);
		cardParams.gravity = Gravity.CENTER_HORIZONTAL;
		galberiaCardView.setLayoutParams(cardParams);
		rootLayout.addView(galberiaCardView);
		rootLayout.addView(fallingHoleImage, holeLayoutParams);
		rootLayout.addView(puncherImage, puncherViewParams);

		// INVISIBLE keeps the view in the layout, so prepareAnimations can read its screen
		// position before hiding it.
		fallingHoleImage.setVisibility(View.INVISIBLE);
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}

	// Waits until the root layout has been laid out, then schedules the animation setup
	Thread waitThread = new Thread(){
		public void run() {
			while (!layoutReady);
			handler.postDelayed(setupAnimationsRunnable, 500);
		};
	};

	protected void startWaitThread(){
		waitThread.start();
	}

	/**
	 * Reads screen positions of the laid-out views and builds the punch and return animations;
	 * needs layout to be done and runs on the UI thread.
	 */
	protected void prepareAnimations() {
		// Read before the view is hidden below, since a GONE view takes no place in the layout.
		fallingHoleImage.getLocationOnScreen(fallingHoleLocation);

		// The hole views of the card are looked up by id, and the id is the punch index passed to
		// getGalberiaCardView, so this needs layoutPunchViews to have run with the same punchIndex.
		cardHoleImage = (ImageView) findViewById(punchIndex);
		holeSize[0] = Math.round(cardHoleImage.getWidth());
		holeSize[1] = Math.round(cardHoleImage.getHeight());
		cardHoleImage.getLocationOnScreen(cardHoleLocation);

		galberiaCardView.getLocationOnScreen(cardScreenLocation);
		
		puncherWidth = puncherImage.getWidth();
		puncherImage.getLocationOnScreen(puncherLocation);

		puncherLayoutParams = puncherImage.getLayoutParams();
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) puncherImage
				.getLayoutParams();

		galberiaCardView.getLocationOnScreen(cardLocation);

		offsetPx = Math.round(offsetDp * density);

		// For a hole at (480, 880) sized 40 x 40 the centre is (500, 900).
		holeCenterX = cardHoleLocation[0] + holeSize[0] / 2;
		holeCenterY = cardHoleLocation[1] + holeSize[1] / 2;

		// With the puncher at (390, 1500), 300 px wide, a 70 px offset and that centre, travelX =
		// 390 + 300 - 70 - 500 = 120 and travelY = 600, so the puncher moves 120 px left and 600
		// px up.
		travelX = puncherLocation[0] + puncherWidth - offsetPx - holeCenterX;
		travelY = puncherLocation[1] - holeCenterY;

		// Hide falling hole
		fallingHoleImage.setVisibility(View.GONE);

		// Punch animation
		punchInAnimation = new TranslateAnimation(
			TranslateAnimation.ABSOLUTE, 0f, 
			TranslateAnimation.ABSOLUTE, -travelX, 
      		TranslateAnimation.ABSOLUTE, 0f,
      		TranslateAnimation.ABSOLUTE, -travelY);
		punchInAnimation.setInterpolator(new LinearInterpolator());
		punchInAnimation.setDuration(3000);
		punchInAnimation.setAnimationListener(punchAnimationListener);
		// The punch listener attaches the return animation when this one ends.
		puncherImage.setAnimation(punchInAnimation);

		// Punch back animation
		punchBackAnimation = new TranslateAnimation(
			TranslateAnimation.ABSOLUTE, -travelX, 
			TranslateAnimation.ABSOLUTE, 0f, 
      		TranslateAnimation.ABSOLUTE, -travelY,
      		TranslateAnimation.ABSOLUTE, 0f);
		punchBackAnimation.setInterpolator(new LinearInterpolator());
		punchBackAnimation.setDuration(3000);
		// The return animation's end closes this screen and opens feedback.
		punchBackAnimation.setAnimationListener(checkinAnimationListener);
	} 	

	/**
	 * Moves the falling hole from its laid-out spot so its top-left corner sits on the card
	 * hole's, then drops it straight down to the bottom of the screen; these local travel values
	 * shadow the fields.
	 */
	protected void startHoleAnimation() {
		fallingHoleImage.bringToFront();

		int travelX = holeCenterX- holeSizePx / 2 - fallingHoleLocation[0];
		int travelY = holeCenterY- holeSizePx / 2 - fallingHoleLocation[1];
		
		holeAnimation = new TranslateAnimation(
			TranslateAnimation.ABSOLUTE, travelX, 
			TranslateAnimation.ABSOLUTE, travelX, 
      		TranslateAnimation.ABSOLUTE, travelY,
      		TranslateAnimation.ABSOLUTE, screenHeight - fallingHoleLocation[1]);
		holeAnimation.setInterpolator(new LinearInterpolator());
		holeAnimation.setDuration(3000);
		holeAnimation.setAnimationListener(holeAnimationListener);
	    
		fallingHoleImage.startAnimation(holeAnimation);
	}

	/**
	 * Interrupts a live waitThread and removes a pending setup runnable before closing the
	 * activity.
	 */
	protected void stopWaitAndFinish(){
		if(waitThread.isAlive()){
			waitThread.interrupt();
		}
		handler.removeCallbacks(setupAnimationsRunnable);
		finish();
	}

	private Animation.AnimationListener checkinAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			stopWaitAndFinish();
			// Uses the details stored by the successful check-in response.
			openFeedback(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	};

	/**
	 * Shows a progress dialog that the upload broadcast receiver dismisses.
	 */
	protected void uploadReceiptImage(){
		showProgressDialog("", getString(R.string.uploading_image), false);
		startUploadService();
	}

	protected void startUploadService(){
		Intent i = new Intent(this, AmazonUploadService.class);
		// Sends the user id under the checkin-id key, along with the image URI from preferences.
		i.putExtra(getString(R.string.s3_checkin_id), application.getCurrentUser().getUserId());
		i.putExtra(getString(R.string.media_uri), mediaUri);
		i.putExtra(getString(R.string.bool_image_upload), true);
		startService(i);
	}

	private Animation.AnimationListener holeAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			fallingHoleImage.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	};

	protected Animation.AnimationListener punchAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// A soundId of 0 plays no sound.
			if(soundId != 0){
				soundPlayer.playSound(soundId);
			}

			setExtraGalberia();
			startHoleAnimation();

			try{
				// Blocks the calling thread for 100 ms before attaching the return animation.
				Thread.sleep(100);
			}
			catch (InterruptedException e){
				if( !GalberiaApplication.getAppliation().isRelease()){
					e.printStackTrace();
				}
			}
			puncherImage.setAnimation(punchBackAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// AmazonUploadService reports the uploaded receipt's URL, or the failure, when the upload ends.
		urlReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dismissProgressDialog();
				String url = intent.getStringExtra(getString(R.string.receipt_image_url));
				// On success the URL is saved to preferences so buildCheckinParams adds it to the
				// check-in; otherwise the URL extra is shown as the error message.
				if (intent.getBooleanExtra(getString(R.string.bool_procced_checkin), false)) {
					getSharedPreferences("current_user", 0).edit().putString(getString(R.string.receipt_image_url), url).commit();
					onScanComplete();
				} else {
					showErrorAndExit(url);
				}
			}
		};
		// Registered here and unregistered in onDestroy, so uploads are heard for the whole life
		// of the activity.
		registerReceiver(urlReceiver, new IntentFilter(getString(R.string.url_receiver_action)));
	}

	@Override
	protected void onDestroy() {
		if(urlReceiver != null){
			unregisterReceiver(urlReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Losing internet while pausing closes the activity; paused is set either way.
		if(!Util.hasInternetAccess(this)){
			finish();
		}
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( !Util.hasInternetAccess(this))
		{
			startHomeActivity();
			finish();
		}
		paused = false;
	}

	/**
	 * Dismisses this class's progressDialog when set, then builds the animations on the UI thread.
	 */
	final Runnable setupAnimationsRunnable = new Runnable() {
		public void run() {
			if( progressDialog != null){
				progressDialog.dismiss();
			}
			prepareAnimations();
		}
	};
	
	/**
	 * Uses a fresh Dialogs; Retry runs retryCheckins and Cancel goes home and closes this screen.
	 */
	public void showRetryMsg(String message){
		dialogs = new Dialogs(this);
		dialogs.showDialog("Error", message, true, "Retry", new Dialogs.DialogListner() {
			
			@Override
			public void onOkListner(String message) {
				retryCheckins();			
			}
			
			@Override
			public void onCancelListner() {
				startHomeActivity();
				finish();
			}
		});
	}
	
	/**
	 * CLEAR_TOP brings an existing home screen forward and removes the activities above it.
	 */
	public void startHomeActivity() {
		Intent i = new Intent(getString(R.string.INTENT_HOME));
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
