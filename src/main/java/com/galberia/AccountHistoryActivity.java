/*
 * Shows the signed-in user's account history in a pull-to-refresh list, fetched through a request
 * built by AccountHistory.getAccountHistory with the application's auth token. onCreate inflates
 * the layout and calls setupViews, which wires the refresh and item-click listeners and starts the
 * first load with a progress dialog when there is internet access and a current user. A non-empty
 * response fills the list through createAdapter; an empty one shows the no-record view, or a
 * dialog when that view is absent. Errors go to the inherited authorization check first, otherwise
 * a message is shown and the screen closes. The pending request is cancelled in onDestroy, and
 * onRestart reloads when the application reports check-ins as dirty.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adaptor.AccountHistoryAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.AccountHistory;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.UserAccountRequest;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.Util;

import java.util.ArrayList;

public class AccountHistoryActivity extends com.galberia.ConfigCheckActivity {
    /**
     * Set to true by the swipe listener and checked before stopping the swipe spinner; once a pull
     * has happened it stays true, so later responses also clear the spinner.
     */
    protected Boolean isRefreshing;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected TextView noRecordView;

    protected ListView listView;

    /**
     * Holds the latest request so onDestroy can cancel it; each load replaces the reference.
     */
    protected UserAccountRequest<ArrayList<AccountHistory>> accountHistoryRequest;

    /**
     * Hook that subclasses can override to supply a different adapter for the same list.
     */
    protected AccountHistoryAdapter createAdapter(ArrayList<AccountHistory> accountHistoryList) {
        return new AccountHistoryAdapter(accountHistoryList, this);
    }

    public AccountHistoryActivity() {
        super();
        // The Boolean wrapper is set here so the unboxing checks inside the listeners never meet
        // null.
        this.isRefreshing = false;
    }

    protected void setupViews() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.view_swipe_refresh);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
        this.noRecordView = (TextView) this.findViewById(R.id.text_no_record_available);
        this.listView = (ListView) this.findViewById(R.id.AccountHistory_lv_PullToRefresh);
        // Captured because inside the anonymous listener "this" refers to the listener, not the
        // activity.
        final ConfigCheckActivity that = this;
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                // When online but no current user is set, no load is started from a pull.
                if (Util.hasInternetAccess(that)) {

                    if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
                        if (noRecordView != null) {
                            noRecordView.setVisibility(View.GONE);
                        }
                        // False because the swipe spinner already shows progress, so no dialog is
                        // opened.
                        loadAccountHistory(false);
                    }

                } else {

                    if (isRefreshing)
                        swipeRefreshLayout.setRefreshing(false);
                    Alert.showAlertView(that);
                    if (noRecordView != null) {
                        noRecordView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Online with a user loads behind a dialog; online without a user shows the session
        // message and closes; offline shows the connectivity alert and the no-record text, sending
        // no request.
        if (Util.hasInternetAccess(this) == true) {
            if (GalberiaApplication.getAppliation().getCurrentUser() != null) {

                if (noRecordView != null) {
                    noRecordView.setVisibility(View.GONE);
                }
                loadAccountHistory(true);
            } else {
                this.showAlertAndFinish(this.getString(R.string.str_session_required));
            }
        } else {
            Alert.showAlertView(this);
            if (noRecordView != null) {
                noRecordView.setVisibility(View.VISIBLE);
            }
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items come from the adapter set in onResponse, so each entry is an
                // AccountHistory.
                AccountHistory accountHistory = (AccountHistory) parent.getItemAtPosition(position);

                // Only entries whose event name contains "Redemption" and that carry details open
                // the redeem screen; setRedeemInfo is called on the current user without a null
                // check, so it relies on a user still being signed in.
                if (accountHistory.getEventName().contains("Redemption")) {

                    if (accountHistory.getEventDeatils() != null) {
                        GalberiaApplication.getAppliation().getCurrentUser()
                                .setRedeemInfo(accountHistory.getEventDeatils());
                        RedeemInfo mRedeemInfo = accountHistory.getEventDeatils();
                        openRedeemScreen(mRedeemInfo);

                    }

                }

            }
        });


    }

    protected void openRedeemScreen(RedeemInfo mRedeemInfo) {

        // The action comes from a string resource; putExtra accepting RedeemInfo means it is
        // Serializable or Parcelable.
        Intent redeemIntent = new Intent(this.getString(R.string.INTENT_REDEEM_POST_ANIMATION));

        redeemIntent.putExtra(this.getString(R.string.INTENT_Extra_isFromRedemptionList), true);
        redeemIntent.putExtra(this.getString(R.string.INTENT_Extra_RedeemInfo), mRedeemInfo);

        startActivity(redeemIntent);
    }

    /**
     * The dialog's button both dismisses it and closes this activity.
     */
    protected void showAlertAndFinish(String message) {
        this.showAlertDialog(this, null, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AccountHistoryActivity.this.finish();
            }
        });
    }

    protected void loadAccountHistory(boolean showSpinner) {
        if (showSpinner == true) {
            this.showProgressDialog("",
                    this.getString(R.string.str_pull_to_refresh_AccountHistory), false);
        }

        Response.Listener<ArrayList<AccountHistory>> responseListener = new Response.Listener<ArrayList<AccountHistory>>() {

            @Override
            public void onResponse(ArrayList<AccountHistory> response) {
                // Dismissed whether or not showSpinner opened a dialog.
                AccountHistoryActivity.this.dismissProgressDialog();

                // Null and empty lists both count as no records; in that case the list keeps
                // whatever adapter it had before.
                if (response != null && response.size() != 0) {
                    if (noRecordView != null) {
                        noRecordView.setVisibility(View.GONE);
                    }
                    AccountHistoryAdapter adapter = AccountHistoryActivity.this
                            .createAdapter(response);
                    AccountHistoryActivity.this.listView.setAdapter(adapter);
                } else {

                    if (noRecordView != null) {
                        noRecordView.setVisibility(View.VISIBLE);
                    } else {
                        // Fallback used only when the layout has no no-record text view.
                        showNoHistoryDialog();
                    }
                }

                if (isRefreshing)
                    swipeRefreshLayout.setRefreshing(false);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AccountHistoryActivity.this.dismissProgressDialog();
                if (isRefreshing)
                    swipeRefreshLayout.setRefreshing(false);
                // When the inherited check does not treat the error as an authorization failure,
                // online errors show CustomVolleyError's message and close the screen, while
                // offline errors show only the connectivity alert.
                if (!AccountHistoryActivity.this.isAuthorizationFailure(error, true)) {
                    try {
                        if (Util.hasInternetAccess(AccountHistoryActivity.this)) {
                            CustomVolleyError customerror = new CustomVolleyError(error);
                            AccountHistoryActivity.this
                                    .showAlertAndFinish(customerror.getErrorMessage());
                        } else {
                            Alert.showAlertView(AccountHistoryActivity.this);
                        }
                    } catch (Exception e) {
                        // failures while reporting the error are ignored
                    }

                }
            }

        };

        // Sends the request; the listeners above run later when it completes.
        this.accountHistoryRequest = AccountHistory.getAccountHistory(
                this.getApplicationContext(), GalberiaApplication.getAppliation().getAuthToken(),
                responseListener, errorListener);

    }

    /**
     * Created lazily on first use and reused for later no-history messages.
     */
    private Dialogs mDialog = null;

    protected void showNoHistoryDialog() {
        if (mDialog == null) {
            mDialog = new Dialogs(this);
        }
        mDialog.showDialog(this.getString(R.string.str_Message),
                this.getString(R.string.str_No_AccountHistory), false,
                new Dialogs.DialogListner() {

                    @Override
                    public void onOkListner(String message) {
                        // OK closes the screen; cancel does nothing.
                        finish();
                    }

                    @Override
                    public void onCancelListner() {
                    }
                });


    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_history_screen);
        // Runs after setContentView because setupViews looks up views in that layout.
        this.setupViews();

    }

    @Override
    protected void onDestroy() {
        // Cancelling a Volley request stops its listeners from running against the destroyed
        // activity.
        if (this.accountHistoryRequest != null) {
            this.accountHistoryRequest.cancel();
        }
        Alert.clearAlertView(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads with the progress dialog only when the application flags check-ins as dirty;
        // otherwise the list shown before stays.
        if (GalberiaApplication.getAppliation().isCheckinDirty()) {
            this.loadAccountHistory(true);
        }
    }
}
