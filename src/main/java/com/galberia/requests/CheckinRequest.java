/*
 * Fetches the user's check-ins with a signed GET, caches the raw JSON, and hands the listener the
 * check-ins regrouped into score cards. getDetailedUrl adds client and hash query parameters to
 * the URL. getHeaders adds the auth token, an MD5 of the HMac secret plus the epoch time, and a
 * signature over a rebuilt URL with an empty body. Volley calls parseNetworkResponse off the main
 * thread and then deliverResponse with its result, so T must be an ArrayList of CheckinDetails for
 * the unchecked casts to hold.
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
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.models.CheckinDetails;
import com.galberia.services.ApiHandler;
import com.galberia.services.CacheOnApp;
import com.galberia.services.JSONParser;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckinRequest<T> extends Request<T> {
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private Response.Listener<T> successListener;
    private final String Param_Authorization = "Authorization";
    /**
     * The epoch time feeds both the hash query parameter and the x-pch-hash input, so the URL and
     * the headers are built from the same value.
     */
    private String epochTime;
    private GalberiaApplication myApplication = null;

    public CheckinRequest(
            Response.Listener<T> successListener,
            Response.ErrorListener errorListener,
            String epochTime) {
        super(
                Request.Method.GET,
                getDetailedUrl(ApiHandler.getInstance().getApiUserCheckins(), epochTime),
                errorListener);
        this.successListener = successListener;
        this.epochTime = epochTime;
        myApplication = GalberiaApplication.getAppliation();
        // The timeout and retry count come from integer resources, and the backoff uses Volley's
        // default multiplier.
        setRetryPolicy(new DefaultRetryPolicy(myApplication.getResources().getInteger(R.integer.api_timeout),
                myApplication.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Splits the check-ins into cards of getRequiredPunches entries each, with the newest card
     * first. With 7 check-ins, 5 punches and 2 cards: items 0-4 of the reversed list fill the
     * first card and items 5-6 the second. Each card is inserted at index 0, so the result is
     * items 5,6,0,1,2,3,4.
     */
    private ArrayList<CheckinDetails> getCardsForBusiness(
            ArrayList<CheckinDetails> datas) {
        ArrayList<CheckinDetails> dataToSend = new ArrayList<>();
        // Reverses the caller's list in place rather than a copy.
        if (datas != null) {
            Collections.reverse(datas);
        }
        int eachScoreCardSize = GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches();
        // A card size of zero falls back to 5 entries per card.
        if (eachScoreCardSize == 0) {
            eachScoreCardSize = 5;
        }

        int maxNoOfScoreCarts = GalberiaApplication.getAppliation().getCurrentCard().getNumberOfCardsToShow(datas);
        int loopIterator = 0;
        try {
            for (int i = 0; i < maxNoOfScoreCarts; i++) {
                ArrayList<CheckinDetails> temp = new ArrayList<>();
                for (int j = 0; j < eachScoreCardSize; j++) {
                    try {
                        // Running past the end of the list, or reading a null list, throws here.
                        // The catch only ends the current card, so later cards add nothing and a
                        // null list yields an empty result.
                        temp.add(datas.get(loopIterator++));
                    } catch (Exception e) {
                        if(!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                        break;
                    }
                }
                dataToSend.addAll(0, temp);
            }
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        return dataToSend;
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
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // save into cache
            CacheOnApp.getInstance().cache(jsonString,
                    AppSpecificConstatnts.FILE_User_Checkins);
            // The raw body is cached and the dirty flag cleared before parsing, so both happen
            // even when the parse below throws and a ParseError is returned.
            myApplication.setCheckinDirty(false);
            return Response.success((T) getCardsForBusiness(JSONParser.getCheckins(jsonString)),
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
        String signature = null;
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            if (myApplication.getAuthToken() != null && myApplication.getAuthToken().trim().length() != 0)
                headers.put(Param_Authorization, myApplication.getAuthToken());
            // The signature covers a URL rebuilt from the endpoint resource, not getUrl(), and an
            // empty body because this is a GET.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Checkins), epochTime), "");
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // This line sits outside the try, so if any step above throws, the digest header is still
        // put with a null signature.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }
}
