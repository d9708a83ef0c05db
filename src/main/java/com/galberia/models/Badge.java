/*
 * Holds a badge parsed by Gson: its id, public URL, the challenge campaign it belongs to and
 * whether it is published.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable
{
	private static final long	serialVersionUID	= 4895007734743216461L;
	@SerializedName("id")
	private int					id;
	@SerializedName("public_url")
	private String				publicUrl;
	@SerializedName("challenge_campaign_id")
	private int					challengeCampaignId;
	/**
	 * Filled from the JSON key "published". The accessors are isPublished and setPublished.
	 */
	@SerializedName("published")
	private boolean				isPublished;

	public int getChallengeCampaignId()
	{
		return challengeCampaignId;
	}

	public int getId()
	{
		return id;
	}

	public String getPublicUrl()
	{
		return publicUrl;
	}

	public boolean isPublished()
	{
		return isPublished;
	}

	public void setChallengeCampaignId(int challengeCampaignId)
	{
		this.challengeCampaignId = challengeCampaignId;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setPublicUrl(String publicUrl)
	{
		this.publicUrl = publicUrl;
	}

	public void setPublished(boolean isPublished)
	{
		this.isPublished = isPublished;
	}
}
