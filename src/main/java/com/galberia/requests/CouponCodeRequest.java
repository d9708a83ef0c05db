/*
 * Redeems a coupon code with a signed POST and passes the raw response body to the listener as a
 * string, so T must be String. The code travels as the form parameter from getParams, which Volley
 * encodes into the body. getHeaders reads that body back and includes it in the x-pch-digest
 * signature, together with the URL carrying the client and hash query parameters.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponCodeRequest<T> extends Request<T> {
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    /**
     * This is the form field name under which getParams sends the coupon code.
     */
    private final String Param_Coupon_Code = "code";
    private final String Param_Authorization = "Authorization";
    private String epochTime;
    private Response.Listener<T> onSuccess = null;
    private String code;

    public CouponCodeRequest(String code, Response.Listener<T> listener,
                             Response.ErrorListener errorListener, String epochTime) {
        super(Request.Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiCouponCode(), epochTime), errorListener);
        this.code = code;
        onSuccess = listener;
        this.epochTime = epochTime;
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static String getDetailedUrl(String url, String epochTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from the response headers and returned without
            // any parsing.
            String response2 = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success((T) response2, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null response is dropped, so onSuccess is only called with a non-null body.
        if (response != null)
            onSuccess.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            String auth_token = GalberiaApplication.getAppliation().getAuthToken();
            if (auth_token != null && auth_token.trim().length() != 0)
                headers.put(Param_Authorization, auth_token);
            // getBody encodes getParams, so the signed text is the same form-encoded code string
            // that is sent. Decoding it as UTF-8 matches Volley's default params encoding.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Coupon_Code), epochTime), new String(getBody(), "UTF-8"));
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // This line sits outside the try, so a failure above leaves the digest header null rather
        // than absent.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param_Coupon_Code, code);
        return params;
    }
}
