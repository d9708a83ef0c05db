/*
 * Gson-mapped reward or offer that can be parsed from more than one response shape, using
 * alternate JSON keys for its id and dates. updateRewardListWithDetails copies details into a
 * reward from a matching RedeemableItem. The image and thumbnail getters turn relative paths into
 * full URLs with the app's resource prefix. Expiry gives the buckets an offer can fall into
 * through the OfferExpiry interface.
 */
package com.galberia.models;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.adaptor.OfferExpiry;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;
import java.util.HashMap;

public class UserReward implements Serializable {

    /**
     * Implements OfferExpiry, so its constants can be stored in offerExpiry alongside other
     * OfferExpiry types.
     */
    public enum Expiry implements OfferExpiry {
        TODAY, TOMORROW, THIS_WEEK, OLDER_THAN_WEEK, EMPTY
    }

    private static final long serialVersionUID = -3670482446666402782L;
    /**
     * The ids are long, so a missing key leaves 0 rather than null.
     */
    @SerializedName("redeemable_id")
    private long redeemableId;
    @SerializedName("business_id")
    private long businessId;
    private String maxPoints;
    @SerializedName("name")
    private String name;
    private String expiryDate;
    @SerializedName("description")
    private String description;
    private String discountAmount;
    private OfferExpiry offerExpiry;
    @SerializedName("campaign_type")
    private String campaignType;
    /**
     * Gson accepts "reward_id" or the alternate "id" for this field; the TZ date fields below
     * likewise take "created_at" or "start_date_tz", and "expiring_at" or "end_date_tz".
     */
    @SerializedName(alternate = "id", value = "reward_id")
    private long id;
    @SerializedName("becomes_available_at")
    private String availableAt;
    @SerializedName(alternate = "start_date_tz", value = "created_at")
    private String startDateTZ;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName(alternate = "end_date_tz", value = "expiring_at")
    private String endDateTZ;
    @SerializedName("read_at")
    private String readAt;
    @SerializedName("code")
    private String code;
    @SerializedName("thumb_image")
    private String thumbnail;
    @SerializedName("reward_properties")
    private String rewardProperties;
    @SerializedName("reward_image_url")
    private String image;


    /**
     * Looks the reward up by its redeemable id turned into a string, e.g. 42 gives key "42". On a
     * hit it overwrites description, image, name, thumbnail and discount amount with the item's
     * values; with no match the reward is left as is.
     */
    public static void updateRewardListWithDetails(UserReward userReward, HashMap<String, RedeemableItem> rList) {

        RedeemableItem item = rList.get(userReward.getRedeemableId() + "");
        if (item != null) {
            userReward.setDescription(item.getDescription());
            userReward.setImage(item.getImage());
            userReward.setName(item.getName());
            userReward.setThumbnail(item.getThumbImage());
            userReward.setDiscountAmount(item.getDiscountAmount());
        }
    }

    public long getBusinessId() {
        return businessId;
    }


    public String getCampaignType() {
        return campaignType;
    }


    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }


    public String getEndDate() {
        return endDate;
    }

    public String getEndDateTZ() {
        return endDateTZ;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        // A value with an http or https scheme is returned unchanged; any other non-empty value,
        // such as a relative path, gets the resource prefix put in front; null or empty is
        // returned as it is.
        if (!TextUtils.isEmpty(image)) {
            if (URLUtil.isNetworkUrl(image)) {
                return image;
            } else {
                return AppSpecificConstatnts.getResourcePrefix() + image;
            }
        }
        return image;
    }

    public String getMaxPoints() {
        return maxPoints;
    }

    public String getName() {
        return name;
    }

    public OfferExpiry getOfferExpiry() {
        return offerExpiry;
    }

    public String getReadAt() {
        return readAt;
    }

    public long getRedeemableId() {
        return redeemableId;
    }

    public String getRewardProperties() {
        return rewardProperties;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartDateTZ() {
        return startDateTZ;
    }


    /**
     * Same rule as getImage, applied to the thumbnail path.
     */
    public String getThumbnail() {
        if (!TextUtils.isEmpty(thumbnail)) {
            if (URLUtil.isNetworkUrl(thumbnail)) {
                return thumbnail;
            } else {
                return AppSpecificConstatnts.getResourcePrefix() + thumbnail;
            }
        }
        return thumbnail;

    }


    /**
     * Takes an int that widens into the long field, so ids beyond the int range cannot be set
     * here.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }


    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndDateTZ(String endDateTZ) {
        this.endDateTZ = endDateTZ;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMaxPoints(String maxPoints) {
        this.maxPoints = maxPoints;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfferExpiry(OfferExpiry offerExpiry) {
        this.offerExpiry = offerExpiry;
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public void setRedeemableId(long redeemableId) {
        this.redeemableId = redeemableId;
    }

    public void setRewardProperties(String rewardProperties) {
        this.rewardProperties = rewardProperties;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartDateTZ(String startDateTZ) {
        this.startDateTZ = startDateTZ;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


}
