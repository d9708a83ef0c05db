/*
 * A Gson model of one gift card as returned by the gift-card list endpoint, including its nested
 * list of users. getListGiftCards queues a high-priority request whose TypeToken parses the whole
 * response into an ArrayList of these objects. The returned request lets the caller cancel it
 * later.
 */
package com.galberia.models;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.ListGiftCardsRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The class is Serializable, so each field type, including the nested Users, must also be
 * serializable for the object to be written as a whole.
 */
public class ListGiftCardDetails implements Serializable
{

	@SerializedName("card_number")
	private String cardNumber;
	/**
	 * Defaults to "", so getType returns "" rather than null when the JSON has no type key.
	 */
	@SerializedName("type")
	private String type = "";
	@SerializedName("card_background_image")
	private String cardBackgroundImage;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("usb_scannable_card_number")
	private String usbScannableCardNumber;
	/**
	 * Primitive fields such as designId and lastFetchedAmount read 0 when their keys are absent.
	 */
	@SerializedName("design_id")
	private int designId;
	@SerializedName("last_fetched_at")
	private String lastFetchedAt;
	/**
	 * The field name is capitalized, so setUpdatedAt assigns it without this.; a parameter named
	 * UpdatedAt would shadow it.
	 */
	@SerializedName("updated_at")
	private String UpdatedAt;
	/**
	 * A float, so currency amounts are stored with binary rounding. For example, 0.1 is not held
	 * exactly.
	 */
	@SerializedName("last_fetched_amount")
	private float lastFetchedAmount;
	@SerializedName("status")
	private String status;
	@SerializedName("uuid")
	private String uuid;
	/**
	 * Null, not empty, when the users key is absent.
	 */
	@SerializedName("users")
	private ArrayList<Users> users;

	/**
	 * Does not use a Context, unlike the other helpers in this package; it only needs MyVolley's
	 * shared queue.
	 */
	public static ListGiftCardsRequest<ArrayList<ListGiftCardDetails>> getListGiftCards(Response.Listener<ArrayList<ListGiftCardDetails>> listener, Response.ErrorListener errorListener)
	{
		RequestQueue queue = MyVolley.getRequestQueue();

		Type listType = new TypeToken<ArrayList<ListGiftCardDetails>>()
		{
		}.getType();

		ListGiftCardsRequest<ArrayList<ListGiftCardDetails>> request = new ListGiftCardsRequest<ArrayList<ListGiftCardDetails>>(listType, listener, errorListener, Request.Priority.HIGH,String.valueOf(System.currentTimeMillis()));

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

	public float getLastFetchedAmount()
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

	public String getUsbScannableCardNumber()
	{
		return usbScannableCardNumber;
	}

	public ArrayList<Users> getUsers() {
		return users;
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

	public void setLastFetchedAmount(float lastFetchedAmount)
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

	public void setUsbScannableCardNumber(String usbScannableCardNumber)
	{
		this.usbScannableCardNumber = usbScannableCardNumber;
	}

	public void setUsers(ArrayList<Users> users)
	{
		this.users = users;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	/**
	 * A fixed id, so serialized card lists stay readable after compatible changes.
	 */
	private static final long serialVersionUID=-8300974386489501111L;

	/**
	 * A non-static inner class that extends User and adds the user_card_id link for this card. Its
	 * own fixed serialVersionUID applies to the subclass.
	 */
	public class Users extends User implements Serializable{
		@SerializedName("user_card_id")
		private int userCardId;

		public int getUserCardId() {
			return userCardId;
		}

		public void setUserCardId(int userCardId) {
			this.userCardId = userCardId;
		}
		private static final long serialVersionUID = -6268785004357793708L;

	}

}
