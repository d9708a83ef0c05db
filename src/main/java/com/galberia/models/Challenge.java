/*
 * Serializable holder for one challenge record, with fields bound to JSON keys through Gson's
 * SerializedName and plain getters and setters over them.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Challenge implements Serializable {
    /**
     * Fixed serialization version id; changing it makes earlier serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2651266167765013818L;
    @SerializedName("id")
    private int challengeId;
    @SerializedName("redeemable_id")
    private int redeemableId;
    /**
     * Both icon URLs are returned exactly as stored, with no resource prefix added as in
     * BusinessLocation.
     */
    @SerializedName("icon_completed")
    private String iconCompletedUrl;
    @SerializedName("icon")
    private String iconUrl;
    @SerializedName("gift_count")
    private int giftCount;
    @SerializedName("gift_reason")
    private String giftReason;
    @SerializedName("name")
    private String name;
    /**
     * Has no SerializedName and starts false; it is set through setCompleted.
     */
    private boolean isCompleted = false;

    public int getChallengeId() {
        return challengeId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getGiftReason() {
        return giftReason;
    }

    public String getIconCompletedUrl() {
        return iconCompletedUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public int getRedeemableId() {
        return redeemableId;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Writes the field bound to the "id" key, which getChallengeId returns.
     */
    public void setChallengeId(int id) {
        this.challengeId = id;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setGiftReason(String giftReason) {
        this.giftReason = giftReason;
    }

    public void setIconCompletedUrl(String iconCompletedUrl) {
        this.iconCompletedUrl = iconCompletedUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRedeemableId(int redeemableId) {
        this.redeemableId = redeemableId;
    }

}
