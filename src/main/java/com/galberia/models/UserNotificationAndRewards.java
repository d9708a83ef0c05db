/*
 * Gson model of one combined response holding badges, redeemable items, user rewards,
 * notifications and a pinned message, each under its own JSON key. Two static helpers each build a
 * Volley request, add it to the shared MyVolley queue and return it. deleteNews sends a delete for
 * one news id, and getNewsOffersAndRewards fetches the combined object that this class describes.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.MyVolley;
import com.galberia.requests.NewsDeleteRequest;
import com.galberia.requests.UserNotificationAndRewardRequest;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class UserNotificationAndRewards {

    /**
     * A section absent from the JSON leaves its list null rather than empty, so readers of the
     * getters must check for null.
     */
    @SerializedName("badges")
    private ArrayList<Badge> badgesList;
    @SerializedName("pinned_message")
    private String pinnedMessage;
    @SerializedName("redeemables")
    private ArrayList<RedeemableItem> redeemables;
    @SerializedName("rewards")
    private ArrayList<UserReward> rewardList;
    @SerializedName("notifications")
    private ArrayList<UserNotification> userNotificationList;

    /**
     * The success listener is typed String, so it receives the response as text rather than a
     * parsed model.
     */
    public static NewsDeleteRequest deleteNews(
            Context context, String id,
            Response.Listener<String> responseListner,
            Response.ErrorListener errorListener) {

        RequestQueue queue = MyVolley.getRequestQueue();
        NewsDeleteRequest request = new NewsDeleteRequest(
                context, id, responseListner, errorListener,
                String.valueOf(System.currentTimeMillis()));
        queue.add(request);
        return request;
    }

    /**
     * Unlike getNewsOffers, no Type is passed; the generic argument is erased at runtime, so the
     * target class has to come from inside the request class.
     */
    public static UserNotificationAndRewardRequest<UserNotificationAndRewards> getNewsOffersAndRewards(Context context, String authenticationToken,
                                                                                                      Response.Listener<UserNotificationAndRewards> responseListener,
                                                                                                      Response.ErrorListener errorListener) {

        RequestQueue queue = MyVolley.getRequestQueue();
        UserNotificationAndRewardRequest<UserNotificationAndRewards> request = new UserNotificationAndRewardRequest<UserNotificationAndRewards>(
                context, true, authenticationToken,
                responseListener, errorListener, Request.Priority.HIGH,
                String.valueOf(System.currentTimeMillis()));
        // The call runs asynchronously after this add; cancelling the returned request before it
        // completes suppresses both listeners.
        queue.add(request);
        return request;
    }

    public ArrayList<Badge> getBadgesList() {
        return badgesList;
    }

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public ArrayList<UserReward> getRewardList() {
        return rewardList;
    }

    public ArrayList<UserNotification> getUserNotificationList() {
        return userNotificationList;
    }

    public void setBadgesList(ArrayList<Badge> badgesList) {
        this.badgesList = badgesList;
    }

    public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
        this.redeemables = redeemables;
    }

    public void setRewardList(ArrayList<UserReward> rewardList) {
        this.rewardList = rewardList;
    }

    public void setUserNotificationList(ArrayList<UserNotification> userNotificationList) {
        this.userNotificationList = userNotificationList;
    }

}
