/*
 * Holds an auth token as Gson parses it: the token, its refresh token, seconds until expiry,
 * revocation time and granted scopes, with plain getters and setters.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthToken implements Serializable
{
	@SerializedName("refresh_token")
	private String	refreshToken;
	/**
	 * Parsed as a long, so the JSON value must be a number, not a date string.
	 */
	@SerializedName("revoked_at")
	private long	revokedAt;
	private String[]	scopes;
	@SerializedName("seconds_to_expire")
	private long	secondsToExpire;
	@SerializedName("token")
	private String	token;

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public long getRevokedAt()
	{
		return revokedAt;
	}

	public String[] getScopes()
	{
		return scopes;
	}

	public long getSecondsToExpire()
	{
		return secondsToExpire;
	}

	public String getToken()
	{
		return token;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

	public void setRevokedAt(long revokedAt)
	{
		this.revokedAt = revokedAt;
	}

	public void setScopes(String[] scopes)
	{
		this.scopes = scopes;
	}

	public void setSecondsToExpire(long secondsToExpire)
	{
		this.secondsToExpire = secondsToExpire;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
}
