/*
 * Maps one check-in JSON record onto fields through Gson and provides static helpers that place
 * check-in, referral and feedback requests on the shared Volley queue. getCheckins returns results
 * through its listener from one of three paths: null when there is no auth token, the cached JSON
 * when the check-in cache is not marked dirty, or otherwise a network request. The other helpers
 * build a request object, sometimes with a Gson TypeToken that describes the expected response,
 * and add it to MyVolley's queue. Every request gets the current time in milliseconds as a string.
 */
package com.galberia.models;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.requests.CheckinRequest;
import com.galberia.requests.CreateFeedbackRequest;
import com.galberia.requests.GetReferFriendRequest;
import com.galberia.requests.UpdateFeedbackRequest;
import com.galberia.services.CacheOnApp;
import com.galberia.services.JSONParser;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class CheckinDetails extends BusinessObject {

    @SerializedName("business_id")
    private String businessId;

    @SerializedName("id")
    private String chekinId;

    /**
     * The raw status text is kept as given; getChekinStatus turns it into a CheckinStatus value
     * when it is read.
     */
    @SerializedName("status")
    private String chekinStatus;

    @SerializedName("pending_checkin_message")
    private String pendingCheckinMessage;

    @SerializedName("current_membership_level")
    private String currentMembershipLevel;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("points_available")
    private int pointsAvailable;

    @SerializedName("first_checkin_message")
    private String firstCheckinMsg;

    @SerializedName("location_name")
    private String locationName;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("max_rating")
    private int maxRating;

    @SerializedName("points_earned")
    private int pointsEarned;

    @SerializedName("receipt_picture_url")
    private String reciptPictureUrl;

    @SerializedName("share_message")
    private String sharingMsg;

    @SerializedName("survey_url")
    private String surveyUrl;

    @SerializedName("allows_rating")
    private boolean isRatingAllowed;

    /**
     * Bound to the pending_refresh key and read through isCheckinAmountPending.
     */
    @SerializedName("pending_refresh")
    private boolean isCheckinAmountPending;

    @SerializedName("scheduled_expiry_on")
    private String scheduled_expiry_on;

    @SerializedName("for_referring_full_name")
    private String referralName;

    @SerializedName("first_galberia_at_business")
    private Boolean first_galberia_at_business;
    
    private HttpURLConnection httpURLConnection;
    private String payloadMessage;
    private String userId;

    /**
     * A caller's listener must accept null, because a missing auth token ends the call with
     * onResponse(null) and no request. When this method serves from cache it calls the listener
     * synchronously, before it returns.
     */
    public static void getCheckins(Context context,Response.Listener<ArrayList<CheckinDetails>> listener, Response.ErrorListener errorListener) {
    	Log.e("Checkin Details", "Checkin Details");
        GalberiaApplication myApp = (GalberiaApplication)context.getApplicationContext();
        if(myApp.getAuthToken() == null){
            listener.onResponse(null);
            return;
        }
        // Serve cached checkins unless they are marked dirty
        if(!GalberiaApplication.getAppliation().isCheckinDirty()) {
            // A null or empty cache entry falls through to the network request, even when the
            // cache is not dirty.
            String result = CacheOnApp.getInstance().fetch(AppSpecificConstatnts.FILE_User_Checkins);
            if(result != null && result.length() > 0) {
                listener.onResponse(JSONParser.getCheckins(result));
                return;
            }
        }
        // The network path does not clear the dirty flag or refill the cache here.
        CheckinRequest<ArrayList<CheckinDetails>> myReq = new CheckinRequest<ArrayList<CheckinDetails>>(listener, errorListener,String.valueOf(System.currentTimeMillis()));
        MyVolley.getRequestQueue().add(myReq);
    }

    /**
     * Asks for the referral list with high priority and passes a String TypeToken, so the listener
     * receives the body as one string rather than parsed objects.
     */
    public static void getRefferalFriends(Context context,String userId,Response.Listener<String> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = MyVolley.getRequestQueue();

        Type listType = new TypeToken<String>() {
        }.getType();

        GetReferFriendRequest request = new GetReferFriendRequest(
                context, true, userId, listType, listener, errorListener,
                Request.Priority.HIGH,String.valueOf(System.currentTimeMillis()));

        queue.add(request);
    }

    /**
     * Posts new feedback for a check-in. The photo and video URLs come last in this signature but
     * follow the priority in the CreateFeedbackRequest constructor, so keep that order if either
     * signature changes.
     */
    public static void updateCheckins(Context context, String checkinId, String businessId,
                                      String rating, String message, Response.Listener<Feedback> listener,
                                      Response.ErrorListener errorListener, String photo_url, String video_url) {
        RequestQueue queue = MyVolley.getRequestQueue();

        Type listType = new TypeToken<Feedback>() {
        }.getType();

        CreateFeedbackRequest<Feedback> request = new CreateFeedbackRequest<Feedback>(
                context, checkinId, businessId, rating, message, listType,
                listener, errorListener, Request.Priority.HIGH, photo_url,video_url,String.valueOf(System.currentTimeMillis()));
        queue.add(request);
    }

    /**
     * Unlike updateCheckins, this one refers to feedback that already exists through feedbackId
     * and sends no rating, message or media.
     */
    public static void updateFeedbackRequestAmazon(Context context, String checkinId, String businessId, String feedbackId, Response.Listener<Feedback> listener,
            Response.ErrorListener errorListener) {
        RequestQueue queue = MyVolley.getRequestQueue();

        Type listType = new TypeToken<Feedback>() {
        }.getType();

        UpdateFeedbackRequest<Feedback> request = new UpdateFeedbackRequest<Feedback>(
                context, checkinId, businessId, feedbackId, listType,
                listener, errorListener, Request.Priority.HIGH,String.valueOf(System.currentTimeMillis()));

        queue.add(request);
    }


    public String getBusinessId() {
        return businessId;
    }

    public String getCheckinId() {
        return chekinId;
    }


    /**
     * LOYALTY also covers every status that is neither referral nor gift.
     */
    public enum CheckinStatus {
        REFERRAL,GIFT,LOYALTY;
    }

    /**
     * Compares the lowercased status for an exact match. For example, "Referral" and "GIFT" map to
     * REFERRAL and GIFT, while null, "" or "gift_card" all fall through to LOYALTY.
     */
    public CheckinStatus getChekinStatus() {
    	if(chekinStatus!=null && chekinStatus.toString().toLowerCase().compareTo("referral")==0)
    		return CheckinStatus.REFERRAL;
    	else if(chekinStatus!=null && chekinStatus.toString().toLowerCase().compareTo("gift")==0)
    		return CheckinStatus.GIFT;
    	// Reached for a null status as well as for any unmatched text, so this getter never
    	// returns null.
    	return CheckinStatus.LOYALTY;
    }

    public String getCreatedAt() {
        return createdAt;
    }


    public String getCurrentMembershipLevel() {
        return currentMembershipLevel;
    }


    public String getFirstCheckinMsg() {
        return firstCheckinMsg;
    }

    public HttpURLConnection getHttpURLConnection() {
        return httpURLConnection;
    }


    public String getLocationId() {
        return locationId;
    }


    public String getLocationName() {
        return locationName;
    }


    public int getMaxRating() {
        return maxRating;
    }

    public String getPayloadMessage() {
        return payloadMessage;
    }

    public String getPendingCheckinMessage() {
        return pendingCheckinMessage;
    }


    /**
     * An int field, so it reads 0 when the JSON has no points_available key.
     */
    public int getPointsAvailable() {
        return pointsAvailable;
    }


    public int getPointsEarned() {
        return pointsEarned;
    }


    public String getReciptPictureUrl() {
        return reciptPictureUrl;
    }


    public String getReferralName() {
        return referralName;
    }


    public String getScheduled_expiry_on() {
        return scheduled_expiry_on;
    }


    public String getSharingMsg() {
        return sharingMsg;
    }


    public String getSurveyUrl() {
        return surveyUrl;
    }


    public String getUserId() {
        return userId;
    }


    public boolean isCheckinAmountPending() {
        return isCheckinAmountPending;
    }

    /**
     * Returns the boxed value, which is null when the response has no first_galberia_at_business;
     * unboxing it straight into a boolean would throw.
     */
    public Boolean isFirstGalberia() {
        return first_galberia_at_business;
    }

    public boolean isRatingAllowed() {
        return isRatingAllowed;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCheckinAmountPending(boolean isCheckinAmountPending) {
        this.isCheckinAmountPending = isCheckinAmountPending;
    }

    public void setCheckinId(String chekinId) {
        this.chekinId = chekinId;
    }

    public void setChekinStatus(String chekinStatus) {
        this.chekinStatus = chekinStatus;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrentMembershipLevel(String currentMembershipLevel) {
        this.currentMembershipLevel = currentMembershipLevel;
    }

    public void setFirstCheckinMsg(String firstCheckinMsg) {
        this.firstCheckinMsg = firstCheckinMsg;
    }

    public void setFirstGalberiaAtBusiness(Boolean first_galberia_at_business) {
        this.first_galberia_at_business = first_galberia_at_business;
    }

    public void setHttpURLConnection(HttpURLConnection httpURLConnection) {
        this.httpURLConnection = httpURLConnection;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public void setPayloadMessage(String payloadMessage) {
        this.payloadMessage = payloadMessage;
    }

    public void setPendingCheckinMessage(String pendingCheckinMessage) {
        this.pendingCheckinMessage = pendingCheckinMessage;
    }

    public void setPointsAvailable(int pointsAvailable) {
        this.pointsAvailable = pointsAvailable;
    }

    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public void setRatingAllowed(boolean isRatingAllowed) {
        this.isRatingAllowed = isRatingAllowed;
    }

    public void setReciptPictureUrl(String reciptPictureUrl) {
        this.reciptPictureUrl = reciptPictureUrl;
    }

    public void setReferralName(String referralName) {
        this.referralName = referralName;
    }

    public void setScheduled_expiry_on(String scheduled_expiry_on) {
        this.scheduled_expiry_on = scheduled_expiry_on;
    }

    public void setSharingMsg(String sharingMsg) {
        this.sharingMsg = sharingMsg;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * Pins the serialization id so changes to the class do not alter it implicitly.
     */
    private static final long serialVersionUID=-3059253392760618781L;

}
