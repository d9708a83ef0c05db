/*
 * Holds one entry of a user's account history as Gson parses it from the server's JSON, and starts
 * the request that fetches the full list. getAccountHistory builds a UserAccountRequest typed as
 * ArrayList<AccountHistory>, adds it to the shared MyVolley queue and returns it at once. The
 * parsed list or the failure arrives later through the listener or error listener. Each annotated
 * field takes the JSON key named in its @SerializedName, and the getters and setters only read or
 * write those fields.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.UserAccountRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Entity class for retrieving user history details.
 */
public class AccountHistory implements Serializable
{
	/**
	 * Pins the Java serialization version. Changing it makes instances serialized under the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 3788197383062245211L;
	public static final String	_CHECKIN			= "Checkin";
	public static final String	_REDEMPTION			= "Redemption";
	public static final String	_REWARD				= "Reward";
	public static final String	_REWARDCREDIT		= "RewardCredit";
	@SerializedName("title")
	private String				title;
	@SerializedName("date")
	private String				date;
	@SerializedName("description")
	private String				description;
	@SerializedName("expired")
	private boolean				expired;
	@SerializedName("bar_column1")
	private String				barColumnFirst;
	@SerializedName("bar_column2")
	private String				barColumnSecond;
	@SerializedName("bar_column3")
	private String				barColumnThird;
	@SerializedName("level")
	private boolean				level;
	@SerializedName("pending_refresh")
	private boolean				pendingRefresh;
	private String				membershipProg;

	@SerializedName("disapproved")
	private boolean				disapproved;
	@SerializedName("sub_value")
	private String				subValue;
	@SerializedName("event_name")
	private String				eventName;
	/**
	 * The Java name differs from the key: getProcessedValue returns the raw "event_value" string
	 * as received.
	 */
	@SerializedName("event_value")
	private String				processedValue;
	/**
	 * The "event_details" key holds a nested JSON object, which Gson parses into a RedeemInfo
	 * instead of a string.
	 */
	@SerializedName("event_details")
	private RedeemInfo			eventDeatils;

	/**
	 * Returns before any network work happens, because Volley runs the request on its own threads.
	 * The returned object is the same one placed on the queue, so callers can cancel it.
	 */
	public static UserAccountRequest<ArrayList<AccountHistory>> getAccountHistory(Context context, final String userId, Response.Listener<ArrayList<AccountHistory>> listener, Response.ErrorListener errorListener)
	{
		// The tag is the current epoch time in milliseconds as a decimal string, so two calls in
		// the same millisecond get the same tag.
		final String Tag = String.valueOf(System.currentTimeMillis());
		RequestQueue queue = MyVolley.getRequestQueue();
		// The anonymous TypeToken subclass keeps the generic type ArrayList<AccountHistory> at
		// runtime, so Gson builds AccountHistory elements instead of untyped maps.
		Type accountHistoryType = new TypeToken<ArrayList<AccountHistory>>()
		{}.getType();
		UserAccountRequest<ArrayList<AccountHistory>> req = new UserAccountRequest<ArrayList<AccountHistory>>(context, accountHistoryType, listener, errorListener, Tag);
		// Queuing is the step that starts the request. A request built but not added is never
		// sent.
		queue.add(req);
		return req;
	}

	public String getBarColumnFirst()
	{
		return barColumnFirst;
	}

	public String getBarColumnSecond()
	{
		return barColumnSecond;
	}

	public String getBarColumnThird()
	{
		return barColumnThird;
	}

	public String getDate()
	{
		return date;
	}

	public String getDescription()
	{
		return description;
	}

	public RedeemInfo getEventDeatils()
	{
		return eventDeatils;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getMembershipProg()
	{
		return membershipProg;
	}

	public String getProcessedValue()
	{
		return processedValue;
	}

	public String getSubValue()
	{
		return subValue;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isDisapproved()
	{
		return disapproved;
	}

	public boolean isExpired()
	{
		return expired;
	}

	public boolean isLevel()
	{
		return level;
	}

	public boolean isPendingRefresh()
	{
		return pendingRefresh;
	}

	public void setBarColumnFirst(String barColumnFirst)
	{
		this.barColumnFirst = barColumnFirst;
	}

	public void setBarColumnSecond(String barColumnSecond)
	{
		this.barColumnSecond = barColumnSecond;
	}

	public void setBarColumnThird(String barColumnThird)
	{
		this.barColumnThird = barColumnThird;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setDisapproved(boolean disapproved)
	{
		this.disapproved = disapproved;
	}

	public void setEventDeatils(RedeemInfo eventDeatils)
	{
		this.eventDeatils = eventDeatils;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	public void setLevel(boolean level)
	{
		this.level = level;
	}

	public void setMembershipProg(String membershipProg)
	{
		this.membershipProg = membershipProg;
	}

	public void setPendingRefresh(boolean pendingRefresh)
	{
		this.pendingRefresh = pendingRefresh;
	}

	public void setProcessedValue(String processedValue)
	{
		this.processedValue = processedValue;
	}

	public void setSubValue(String subValue)
	{
		this.subValue = subValue;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
