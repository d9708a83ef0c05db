/*
 * Fetches the user's reward offers with Volley, lists them in a RecyclerView and updates the offer
 * badges. The host context must implement OfferResponseCallback; it serves as the Context for the
 * request and the badge utilities and also receives the results and errors. onCreateView sets up
 * the list and calls loadOffers, which shows a progress indicator (SpinKit or a legacy
 * ProgressDialog, chosen by a boolean resource) that handleResponse or handleError dismisses.
 * Clicking an item opens the detail screen with an action intent carrying the whole list and the
 * clicked position.
 */
package com.galberia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.adaptor.OfferListAdapter;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserReward;
import com.galberia.requests.OfferRequest;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.CustomSpinKitDialogUtility;

import java.util.ArrayList;

public class OfferListFragment extends Fragment implements OfferListAdapter.OnOfferItemClickListener{

    protected OfferResponseCallback    callback;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView               recyclerView;
    protected OfferListAdapter           adapter;
    /**
     * Last non-empty result; a null or empty response leaves it unchanged.
     */
    protected ArrayList<UserReward>      rewards;
    protected ProgressDialog             progressDialog;
    /**
     * Set from a boolean resource in onAttach; chooses the indicator that showProgress and
     * dismissProgress use.
     */
    boolean useSpinKit = false;

    public interface OfferResponseCallback {
        void onResponse(final ArrayList<UserReward> rewards);
        void onError(final VolleyError volleyError);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here because getResources needs the fragment to be attached to its host.
        useSpinKit = getResources().getBoolean(R.bool.showSpinkitDialog);
        if (context instanceof OfferResponseCallback) {
            callback = (OfferResponseCallback) context;
        } else {
            throw new ClassCastException("Class should implement OfferResponseCallback interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offer_list, container, false);
        initRecyclerView(rootView);
        loadOffers();
        return rootView;
    }

    /**
     * This method loads offers from the network
     */
    protected void loadOffers() {
        RequestQueue requestQueue  = MyVolley.getRequestQueue();
        // The host is cast to Context for the request; the last argument is the current time in
        // milliseconds as a string.
        OfferRequest offerRequest = new OfferRequest((Context) callback, new Response.Listener<ArrayList<UserReward>>() {
            @Override
            public void onResponse(ArrayList<UserReward> response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
            }
        }, String.valueOf(System.currentTimeMillis()));
        // The indicator is shown before the request is queued, and handleResponse or handleError
        // dismisses it.
        showFetchingDialog();
        requestQueue.add(offerRequest);
    }

    /**
     * This method initializes the view as RecyclerView
     *
     * @param rootView
     */
    protected void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OfferListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * This method handles the errors from network response
     *
     * @param error
     */
    protected void handleError(VolleyError error) {
        // The host learns of the error before the indicator is dismissed.
        callback.onError(error);
        dismissProgress();
    }

    /**
     * This method opens Progress Dialog.
     */
    protected void showProgress(String title,String message,boolean isCancelable) {
        if (useSpinKit) {
            showSpinKit(title,message,isCancelable);
        } else {
            showLegacyProgressDialog(title,message,isCancelable);
        }
    }

    /**
     * This method handles the response from the network request
     *
     * @param response
     */
    protected void handleResponse(ArrayList<UserReward> response) {
        updateList(response);
        // By default every offer counts as unread; with 5 offers of which 2 have a read time, the
        // badge is 5, or 3 when decreaseBadgeCount returns true.
        int rewardUnReadsCount = response.size();
        if (GalberiaApplication.getAppliation() != null
                && GalberiaApplication.getAppliation().getCurrentCard() != null) {
           if (GalberiaApplication.getAppliation().getCurrentCard().decreaseBadgeCount())
               rewardUnReadsCount = countUnread(response);
        }
        // The total offer count is always the full response size, whatever the read state.
        BadgeUtils.setUserTotalOfferCount(((Context) callback), response.size());
        BadgeUtils.setUserRewardBadgeCount(((Context) callback), rewardUnReadsCount);
        dismissProgress();
    }

    /**
     * This method shows up the progress dialog
     */
    protected void showFetchingDialog() {
        showProgress("", getString(R.string.fetching_offers), false);
    }

    /**
     * This show the spin kit dialog
     *
     * @param title
     * @param message
     * @param isCancelable
     */
    protected void showSpinKit(String title, String message, boolean isCancelable) {
        // Any indicator already showing is closed first so two are not stacked; the SpinKit dialog
        // shows neither the title nor the message.
        dismissProgress();
        CustomSpinKitDialogUtility.showSpinKitDialog(getActivity(), isCancelable,true);
    }

    /**
     * This method updates the UI for the list of offers
     *
     * @param response
     */
    protected void updateList(ArrayList<UserReward> response) {
        // A null or empty response keeps the current list and adapter data, and the host still
        // gets rewards, which is null if no offers have loaded yet.
        if (response != null && response.size() > 0) {
            rewards = response;
            adapter.setDataSource(response);
            adapter.notifyDataSetChanged();
        }
        callback.onResponse(rewards);
    }

    /**
     * This method counts the number of unread offers
     *
     * @param response
     * @return
     */
    protected int countUnread(ArrayList<UserReward> response) {
        int count = 0;
        for (UserReward reward: response) {
            if (reward.getReadAt() == null) count++;
        }
        return count;
    }

    /**
     * This method dismisses the progress dialog
     */
    protected void dismissProgress() {
        // Failures while dismissing are caught and printed only outside release builds.
        try {
            if (useSpinKit) {
                CustomSpinKitDialogUtility.hideSpinKitDialog();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method shows the legacy progress dialog
     *
     * @param title
     * @param message
     * @param isCancelable
     */
    protected void showLegacyProgressDialog(String title, String message, boolean isCancelable) {
        dismissProgress();
        try {
            // Creates an indeterminate dialog on the current activity; failures are caught and
            // printed only outside release builds.
            progressDialog = ProgressDialog.show(getActivity(), title, message, true, isCancelable);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOfferItemClick(int position) {
        // The detail screen is reached through an action string from resources, with the whole
        // rewards list and the clicked index as extras.
        Intent goToDetailIntent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
        goToDetailIntent.putExtra(getString(R.string.Extra_UserReward_List), rewards);
        goToDetailIntent.putExtra(getString(R.string.Extra_UserReward_Index), position);
        startActivity(goToDetailIntent);
    }
}
