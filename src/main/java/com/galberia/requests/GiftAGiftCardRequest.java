/*
 * Sends a POST that buys a gift card for an email recipient, using a payment nonce, amount, design
 * and card details supplied by the caller. The constructor fixes the URL with client and hash
 * query parameters. getParams supplies the seven form fields, and getHeaders signs the gift-card
 * endpoint URL together with the UTF-8 text of getBody. The reply is wrapped with its HTTP status
 * code in a StatusCodeResult, so the success listener receives both the text and the status.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.StatusCodeResult;
import com.galberia.utilities.StatusCodeResultRequest;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GiftAGiftCardRequest extends StatusCodeResultRequest
{
	private final String Param_EMAIL_ID = "email";
	private final String Param_PAYMENT_METHOD_NONCE = "transaction_token";
	private final String Param_AMOUNT = "amount";
	private final String Param_DESIGN_ID = "design_id";
	private Response.Listener<StatusCodeResult> onSuccess = null;
	private final String Param_Authorization = "Authorization";
	private String email;
	private String paymentMethodNonce;
	private String amount;
	private String designId;
	private String xpchHeader;
	private String epochTime;
	private static final String PARAM_HASH = "hash";
	private static final String Param_CLIENT_ID = "client";
	private static final String Param_X_PCH_HEADER = "x-pch-digest";
	private static final String PARAM_X_PCH_HASH = "x-pch-hash";
	private final String Param_TYPE = "type";
	private final String Param_CARDHOLDER_NAME = "cardholder_name";
	private final String Param_EXP_DATE = "exp_date";
	private String ccType;
	private String cardHolderName;
	private String expDate;

	/**
	 * cc_type, cardholder_name and expDate are sent under type, cardholder_name and exp_date; none
	 * of the arguments is checked for null here.
	 */
	public GiftAGiftCardRequest(Context context, String email,
								String paymentMethodNonce, String amount,
								String cc_type , String cardholder_name,
								String expDate, String designId,
								Response.Listener<StatusCodeResult> onSuccess,
								Response.ErrorListener listener, String epochTime)
	{
		super(Method.POST, getDetailedUrl(getAPI(), epochTime), onSuccess, listener);
		this.email = email;
		this.paymentMethodNonce = paymentMethodNonce;
		this.amount = amount;
		this.designId = designId;
		this.ccType = cc_type;
		this.cardHolderName = cardholder_name;
		this.expDate = expDate;
		this.epochTime = epochTime;
		this.onSuccess = onSuccess;
		// Retries reuse the stored epochTime, so the URL, the hash and the signature inputs stay
		// the same on every attempt.
		setRetryPolicy(
		new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
								context.getResources().getInteger(R.integer.api_max_retries),
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	private static String getAPI()
	{
		return ApiHandler.getInstance().getApiGiftAGiftCard();
	}

	public static String getDetailedUrl(String url, String epochTime)
	{
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
		parms.add(new BasicNameValuePair(PARAM_HASH, epochTime));
		return Util.getUrlWithParams(url, parms);
	}

	@Override
	protected Response<StatusCodeResult> parseNetworkResponse(NetworkResponse arg0)
	{
		try
		{
			String json = new String(arg0.data, HttpHeaderParser.parseCharset(arg0.headers));
			// Volley routes non-2xx statuses to the error path before parsing. That means this
			// wraps the decoded text and the successful statusCode; only a decoding failure turns
			// into a ParseError.
			return Response.success(new StatusCodeResult(json, arg0.statusCode), HttpHeaderParser.parseCacheHeaders(arg0));
		}
		catch (Exception e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(StatusCodeResult data)
	{
		// A null result is dropped. Otherwise onSuccess is called without a check, so it must be
		// non-null.
		if (null != data)
		{
			onSuccess.onResponse(data);
		}
	}

	@Override
	public void deliverError(VolleyError volleyError)
	{
		// Only delegates, leaving error delivery to the base class and the error listener passed
		// to it.
		super.deliverError(volleyError);
	}

	@Override
	public Map<String, String> getHeaders()
	{
		String digest = null;
		Map<String, String> headers = Util.addAnalyticHeader(null);
		try
		{
			headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
			String apiUrl = GalberiaApplication.getAppliation().getEndPoint(R.string.API_Gift_A_Gift_Card);
			String strUrl = getDetailedUrl(apiUrl, epochTime);
			// The body is read back through getBody and decoded as UTF-8, so the digest covers the
			// posted form data as text. If anything here throws, the catch leaves digest null.
			digest = Util.getXPCHSignature(strUrl, new String(getBody(), "UTF-8"));
			// Uses the same epochTime as the hash query parameter, so the MD5 and the URL always
			// refer to one value.
			headers.put(PARAM_X_PCH_HASH,Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
		}
		catch (Exception jsonException)
		{
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				jsonException.printStackTrace();
			}
		}
		// Added after the try, so a signing failure still sends x-pch-digest, with a null value.
		headers.put(Param_X_PCH_HEADER, digest);
		return headers;
	}

	@Override
	protected Map<String, String> getParams()
	{
		// Values are put exactly as given, including nulls. How they turn into the posted body
		// depends on getBody.
		Map<String, String> params = new HashMap<String, String>();
		params.put(Param_EMAIL_ID, email);
		params.put(Param_PAYMENT_METHOD_NONCE, paymentMethodNonce);
		params.put(Param_AMOUNT, amount);
		params.put(Param_DESIGN_ID, designId);
		params.put(Param_TYPE, ccType);
		params.put(Param_CARDHOLDER_NAME, cardHolderName);
		params.put(Param_EXP_DATE, expDate);
		return params;
	}
}
