/*
 * Base for profile-editing screens: onCreate sets up a Dialogs helper, a Validator and the current
 * user read once from the application. Server errors are reduced to the first entry of a JSON
 * array, and the result dialog closes the screen on OK unless its title signals an error. Camera
 * permission is requested through the inherited permission dialog, in a first-time form and an
 * ask-again form, both with request code 124.
 */
package com.galberia;

import android.os.Bundle;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseEditProfileActivity extends ConfigCheckActivity {
    protected Dialogs dialogs;
    protected User currentUser = null;
    protected Validator validator = null;

    /** Shows the first-time camera permission explainer dialog. */
    protected void requestCameraPermission() {
        // Differs from the ask-again form only in the rationale text, the positive button label
        // (allow rather than settings) and the first boolean flag.
        showPermissionDialogFragment(getString(R.string.permission_camera), getString(R.string.rationale_camera_request), "android.permission.CAMERA", getString(R.string.str_allow_permission), getString(R.string.str_deny_permission), 124, getPermissionDialogIcon(124), false, true);
    }

    /** Shows the "permission needed, settings or deny" variant after a denial. */
    protected void requestCameraPermissionAgain() {
        showPermissionDialogFragment(getString(R.string.permission_camera), getString(R.string.rationale_camera_ask_again), "android.permission.CAMERA", getString(R.string.str_settings), getString(R.string.str_deny_permission), 124, getPermissionDialogIcon(124), true, true);
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    protected String getErrorMsg(String serverError) {
        try {
            // A body such as ["Email taken"] yields "Email taken"; text that is not a JSON array
            // throws and falls through to return the raw string.
            JSONArray array = new JSONArray(serverError);
            // An empty array also returns the raw string unchanged.
            if (array.length() > 0)
                return array.get(0).toString();
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return serverError;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogs = new Dialogs(this);
        // Read once here; a change to the application's user made later is not reflected in this
        // field.
        currentUser = GalberiaApplication.getAppliation().getCurrentUser();
        validator = new Validator();
    }

    /**
     * Dialog to show result from server in case of failure or success.
     * Finishes the activity on OK unless the title contains "error".
     *
     * @param title   title of dialog.
     */
    @Override
    protected void showInfoDialog(String title, String Message) {

        dialogs.showDialog(title, Message, false,
                new Dialogs.DialogListner() {
                    @Override
                    public void onOkListner(String data) {
                        // The check ignores case, so "Error" or "ERROR" in the title keeps the
                        // user on the form to correct input; any other title closes the screen.
                        if (!title.toLowerCase().contains("error"))
                            finish();
                    }

                    @Override
                    public void onCancelListner() {

                    }
                });
    }
}
