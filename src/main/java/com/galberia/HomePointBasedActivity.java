/*
 * Abstract home screen for a points card. It loads the user's check-ins, shows them on the card
 * view and sums their available points, and lets the user earn points by scanning a barcode and
 * redeem them through a popup. refreshRewards fetches check-ins, or uses an empty list when no
 * user is signed in, and feeds them to updateCheckins, which stores them app-wide and recomputes
 * totalPointsAvailable. Earning runs the camera permission check, the login check and the scanner
 * in that order, and the scan result returns under request 7002. isRefreshing ties the swipe
 * gesture to whichever path stops the spinner.
 */
package com.galberia;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.permissions.GalberiaPermissions;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.utilities.Alert;
import com.galberia.utilities.GalberiaLogin;
import com.galberia.utilities.Util;
import com.galberia.views.PointBaseCardView;
import com.galberia.views.ReddemPopUp;

import java.util.ArrayList;
import java.util.List;

public abstract class HomePointBasedActivity extends BaseRewardsActivity {

  protected PointBaseCardView cardView;

  protected GalberiaLogin galberiaLogin;

  protected SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Last check-in list received from the server. It stays null until the first fetch, and
   * openHomeScreen reuses it while the app does not mark check-ins dirty.
   */
  protected ArrayList<CheckinDetails> checkinDetails2 = null;

  protected ArrayList<RedeemableItem> redeemables;

  /**
   * Sum of getPointsAvailable over the latest check-ins, recomputed from zero in updateCheckins.
   */
  protected int totalPointsAvailable = 0;

  /**
   * Created on the first showRedeemDialog call and reused after that, together with redeemPopUp.
   */
  protected Dialog redeemDialog;

  protected ReddemPopUp redeemPopUp = null;

  /**
   * True only between a swipe gesture and the callback or offline branch that stops the spinner.
   */
  protected Boolean isRefreshing = false;

  protected ArrayList<CheckinDetails> cachedCheckinDetails = null;

  protected final int pageSize = 200;

  /**
   * After the base refresh, the views and the swipe listener are bound again.
   */
  @Override
  protected void refreshCard() {
    super.refreshCard();
    defaultObjectsInitialization();
  }

  /**
   * With camera permission already granted, the punch starts at once. Otherwise a stored flag,
   * false by default, chooses between a system request under code 124 and a dialog pointing to
   * settings; onPermissionsGranted turns a granted 124 into doPunch.
   */
  protected void requestCameraForPunch() {
    if (GalberiaPermissions.hasPermissions(this, Manifest.permission.CAMERA)){
      doPunch();
    } else {
      boolean hasRequestedCameraPermission = DeviceResourceHandler.getInstance(this)
              .getBooleanFromSharedPref(Constants.CAMERA_PERMISSION_DENIED,false);
      if(!hasRequestedCameraPermission) {
        requestPermission(124, Manifest.permission.CAMERA);
      } else {
        showNeverAskCameraPermissionSettingDialog(124);
      }
    }

  }

  protected void redeemPointsIfEnoughPoints() {
    // The threshold is the REDEEM_LIMIT resource read as an integer. With a limit of 100, 120
    // points open the dialog and 80 points show a warning toast.
    int pointsToEnableRedeem = Integer.parseInt(getString(R.string.REDEEM_LIMIT));
    if (totalPointsAvailable >= pointsToEnableRedeem) {
      showRedeemDialog(totalPointsAvailable);
    } else {
      Toast.makeText(
              this,
              getString(R.string.str_redeem_warning),
              Toast.LENGTH_SHORT
      ).show();
    }
  }

