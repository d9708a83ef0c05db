/*
 * Gson-mapped model of one notification record, plus a static helper that fetches a list of them.
 * getNewsOffers builds a UserNotificationRequest with a TypeToken describing
 * ArrayList<UserNotification>, adds it to the shared Volley queue from MyVolley and returns it at
 * once. The parsed list or the error later reaches the given listeners. Every field is a String,
 * timestamps included, so any date parsing happens in the caller.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.UserNotificationRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the IDE from flagging members that are reached through reflection, as Gson does.
 */
@SuppressWarnings("unused")
public class UserNotification implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -5857389020227496372L;
	@SerializedName("business_id")
	private String businessId;
	@SerializedName("business_name")
	private String businessName;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("deleted_at")
	private String deletedAt;
	@SerializedName("id")
	private String id;
	@SerializedName("kind")
	private String kind;
	@SerializedName("location_id")
	private String locationId;
	@SerializedName("message")
	private String message;
	@SerializedName("network")
	private String network;
	@SerializedName("read_at")
	private String readAt;
	@SerializedName("sent_at")
	private String sentAt;
	@SerializedName("sent_at_tz")
	private String sentAtTimeZone;
	@SerializedName("status")
	private String status;
	@SerializedName("token")
	private String token;
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("user_id")
	private String userId;
	@SerializedName("user_survey_id")
	private String user_survey_id;

	public static UserNotificationRequest<ArrayList<UserNotification>> getNewsOffers(
			Context context, String authenticationToken,
			Response.Listener<ArrayList<UserNotification>> responseListner,
			Response.ErrorListener errorListener) {

		RequestQueue queue 	= MyVolley.getRequestQueue();
		// The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
		// can build UserNotification objects instead of untyped maps.
		Type listType 		= new TypeToken<ArrayList<UserNotification>>() {}.getType();
		// Besides the token and listeners, the request gets high Volley priority, so it is
		// dispatched ahead of normal ones, and the current time in milliseconds as a string.
		UserNotificationRequest<ArrayList<UserNotification>> request = new UserNotificationRequest<ArrayList<UserNotification>>(
				context, true, authenticationToken, listType,
				responseListner, errorListener, Request.Priority.HIGH,
				String.valueOf(System.currentTimeMillis()));
		// Adding starts the network call on Volley's threads; the request is returned so the
		// caller can hold it, for example to cancel it.
		queue.add(request);
		return request;
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public String getId() {
		return id;
	}


	public String getKind() {
		return kind;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getMessage() {
		return message;
	}

	public String getNetwork() {
		return network;
	}

	public String getReadAt() {
		return readAt;
	}

	public String getSentAt() {
		return sentAt;
	}

	public String getSentAtTimeZone() {
		return sentAtTimeZone;
	}

	public String getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * No setter exists for this value; it is filled in from deserialized data.
	 */
	public String getUser_survey_id() {
		return user_survey_id;
	}


	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeletedAt(String deletedAt) {
		this.deletedAt = deletedAt;
	}

	public void setId(String id) {
		this.id = id;
	}



	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setReadAt(String readAt) {
		this.readAt = readAt;
	}

	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}

	public void setSentAtTimeZone(String sentAtTimeZone) {
		this.sentAtTimeZone = sentAtTimeZone;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
