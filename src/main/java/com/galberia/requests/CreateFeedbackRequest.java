/*
 * Posts feedback for a check-in or redemption, sending every field as a URL query parameter and
 * parsing the response with Gson into the caller's type. getDetailedUrl builds that query and adds
 * a rating read from the ratings SharedPreferences when one is stored. It runs twice, once for the
 * request URL and again in getHeaders to sign it. A successful delivery clears the stored rating
 * before calling the listener, so a failed request leaves the rating in place. T must be
 * compatible with Feedback, because deliverResponse casts to it.
 */
package com.galberia.requests;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.Constants;
import com.galberia.models.Feedback;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateFeedbackRequest<T> extends Request<T> {
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String Param_MESSAGE = "message";
    private static final String Param_RATING = "rating";
    private static final String Param_REPUBLISHABLE = "republishable";
    private static final String Param_MEDIA_SHARED = "media_shared";
    private static final String Param_FB_ID = "fb_id";
    /**
     * This field is static and is reassigned on every getDetailedUrl and deliverResponse call.
     */
    private static SharedPreferences mPref;
    private final String Param_Authorization = "Authorization";
    private String epochTime;
    private Gson mGson;
    /**
     * This is the Gson target type for the response body; the parsed object is later cast to
     * Feedback.
     */
    private Type type;
    private Response.Listener<Feedback> listener;
    private String shareMessage, republishable, facebookPostId, photoUrl, videoUrl;
    /**
     * HIGH is only the starting value, because the constructor replaces it with the priority
     * argument.
     */
    private Priority priority = Request.Priority.HIGH;
    private String checkinOrRedemptionId;
    private Context mContext;

    public CreateFeedbackRequest(Context context,
                                 String checkinOrRedemptionId,
                                 String message,
                                 String republishable,
                                 String facebookPostId,
                                 Type type,
                                 Response.Listener<Feedback> listener,
                                 Response.ErrorListener errorListener,
                                 Priority priority,
                                 String photoUrl,
                                 String videoUrl,
                                 String epochTime) {
        super(Request.Method.POST,
                getDetailedUrl(ApiHandler.getInstance().getApiUserFeedback(),
                        checkinOrRedemptionId, message,
                        republishable, facebookPostId, photoUrl,
                        videoUrl, epochTime), errorListener);
        this.checkinOrRedemptionId = checkinOrRedemptionId;
        this.shareMessage = message;
        this.republishable = republishable;
        this.facebookPostId = facebookPostId;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
        this.epochTime = epochTime;
        this.priority = priority;
        this.listener = listener;
        mContext = context;
        mGson = new Gson();
        this.type = type;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Returns the url with client, hash, id, message and republishable parameters, plus optional
     * photo, video, rating and Facebook id parameters. photoUrl and videoUrl must be non-null
     * because their lengths are read without a null check. Empty strings just leave those
     * parameters out.
     */
    private static String getDetailedUrl(String url, String checkinOrRedemptionId,
                                         String message, String republishable, String facebookPostId,
                                         String photoUrl, String videoUrl, String epochTime) {
        Context galberiaApplicationcontext = GalberiaApplication.getAppliation().getApplicationContext();
        mPref = galberiaApplicationcontext.getSharedPreferences(Constants.SHARED_PREFS_RATINGS, Context.MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        params.add(new BasicNameValuePair(galberiaApplicationcontext.getString(R.string.API_PARAM_CreateFeedback_checkinOrRedemptionId), checkinOrRedemptionId));
        params.add(new BasicNameValuePair(Param_MESSAGE, message));
        params.add(new BasicNameValuePair(Param_REPUBLISHABLE, republishable));
        if (photoUrl.length() > 0) {
            params.add(new BasicNameValuePair("photo_url", photoUrl));
        }
        if (videoUrl.length() > 0) {
            params.add(new BasicNameValuePair("video_url", videoUrl));
        }
        // The rating is read at call time, so the URL and the later header signature each include
        // whatever rating is stored at that moment.
        if (mPref.getString(Constants.SHARED_PREFS_RATINGS_VALUE, null) != null) {
            params.add(new BasicNameValuePair(Param_RATING, mPref.getString(Constants.SHARED_PREFS_RATINGS_VALUE, null)));
        }
        // Unlike the media URLs, a null Facebook post id is accepted and simply left out.
        if (facebookPostId != null && facebookPostId.length() > 0)
            params.add(new BasicNameValuePair(Param_FB_ID, facebookPostId));
        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    (T) mGson.fromJson(jsonString, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Writing null removes the stored rating, so the next feedback carries no rating unless a
        // new one is saved.
        mPref = mContext.getSharedPreferences(Constants.SHARED_PREFS_RATINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(Constants.SHARED_PREFS_RATINGS_VALUE, null);
        editor.apply();
        // A null listener is allowed; the response is still parsed and the rating still cleared.
        if (listener != null)
            listener.onResponse((Feedback) response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Util.addAnalyticHeader(null);
        String signature = null;
        // The token is read outside the try, so the catch below does not cover this lookup.
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        try {
            if (authToken != null && authToken.trim().length() != 0)
                headers.put(Param_Authorization, authToken);
            // Rebuilds the query from the stored fields and signs it with an empty body, because
            // every field is in the URL.
            signature = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Feedback),
                    checkinOrRedemptionId, shareMessage, republishable, facebookPostId, photoUrl, videoUrl,
                    epochTime), "");
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // The digest header is put with a null value if signing threw.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @SuppressWarnings("unused")
    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
