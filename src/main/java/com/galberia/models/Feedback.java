/*
 * A Gson-mapped feedback record that the check-in helpers use as the response type when they
 * create or update feedback. The rating is kept as text, not as a number, and the server id is
 * bound to createFeedbackId.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * any field change makes earlier serialized copies unreadable.
 */
public class Feedback implements Serializable{

	/**
	 * The JSON id key fills createFeedbackId, which is the value updateFeedbackRequestAmazon
	 * expects as feedbackId.
	 */
	@SerializedName("id")
	private String createFeedbackId;
	
	@SerializedName("rating")
	private String rating;
	
	@SerializedName("message")
	private String message;
	
	@SerializedName("photo_url")
	private String photoUrl;
	
	@SerializedName("checkin_id")
	private String checkinId;
	
	@SerializedName("business_id")
	private String businessId;

	@SerializedName("video_url")
	private String videoUrl;
	
	public String getBusinessId() {
		return businessId;
	}

	public String getCheckinId() {
		return checkinId;
	}

	public String getCreateFeedbackId() {
		return createFeedbackId;
	}

	public String getMessage() {
		return message;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getRating() {
		return rating;
	}
public String getVideoUrl()
{
	return videoUrl;
}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setCheckinId(String checkinId) {
		this.checkinId = checkinId;
	}

	public void setCreateFeedbackId(String createFeedbackId) {
		this.createFeedbackId = createFeedbackId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl=videoUrl;
	}
}
