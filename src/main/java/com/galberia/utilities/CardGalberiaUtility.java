/*
 * Runs the card check-in and reward redemption flows against the server and shows the progress and
 * error dialogs around them. Public entry points (startGalberiaProcess,
 * startGalberiaProcessViaBeacon, startRedeemProcess) store the caller's listener and request
 * inputs in fields, then call a request method. That method builds a string parameter map, shows a
 * progress indicator and queues a Volley request on the shared queue. The success and error
 * listeners always hide the progress indicator first, then report to the stored listener, show
 * dialogs or move to another screen, and send an analytics event. The context is cast to Activity
 * in several places, so callers are expected to pass one.
 */
package com.galberia.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.GalberiaCheckinRequest;
import com.galberia.requests.GalberiaRedemptionRequest;

import java.util.HashMap;
import java.util.Map;

public class CardGalberiaUtility {
    /**
     * Request parameter keys; LATITUDE, LONGITUDE and LOCATION_ACCURACY are shared by the
     * redemption and receipt check-in maps.
     */
    private final String LATITUDE = "latitude";
    private final String LONGITUDE = "longitude";
    private final String LOCATION_ACCURACY = "gps_accuracy";
    private final String POINTS_TO_REDEEM = "redeemed_points";
    private final String REDEEMABLE_ID = "redeemable_id";
    private final String REWARD_ID = "reward_id";
    private final String BUSINESS_ID = "business_id";
    private final String LOCATION_ID = "location_id";
    private final String ADDITIONAL_PROPERTIES = "additional_properties";
    /**
     * Used for resources, dialogs and navigation; dialog and finish paths cast it to Activity.
     */
    protected Context context;
    /**
     * Holds the dialog from showProgressDialog so hideProgress can dismiss it; only used when
     * showSpinKit is false.
     */
    protected ProgressDialog progressDialog;
    protected OnRedeemCompleted redeemListener;
    /**
     * Set by startRedeemProcess and read by requestRedemption; a zero or negative value leaves the
     * matching parameter out of the request.
     */
    protected double redeemedPoints = 0;
    protected long redeemableId = 0;
    protected long rewardId = 0;
    /**
     * When true, a successful redemption whose creation status is true also updates the reward
     * badge count.
     */
    protected boolean shouldUpdateBadge;
    /**
     * Last redemption response, replaced on each successful reply.
     */
    protected RedeemInfo redeemInfo = null;
    /**
     * Read once from a boolean resource in the constructor; it picks between the spin-kit dialog
     * and ProgressDialog for both showing and hiding, so the two always match.
     */
    protected boolean showSpinKit;
    protected OnCheckinCompleted checkinListener;
    protected ICardGalberiaUtility locationUpdater = null;
    /**
     * Receipt check-in location, fetched from the application only while still null, so a retry
     * from the manual amount dialog reuses the first location.
     */
    protected Location location = null;
    /**
     * Last check-in response from either the beacon or the receipt request.
     */
    private CheckinDetails mCheckinDetails = null;

    public CardGalberiaUtility(Context context) {
        this.context = context;
        // Both constructors read the spinner flag here, so it is fixed for the lifetime of the
        // instance.
        showSpinKit = context.getResources().getBoolean(R.bool.showSpinkitDialog);
    }

    public CardGalberiaUtility(Context context, ICardGalberiaUtility locationListener) {
        this.context = context;
        showSpinKit = context.getResources().getBoolean(R.bool.showSpinkitDialog);
        // Only this constructor stores a location listener; with the other one locationUpdater
        // stays null.
        locationUpdater = locationListener;
    }

