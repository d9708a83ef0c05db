/*
 * Serializable holder for one card design record, each field bound to a JSON key through Gson's
 * SerializedName; getters and setters read and write the fields with no checks or conversion.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardDesigns implements Serializable {
    /**
     * Fixed serialization version id; instances serialized under a different value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7155404418241756330L;
    @SerializedName("design_id")
    private int designId;
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("background_image")
    private String backgroundImage;
    /**
     * Timestamps stay raw strings exactly as received; nothing here parses them.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDesignId() {
        return designId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
