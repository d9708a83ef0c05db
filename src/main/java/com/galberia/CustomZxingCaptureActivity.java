/*
 * Camera barcode scanner that hands the scanned code back to the calling activity through
 * setResult and then finishes. onResume starts the camera with this activity as result handler,
 * and onPause stops it. handleResult passes QR codes through unchanged and offers rescan or manual
 * entry for codes that Util.isValidBarcode rejects. Valid codes shorter than 13 characters are
 * left-padded with zeros. Manual entry (request 7004) and the store list (request 7006) are
 * started from here, and onActivityResult relays their successful results to the caller before
 * finishing.
 */
package com.galberia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.encode.FinishListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galberia.application.GalberiaApplication;
import com.galberia.barcodescanner.ZXingScannerView;
import com.galberia.config.GalberiaLocaleContextWrapper;
import com.galberia.constants.Constants;
import com.galberia.models.BusinessLocation;
import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public class CustomZxingCaptureActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

  protected View showListButton;

  protected ZXingScannerView scannerView;

  protected View manualEntryButton = null;

  protected void showAlertIfOffline() {
    if (!Util.hasInternetAccess(this))
      Alert.showAlertView(this);
  }

  /**
   * From API 24 on, the base context is wrapped with the locale wrapper; older versions get the
   * context unchanged.
   */
  @Override
  protected void attachBaseContext(Context ctx){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
      super.attachBaseContext(GalberiaLocaleContextWrapper.wrap(ctx));
    } else {
      super.attachBaseContext(ctx);
    }
  }

  protected void setupButtons() {
    manualEntryButton = findViewById(R.id.btnBarcodeManual);
    showListButton = findViewById(R.id.btnShowList);
    // If the layout has no manual-entry button, findViewById gives null and the resulting
    // exception is caught here, so the list button still gets set up. The list button uses a null
    // check instead.
    try {
      manualEntryButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          openManualBarcodeEntry();
        }
      });
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease())
        e.printStackTrace();
    }

    if (showListButton != null) {
      hideListButtonIfNoImageValidation();
      showListButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The extra marks the store list as opened from the scanner, and its result comes back
          // under request 7006.
          Intent intent = new Intent(getString(R.string.INTENT_STORE_LIST));
          intent.putExtra("EXTRA_Intent_From_Zxing_For_Image_Receipt_Loc", true);
          startActivityForResult(intent, 7006);
        }
      });
    }
  }

  /**
   * Keeps the list button only if at least one location of the current card has a validation type
   * equal, ignoring case, to Constants.IMAGE. A card with no locations hides it.
   */
  protected void hideListButtonIfNoImageValidation() {
      ArrayList<BusinessLocation> businessLocations = GalberiaApplication.getAppliation().getCurrentCard().getBusinessLocation();
      boolean hasAtleastOneImageValidationTypeLoc = false;
      for (int i = 0; i < businessLocations.size(); i++) {
          if (businessLocations.get(i).getValidationType().equalsIgnoreCase(Constants.IMAGE)) {
              hasAtleastOneImageValidationTypeLoc = true;
          }
      }
      if (!hasAtleastOneImageValidationTypeLoc)
          showListButton.setVisibility(View.GONE);
  }

  protected void startCameraScanner() {
    // RuntimeException is caught first and shows the camera-permission message; any other
    // exception shows the framework-bug message.
    try {
      scannerView.setResultHandler(this);
      scannerView.startCamera(this);
    } catch (RuntimeException re) {
      displayFrameworkRuntimeException();
    } catch (Exception e) {
      displayFrameworkBugMessageAndExit();
    }
  }

  /**
   * The dialog is not cancelable, so the user must choose a button; the positive one opens manual
   * entry instead of scanning.
   */
  public void displayFrameworkBugMessageAndExit() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.app_name));
    builder.setCancelable(false);
    builder.setMessage(getString(R.string.msg_camera_framework_bug));
    builder.setPositiveButton(R.string.str_positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int i) {
        openManualBarcodeEntry();
      }
    });
    builder.setNegativeButton(R.string.button_ok, new FinishListener(this));
    builder.show();
  }

  /**
   * Offers the same choices as displayFrameworkBugMessageAndExit, with the permission message, and
   * is shown from startCameraScanner.
   */
  public void displayFrameworkRuntimeException() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.app_name));
    builder.setCancelable(false);
    builder.setMessage(getString(R.string.msg_camera_permission_disable_bug));
    builder.setNegativeButton(R.string.button_ok, new FinishListener(this));
    builder.setPositiveButton(R.string.str_positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int i) {
        openManualBarcodeEntry();
      }
    });
    builder.show();
  }

  protected void openManualBarcodeEntry(){
    // Request code 7004 routes the manual entry result to onActivityResult, and the extra tells
    // that screen it was opened from the scanner.
    Intent openManualBarcodeEntry = new Intent(getString(R.string.INTENT_MANUAL_BARCODE));
    openManualBarcodeEntry.putExtra("EXTRA_Intent_From_Zxing", true);
    startActivityForResult(openManualBarcodeEntry, 7004);
  }

  @Override
  public void handleResult(Result rawResult) {
    Intent intent;
    String scannedCode = rawResult.getText();
    // QR codes skip both validation and padding and are returned as read.
    if (rawResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
      intent = new Intent();

    } else if (!Util.isValidBarcode(scannedCode)) {
      // A rejected code returns early without setting a result, and the dialog decides what
      // follows. The first button finishes with result 9134, which the home screen treats as a
      // request to scan again. The second clicks the manual-entry button if it was found.
      Util.showAlert(this,
              getString(R.string.str_Error),
              getString(R.string.str_invalid_barcode),
              getString(R.string.str_Rescan_btn_text),
              getString(R.string.str_enter_barcode_manually),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  setResult(9134);
                  finish();
                }
              }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  if (manualEntryButton != null)
                    manualEntryButton.performClick();
                }
              }, new DialogInterface.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                  // Back finishes without setting a result. Returning true consumes every key, so
                  // other keys do nothing while the dialog is up.
                  if(keyCode == KeyEvent.KEYCODE_BACK){
                    finish();
                  }
                  return true;
                }
              });
      return;
    } else {
      // Each listed length is padded to 13 characters, so the 8-character 12345678 becomes
      // 0000012345678. Codes of any other length are returned as scanned.
      switch (scannedCode.length()) {
        case 8:
          scannedCode = "00000" + scannedCode;
          break;
        case 9:
          scannedCode = "0000" + scannedCode;
          break;
        case 10:
          scannedCode = "000" + scannedCode;
          break;
        case 11:
          scannedCode = "00" + scannedCode;
          break;
        case 12:
          scannedCode = "0" + scannedCode;
          break;

        default:
          break;
      }
      intent = new Intent();
    }
    // The caller reads the code from SCAN_RESULT.
    intent.putExtra("SCAN_RESULT", scannedCode);
    this.setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 7004:
        // A cancelled sub-screen returns without finishing, which leaves the scanner open. On
        // RESULT_OK the manual entry intent is passed on with manual set to true.
        if (resultCode != RESULT_OK)
          return;
        data.putExtra("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
        data.putExtra("manual", true);
        setResult(RESULT_OK, data);
        break;
      case 7006:
        if (resultCode != RESULT_OK)
          return;
        // A fresh intent carries only the location-list flag, which the home screen's 7002 handler
        // checks.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_Intent_From_Location_List", true);
        setResult(RESULT_OK, intent);
        break;
      default:
        // Other request codes go to the superclass and return before the finish below.
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }
    finish();
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.capture);
    // Keeps the display on while this window is visible.
    getWindow().addFlags(
            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The views can only be found after setContentView, and setupButtons depends on the capture
    // layout.
    scannerView = findViewById(R.id.scanner);
    setupButtons();
  }

  @Override
  protected void onDestroy() {
    Alert.clearAlertView(this);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    try{
      // Stops the camera on every pause, pairing with the start in onResume. Failures are printed
      // only in non-release builds.
      scannerView.stopCamera();
    } catch (Exception e) {
      if (!GalberiaApplication.getAppliation().isRelease())
        e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
      // Being offline only raises the alert; scanning starts either way.
      showAlertIfOffline();
      startCameraScanner();
  }
}