  protected void showRedeemDialog(final int points) {
    final Card card = GalberiaApplication.getAppliation().getCurrentCard();
    this.redeemables = card.getRedeemables();
    // If the current card has no redeemables, nothing is shown.
    if (redeemables == null || redeemables.size() == 0)
      return;
    // The popup keeps the list it was built with on the first call, and later calls only update
    // the point total from totalPointsAvailable.
    if (redeemDialog == null) {
      redeemDialog = new Dialog(this, R.style.dialog_transparent_bg);
      redeemPopUp = new ReddemPopUp(this, 400, redeemables);
      redeemPopUp.setRedeemListener(new ReddemPopUp.OnRedeemListener() {
        @Override
        public void redeemPoints(int points, int giftId, String giftTitle, int value) {
          processsRedeem(points, giftId, giftTitle, value);
        }
        // Hides the dialog before the redeem animation starts; the dialog stays available for the
        // next showRedeemDialog.
        private void processsRedeem(int points, int giftId, String giftTitle, int value) {
          redeemDialog.hide();
          startRedeemAnimation(points, giftId, giftTitle, value);
        }
      });
      redeemDialog.setContentView(redeemPopUp.getRedeemItemView());
    }
    redeemPopUp.setRedeemablePoints(totalPointsAvailable);
    redeemDialog.show();
  }

  protected void updateCheckins(ArrayList<CheckinDetails> detailsList) {
    // The spinner is stopped only for swipe-triggered refreshes. Push refreshes use the progress
    // dialog, which the listener dismisses.
    if(isRefreshing){
      swipeRefreshLayout.setRefreshing(false);
    }
    isRefreshing = false;
    GalberiaApplication.getAppliation().setCheckinDetails(detailsList);
    cardView.setCheckinsArray(detailsList);
    totalPointsAvailable = 0;
    // For example, check-ins with 10, 0 and 25 available points give 35, and an empty list gives
    // 0.
    for (int i = 0; i < detailsList.size(); i++) {
      CheckinDetails checkinDetail = detailsList.get(i);
      totalPointsAvailable = totalPointsAvailable + checkinDetail.getPointsAvailable();
    }
  }

