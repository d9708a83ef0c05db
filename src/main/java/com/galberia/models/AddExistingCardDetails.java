/*
 * Describes a card as the server returns it after an existing card is added, and sends that add
 * request. addExistingCard puts the card number, password and location id into an
 * AddExistingCardRequest at HIGH priority, queues it on the shared MyVolley queue and returns it.
 * Gson parses the response into this class and hands it to the listener, or reports the error to
 * the error listener.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.AddExistingCardRequest;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Model for adding an existing card.
 */
public class AddExistingCardDetails implements Serializable
{
	/**
	 * Pins the Java serialization version. A different value breaks reading instances serialized
	 * earlier.
	 */
	private static final long	serialVersionUID	= -7215765784240442955L;
	@SerializedName("card_background_image")
	private String				cardBackgroundImage;
	@SerializedName("card_number")
	private String				cardNumber;
	@SerializedName("created_at")
	private String				createdAt;
	@SerializedName("design_id")
	private int					designId;
	/**
	 * Parsed as a double, so a JSON number such as 12.5 keeps its fraction.
	 */
	@SerializedName("last_fetched_amount")
	private double				lastFetchedAmount;
	@SerializedName("last_fetched_at")
	private String				lastFetchedAt;
	@SerializedName("status")
	private String				status;
	/**
	 * Gson builds this class through its implicit no-argument constructor, so the field keeps this
	 * empty default when the response has no "type" key.
	 */
	@SerializedName("type")
	private String				type				= "";
	@SerializedName("updated_at")
	private String				UpdatedAt;
	@SerializedName("uuid")
	private String				uuid;

	/**
	 * Returns right away, and the result comes asynchronously through response or errorResponse.
	 * The returned request is the one already queued.
	 */
	public static AddExistingCardRequest<AddExistingCardDetails> addExistingCard(Context context, String cardNumber, String password, String locationId, Response.Listener<AddExistingCardDetails> response, Response.ErrorListener errorResponse)
	{
		// Epoch milliseconds as a string, used as the request tag. Calls in the same millisecond
		// share it.
		final String TAG = String.valueOf(System.currentTimeMillis());

		RequestQueue queue = MyVolley.getRequestQueue();
		Type responseInfoType = new TypeToken<AddExistingCardDetails>()
		{}.getType();

		// Priority.HIGH makes Volley's dispatcher take this request ahead of queued requests with
		// lower priority.
		AddExistingCardRequest<AddExistingCardDetails> request = new AddExistingCardRequest<AddExistingCardDetails>(context, responseInfoType, cardNumber, password, locationId, response, errorResponse, Request.Priority.HIGH, TAG);

		// The request is sent only once it is added to the queue.
		queue.add(request);
		return request;
	}

	public String getCardBackgroundImage()
	{
		return cardBackgroundImage;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}

	public int getDesignId()
	{
		return designId;
	}

	public double getLastFetchedAmount()
	{
		return lastFetchedAmount;
	}

	public String getLastFetchedAt()
	{
		return lastFetchedAt;
	}

	public String getStatus()
	{
		return status;
	}

	public String getType()
	{
		return type;
	}

	public String getUpdatedAt()
	{
		return UpdatedAt;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setCardBackgroundImage(String cardBackgroundImage)
	{
		this.cardBackgroundImage = cardBackgroundImage;
	}

	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	public void setCreatedAt(String createdAt)
	{
		this.createdAt = createdAt;
	}

	public void setDesignId(int designId)
	{
		this.designId = designId;
	}

	public void setLastFetchedAmount(double lastFetchedAmount)
	{
		this.lastFetchedAmount = lastFetchedAmount;
	}

	public void setLastFetchedAt(String lastFetchedAt)
	{
		this.lastFetchedAt = lastFetchedAt;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setUpdatedAt(String updatedAt)
	{
		UpdatedAt = updatedAt;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
}
