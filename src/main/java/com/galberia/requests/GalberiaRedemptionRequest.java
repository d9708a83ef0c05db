/*
 * Posts a signed redemption-create request, parses the reply as RedeemInfo, and marks check-ins
 * dirty before the listener receives it. The constructor adds the client id and the epoch to the
 * URL. getHeaders later rebuilds that query against the endpoint resolved through getEndPoint and
 * signs it with the form body made from params.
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
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GalberiaRedemptionRequest<T> extends Request<T> {

    /**
     * A single Gson instance per request, used only in parseNetworkResponse.
     */
    protected final Gson mGson;
    protected Map<String, String> params = null;
    protected Response.Listener<T> listener = null;
    protected Context context = null;

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private String epochTime;

    public GalberiaRedemptionRequest(Context context, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener, String epoch) {
        // The target URL comes from ApiHandler, while getHeaders signs the endpoint resolved from
        // R.string.API_Redemptions_create.
        super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiRedemptionsCreate(), epoch), errorListener);
        this.context = context;
        this.params = params;
        this.listener = listener;

        epochTime = epoch;
        mGson = new Gson();

        // Timeout and retry count come from the Context's integer resources. The default backoff
        // doubles the timeout on each retry.
        this.setRetryPolicy(
                new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries),
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Adds "client" and then "hash" (holding the epoch) through Util.getUrlWithParams. It is used
     * both for the request URL and for the signed string.
     */
    public static String getDetailedUrl(String url, String epoch) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair(PARAM_HASH, epoch));
        return Util.getUrlWithParams(url, parameters);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Gson parses into RedeemInfo whatever T is, and the cast to T below is unchecked.
            Type RedeemInfoType = new TypeToken<RedeemInfo>() {
            }.getType();
            T obj = (T) mGson.fromJson(json, RedeemInfoType);
            // Set only after parsing succeeds. A parse failure leaves the flag unchanged and goes
            // to the error branch.
            GalberiaApplication.getAppliation().setCheckinDirty(true);
            return (Response<T>) Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            // Any exception from decoding or parsing reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
            // Delivery is skipped when no listener was given.
            if (listener != null)
                listener.onResponse((T) response);

    }

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        // Starts from the analytic headers and adds the auth token from the application.
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            headers.put("Authorization", (GalberiaApplication.getAppliation().getAuthToken()));


            // The condition avoids decoding a null body: Volley returns no body when params are
            // null or empty, so an empty string is signed instead. For example, params {} sign ""
            // and params {a=1} sign "a=1".
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Redemptions_create), epochTime), params != null && params.size() > 0 ? new String(getBody(), "UTF-8") : "");

            // Hash header value is Util.getMD5 of the HMAC secret id joined to the epoch.
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

        } catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
            e.printStackTrace();
        }

        // Set outside the try, so the header exists even if signing failed, holding null in that
        // case.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Request.Priority getPriority() {
        // HIGH puts this ahead of NORMAL and LOW requests waiting in Volley's queue.
        return Request.Priority.HIGH;
    }
}
