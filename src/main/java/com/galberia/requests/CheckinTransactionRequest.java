/*
 * Fetches one check-in transaction by id with a signed GET and parses the body with Gson into a
 * TransactionDetail for the listener. The URL is the base API plus the formatted transaction path,
 * with client and hash query parameters added by getDetailedUrl. getHeaders adds an optional
 * Authorization header, x-pch-hash as an MD5 of the HMac secret plus the epoch time, and
 * x-pch-digest signed over the rebuilt URL. T must be TransactionDetail for the unchecked cast to
 * hold.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.TransactionDetail;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckinTransactionRequest<T> extends Request<T> {

    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private Response.Listener<T> successListener;
    private final String Param_Authorization = "Authorization";
    private String epochTime;
    /**
     * The context and the transaction id are kept so getHeaders can format the same transaction
     * path again when signing.
     */
    private Context mContext;
    private String transactionId;

    public CheckinTransactionRequest(
            Context context, String transactionID,
            Response.Listener<T> successListener,
            Response.ErrorListener errorListener,
            String epochTime) {
        // The string resource is formatted with the transaction id before the query parameters are
        // appended.
        super(Request.Method.GET, getDetailedUrl(AppSpecificConstatnts.getBaseApi() + context.getString(R.string.API_User_Checkins_Transaction, transactionID), epochTime), errorListener);
        this.successListener = successListener;
        this.epochTime = epochTime;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mContext = context;
        transactionId = transactionID;
    }

    public static String getDetailedUrl(String url, String epochTime) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        // The hash parameter carries the epoch time itself, while the matching MD5 goes in the
        // x-pch-hash header.
        params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Gson gson = new Gson();
            // A body that is not valid JSON for TransactionDetail throws here and becomes a
            // ParseError for the error listener.
            TransactionDetail transactionDetail = gson.fromJson(jsonString, TransactionDetail.class);
            return Response.success((T) transactionDetail,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (successListener != null)
            successListener.onResponse((T) response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Util.addAnalyticHeader(null);
        String signature = null;
        try {
            GalberiaApplication galberiaApplication = GalberiaApplication.getAppliation();
            String auth_token = galberiaApplication.getAuthToken();
            if (auth_token != null && auth_token.trim().length() != 0)
                headers.put(Param_Authorization, auth_token);
            // Signs over the endpoint built from the formatted path and an empty body, because the
            // request is a GET.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(mContext.getString(R.string.API_User_Checkins_Transaction, transactionId)), epochTime), "");
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // The digest header is put even when signing failed, in which case its value is null.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }
}
