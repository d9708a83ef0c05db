/*
 * Holds one redeemable reward as Gson reads it from JSON, with each field bound to the key in its
 * @SerializedName. Most getters return the stored value unchanged. getImage and getThumbImage
 * differ: they turn a relative path into a full address by prepending
 * AppSpecificConstatnts.getResourcePrefix(), and pass an http or https URL through as is. Being
 * Serializable, an instance can be carried whole between components.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;

public class RedeemableItem implements Serializable {

    private static final long serialVersionUID = -6639734371306676607L;

    @SerializedName("applicable_as_loyalty_redemption")
    private Boolean applicableAsLoyaltyRedemption;
    @SerializedName("description")
    private String description;
    @SerializedName("discount_amount")
    private String discountAmount;
    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private String image;
    /**
     * Filled from the JSON key "points", not "maxPoints", so renaming the annotation changes which
     * value arrives here.
     */
    @SerializedName("points")
    private String maxPoints;
    @SerializedName("name")
    private String name;
    @SerializedName("redeemable_properties")
    private String redeemableProperties;
    @SerializedName("thumb_image")
    private String thumbImage;

    public Boolean getApplicableAsLoyaltyRedemption() {
        return applicableAsLoyaltyRedemption;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        if (URLUtil.isNetworkUrl(image))
            return image;
        else
            return AppSpecificConstatnts.getResourcePrefix() + image;
    }

    public String getMaxPoints() {
        return maxPoints;
    }

    public String getName() {
        return name;
    }

    public String getRedeemableProperties() {
        return redeemableProperties;
    }

    /**
     * Same rule as getImage, applied to the thumbnail path.
     */
    public String getThumbImage() {
        if (URLUtil.isNetworkUrl(thumbImage))
            return thumbImage;
        else
            return AppSpecificConstatnts.getResourcePrefix() + thumbImage;

    }

    public void setApplicableAsLoyaltyRedemption(Boolean applicableAsLoyaltyRedemption) {
        this.applicableAsLoyaltyRedemption = applicableAsLoyaltyRedemption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setId(String id) {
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

    public void setRedeemableProperties(String redeemableProperties) {
        this.redeemableProperties = redeemableProperties;
    }

}