    /**
     * Skips null values so optional parameters are left out of the map; an empty string is still
     * added, as with qr_decoded.
     */
    private static void putParamInMap(String key, String value, Map<String, String> map) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Rebuilds two rows of punch icons for the application's current card. Indices below
     * getPunchesOnFirstRow go to parent1 and the rest to parent2, and each index below punchCount
     * gets the check image. Example: 10 required punches, 5 on the first row and punchCount 7 give
     * five checked icons in row one, then two checked and three unchecked in row two.
     */
    private void setPunchView(int punchCount, LinearLayout parent1, LinearLayout parent2,
                              final Context ctx, int check, int uncheck) {
        // Old icons are cleared first so that repeated calls do not append a second set.
        if (parent1.getChildCount() > 0 || parent2.getChildCount() > 0) {
            parent1.removeAllViews();
            parent2.removeAllViews();
        }
        parent1.setGravity(Gravity.CENTER_HORIZONTAL);
        parent2.setGravity(Gravity.CENTER_HORIZONTAL);
        // The loop bound is read from the current card on every pass, so the card must be set
        // before this is called.
        for (int j = 0; j < GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches(); j++) {
            View itemPunchView = View.inflate(ctx, R.layout.item_card_row, null);
            ImageView img = (ImageView) itemPunchView.findViewById(R.id.img_card_item);
            if (j < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow()) {
                if (j < punchCount) {
                    img.setImageResource(check);
                } else {
                    img.setImageResource(uncheck);
                }
                parent1.addView(itemPunchView);
            } else {
                if (j < punchCount) {
                    img.setImageResource(check);
                } else {
                    img.setImageResource(uncheck);
                }
                parent2.addView(itemPunchView);
            }
        }
    }

