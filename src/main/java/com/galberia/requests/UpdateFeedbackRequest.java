/*
 * Sends a PUT that updates feedback for a check-in, with every field carried in the query string
 * rather than a body, and turns the JSON reply into an object of the caller-supplied type with
 * Gson. getDetailedUrl builds that URL once in the constructor and again in getHeaders, where it
 * is signed with an empty body string. Both calls read the feedback id from the application at the
 * moment they run, so the requested and signed URLs match only while that id stays the same. The
 * parsed object is cast to Feedback on delivery, so type must describe Feedback or a subclass.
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
import com.galberia.models.Feedback;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateFeedbackRequest<T> extends Request<T> {

    private String xpchHeader;
    private Response.Listener<Feedback> onSuccess = null;
    private Type type = null;
    private Gson mGson = null;
    private String checkinId = "";
    private String photoUrl;
    private String videoUrl;
    private final String Param_Authorization = "Authorization";

    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_CLIENT_ID = "client";

    /**
     * Defaults to HIGH; setPriority changes it, and Volley's queue orders waiting requests by
     * getPriority.
     */
    private Priority priority = Priority.HIGH;
    private String epochTime;

    public UpdateFeedbackRequest(Context context, String checkinId, String photoUrl, String videoUrl, Type type, Response.Listener<Feedback> onSuccess, Response.ErrorListener onError, Priority priority, String epochTime) {
        super(Method.PUT, getDetailedUrl(ApiHandler.getInstance().getApiUserFeedback(), checkinId, photoUrl, videoUrl, epochTime), onError);

        this.onSuccess = onSuccess;
        this.type = type;
        mGson = new Gson();
        this.checkinId = checkinId;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
        this.epochTime = epochTime;
        // Timeout and retry count come from the given context's integer resources; the backoff
        // multiplier is Volley's default.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Path is url plus "/" plus checkinId; pairs are client, hash, checkin_id, then feedback_id
     * only when the application holds a non-empty one, then photo_url and video_url only when
     * non-empty. photoUrl and videoUrl must not be null, because their length is read. Example:
     * photoUrl "" and videoUrl "v" with no stored feedback id gives client, hash, checkin_id and
     * video_url.
     */
    private static String getDetailedUrl(String url, String checkinId, String photoUrl, String videoUrl, String epochTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
        params.add(new BasicNameValuePair("checkin_id", checkinId));

        if (null!=GalberiaApplication.getAppliation()) {
            if (GalberiaApplication.getAppliation().getCreateFeedbackId().length()>0 ) {
                params.add(new BasicNameValuePair("feedback_id", GalberiaApplication.getAppliation().getCreateFeedbackId()));
            }
        }
        if (photoUrl.length()>0) {
            params.add(new BasicNameValuePair("photo_url", photoUrl));
        }
        if (videoUrl.length()>0) {
            params.add(new BasicNameValuePair("video_url", videoUrl));
        }
        return Util.getUrlWithParams(url + "/" + checkinId, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Gson maps the text to the runtime type given in the constructor; malformed JSON
            // lands in the catch and becomes a ParseError.
            return Response.success(mGson.fromJson(parsed, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (null != onSuccess) {
            // The cast succeeds only when type produced a Feedback; with a null listener the
            // result is simply dropped.
            onSuccess.onResponse((Feedback) response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {

        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers;
        String xpchHeader = null;
        headers = Util.addAnalyticHeader(null);
        String authToken = GalberiaApplication.getAppliation().getAuthToken();
        try {
            // Authorization is added only for a token that is non-null and not blank.
            if (null != authToken && authToken.trim().length() != 0) {
                headers.put(Param_Authorization, authToken);
            }
            // Signed with an empty body because this PUT puts all its data in the query string and
            // getParams is not overridden, so Volley sends no form body.
            String postData = "";
            xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Feedback), checkinId, photoUrl, videoUrl, epochTime), postData);
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // Added even when signing threw, in which case the value is null.
        headers.put(PARAM_X_PCH_HEADER, xpchHeader);
        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
