/*
 * Loads card metadata with a signed GET, turns the JSON into a list of Card objects and saves the
 * first one as the application's current card. parseNetworkResponse runs on Volley's worker
 * thread: it reads a version header to flag a forced update, parses the list, and updates stored
 * state. It also keeps the raw NetworkResponse in a field. deliverResponse then reads that field
 * on the delivery thread, so it relies on parsing having run first for the same request. The only
 * header signing here is digest plus hash, with no Authorization header.
 */
package com.galberia.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.services.ApiHandler;
import com.galberia.services.JSONParser;
import com.galberia.utilities.BeaconUtility;
import com.galberia.utilities.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CardAccountsRequest<T> extends Request<T> {

    private Response.Listener<T> listener;
    private Type type;
    private Priority priority=Priority.NORMAL;
    private Context context=null;
    /**
     * Set in parseNetworkResponse and read in deliverResponse for the beacon check; it is null
     * until parsing has run.
     */
    private NetworkResponse networkResponse=null;

    private static final String PARAM_X_PCH_HEADER="x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private final Gson mGson;

    private String epochTime;
    /**
     * When true, an empty result keeps the existing current card, and a non-empty result marks the
     * metadata as updated in the background.
     */
    private boolean fetchInBackground=false;

    private static final String PARAM_CLIENT_ID="client";
    private static final String PARAM_HASH="hash";

    public CardAccountsRequest(Context context, Type type, Response.Listener<T> listener,
                               Response.ErrorListener errorListener, String time, Priority priority, boolean fetchInBackground) {
        super(Request.Method.GET,
                getDetailedUrl(ApiHandler.getInstance().getApiCardMetadata(),time),
                errorListener);
        this.context=context;
        this.priority=priority;
        this.type=type;
        this.listener=listener;
        mGson=new Gson();

        epochTime=time;

        this.fetchInBackground=fetchInBackground;

        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Skips beacon checks for 304 Not Modified responses, so unchanged metadata does not trigger
     * another background check; otherwise a resource flag decides.
     */
    private void checkIfBecaonCanBeTracked(NetworkResponse networkResponse)
    {
        if((networkResponse.statusCode != HttpStatus.SC_NOT_MODIFIED))
        {
            if(context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
                new BeaconUtility(context).checkOnBackgroundIfBeaconCanBeTracked();
            }
        }
    }

    public static String getDetailedUrl(String url, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH, hash));

        return Util.getUrlWithParams(url, params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        boolean showForceUpdate=false;
        final Map<String,String> headers=networkResponse.headers;
        try {
            // A force update is shown when this build is older than the server's x-max-android version
            if(headers!=null) {
                String param=headers.get("x-max-android");
                if(!TextUtils.isEmpty(param))
                    if(TextUtils.isDigitsOnly(param))
                    {
                        int currentVersion=Util.getVersionCode();
                        int maxVersion=Integer.parseInt(param);

                        showForceUpdate=currentVersion < maxVersion;
                    }
            }

            this.networkResponse=networkResponse;

            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            // The cast assumes the Type passed in describes a list of Card; a null parse result
            // fails at size() and becomes a ParseError below.
            ArrayList<Card> responses = mGson.fromJson(jsonString, type);
            if(responses.size()>0)
                responses.get(0).setShowForceUpdate(showForceUpdate);

            try
            {
                // The stored current card preference is cleared before every update, including in
                // the background case where an empty list then leaves the in-memory card in place.
                GalberiaApplication.getAppliation().getDeviceResourceHandler().clearSharedPref("current_card");

                if(responses.size()>0) {
                    if (responses.get(0).getBusinessLocation() != null)
                        responses.get(0).setBusinessLocation(JSONParser.refactorLatLong(responses.get(0).getBusinessLocation()));

                    // Stamps the card with the current time in milliseconds as its last update
                    // time.
                    responses.get(0).setCardLastUpdatedOn(Calendar.getInstance().getTime().getTime());
                    GalberiaApplication.getAppliation().setCurrentCard(responses.get(0));

                    if(fetchInBackground)
                        GalberiaApplication.getAppliation().setMetadataUpdatedInBackground(true);
                }
                else
                {
                    if(!fetchInBackground)
                        GalberiaApplication.getAppliation().setCurrentCard(null);
                }
            }catch (Exception e)
            {
                if(!GalberiaApplication.getAppliation().isRelease())
                    e.printStackTrace();
            }

            // Volley cache headers come from the same response, so its cache can serve this list
            // again.
            return Response.success((T) responses, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(T response) {
        checkIfBecaonCanBeTracked(networkResponse);
        // Runs the beacon check before the listener, using the response saved during parsing.
        ArrayList<Card> events = (ArrayList<Card>)response;

        if (listener != null)
            listener.onResponse((T) events);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = Util.addAnalyticHeader(null);

        String signature = null;

        try {
            // The digest covers the endpoint URL with client and hash parameters and an empty body
            // string; a failure leaves the signature null for the header below.
            signature=Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Card_Metadata), epochTime), "");

            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        headers.put(PARAM_X_PCH_HEADER, signature);

        return headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority)
    {
        this.priority=priority;
    }
}
