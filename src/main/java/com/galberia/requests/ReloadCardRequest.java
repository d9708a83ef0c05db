/*
 * Sends a POST that reloads a gift card, with the card id placed into the endpoint path and the
 * client id and epochTime added as query parameters. The five payment fields travel in the form
 * body built by getParams. getHeaders signs a URL rebuilt from the same values together with that
 * body, then adds the Authorization token and the x-pch-hash value. The signature goes under
 * x-pch-digest. A successful body is parsed with Gson into the caller's Type and handed to
 * onSuccess, while failures reach the error listener through Volley.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class ReloadCardRequest<T> extends Request<T> {


    /**
     * Query key that carries epochTime, both in the URL sent and in the URL rebuilt for signing.
     */
    private static final String PARAM_HASH="hash";
    private static final String PARAM_X_PCH_HASH="x-pch-hash";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private final Response.Listener<T> onSuccess;
    private final Gson mGson;
    private Type type;
    private final String Param_Authorization = "Authorization";
    private final String Param_PAYMENT_METHOD_NONCE = "transaction_token";
    private final String Param_AMOUNT = "amount";
    private final String Param_TYPE = "type";
    private final String Param_CARDHOLDER_NAME = "cardholder_name";
    private final String Param_EXP_DATE = "exp_date";
    private String giftCardId;
    private String epochTime;
    private Priority priority = Priority.HIGH;
    private String paymentMethodNonce;
    private String amount;
    private String cctype;
    private String cardholdername;
    private String expdate;
    private static final String Param_CLIENT_ID = "client";

    public ReloadCardRequest(Context context, Type type, String giftCardId, String paymentMethodNonce,String amount, String cctype, String cardholdername, String expdate, Response.Listener<T> onSuccess, Response.ErrorListener listener, Priority priority, String epochTime) {
        // The URL must be built before any field is assigned, which is why getDetailedUrl is
        // static and receives giftCardId and epochTime as arguments.
        super(Request.Method.POST,getDetailedUrl(ApiHandler.getInstance().getApiReloadCard().replace(":gift_card_id",giftCardId), epochTime), listener);
        this.giftCardId = giftCardId;
        this.priority = priority;
        this.type = type;
        this.onSuccess = onSuccess;
        mGson = new Gson();
        this.paymentMethodNonce = paymentMethodNonce;
        this.amount = amount;
        this.cctype =cctype;
        this.cardholdername = cardholdername;
        this.expdate = expdate;
        this.epochTime = epochTime;
        int socketTimeout = GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout);
        // With a backoff multiplier of 1, Volley adds the current timeout to itself on each retry,
        // so an api_timeout of 5000 ms gives attempts of 5000, 10000 and 20000 ms when two retries
        // are allowed.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), 1f);
        setRetryPolicy(policy);
    }

    /**
     * Appends client and then hash to api through Util.getUrlWithParams; getHeaders calls this
     * same method, so the signed URL is assembled the same way as the requested one.
     */
    public static String getDetailedUrl(String api,  String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH,hash));
        String url = Util.getUrlWithParams(api, params);
        return url;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success((T) mGson.fromJson(json, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A body that Gson cannot read becomes a ParseError, which Volley routes to the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null parse result is dropped, so neither listener hears about it.
        if (response != null)
            onSuccess.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() {
        String hashHeader=null;
        Map<String, String> map = Util.addAnalyticHeader(null);
        try{
            map.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // The signed path comes from getEndPoint for API_Reload_A_Card, not from ApiHandler,
            // so both must yield the same URL for the digest to match the request. getBody
            // form-encodes getParams, so the body signed here is the one Volley sends.
            hashHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Reload_A_Card).replace(":gift_card_id",giftCardId),epochTime),new String(getBody(),"UTF-8"));
            // This value depends only on the secret id and epochTime, not on the URL or the body.
            map.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        }
        catch (Exception e){
            // If any call above throws, the later puts in the try are skipped and hashHeader stays
            // null.
            if(!GalberiaApplication.getAppliation().isRelease())
            e.printStackTrace();
        }
        // Kept outside the try so the key is always present, holding null when signing failed.
        map.put(Param_X_PCH_HEADER, hashHeader);
        return map;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param_PAYMENT_METHOD_NONCE,paymentMethodNonce);
        params.put(Param_AMOUNT,amount);
        params.put(Param_TYPE, cctype);
        params.put(Param_CARDHOLDER_NAME, cardholdername);
        params.put(Param_EXP_DATE, expdate);
        return params;
    }

    @Override
    public Priority getPriority() {
        // The HIGH default is overwritten by the constructor argument.
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
