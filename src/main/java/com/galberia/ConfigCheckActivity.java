package com.galberia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.GalberiaLocaleContextWrapper;
import com.galberia.constants.Constants;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.services.Dialogs;
import com.galberia.utilities.CustomSpinKitDialogUtility;
import com.galberia.utilities.Util;

/**
 * Base of every screen. It holds the progress and alert dialogs the screens share, the runtime
 * permission requests with their denial dialogs, and the auth gate: a 401 from the server logs the
 * member out, and a screen that needs a member (finishOnAuthFail) is then closed and the launcher
 * screen opened.
 */
public abstract class ConfigCheckActivity extends AppCompatActivity {

    /**
     * Read from R.bool.showSpinkitDialog in onCreate. True shows the spinner dialog, false the
     * native ProgressDialog.
     */
    protected boolean showSpinkitDialog;

    /**
     * The native progress dialog last shown. It stays null until the first one is shown, and only
     * the native mode uses it.
     */
    protected ProgressDialog mProgressDialog;

    // Auth token of the member this screen last saw, or null when it last saw nobody logged in.
    private String seenAuthToken;

    /**
     * Whether this screen needs a logged-in member. A screen that returns true is closed, and the
     * launcher opened, when the member is logged out by an auth failure.
     */
    protected abstract boolean finishOnAuthFail();

    @Override
    protected void attachBaseContext(Context context) {
        // The locale wrapper is applied only from API level 24 (Android N) upward, as in the
        // screens that do not extend this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = GalberiaLocaleContextWrapper.wrap(context);
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing here touches the window, because several screens call supportRequestWindowFeature
        // right after super.onCreate.
        showSpinkitDialog = getResources().getBoolean(R.bool.showSpinkitDialog);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass onCreate, so the layout is in place.
        setFontFamily();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a login or logout that happened while the screen was in the
        // background is noticed when it returns.
        checkUserState();
    }

    /**
     * Compares the member now logged in with the one this screen last saw. A member who is gone
     * gives onUserLoggedOut, a new or changed member (also the first one seen) gives onUserRefreshed.
     */
    private void checkUserState() {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        // A member without a token counts as nobody logged in.
        String authToken = user != null && user.getAuthToken() != null ? String.valueOf(user.getAuthToken()) : null;
        if (authToken == null) {
            // A logout is reported only when this screen had seen a member. A screen first opened
            // as a guest never gets onUserLoggedOut.
            if (seenAuthToken != null) {
                handleUserLoggedOut();
            }
        } else if (!authToken.equals(seenAuthToken)) {
            // Stored before the callback, so the next resume with the same token does nothing.
            seenAuthToken = authToken;
            onUserRefreshed();
        }
    }

    private void handleUserLoggedOut() {
        // Cleared before the callback, so the next resume does not report the same logout again.
        seenAuthToken = null;
        onUserLoggedOut();
    }

    /**
     * Called when this screen sees a member it has not shown yet: on its first resume with a member,
     * and after a login or a new token.
     */
    protected void onUserRefreshed() {
        checkLogin(false);
    }

    /**
     * Called when the member this screen showed has been logged out, by an auth failure or
     * elsewhere while the screen was in the background.
     */
    protected void onUserLoggedOut() {
        checkLogin(true);
    }

    /**
     * Checks the login state this screen needs. isForced is true when the member has just been
     * logged out: a screen that needs a member is then closed and the launcher opened. Routine
     * checks (false) are left to the screens that override this.
     */
    protected void checkLogin(boolean isForced) {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        // Even a forced check closes the screen only when the member is really gone. If someone
        // has logged in again by now, the screen stays open.
        if (isForced && finishOnAuthFail() && (user == null || user.getAuthToken() == null)) {
            performLaunchOnAuthFail();
        }
    }