    /**
     * Same buttons as showErrorDialog (OK goes home, help finishes the activity and opens email),
     * but without the isFinishing check or the exception guard.
     */
    private void showValidationDialog(String title, String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setCancelable(false);
        ad.setPositiveButton(context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        goHome();
                    }
                });
        ad.setNegativeButton(context.getString(R.string.str_need_help),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                        Util.startEmailActivity(context);
                    }
                });
        Dialog dialog = ad.create();
        dialog.show();
    }

    /**
     * Sends the redemption using the fields set by startRedeemProcess. The result reaches
     * redeemListener when one is set, otherwise errors are shown in a dialog.
     */
    protected void requestRedemption() {
        Response.Listener<RedeemInfo> successListener = new Response.Listener<RedeemInfo>() {
            @Override
            public void onResponse(RedeemInfo response) {
                // Hidden before any listener call so the indicator never stays on screen after a
                // reply.
                hideProgress();
                redeemInfo = response;
                // The badge is updated only if the caller asked for it and the server reports the
                // redemption as created.
                if (shouldUpdateBadge && redeemInfo.getCreationStatus()) {
                    User.updateBadgeCountForRewardRedemption(context);
                }
                if (redeemListener != null) {
                    redeemListener.hasRedeemSucceeded(redeemInfo);
                }
                Bundle params = new Bundle();
                params.putString(context.getString(R.string.ga_event_Redemption), context
                        .getString(R.string.ga_action_RedumptionSucess));
                Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_CardRedeemAnimation), params);

            }
        };

        // The message comes from CustomVolleyError: a non-empty one is passed on with braces
        // removed, and an empty one becomes the generic redeem error. Any exception while reading
        // it falls back to generic_error.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                if (redeemListener != null && error != null) {
                    try {
                        String errorMessage = new CustomVolleyError(error)
                                .getErrorMessage();
                        if (!TextUtils.isEmpty(errorMessage))
                            redeemListener.hasRedeemFailed(error.networkResponse.statusCode,
                                    Util.removeMessageBraces(errorMessage));
                        else
                            redeemListener.hasRedeemFailed(error.networkResponse.statusCode,
                                    context.getString(R.string.str_redeem_generic_error));
                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation()
                                .isRelease())
                            e.printStackTrace();
                        // If the error carried no network response, 0 is passed as the status
                        // code so the failure callback is still reached.
                        redeemListener.hasRedeemFailed(error.networkResponse != null
                                        ? error.networkResponse.statusCode : 0,
                                context.getString(R.string.generic_error));
                    }
                } else {
                    // Reached when no listener is set or Volley passes a null error; the user then
                    // sees the server-down dialog.
                    showErrorDialog(context.getString(R.string.str_Error),
                            context.getString(R.string.generic_server_down));
                }
                // The failure analytics event is sent on every error path, after the listener or
                // dialog has been handled.
                Bundle params = new Bundle();
                params.putString(context.getString(R.string.ga_event_Redemption), context
                        .getString(R.string.ga_action_RedemptionFailure));
                Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_CardRedeemAnimation), params);
            }
        };


        // Without network access nothing is queued, no progress is shown, and the user gets the
        // no-network dialog.
        if (Util.hasInternetAccess(context)) {

            Map<String, String> params = new HashMap<>();
            // Reads the application's current location, not the location field used by receipt
            // check-in.
            Location location = GalberiaApplication.getAppliation().getLocation();

            if (location != null) {
                // Accuracy is scaled by 1.09 and truncated to an int; for example, 12.5 metres
                // gives 13.625, sent as "13".
                Integer gpsAccuracy = (int) (location.getAccuracy() * 1.09f);
                putParamInMap(LATITUDE, String.valueOf(location.getLatitude()), params);
                putParamInMap(LONGITUDE, String.valueOf(location.getLongitude()), params);
                putParamInMap(LOCATION_ACCURACY, String.valueOf(gpsAccuracy), params);
            }

            // String.valueOf on a double keeps the decimal part, so 50 points are sent as "50.0".
            if (redeemedPoints > 0) {
                putParamInMap(POINTS_TO_REDEEM, String.valueOf(redeemedPoints),
                        params);
            }
            if (redeemableId > 0) {
                putParamInMap(REDEEMABLE_ID, String.valueOf(redeemableId), params);
            }
            if (rewardId > 0) {
                putParamInMap(REWARD_ID, String.valueOf(rewardId), params);
            }

            // Shown before the request is queued, so even a very fast reply finds a dialog to
            // hide.
            showProgress(context.getString(R.string.redeeming));

            GalberiaRedemptionRequest<RedeemInfo> request = new GalberiaRedemptionRequest<>(context, params,
                    successListener, errorListener, String.valueOf(System.currentTimeMillis()));
            MyVolley.getRequestQueue().add(request);

        } else {
            showErrorDialog(
                    context.getString(R.string.str_Error),
                    context.getString(R.string.no_network_access));
        }
    }

    /**
     * Title and message are only used by the ProgressDialog branch; showSpinner gets them but
     * passes only the context and flags on.
     */
    protected void showProgress(String msg) {
        if (showSpinKit)
            showSpinner("", msg, false);
        else
            showProgressDialog("", msg, false);
    }

    /**
     * Checks in using the beacon values from the detector intent. The business and card ids are
     * sent as "0", and a null UUID is left out by putParamInMap.
     */
    protected void requestBeaconCheckin(String beaconUUID, int beaconMajor, int beaconMinor, double beaconAccuaury) {

        Response.Listener<CheckinDetails> successListener = new Response.Listener<CheckinDetails>() {
            @Override
            public void onResponse(CheckinDetails response) {
                hideProgress();
                mCheckinDetails = response;
                // When the server reports the check-in as not created, the success path only hides
                // progress: no listener call and no analytics event.
                if (mCheckinDetails.getCreationStatus()) {
                    if (checkinListener != null) {
                        checkinListener.hasCheckinSucceded(mCheckinDetails);
                    }
                    Bundle params = new Bundle();
                    params.putString(context.getString(R.string.ga_event_Checkin), context.getString(R.string.ga_action_CheckinSuccess));
                    Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation),
                            params);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                try {
                    String errorMessage = new CustomVolleyError(error)
                            .getErrorMessage();
                    // A null message from CustomVolleyError is shown as the unable-to-connect
                    // text; otherwise the server message is shown with braces removed.
                    if (errorMessage == null) {
                        showErrorDialog(
                                context.getString(R.string.str_Error),
                                context.getString(R.string.str_unableToConnect));
                    } else {
                        showErrorDialog(
                                context.getString(R.string.str_Error),
                                Util.removeMessageBraces(errorMessage));
                    }
                } catch (Exception e) {
                    // If reading the error throws, the server-down dialog is shown instead.
                    if (!GalberiaApplication.getAppliation()
                            .isRelease())
                        e.printStackTrace();
                    showErrorDialog(
                            context.getString(R.string.str_Error),
                            context.getString(R.string.generic_server_down));
                }
                Bundle params = new Bundle();
                params.putString(context.getString(R.string.ga_event_Checkin),
                        context.getString(R.string.ga_action_CheckinFailure));
                Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation),
                        params);

            }
        };


        if (Util.hasInternetAccess(context)) {

            Map<String, String> params = new HashMap<>();
            putParamInMap("business_id", "0", params);
            putParamInMap("card_id", "0", params);
            putParamInMap("beacon_uuid", beaconUUID, params);
            putParamInMap("beacon_major", Integer.toString(beaconMajor), params);
            putParamInMap("beacon_minor", Integer.toString(beaconMinor), params);
            // The beacon accuracy is sent as a plain double string, without the 1.09 scaling used
            // for GPS accuracy.
            putParamInMap("gps_accuracy", Double.toString(beaconAccuaury), params);

            GalberiaCheckinRequest<CheckinDetails> request = new GalberiaCheckinRequest<>(context, params,
                    successListener, errorListener, String.valueOf(System.currentTimeMillis()));
            // Here progress is shown after the request object is built but before it is queued.
            showProgress(context.getString(R.string.fetching_details));
            MyVolley.getRequestQueue().add(request);

        } else {
            showErrorDialog(
                    context.getString(R.string.str_Error),
                    context.getString(R.string.no_network_access));
        }
    }

    /**
     * Checks in with the receipt amount, the application's bar code and, when one is known, the
     * location. The error listener chooses what happens next from the HTTP status, including
     * asking for a manual amount and sending the request again.
     */
    protected void requestReceiptCheckin(String receiptAmt, Boolean isManual) {

        // Only filled when empty, so calls through enterReceiptAmountManually reuse the location
        // from the first attempt.
        if (location == null)
            location = GalberiaApplication.getAppliation().getLocation();

        Response.Listener<CheckinDetails> successListener = new Response.Listener<CheckinDetails>() {
            @Override
            public void onResponse(CheckinDetails response) {
                hideProgress();
                mCheckinDetails = response;
                if (mCheckinDetails.getCreationStatus()) {
                    if (checkinListener != null) {
                        checkinListener.hasCheckinSucceded(mCheckinDetails);
                    }
                    Bundle params = new Bundle();
                    params.putString(context.getString(R.string.ga_event_Checkin), context.getString(R.string.ga_action_CheckinSuccess));
                    Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation),
                            params);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On this path the failure analytics event is sent first, before any dialog or
                // retry.
                hideProgress();
                Bundle params = new Bundle();
                params.putString(context.getString(R.string.ga_event_Checkin),
                        context.getString(R.string.ga_action_CheckinFailure));
                Analytic.sendFirebaseAnalyticsEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation),
                        params);
                if (error != null) {
                    try {
                        final String errorMessage = new CustomVolleyError(error)
                                .getErrorMessage();
                        // A null networkResponse makes this throw, and the catch below then shows
                        // the server-down dialog.
                        if (error.networkResponse.statusCode == 406) {
                            // Status 406 shows the server message in a dialog that cannot be
                            // cancelled. OK reports 406 to checkinListener, and help finishes the
                            // activity and opens email.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);
                            builder.setTitle(context
                                    .getString(R.string.str_Error));
                            builder.setMessage(errorMessage);
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    context.getString(R.string.str_Ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // checkinListener is called without a null check here,
                                            // unlike the success path; this dialog is only
                                            // reachable after a check-in started with a listener
                                            // set by startGalberiaProcess or
                                            // startGalberiaProcessViaBeacon.
                                            checkinListener.hasCheckinFailed(406);
                                        }
                                    });

                            builder.setNegativeButton(
                                    context.getString(R.string.str_need_help),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            ((Activity) context).finish();
                                            Util.startEmailActivity(context);
                                        }
                                    });
                            // Consume all key presses so the dialog cannot be dismissed with Back
                            builder.setOnKeyListener(new Dialog.OnKeyListener() {
                                public boolean onKey(DialogInterface arg0,
                                                     int arg1, KeyEvent arg2) {
                                    // Returning true marks every key event as handled, so the
                                    // dialog ignores all keys, Back included.
                                    return true;
                                }
                            });
                            builder.create().show();
                        } else if (error.networkResponse.statusCode == 412) {
                            enterReceiptAmountManually();
                        } else if (error.networkResponse.statusCode == 422) {
                            if (errorMessage == null) {
                                String error_message = context
                                        .getString(R.string.galberia_message_MultilpeCheckin);
                                showValidationDialog(
                                        context.getString(R.string.str_Error),
                                        Util.removeMessageBraces(error_message));
                            } else {
                                showValidationDialog(
                                        context.getString(R.string.str_Error),
                                        Util.removeMessageBraces(errorMessage));
                            }
                        } else {
                            // For any other status, a missing message closes the activity
                            // silently; otherwise the message is shown as an error.
                            if (errorMessage == null) {
                                finishActivity();
                            } else {
                                showErrorDialog(
                                        context.getString(R.string.str_Error),
                                        Util.removeMessageBraces(errorMessage));
                            }
                        }
                    } catch (Exception e) {

                        if (!GalberiaApplication.getAppliation()
                                .isRelease())
                            e.printStackTrace();
                        showErrorDialog(context.getString(R.string.str_Error), context.getString(R.string.generic_server_down));
                    }
                } else {
                    showErrorDialog(context.getString(R.string.str_Error), context.getString(R.string.generic_server_down));
                }
            }
        };

        if (Util.hasInternetAccess(context)) {

            Map<String, String> params = new HashMap<>();

            // Same 1.09 scaling and truncation as in redemption; for example, 8.0 metres is sent
            // as "8".
            if (location != null) {
                Integer gpsAccuracy = (int) (location.getAccuracy() * 1.09f);
                putParamInMap(LATITUDE, String.valueOf(location.getLatitude()), params);
                putParamInMap(LONGITUDE, String.valueOf(location.getLongitude()), params);
                putParamInMap("gps_accuracy", String.valueOf(gpsAccuracy), params);
            }
            putParamInMap("business_id", "0", params);
            putParamInMap("card_id", "0", params);
            // The empty string is kept because putParamInMap only drops nulls, so qr_decoded is
            // always sent.
            putParamInMap("qr_decoded", "", params);
            putParamInMap("bar_code", GalberiaApplication.getAppliation().getBarCode(), params);
            // receiptAmt is null on the first attempt from startGalberiaProcess, in which case
            // putParamInMap leaves receipt_amount out of the request entirely.
            putParamInMap("receipt_amount", receiptAmt, params);
            // A null Boolean becomes the string "null" here, not an omitted parameter.
            putParamInMap("manual", String.valueOf(isManual), params);

            GalberiaCheckinRequest<CheckinDetails> request = new GalberiaCheckinRequest<>(context, params,
                    successListener, errorListener, String.valueOf(System.currentTimeMillis()));
            showProgress(context.getString(R.string.str_Updating));
            MyVolley.getRequestQueue().add(request);

        } else {
            showErrorDialog(
                    context.getString(R.string.str_Error),
                    context.getString(R.string.no_network_access));
        }
    }

    /**
     * Shows an error dialog that cannot be cancelled. OK goes home, and help finishes the activity
     * and opens email.
     */
    protected void showErrorDialog(String Error, String message) {

        try {

            // Nothing is shown while the activity is finishing, which avoids showing a dialog on a
            // window that is going away.
            if (!((Activity) context).isFinishing()) {
                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setTitle(Error);
                ad.setMessage(message);

                ad.setCancelable(false);
                ad.setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                                dialog.dismiss();
                                goHome();
                            }

                        });
                ad.setNegativeButton(context.getString(R.string.str_need_help),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((Activity) context).finish();
                                Util.startEmailActivity(context);
                            }
                        });
                Dialog dialog = ad.create();
                dialog.show();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

    }

    /**
     * Hides any current indicator first so only one is tracked at a time.
     */
    protected void showSpinner(String title, String msg, boolean isAutoCancel) {
        hideProgress();
        CustomSpinKitDialogUtility.showSpinKitDialog(context,isAutoCancel,true);
    }

    protected void finishActivity() {
        ((Activity) context).finish();
    }

    protected void showProgressDialog(String title, String msg,
                                      boolean isAutoCancel) {
        // Dismisses the previous ProgressDialog before the field is overwritten, so the old one
        // cannot be left on screen with no reference.
        hideProgress();
        try {
            // The dialog is indeterminate, and the isAutoCancel value is passed as its cancelable
            // flag.
            progressDialog = ProgressDialog.show(context, title, msg,
                    true, isAutoCancel);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    protected void goHome() {
        // Opens the screen whose intent action is stored in a string resource. CLEAR_TOP removes
        // the activities above it if it is already in the task.
        Intent intent = new Intent(context.getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Uses the same showSpinKit flag as showProgress, so it hides whichever kind of indicator was
     * shown. Failures are swallowed.
     */
    protected void hideProgress() {
        try {
            if (showSpinKit) {
                CustomSpinKitDialogUtility.hideSpinKitDialog();
            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must either check in or leave. Empty input shows
     * an alert and keeps the dialog open.
     */
    public void enterReceiptAmountManually() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_enter_receipt_amt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button btnCheckin = (Button) dialog.findViewById(R.id.btnCheckin);
        final EditText editText = (EditText) dialog
                .findViewById(R.id.editTextBarcode);
        btnCheckin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    Util.showAlert(
                            context,
                            context.getString(R.string.str_Error),
                            context.getString(R.string.str_error_empty_edittext_amt));
                } else {
                    dialog.dismiss();
                    // The amount is trimmed and sent with manual true, running the full receipt
                    // check-in flow again, including its error handling.
                    requestReceiptCheckin(editText.getText().toString().trim(), true);
                }

            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes both the dialog and the activity.
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
        dialog.show();
    }

    /**
     * The listener must be stored before the request because the 406 dialog calls it with no null
     * check. A null amount leaves receipt_amount out of the first request.
     */
    public void startGalberiaProcess(Boolean isManual, OnCheckinCompleted listener) {
        this.checkinListener = listener;
        requestReceiptCheckin(null, isManual);
    }

    public void startGalberiaProcessViaBeacon(Intent beaconIntent, OnCheckinCompleted listener, final String messageStr,
                                            final String funMsg, final String errorTitle, final String errorMsg) {

        this.checkinListener = listener;
        // Missing numeric extras default to 0, and a missing UUID is null and so is not sent. The
        // message and error string parameters are not used in this method.
        String beaconUUID = beaconIntent.getStringExtra("EXTRA_BeaconDetector_UUID");
        int beaconMajor = beaconIntent.getIntExtra("EXTRA_BeaconDetector_Major", 0);
        int beaconMinor = beaconIntent.getIntExtra("EXTRA_BeaconDetector_Minor", 0);
        double beaconAccuaury = beaconIntent.getDoubleExtra("EXTRA_BeaconDetector_Accuracy", 0);
        requestBeaconCheckin(beaconUUID, beaconMajor, beaconMinor, beaconAccuaury);
    }

    /**
     * Stores the inputs in fields before requestRedemption reads them. They stay on the instance
     * until the next call replaces them.
     */
    public void startRedeemProcess(double pointsToRedeem, long redeemableId, long rewardId,
                                   boolean shouldUpdateBadge, OnRedeemCompleted listener) {
        this.redeemedPoints = pointsToRedeem;
        this.redeemableId = redeemableId;
        this.rewardId = rewardId;
        this.shouldUpdateBadge = shouldUpdateBadge;
        this.redeemListener = listener;
        requestRedemption();
    }

    /*interfaces*/
    public interface ICardGalberiaUtility {
        /**
         * Returns a Location for the caller; the second constructor stores an implementation in
         * locationUpdater.
         */
        Location onLocationUpdate();
    }

    public interface OnRedeemCompleted {
        void hasRedeemSucceeded(RedeemInfo info);

        /**
         * statusCode is 0 when the error had no network response and the message could not be
         * read.
         */
        void hasRedeemFailed(int statusCode, String errorMessage);
    }

    public interface OnCheckinCompleted {
        void hasCheckinSucceded(CheckinDetails info);

        /**
         * In this class it is only called with 406, after the user confirms the 406 error dialog.
         */
        void hasCheckinFailed(int statusCode);
    }

}
