/*
 * Holds one membership level as Gson parses it from JSON, with each field bound to its JSON key by
 * @SerializedName and exposed through plain getters and setters. Only getBGImageUrl computes
 * anything: it turns a relative image path into a full address each time it is read. The stored
 * value therefore stays exactly as received or as last set. Instances implement Serializable, so
 * they can be written and read back with Java serialization.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;

public class MembershipLevel implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable after compatible field changes.
     * Changing it makes data written earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3224231855422490410L;

    @SerializedName("id")
    private int membershipId;

    @SerializedName("membership_program_id")
    private String membershipProgramId;

    @SerializedName("level")
    private String level;

    @SerializedName("min_points")
    private int minPoints;

    @SerializedName("max_points")
    private int maxPoints;

    @SerializedName("background_image_url")
    private String bgImageUrl;

    @SerializedName("points_multiplier")
    private float pointsMultiplier;

    @SerializedName("description")
    private String description;

    @SerializedName("redemption_mark")
    private int redemptionMark;

    @SerializedName("banked_reward_value")
    private int bankedRewardValue;

    /**
     * Gson matches the JSON key meta_data1, not the field name, so the key must stay as is for
     * cash back to be filled.
     */
    @SerializedName("meta_data1")
    private String cashBack;

    public String getBGImageUrl() {
        if (URLUtil.isNetworkUrl(bgImageUrl))
            return bgImageUrl;
        else
            return AppSpecificConstatnts.getResourcePrefix() + bgImageUrl;
    }

    public int getBankedRewardValue() {
        return bankedRewardValue;
    }

    public String getCashBack() {
        return cashBack;
    }

    public String getDescription() {
        return description;
    }

    public String getLevel() {
        return level;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getMembershipId() {
        return membershipId;
    }

    public String getMembershipProgramId() {
        return membershipProgramId;
    }

    public int getMinPoints() {
        return minPoints;
    }

    public float getPointsMultiplier() {
        return pointsMultiplier;
    }

    public int getRedemptionMark() {
        return redemptionMark;
    }

    /**
     * Stores the raw value. A relative path set here is still expanded when getBGImageUrl reads
     * it.
     */
    public void setBGImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setBankedRewardValue(int bankedRewardValue) {
        this.bankedRewardValue = bankedRewardValue;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    public void setMembershipId(int membershipId) {
        this.membershipId = membershipId;
    }

    public void setMembershipProgramId(String membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public void setMinPoints(int minPoints) {
        this.minPoints = minPoints;
    }

    public void setPointsMultiplier(float pointsMultiplier) {
        this.pointsMultiplier = pointsMultiplier;
    }

    public void setRedemptionMark(int redemptionMark) {
        this.redemptionMark = redemptionMark;
    }
}
