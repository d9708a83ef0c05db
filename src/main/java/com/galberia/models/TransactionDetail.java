/*
 * Groups transaction history into two lists read from JSON: check-ins under "checkins" and
 * redemptions under "redemptions".
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionDetail implements Serializable {

    private static final long serialVersionUID = -3765519053993456940L;

    @SerializedName("checkins")
    private ArrayList<CheckinDetails> checkins;

    @SerializedName("redemptions")
    private ArrayList<RedeemInfo> redemptions;

    /**
     * Getters return the stored lists themselves, so a caller's changes show up in this object. A
     * key missing from the JSON leaves its list null.
     */
    public ArrayList<CheckinDetails> getCheckins() {
        return checkins;
    }

    public ArrayList<RedeemInfo> getRedemptions() {
        return redemptions;
    }

    public void setCheckins(ArrayList<CheckinDetails> checkins) {
        this.checkins = checkins;
    }

    public void setRedemptions(ArrayList<RedeemInfo> redemptions) {
        this.redemptions = redemptions;
    }

}
