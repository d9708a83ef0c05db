/*
 * Holds one redemption record parsed by Gson: what was redeemed, the points requested and
 * redeemed, the tracking code, status, message, expiry and timestamps. Two accessors do more than
 * pass values through. getBgURL turns a relative background path into a full address, and
 * setExpiryTime converts the minutes it receives into milliseconds before storing them.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

public class RedeemInfo extends BusinessObject {
    private static final long serialVersionUID = -3812140524860426082L;

    @SerializedName("id")
    private String id;

    @SerializedName("redeemable_id")
    private String redeemableId;

    @SerializedName("redeem_item_description")
    private String redeemableDescritpion;

    @SerializedName("points_requested")
    private double pointsRequested;

    @SerializedName("redeemed_item")
    private String redeemedRewardName;

    @SerializedName("redeemable_image_url")
    private String redeemableImageUrl;

    @SerializedName("redeemed_points")
    private double redeemedPoints;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("expiring_on")
    private String expiringOn;

    @SerializedName("code_status")
    private String codeStatus;

    @SerializedName("internal_tracking_code")
    private String trackingCode;

    @SerializedName("redemption_message")
    private String redemptionMsg;

    @SerializedName("redemption_bg_url")
    private String bgURL;

    /**
     * Gson writes the JSON number here directly without calling setExpiryTime, so after parsing
     * this holds the value as received. Only values passed through setExpiryTime are stored in
     * milliseconds. It stays 0 when nothing sets it.
     */
    @SerializedName("redemption_expiry")
    private int expiryTime = 0; // in minutes update time to mili seconds

    /**
     * Gson matches keys case-sensitively, so the JSON must use exactly isMerchandise, in camel
     * case unlike the other keys.
     */
    @SerializedName("isMerchandise")
    private boolean isMerchandise;

    public RedeemInfo() {

    }

    public String getBgURL() {

        if (URLUtil.isNetworkUrl(bgURL))
            return bgURL;
        else
            return AppSpecificConstatnts.getResourcePrefix() + bgURL;
    }

    public String getCodeStatus() {
        return codeStatus;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpiringOn() {
        return expiringOn;
    }

    public int getExpiryTime() {
        return expiryTime;
    }

    public String getId() {
        return id;
    }

    public double getPointsRequested() {
        return pointsRequested;
    }

    public String getRedeemableDescritpion() {
        return redeemableDescritpion;
    }

    public String getRedeemableId() {
        return redeemableId;
    }

    public String getRedeemableImageUrl() {
        return redeemableImageUrl;
    }

    public double getRedeemedPoints() {
        return redeemedPoints;
    }

    public String getRedeemedRewardName() {
        return redeemedRewardName;
    }

    public String getRedemptionMsg() {
        return redemptionMsg;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isMerchandise() {
        return isMerchandise;
    }

    public void setBgURL(String bgURL) {
        this.bgURL = bgURL;
    }

    public void setCodeStatus(String codeStatus) {
        this.codeStatus = codeStatus;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiringOn(String expiringOn) {
        this.expiringOn = expiringOn;
    }

    /**
     * Takes minutes and stores milliseconds, so 5 becomes 5 * 60 * 1000 = 300000. The product uses
     * int arithmetic, so inputs above 35791 minutes overflow and wrap around, and negative minutes
     * give negative results. getExpiryTime returns the stored number without converting back.
     */
    public void setExpiryTime(int minutes) {

        this.expiryTime = minutes * 60 * 1000;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMerchandise(boolean isMerchandise) {
        this.isMerchandise = isMerchandise;
    }

    public void setPointsRequested(double pointsRequested) {
        this.pointsRequested = pointsRequested;
    }

    public void setRedeemableDescritpion(String redeemableDescritpion) {
        this.redeemableDescritpion = redeemableDescritpion;
    }

    public void setRedeemableId(String redeemableId) {
        this.redeemableId = redeemableId;
    }

    public void setRedeemableImageUrl(String redeemableImageUrl) {
        this.redeemableImageUrl = redeemableImageUrl;
    }

    public void setRedeemedPoints(double redeemedPoints) {
        this.redeemedPoints = redeemedPoints;
    }

    public void setRedeemedRewardName(String redeemedRewardName) {
        this.redeemedRewardName = redeemedRewardName;
    }

    public void setRedemptionMsg(String redemptionMsg) {
        this.redemptionMsg = redemptionMsg;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