  @Override
  protected void refreshRewards(final boolean push) {
    if (Util.hasInternetAccess(this)) {
      // Swipe refreshes pass false, so only the spinner shows progress.
      if (push)
        showProgressDialog("", getString(R.string.fetching_details), false);
      Response.Listener<ArrayList<CheckinDetails>> listener = new Response.Listener<ArrayList<CheckinDetails>>() {
        @Override
        public void onResponse(ArrayList<CheckinDetails> checkinDetailsList) {
          dismissProgressDialog();
          // A null list leaves the previous check-ins and total in place and only stops the
          // spinner.
          if (checkinDetailsList != null) {
            checkinDetails2 = checkinDetailsList;
            updateCheckins(checkinDetails2);
          } else {
            if(isRefreshing){
              swipeRefreshLayout.setRefreshing(false);
            }
            isRefreshing = false;
          }
        }
      };
      Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          dismissProgressDialog();
          if(isRefreshing){
            swipeRefreshLayout.setRefreshing(false);
          }
          isRefreshing = false;
          // An alert with the error's message appears only when isAuthorizationFailure returns
          // false.
          if (!isAuthorizationFailure(error,true)) {
            String message = new CustomVolleyError(error).getErrorMessage();
            showAlertDialog(HomePointBasedActivity.this, null, message, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
              }
            });
          }
        }
      };
      // With no signed-in user, no request is made. An empty list goes straight through the
      // listener, so the card is cleared and the total becomes 0.
      if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
        ArrayList<CheckinDetails> details = new ArrayList<>();
        cardView.setCheckinsArray(details);
        listener.onResponse(details);
      } else {
        CheckinDetails.getCheckins(this, listener, errorListener);
      }
    } else {
      // Offline, nothing is fetched: the alert is shown and a running spinner is stopped.
      Alert.showAlertView(this);
      if(isRefreshing){
        swipeRefreshLayout.setRefreshing(false);
      }
      return;
    }
  }

  public void clickHandler(View view) {
    switch (view.getId()) {
      case R.id.HomeScreen_B_GalberiaEarn:
        requestCameraForPunch();
        break;
      case R.id.HomeScreen_B_GalberiaRedeem:
        redeemPointsIfEnoughPoints();
        break;
      default:
        break;
    }
  }

  @Override
  protected void setFontFamily() {
  }

  public void defaultObjectsInitialization() {
    // Must run after the layout is set, since the views are looked up here.
    cardView = findViewById(R.id.cardView);

    galberiaLogin = new GalberiaLogin(this);

    // SETUP THE SWIPE TO REFRESH ACTION
    swipeRefreshLayout = findViewById(R.id.HomeScreen_SV_pull_refresh);
    swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // A swipe marks check-ins dirty and refetches without the progress dialog. isRefreshing
        // lets the callbacks stop the spinner.
        isRefreshing = true;
        mAppState.setCheckinDirty(true);
        refreshRewards(false);
      }
    });
    swipeRefreshLayout.getRootView();
  }

  protected void doPunch(){
    // Unknown users are sent to log in first. Signed-in users start the barcode scanner, whose
    // result returns under 7002.
    boolean knownUser = mAppState.getCurrentUser() != null;
    if (!knownUser) {
      startLoginActivity();
    } else {
      startScan(Card.ValidationType.BAR_CODE, 7002);
    }
  }

  @Override
  protected void openHomeScreen()
  {
    Button redeemButton = (Button)findViewById(R.id.HomeScreen_B_GalberiaRedeem);
    redeemButton.setEnabled(true);
    if(GalberiaApplication.getAppliation().getCurrentUser() != null)
    {
      // Cached check-ins are reused unless marked dirty; if none were ever loaded, they are
      // fetched instead.
      if(GalberiaApplication.getAppliation().isCheckinDirty() || checkinDetails2 == null)
        refreshRewards(true);
      else
        updateCheckins(checkinDetails2);
    }
    else {
      onDrawerSetupComplete();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case 7001:
        // When the invite-code feature is on and a successful result is flagged as coming from the
        // invite-code path, the invite screen opens instead of the scanner. Any other successful
        // result starts the scan.
        if (getResources().getBoolean(R.bool.doShowInviteCode) && intent != null && intent.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false)) {
          if(resultCode == RESULT_OK){
            Intent inviteCodeIntent = new Intent(getString(R.string.INTENT_INVITE_CODE));
            startActivity(inviteCodeIntent);
            break;
          }
        }
        if (resultCode == RESULT_OK)
          startScan(Card.ValidationType.BAR_CODE, 7002);
        break;
      case 7002:
        switch (resultCode) {
          case RESULT_OK:
            // The scanner returns this flag after the user picked from the store list, and the
            // result is handed to the superclass as request 7006.
            if (intent.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
              super.onActivityResult(7006, resultCode, intent);
              break;
            }
            String barcode = intent.getStringExtra("SCAN_RESULT");
            // The scanned code is stored in app state with bar-code validation. The animation then
            // starts, 500 ms later when the card view exists and immediately otherwise.
            mAppState.setValidationType(Card.ValidationType.BAR_CODE);
            mAppState.setBarCode(barcode);
            if(cardView != null){
              cardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                  startGalberiaAnimation();
                }
              }, 500);
            } else {
              startGalberiaAnimation();
            }
            break;
          // The scanner sets 9134 when the user chooses to rescan an invalid barcode, so the
          // scanner opens again.
          case 9134:
            startScan(Card.ValidationType.BAR_CODE, 7002);
            break;
          default:
            break;
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, intent);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.LEFT);
      // The drawer is open: hide it
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home_screen, true);

    defaultObjectsInitialization();
  }

  @Override
  protected void onDestroy() {
    Alert.clearAlertView(this);
    super.onDestroy();
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    switch (requestCode) {
      case 124:
        // 124 is the camera request made in requestCameraForPunch; once it is granted, the punch
        // continues.
        doPunch();
        break;
      default:
    }
  }


  @Override
  protected void onResume() {
    // Connectivity is checked on every resume. Offline, the alert shows and a running swipe
    // spinner is stopped before the base onResume runs.
    if (!Util.hasInternetAccess(this)) {
      Alert.showAlertView(this);
      if(isRefreshing){
        swipeRefreshLayout.setRefreshing(false);
      }
    }
    super.onResume();
  }
}
