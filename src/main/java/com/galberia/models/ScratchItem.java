/*
 * Pairs a scratch id with its image, both read from JSON by Gson.
 */
package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;

public class ScratchItem implements Serializable {
    private static final long serialVersionUID = -5423221727488998760L;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("scratch_id")
    private int scratchId;

    /**
     * Returns http and https URLs as stored, and prepends the resource prefix from
     * AppSpecificConstatnts to anything else, such as a relative path.
     */
    public String getImageUrl() {
        if (URLUtil.isNetworkUrl(imageUrl))
            return imageUrl;
        else
            return AppSpecificConstatnts.getResourcePrefix() + imageUrl;
    }

    public int getScratchId() {
        return scratchId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setScratchId(int scratchId) {
        this.scratchId = scratchId;
    }

}
