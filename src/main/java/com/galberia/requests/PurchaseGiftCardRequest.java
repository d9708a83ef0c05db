/*
 * Posts a signed gift card purchase built from separate payment fields and parses the reply into
 * whatever type the caller passes. The constructor only stores the fields. getParams turns them
 * into a fresh map on each call; Volley encodes that map as the body and getHeaders signs it. A
 * parsed result reaches onSuccess only when it is not null, and errors go to the listener given to
 * the superclass.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PurchaseGiftCardRequest<T> extends Request<T>{
	private final Gson mGson;
	/**
	 * Defaults to HIGH but is replaced by the constructor argument; setPriority can change it
	 * again.
	 */
	private Priority priority = Priority.HIGH;
	private Response.Listener<T> onSuccess;
	/**
	 * Gson target type. parseNetworkResponse returns the fromJson result as T, so this type must
	 * match T.
	 */
	private Type type;

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private String epochTime;
    /**
     * Raw payment values kept until getParams builds the body; none is checked or changed here.
     */
    private String paymentMethodNonce,designId,amount,cctype,cardholdername,expdate;

	// Request Parameters
	private final String Param_PAYMENT_METHOD_NONCE="transaction_token";
	/**
	 * Form keys sent in the body; the card type goes under "type".
	 */
	private final String Param_DESIGN_ID="design_id";
	private final String Param_AMOUNT="amount";
	private final String Param_Authorization = "Authorization";
	private final String Param_TYPE = "type";
	private final String Param_CARDHOLDER_NAME = "cardholder_name";
	private final String Param_EXP_DATE = "exp_date";

	public PurchaseGiftCardRequest(Context context,
			Type type, String paymentMethodNonce,
			String designId, String amount,
			String cctype, String cardholdername, String expdate,
			Response.Listener<T> onSuccess, Response.ErrorListener listener,
			Priority priority, String epoch) {
		// The error listener goes to the superclass, and onSuccess is kept here.
		super(Method.POST,
                getDetailedUrl(ApiHandler.getInstance().getApiPurchaseGiftCard(), epoch), listener);
		this.priority = priority;
		this.type = type;
		this.onSuccess = onSuccess;
		mGson = new Gson();
		this.paymentMethodNonce=paymentMethodNonce;
		this.designId=designId;
		this.amount=amount;
		this.cctype=cctype;
		this.cardholdername=cardholdername;
		this.expdate=expdate;
        this.epochTime = epoch;
		// Retry settings are read from the application's resources rather than from the passed
		// Context.
		setRetryPolicy(
				new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
						GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

    public static String getDetailedUrl(String url, String epoch) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair(PARAM_HASH, epoch));
        return Util.getUrlWithParams(url, parameters);
    }

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Gson decodes the body with the charset from the headers into the caller's type. An
			// empty body makes fromJson return null.
			return Response.success(mGson.fromJson(json, type),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// The failure is not printed here; it only reaches the error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// A null parse result is dropped without calling either listener. onSuccess itself is
		// called without a null check.
		if (response != null)
			onSuccess.onResponse((T)response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Only delegates, so the error listener given to the constructor receives the error.
		super.deliverError(error);
	}

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            headers.put("Authorization", (GalberiaApplication.getAppliation().getAuthToken()));

            // getParams returns six keys, so unlike the empty-params case in the other request
            // classes, a body is produced here and signed against the gift card endpoint from
            // getEndPoint.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Purchase_Gift_Card), epochTime), new String(getBody(), "UTF-8"));

            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Put after the try, so the digest header is present with a null value if signing threw.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }

	@Override
	protected Map<String, String> getParams() {
		// A new map is built on each call, so Volley's getBody and getHeaders each encode the same
		// six stored values.
		Map<String, String> giftcarddetailsmap = new HashMap<String, String>();

			giftcarddetailsmap.put(Param_PAYMENT_METHOD_NONCE, paymentMethodNonce);
			giftcarddetailsmap.put(Param_DESIGN_ID, designId);
			giftcarddetailsmap.put(Param_AMOUNT, amount);
			giftcarddetailsmap.put(Param_TYPE, cctype);
			giftcarddetailsmap.put(Param_CARDHOLDER_NAME, cardholdername);
			giftcarddetailsmap.put(Param_EXP_DATE, expdate);
		return giftcarddetailsmap;
	}

	@Override
	public Priority getPriority() {
		// Volley's queue orders requests by this value before their sequence number.
		return priority;
	}

	/**
	 * Replaces the priority passed to the constructor; the queue reads it through getPriority.
	 */
	public void setPriority(Priority priority) {
		this.priority = priority;
	}
}
