/*
 * Shows the points earned and rewards redeemed in a transaction whose id is kept in shared
 * preferences, then hands off to a feedback screen. onCreate calls setupViews, which inflates the
 * layout, queues the Volley request, indexes the current card's redeemables by id, wires the next
 * button and clears the stored push data. The success listener keeps the first check-in in
 * checkinDetails and passes the response to showTransactionDetail, which looks redemption names up
 * in that index. The next button and the back key both use checkinDetails to open feedback, or
 * just finish when no check-in arrived.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.RedeemableItem;
import com.galberia.models.TransactionDetail;
import com.galberia.requests.CheckinTransactionRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.DeviceResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionDetailsActivity extends ConfigCheckActivity {
    protected ProgressDialog progressDialog = null;
    protected TextView checkinMsgView, redeemMsgView, offerMsgView;
    protected DeviceResourceHandler resourceHandler;

    protected ArrayList<RedeemableItem> redeemables = null;
    /**
     * Filled in setupViews and read by showTransactionDetail to turn a redeemable id into a name;
     * a repeated id keeps the last item.
     */
    protected HashMap<String, RedeemableItem> redeemablesById = new HashMap<String, RedeemableItem>();


    protected Button moveNextButton;
    /**
     * Null until a successful response with at least one check-in; the next button and back key
     * branch on it.
     */
    protected CheckinDetails checkinDetails = null;

    protected void setupViews() {
        setContentView(R.layout.activity_transaction_details);
        checkinMsgView = (TextView) findViewById(R.id.txtCheckinMsg);
        redeemMsgView = (TextView) findViewById(R.id.txtRedeemMsg);
        offerMsgView = (TextView) findViewById(R.id.txtOfferMsg);
        resourceHandler = DeviceResourceHandler.getInstance(this);
        // Must come before clearPushData below, which removes the transaction id that this call
        // reads from shared preferences.
        fetchTransactionDetail();

        try {

            // Any exception while reading the card's redeemables is caught, leaving the index
            // empty so redemptions by id show no offer message.
            if(GalberiaApplication.getAppliation().getCurrentCard() != null) {
                redeemables = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
                if(redeemables != null && redeemables.size() > 0){
                    for (final RedeemableItem item : redeemables) {
                        redeemablesById.put(item.getId(), item);
                    }
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

        moveNextButton = (Button) findViewById(R.id.btnMoveNext);

        moveNextButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Without check-in details there is nothing to give
                                                  // feedback on, so the button just closes the screen.
                                                  if(checkinDetails != null) {
                                                      GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(checkinDetails);
                                                      openFeedback(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
                                                  }else{
                                                      finish();
                                                  }
                                              }
                                          }
        );
        clearPushData();
    }

    protected void showTransactionDetail(TransactionDetail trandetail) {

        // Only the first check-in's points are shown.
        if (trandetail.getCheckins().size() >= 1) {
            checkinMsgView.setText("You have earned " + trandetail.getCheckins().get(0).getPointsEarned() + " points");
        }

        if (trandetail.getRedemptions().size() >= 1) {
            // Every redemption writes to the same two views, so the last one of each kind is what
            // stays on screen; for example dollar redemptions of 5 then 10 show "$10".
            for (int i = 0; i < trandetail.getRedemptions().size(); i++) {
                // A redemption without a redeemable id is shown as a dollar amount. Otherwise the
                // name comes from the current card's redeemables, and an unknown id is skipped.
                if (trandetail.getRedemptions().get(i).getRedeemableId() == null) {
                    redeemMsgView.setText("You have redeemed $" + trandetail.getRedemptions().get(i).getPointsRequested());
                } else {
                    RedeemableItem redeemed = redeemablesById.get(trandetail.getRedemptions().get(i).getRedeemableId());
                    if (redeemed != null) {
                        offerMsgView.setText("You have redeemed " + redeemed.getName());
                    }
                }
            }
        }
    }

    /**
     * The feedback extras come from checkinDetails, and the activity finishes whether or not
     * feedback was opened.
     */
    protected void openFeedback(String checkinId, final Boolean isFirstGalberia) {
        if(checkinDetails != null) {
            Intent feedbackIntent = new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
            feedbackIntent.putExtra("EXTRA_Checkin_Id", checkinDetails.getCheckinId());
            feedbackIntent.putExtra("EXTRA_Is_First_Galberia", checkinDetails.isFirstGalberia());
            feedbackIntent.putExtra("EXTRA_Check_Referrals", true);

            // FLAG_ACTIVITY_CLEAR_TOP brings an existing feedback activity in the task to the top
            // instead of stacking another.
            feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(feedbackIntent);
        }
       finish();
    }

    protected void fetchTransactionDetail() {
        // The progress dialog is dismissed in both the success and error listeners, but stays up
        // if building or queueing the request throws.
        showProgressDialog("", getString(R.string.str_Updating), false);
        String transactionId = DeviceResourceHandler.getInstance(this).getDataFromSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
        try {
            final Response.Listener<TransactionDetail> successListener = new Response.Listener<TransactionDetail>() {
                @Override
                public void onResponse(TransactionDetail response) {
                    Log.e("RESPONSE", "Success:" + response);
                    // A null response or one with no check-ins clears checkinDetails, so the next
                    // button then only finishes.
                    if(response != null && response.getCheckins().size() >= 1) {
                        checkinDetails = response.getCheckins().get(0);
                        //Set check in location to set fav locations later
                        GalberiaApplication.getAppliation().setCheckinLocation(checkinDetails.getLocationId());
                    }else{
                        checkinDetails = null;
                    }
                    dismissProgressDialog();
                    if (response != null) {
                        showTransactionDetail(response);
                    }

                    Bundle valueBundle = new Bundle();
                    valueBundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionSuccessful));
                    Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Rewards), valueBundle);
                }
            };

            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // An authorization failure is handled by isAuthorizationFailure; only other
                    // errors are logged and counted as a failed transaction in analytics.
                    if (!isAuthorizationFailure(error, true)) {
                        String errorMessage = new CustomVolleyError(error).getErrorMessage();
                        Log.e("RESPONSE", "Error:" + errorMessage);
                        Bundle valueBundle = new Bundle();
                        valueBundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionFailure));
                        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_Screen_Rewards), valueBundle);
                    }
                }
            };

            CheckinTransactionRequest<TransactionDetail> csReq = new CheckinTransactionRequest<TransactionDetail>(TransactionDetailsActivity.this, transactionId, successListener, errorListener, String.valueOf(System.currentTimeMillis()));
            MyVolley.getRequestQueue().add(csReq);

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks check-ins dirty on the application even when resourceHandler is null, then removes the
     * push flag, transaction id and user id from shared preferences.
     */
    protected void clearPushData() {
         GalberiaApplication.getAppliation().setCheckinDirty(true);
        try {
            if(resourceHandler!=null) {
                resourceHandler.clearSharedPref(Constants.SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED);
                resourceHandler.clearSharedPref(Constants.SHARED_PREF_TRANSACTION_ID);
                resourceHandler.clearSharedPref(Constants.SHARED_PREF_USER_ID);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Records the last check-in and opens feedback first; openFeedback finishes the activity
        // before the default back handling runs.
        if(checkinDetails != null) {
            GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(checkinDetails);
            openFeedback(checkinDetails.getCheckinId(), checkinDetails.isFirstGalberia());
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
