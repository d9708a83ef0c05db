/*
 * Screen where the user types a coupon code and submits it to the server. onCreate creates the
 * Dialogs helper and finds the input field. A tap on the submit button goes through onClickHandler
 * to submitCoupon, which checks that the code is not blank and that a connection exists, shows a
 * progress dialog and queues a CouponCodeRequest. On success the first element of the JSON array
 * reply is shown, and tapping OK opens the news-and-offers screen and closes this one. On error
 * the server's message is shown and the user stays here to retry.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.requests.CouponCodeRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponCodeActivity extends BaseActivity {

    protected EditText couponCodeInput;

    protected Dialogs dialogs;

    /**
     * Returns the first element of a JSON array reply as text, so ["Code accepted"] gives Code
     * accepted. An empty array, or text that is not a JSON array, comes back unchanged, and the
     * parse error is printed only in non-release builds.
     */
    protected String parseFirstJsonValue(String strJson) {
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            if (jsonArray.length() > 0) {
                strJson = jsonArray.get(0).toString();
            }
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        return strJson;
    }

    protected void submitCoupon() {
        final Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                showDialogThenOptionalRedirect(getString(R.string.str_success), parseFirstJsonValue(response), true);
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // A dialog appears here only when isAuthorizationFailure returns false for this
                // error.
                if (!isAuthorizationFailure(error,true)) {
                    String message = null;
                    // The error body is decoded as UTF-8. With no network response the resulting
                    // exception is caught and message stays null, so the helper's generic message
                    // is used instead.
                    try {
                        message = new String(error.networkResponse.data, "utf-8");
                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                    }
                    if (message == null)
                        message = VolleyErrorHelper.getMessage(error, CouponCodeActivity.this);
                    showDialogThenOptionalRedirect(getString(R.string.str_Error), getErrorMsg(message), false);
                }
            }
        };
        // A null input, or a code that is blank after trimming, shows an error dialog instead. The
        // trimmed text is what gets sent.
        if (couponCodeInput != null && couponCodeInput.getText().toString().trim().length() > 0) {
            if (Util.hasInternetAccess(this)) {
                showProgressDialog("", getString(R.string.str_verifying_invite), false);
                // The current time in milliseconds is passed as a string along with the code.
                CouponCodeRequest<String> request = new CouponCodeRequest<String>(couponCodeInput.getText()
                        .toString().trim(), listener  , errorListener, String.valueOf(System.currentTimeMillis()));

                // The request runs asynchronously, and whichever listener above fires dismisses
                // the progress dialog.
                MyVolley.getRequestQueue().add(request);

            } else
                Alert.showAlertView(this);
        } else
            showMessageDialog(getString(R.string.str_Error), getString(R.string.info_text_blank_coupon_code));
    }

    protected void showMessageDialog(String title, String message) {
        dialogs.showDialog(message, title);
    }

    /**
     * Only the OK callback can redirect, and only when doRedirect is true. Success passes true and
     * errors pass false, so after an error the user stays on this screen.
     */
    protected void showDialogThenOptionalRedirect(String title, String message, final boolean doRedirect) {
        dialogs.showDialog(title, message, false, new Dialogs.DialogListner() {
            @Override
            public void onOkListner(String value) {
                if (doRedirect)
                    openNewsOffers();
            }
            @Override
            public void onCancelListner() {}
        });

    }

    @Override
    protected View addBottomBar(){
        return null;
    }

    /**
     * CLEAR_TOP closes any activities stacked above an existing copy of the news screen, and
     * finish removes this screen.
     */
    protected void openNewsOffers() {
        Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getErrorMsg(String strJson) {
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            if (jsonArray.length() > 0) {
                strJson = jsonArray.get(0).toString();
            }
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return strJson;
    }

    public void onClickHandler(View view) {
        // The keypad is hidden on every click, even for views with no action below.
        Util.hideKeypad(this, view);
        switch (view.getId()) {
            case R.id.btn_submit:
                submitCoupon();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_code);
        // dialogs must exist before submitCoupon or either dialog method runs. Connectivity is
        // checked here and again on each submit.
        dialogs = new Dialogs(this);
        couponCodeInput = findViewById(R.id.edittext_coupon_code);
        if (!Util.hasInternetAccess(this)) {
            Alert.showAlertView(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //GA
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_screen_couponCode), null);
    }
}
