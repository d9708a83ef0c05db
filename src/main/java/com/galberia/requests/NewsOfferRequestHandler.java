/*
 * Loads the user's offers and news together and reports each list to one callback. fetchNewsOffer
 * queues two independent requests, each with its own millisecond epoch, so either may finish first
 * and the callback's methods can run in either order. Offers are pruned of expired entries,
 * counted into the two badge values and then passed on; news is passed on unchanged. The callback
 * is called only on success.
 */
package com.galberia.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.utilities.BadgeUtils;
import com.galberia.utilities.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class NewsOfferRequestHandler {

    protected Context context;
    protected final NewsOfferResponseCallback callback;

    public NewsOfferRequestHandler(Context context, NewsOfferResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Compares the current time with each reward's end time after both are rendered in the same
     * expiry format, and removes past ones from the list in place.
     */
    protected void removeExpiredOffers(ArrayList<UserReward> response) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat));
        SimpleDateFormat formatExpiry = new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat));
        // Current Date Time
        String currentDateTimeStr = new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat)).format(new Date());

        Date currentDateTime = null;
        try {
            currentDateTime = formatExpiry.parse(currentDateTimeStr);
            DateUtility dateUtility = new DateUtility(context);
            // Removing through the iterator lets entries drop out during the loop without a
            // ConcurrentModificationException.
            for(Iterator<UserReward> userIterator = response.iterator(); userIterator.hasNext(); ){
                UserReward object = userIterator.next();
                Date offerExpiryDateTime = null;
                // Rewards with no end date are kept.
                if (!TextUtils.isEmpty(object.getEndDateTZ())) {
                    // DateUtility renders the reward's end date in the expiry format so the parse
                    // below reads the same layout.
                    String offerExpiryDateTimeStr = dateUtility.setExpiryDateOnScreen(context, object.getEndDateTZ(), context.getString(R.string.date_offersExpiryTimeFormat));
                    try{
                        offerExpiryDateTime = format.parse(offerExpiryDateTimeStr);
                    }catch(Exception e){
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            e.printStackTrace();
                        }
                    }
                    // Equal times do not count as expired: after() is true only when now is
                    // strictly later.
                    if (currentDateTime.after(offerExpiryDateTime))
                        userIterator.remove();
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A reward counts as unread when getReadAt() is null: three rewards with one null read time
     * give 1.
     */
    protected int countUnreadRewards(ArrayList<UserReward> response) {
        int unreadCount = 0;
        for (UserReward userReward : response) {
            if (userReward.getReadAt() == null)
                unreadCount++;
        }
        return unreadCount;
    }

    public void fetchNewsOffer() {
        final RequestQueue queue = MyVolley.getRequestQueue();
        final OfferRequest offerRequest;
        NewsRequest newsRequest;

        offerRequest = new OfferRequest<ArrayList<UserReward>>(context, new Response.Listener<ArrayList<UserReward>>() {

            @Override
            public void onResponse(ArrayList<UserReward> response) {
                removeExpiredOffers(response);
                // With a current card whose decreaseBadgeCount() is true the badge shows only
                // unread rewards, otherwise every reward; for 5 rewards left, 2 unread, that is 2
                // or 5.
                int unreadRewardsCount = (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentCard() != null && GalberiaApplication.getAppliation()
                        .getCurrentCard().decreaseBadgeCount()) ? countUnreadRewards(response) : response.size();
                // The total count is set after pruning, so expired offers are never counted.
                BadgeUtils.setUserTotalOfferCount(context, response.size());
                BadgeUtils.setUserRewardBadgeCount(context, unreadRewardsCount);
                callback.onOfferSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
        }}, String.valueOf(System.currentTimeMillis()));

        newsRequest = new NewsRequest<ArrayList<UserNotification>>(context, new Response.Listener<ArrayList<UserNotification>>() {

            @Override
            public void onResponse(ArrayList<UserNotification> response) {
                callback.onNewsSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
        }}, String.valueOf(System.currentTimeMillis()));

        // Both requests go on the shared queue and run in parallel; neither waits for the other.
        queue.add(offerRequest);
        queue.add(newsRequest);
    }

    public interface NewsOfferResponseCallback {
        void onNewsSuccess(ArrayList<UserNotification> response);
        void onOfferSuccess(ArrayList<UserReward> response);
    }
}
