/*
 * Holds one banking rule of a redeemable as Gson parses it: the banked redeemable's id, the
 * banking slab, the currency earned and the points-conversion threshold. The rule keeps every
 * value as a String, even values that look numeric, so callers must parse them themselves.
 */
package com.galberia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This model is for Banking rules of redeemable
 * 
 */
public class BankingRule implements Serializable
{
	@SerializedName("banked_redeemable_id")
	@Expose
	private String	bankedRedeemableId;
	@SerializedName("banking_slab")
	@Expose
	private String	bankingSlab;
	@SerializedName("currency_earned")
	@Expose
	private String	currencyEarned;
	@SerializedName("points_conversion_threshold")
	@Expose
	private String	pointsConversionThreshold;

	public String getBankedRedeemableId()
	{
		return bankedRedeemableId;
	}

	public String getBankingSlab()
	{
		return bankingSlab;
	}

	public String getCurrencyEarned()
	{
		return currencyEarned;
	}

	public String getPointsConversionThreshold()
	{
		return pointsConversionThreshold;
	}

	public void setBankedRedeemableId(String bankedRedeemableId)
	{
		this.bankedRedeemableId = bankedRedeemableId;
	}

	public void setBankingSlab(String bankingSlab)
	{
		this.bankingSlab = bankingSlab;
	}

	public void setCurrencyEarned(String currencyEarned)
	{
		this.currencyEarned = currencyEarned;
	}

	public void setPointsConversionThreshold(String pointsConversionThreshold)
	{
		this.pointsConversionThreshold = pointsConversionThreshold;
	}
}
