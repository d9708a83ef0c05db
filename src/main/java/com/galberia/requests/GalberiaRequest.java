/*
 * Extends Volley's StringRequest so that any method and URL get the client/epoch query, optional
 * form params, and signed headers. Parsing and delivery are left to StringRequest. Unlike the
 * typed request classes, it signs only the path of the URL it was given, rebuilt with the same
 * query.
 */
package com.galberia.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GalberiaRequest extends StringRequest {
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_HASH = "hash";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String Param_Authorization = "Authorization";

	/**
	 * Null when the short constructor is used. That also makes the signed body an empty string.
	 */
	private HashMap<String, String> params = null;
    private String epoch = null;
    /**
     * Raw URL without the added query. getHeaders parses it so that only its path is signed.
     */
    private String url = null;

    public GalberiaRequest(int method, String url , String epoch, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, getDetailedUrl(url, epoch), listener, errorListener);
        this.epoch = epoch;
        this.url = url;
	}

    public GalberiaRequest(int method, String url, String epoch, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, getDetailedUrl(url, epoch), listener, errorListener);
        this.params = params;
        this.epoch = epoch;
        this.url = url;
    }

    private static String getDetailedUrl(String url, String epoch) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair(PARAM_HASH, epoch));
		return Util.getUrlWithParams(url, parameters);
	}

	/**
	 * Delegates unchanged; StringRequest decodes the body with the charset from the response
	 * headers.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return super.parseNetworkResponse(response);
	}

	@Override
	protected void deliverResponse(String response) {
		// Delegates to StringRequest, which passes the string to the listener given to the
		// constructor.
		super.deliverResponse(response);
	}

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            headers.put(Param_Authorization, (GalberiaApplication.getAppliation().getAuthToken()));
            // new URL throws for a string without a known protocol. That exception is caught
            // below, so the request keeps the analytic and auth headers and gets a null digest.
            URL url1 = new URL(url);
            // For a url whose path is /v1/items, the signed string is built from "/v1/items" plus
            // the client and hash query, so the host and any query already on url are left out.
            // The body part is empty unless params has entries.
            signature = Util.getXPCHSignature(getDetailedUrl(url1.getPath(), epoch), params != null && params.size() > 0 ? new String(getBody(), "UTF-8") : "");
            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epoch));
        } catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
            e.printStackTrace();
        }

        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }

    @Override
	protected Map<String, String> getParams() {
		return params;
	}

}
