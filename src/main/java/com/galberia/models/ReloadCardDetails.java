/*
 * Describes a reloadable card as the server returns it, and starts the network call that reloads
 * it. reloadCard builds a ReloadCardRequest typed to this class, queues it on the shared Volley
 * queue from MyVolley and returns at once. The result reaches the caller later through the given
 * listener or error listener. The fields are bound to JSON keys by @SerializedName and read back
 * through plain getters and setters.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.ReloadCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ReloadCardDetails implements Serializable {
    private static final long serialVersionUID = -4375858550776784674L;
    /**
     * Starts as an empty string. Gson builds the object through the implicit no-argument
     * constructor, so when the JSON has no "type" key this stays "" rather than null.
     */
    @SerializedName("type")
    private String type = "";
    @SerializedName("card_background_image")
    private String cardBackgroundImage;
    @SerializedName("card_number")
    private String cardNumber;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("design_id")
    private int designId;
    /**
     * A double keeps a fraction such as 12.5; a missing key gives 0.0.
     */
    @SerializedName("last_fetched_amount")
    private double lastFetchedAmount;
    @SerializedName("last_fetched_at")
    private String lastFetchedAt;
    @SerializedName("status")
    private String status;
    @SerializedName("updated_at")
    private String UpdatedAt;
    @SerializedName("uuid")
    private String uuid;

    /**
     * The uuid, reference number, currency type, amount, token and email are forwarded to the
     * request unchanged; none are checked here.
     */
    public static ReloadCardRequest<ReloadCardDetails> reloadCard(Context ctx, String uuid, String referenceNumber,
                                                                  String currencyType, String amount, String token, String email, Response.Listener<ReloadCardDetails> responseListener, Response.ErrorListener errorListener) {

        RequestQueue queue = MyVolley.getRequestQueue();
        // An anonymous TypeToken subclass captures ReloadCardDetails as a reflective Type despite
        // erasure, and that Type is handed to the request.
        Type type = new TypeToken<ReloadCardDetails>() {
        }.getType();

        // Sent at high priority, with the current time in milliseconds, as text, as the last
        // argument.
        ReloadCardRequest<ReloadCardDetails> req = new ReloadCardRequest<ReloadCardDetails>(ctx, type, uuid,
                referenceNumber, currencyType, amount, token, email, responseListener, errorListener,
                Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));

        // Adding to the queue is what sends the request; returning it lets the caller cancel it
        // later through Request.cancel.
        queue.add(req);
        return req;

    }


    public String getCardBackgroundImage() {
        return cardBackgroundImage;
    }

    public void setCardBackgroundImage(String cardBackgroundImage) {
        this.cardBackgroundImage = cardBackgroundImage;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getDesignId() {
        return designId;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public double getLastFetchedAmount() {
        return lastFetchedAmount;
    }

    public void setLastFetchedAmount(double lastFetchedAmount) {
        this.lastFetchedAmount = lastFetchedAmount;
    }

    public String getLastFetchedAt() {
        return lastFetchedAt;
    }

    public void setLastFetchedAt(String lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