    /**
     * Returns true when the server answered 401. The member is then logged out (CustomVolleyError
     * does it through the application), and the screen reacts as onUserLoggedOut says: a screen that
     * needs a member closes and opens the launcher, the others stay open as a guest. With showAlert
     * the authorization error is shown first and the reaction follows its OK button.
     */
    public boolean isAuthorizationFailure(VolleyError error, boolean showAlert) {
        if (!new CustomVolleyError(error).isAuthorizationFailure(this)) {
            return false;
        }
        // A finishing screen gets no dialog. The logout is then handled at once instead.
        if (showAlert && !isFinishing()) {
            VolleyErrorHelper.authorizationFailure(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The reaction waits for OK, so the screen is not closed under the alert.
                    handleUserLoggedOut();
                }
            });
        } else {
            handleUserLoggedOut();
        }
        return true;
    }

    /**
     * The intent action of the screen opened when this one is closed for want of a member: the
     * home screen, which shows the guest state. The rewards tab of the bottom bar opens it too.
     */
    protected String launcherOnAuthFail() {
        return getString(R.string.INTENT_HOME);
    }

    /**
     * Opens the launcher screen over the ones below it and closes this screen.
     */
    protected void performLaunchOnAuthFail() {
        Intent intent = new Intent(launcherOnAuthFail());
        // CLEAR_TOP closes the screens above the launcher if it is already in the stack. Otherwise
        // a new launcher is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finished after the launch, so the back button does not return to a screen that needs a
        // member.
        finish();
    }

    /**
     * Opens the login screen for a login only, with no scan after it. The result comes back under
     * request code 7003.
     */
    protected void startLoginActivityForLoginOnly() {
        Intent intent = new Intent(getString(R.string.INTENT_LOGIN));
        startActivityForResult(intent, Constants.LOGIN_REQUEST_WITHOUT_SCAN_CODE);
    }

    /**
     * Sends a member whose Facebook sign-up left the profile incomplete to the details screen, whose
     * result comes back under requestCode. Returns true when nothing was opened and the caller can
     * go on at once, false when it must wait for that result.
     */
    protected boolean startSignupFacebookActivity(int requestCode) {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (GalberiaApplication.getAppliation().isUserNotExist(user)) {
            performEditFacebookDetailActivityLaunch(requestCode);
            return false;
        }
        return true;
    }

    /**
     * Opens the screen where a Facebook member completes the profile, for a result.
     */
    protected void performEditFacebookDetailActivityLaunch(int requestCode) {
        Intent intent = new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
        startActivityForResult(intent, requestCode);
    }

    protected void showFacebookLoginFailedToast() {
        Toast.makeText(this, getString(R.string.str_login_failed_try_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the app's own scanner for a check-in. The validation type is kept on the application,
     * where the check-in code reads it, and any stored transaction id is cleared first so the new
     * punch does not reuse it.
     */
    protected void startScan(Card.ValidationType validationType, int requestCode) {
        DeviceResourceHandler.getInstance(this).clearSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
        GalberiaApplication.getAppliation().setValidationType(validationType);
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        // Pinned to the app's own capture screen, so no other app that handles the ZXing SCAN
        // action can take the request.
        intent.setClassName(this, "com.galberia.CustomZxingCaptureActivity");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Whether another check-in is allowed now. Screens that limit check-ins override this.
     */
    protected boolean checkForMultiplePunchhes() {
        return true;
    }

    /**
     * Sets the fonts of the screen once its layout is in place. Nothing by default.
     */
    protected void setFontFamily() {
    }

    /**
     * In both modes any dialog already showing is dismissed before the new one is shown.
     */
    protected void showProgressDialog(String title, String message, boolean isCancelable) {
        if (showSpinkitDialog) {
            showSpinkitProgressDialog(title, message, isCancelable);
        } else {
            showNativeProgressDialog(title, message, isCancelable);
        }
    }

    protected void dismissProgressDialog() {
        // Dismissal errors are caught because the dialog may already be detached when this runs
        // from onDestroy.
        try {
            if (showSpinkitDialog) {
                CustomSpinKitDialogUtility.hideSpinKitDialog();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // Stack traces are printed only in builds that are not release builds.
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    protected void showNativeProgressDialog(String title, String message, boolean isCancelable) {
        // Any dialog already showing is dismissed first, so two dialogs never stack.
        dismissProgressDialog();
        try {
            // A show that fails is only logged, and the screen carries on without a dialog.
            mProgressDialog = ProgressDialog.show(this, title, message, true, isCancelable);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    protected void showSpinkitProgressDialog(String title, String message, boolean isCancelable) {
        dismissProgressDialog();
        // The spinner shows no title or message; those two arguments are not passed on.
        CustomSpinKitDialogUtility.showSpinKitDialog(this, isCancelable, true);
    }

    /**
     * Dialog to show a result from the server. Its OK button only closes it.
     */
    protected void showInfoDialog(String title, String message) {
        new Dialogs(this).showDialog(title, message, false, new EmptyDialogListener());
    }

    /**
     * Turns a server error body into the text shown to the user.
     */
    protected String getErrorMsg(String serverError) {
        return Util.getErrorMsg(serverError);
    }

    /**
     * Shows a dialog that can only be closed with its OK button (RedemptionListActivity's). A null
     * listener gets one that only dismisses the dialog.
     */
    public void showAlertDialog(final Activity activity, String title, String message, final DialogInterface.OnClickListener onOkListener) {
        RedemptionListActivity.showAlertDialog(activity, title, message, onOkListener);
    }

    /**
     * Shows an error the same way as showAlertDialog.
     */
    protected void showErrorAlertDialog(Activity activity, String title, String message, DialogInterface.OnClickListener onOkListener) {
        showAlertDialog(activity, title, message, onOkListener);
    }

    /**
     * Shows a message with an OK button that closes it. The title may be null.
     */
    protected void showAlert(String message, String title, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks the system for the given permissions. The result comes back to
     * onRequestPermissionsResult under requestCode.
     */
    protected void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Called when the user declines a permission in one of the permission dialogs that handle the
     * denial (the camera ones). Nothing by default.
     */
    protected void handleDenialRequestedPermission() {
    }

    /**
     * Shows the dialog that explains a permission. The positive button asks for the permission
     * again under requestCode, or, with openSettings (after "never ask again"), opens the app's
     * settings screen. With handleDenial the negative button also calls
     * handleDenialRequestedPermission. One of the two buttons must be pressed to close it.
     */
    protected void showPermissionDialogFragment(String title, String message, final String permission, String positiveButton,
                                                String negativeButton, final int requestCode, int icon,
                                                final boolean openSettings, final boolean handleDenial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (openSettings) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } else {
                    // Asks again for this one permission only.
                    requestPermission(requestCode, permission);
                }
            }
        });
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (handleDenial) {
                    handleDenialRequestedPermission();
                }
            }
        });
        builder.show();
    }

    /**
     * The icon of the permission dialog for a request code.
     */
    protected int getPermissionDialogIcon(int requestCode) {
        // Both camera request codes share one icon. An unknown code gets the generic alert icon.
        switch (requestCode) {
            case Constants.PERMISSION_LOCATION_REQUESTCODE:
                return android.R.drawable.ic_menu_mylocation;
            case Constants.PERMISSION_STORAGE_REQUESTCODE:
                return android.R.drawable.ic_menu_gallery;
            case Constants.PERMISSION_CAMERA_REQUESTCODE:
            case Constants.PERMISSION_CAMERA_RECEIPT_REQUESTCODE:
                return android.R.drawable.ic_menu_camera;
            default:
                return android.R.drawable.ic_dialog_alert;
        }
    }

    protected void showDenialCameraPermissionDialog(int requestCode) {
        // The camera dialogs pass handleDenial true, so declining reaches
        // handleDenialRequestedPermission. The storage and location dialogs pass false, so
        // declining them only closes the dialog.
        showPermissionDialogFragment(getString(R.string.permission_camera), getString(R.string.rationale_camera_request),
            Manifest.permission.CAMERA, getString(R.string.str_allow_permission), getString(R.string.str_deny_permission),
            requestCode, getPermissionDialogIcon(requestCode), false, true);
    }

    /**
     * After "never ask again" the system no longer shows its own prompt, so the positive button
     * opens the settings page instead.
     */
    protected void showNeverAskCameraPermissionSettingDialog(int requestCode) {
        showPermissionDialogFragment(getString(R.string.permission_camera), getString(R.string.rationale_camera_ask_again),
            Manifest.permission.CAMERA, getString(R.string.str_settings), getString(R.string.str_deny_permission),
            requestCode, getPermissionDialogIcon(requestCode), true, true);
    }

    protected void showDenialStoragePermissionDialog() {
        showPermissionDialogFragment(getString(R.string.app_name), getString(R.string.permission_not_granted),
            Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.str_allow_permission),
            getString(R.string.str_deny_permission), Constants.PERMISSION_STORAGE_REQUESTCODE,
            getPermissionDialogIcon(Constants.PERMISSION_STORAGE_REQUESTCODE), false, false);
    }

    protected void showNeverAskStoragePermissionSettingDialog() {
        // Same title and message as the denial dialog; only the positive button differs.
        showPermissionDialogFragment(getString(R.string.app_name), getString(R.string.permission_not_granted),
            Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.str_settings),
            getString(R.string.str_deny_permission), Constants.PERMISSION_STORAGE_REQUESTCODE,
            getPermissionDialogIcon(Constants.PERMISSION_STORAGE_REQUESTCODE), true, false);
    }

    protected void showDenialLocationPermission() {
        showPermissionDialogFragment(getString(R.string.app_name), getString(R.string.str_UnableToDetermineLocation),
            Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.str_allow_permission),
            getString(R.string.str_deny_permission), Constants.PERMISSION_LOCATION_REQUESTCODE,
            getPermissionDialogIcon(Constants.PERMISSION_LOCATION_REQUESTCODE), false, false);
    }

    protected void showNeverAskLocationPermissionSettingDialog() {
        showPermissionDialogFragment(getString(R.string.app_name), getString(R.string.permission_not_granted),
            Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.str_settings),
            getString(R.string.str_deny_permission), Constants.PERMISSION_LOCATION_REQUESTCODE,
            getPermissionDialogIcon(Constants.PERMISSION_LOCATION_REQUESTCODE), true, false);
    }
}
