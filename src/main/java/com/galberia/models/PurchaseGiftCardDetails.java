/*
 * Describes a purchased gift card as the server returns it, and also starts that purchase.
 * purchaseGiftCard builds a PurchaseGiftCardRequest from the sender's and receiver's details, adds
 * it to the shared Volley queue from MyVolley and hands the request back. The supplied listeners,
 * which are typed for this class, receive the outcome. The nested Users type holds each person
 * linked to the card, and Gson fills every annotated field under its @SerializedName key.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.PurchaseGiftCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PurchaseGiftCardDetails implements Serializable {

    private static final long serialVersionUID = -8650075310675553956L;

    @SerializedName("card_background_image")
    private String cardBackgroundImage;

    @SerializedName("card_number")
    private String cardNumber;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("design_id")
    private int designId;

    @SerializedName("last_fetched_amount")
    private double lastFetchedAmount;

    @SerializedName("last_fetched_at")
    private String lastFetchedAt;

    @SerializedName("status")
    private String status;

    @SerializedName("users")
    private ArrayList<Users> users;

    @SerializedName("uuid")
    private String uuid;

    /**
     * Starts as the empty string, so an instance that never receives a type value returns ""
     * rather than null from getType.
     */
    @SerializedName("type")
    private String type = "";

    /**
     * The field name is upper case, and Gson matches the JSON key updated_at. setUpdatedAt assigns
     * it without this because the parameter name differs in case.
     */
    @SerializedName("updated_at")
    private String UpdatedAt;

    /**
     * The TypeToken captures PurchaseGiftCardDetails as a java.lang.reflect.Type, which goes to
     * the request with the listeners and a HIGH priority. Volley therefore dispatches this request
     * ahead of waiting normal and low priority requests. The amount is passed on as the string
     * received. The last argument is the current time in milliseconds as a decimal string. The
     * request is returned after being queued, so the caller can keep it, for example to cancel it
     * with Volley's cancel().
     */
    public static PurchaseGiftCardRequest<PurchaseGiftCardDetails> purchaseGiftCard(Context mContext, String selectedCard, String email, String senderName, String receiverEmail, String senderMessage, String amount, Response.Listener<PurchaseGiftCardDetails> responseListener, Response.ErrorListener errorListener) {
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        Type type = new TypeToken<PurchaseGiftCardDetails>() {
        }.getType();
        PurchaseGiftCardRequest<PurchaseGiftCardDetails> request = new PurchaseGiftCardRequest<PurchaseGiftCardDetails>(mContext, type, selectedCard, email, senderName, receiverEmail, senderMessage, amount, responseListener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        mRequestQueue.add(request);
        return request;
    }

    /**
     * Represents one entry of the users list. As a non-static inner class, each instance holds a
     * reference to its enclosing PurchaseGiftCardDetails.
     */
    public class Users implements Serializable {

        private static final long serialVersionUID = -6268785004357793708L;
        @SerializedName("email")
        private String email;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("id")
        private int id;

        @SerializedName("last_name")
        private String lastName;

        @SerializedName("state")
        private String state;

        @SerializedName("user_card_id")
        private int userCardId;

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public int getId() {
            return id;
        }

        public String getLastName() {
            return lastName;
        }

        public String getState() {
            return state;
        }

        public int getUserCardId() {
            return userCardId;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUserCardId(int userCardId) {
            this.userCardId = userCardId;
        }

    }

    public String getCardBackgroundImage() {
        return cardBackgroundImage;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDesignId() {
        return designId;
    }

    public double getLastFetchedAmount() {
        return lastFetchedAmount;
    }

    public String getLastFetchedAt() {
        return lastFetchedAt;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public ArrayList<Users> getUsers() {
        return users;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCardBackgroundImage(String cardBackgroundImage) {
        this.cardBackgroundImage = cardBackgroundImage;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public void setLastFetchedAmount(double lastFetchedAmount) {
        this.lastFetchedAmount = lastFetchedAmount;
    }

    public void setLastFetchedAt(String lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
    }

    public void setUsers(ArrayList<Users> users) {
        this.users = users;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
