/*
 * Posts a payment method nonce and a membership program id as signed form fields, then parses the
 * JSON reply with Gson into the Type the caller supplies and delivers it as T. The URL comes from
 * ApiHandler's payment nonce endpoint, with client and hash query parameters. getHeaders rebuilds
 * that URL from the application's endpoint resource with the stored epochTime and signs it
 * together with the form body that getBody encodes from getParams. The queue priority comes from
 * the constructor and can be changed with setPriority.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class PaymentNonceRequest<T> extends Request<T> {

    private static final String Param_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String Param_Authorization = "Authorization";
    private static final String Param_Payment_Nonce = "payment_method_nonce";
    private static final String Param_Membership_Program_Id = "membership_program_id";

    /**
     * Starts as HIGH, but the constructor replaces it with the priority argument.
     */
    private Priority priority = Priority.HIGH;

    private Response.Listener<T> listener;
    private final Gson mGson;

    /**
     * Gson target for the reply. It must describe T, because parseNetworkResponse returns the
     * parsed object as T without any check.
     */
    private Type type;
    private String payment_nonce = null;
    private String membership_program_id = null;

    /**
     * Same timestamp as the URL's hash parameter, reused by getHeaders.
     */
    private String epochTime;

    public PaymentNonceRequest(Context context,String nonce,String membership_program_id, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority, String epochTime) {
        //noinspection deprecation
        super(Method.POST,
                getDetailedUrl(ApiHandler.getInstance().getApiPaymentNonceUpdate(),epochTime),
                errorListener);
        this.priority = priority;

        this.type = type;
        this.listener = listener;
        this.mGson = new Gson();
        this.priority = priority;
        this.payment_nonce = nonce;

        this.epochTime = epochTime;
        this.membership_program_id = membership_program_id;

        int connectTimeout = context.getResources().getInteger(R.integer.api_timeout);
        int maxRetries = context.getResources().getInteger(R.integer.api_max_retries);
        // With DEFAULT_BACKOFF_MULT of 1, each retry doubles the timeout, for example 2000, 4000,
        // 8000 ms, up to api_max_retries retries.
        setRetryPolicy(new DefaultRetryPolicy(connectTimeout, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @SuppressWarnings("deprecation")
    public static String getDetailedUrl(String api1,String epochTime) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        nameValuePairList.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        nameValuePairList.add(new BasicNameValuePair(PARAM_HASH, epochTime));

        return Util.getUrlWithParams(api1, nameValuePairList);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            // Decodes with the Content-Type charset, defaulting to ISO-8859-1, then has Gson build
            // an object of the stored Type.
            return Response.success(mGson.fromJson(jsonString, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Malformed JSON or a charset error becomes a ParseError for the error listener; the
            // stack trace prints only in non-release builds.
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // When listener is null, a parsed result is not delivered.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String,String> headers = Util.addAnalyticHeader(null);
        String xpchSignature = null;

        try {
            headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            final String urlQueryString = getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Payment_Nonce),epochTime);
            // getBody form-encodes getParams, so the digest covers the same nonce and program id
            // fields that are sent in the POST body.
            xpchSignature = Util.getXPCHSignature(urlQueryString, new String(getBody(), "UTF-8"));

            // MD5 of the HMAC secret id followed by epochTime.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));

        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Set outside the try; if signing failed, the header carries null.
        headers.put(Param_X_PCH_HEADER, xpchSignature);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {

        // Builds a new map on each call because getBody runs both for signing and for sending. The
        // nonce is added only when it is non-null, while membership_program_id is always added.
        // For example, nonce "abc" with program id "7" gives two fields in HashMap order.
        Map<String, String> params = new HashMap<String, String>();
        if (payment_nonce != null)
            params.put(Param_Payment_Nonce, payment_nonce);

        params.put(Param_Membership_Program_Id, membership_program_id);

        return params;
    }


    @Override
    public Priority getPriority() {
        // Volley's queue orders a request by this value when it is added, so setPriority should be
        // called before queuing.
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

}
