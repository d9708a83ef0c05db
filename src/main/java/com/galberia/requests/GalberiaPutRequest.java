/*
 * Sends a signed PUT whose form body comes from the caller's params, and reports success without
 * reading the reply. It keeps two addresses: url is where the request goes and endPoint is what
 * the signature covers. Both get the same client and epoch query. Volley calls getHeaders and
 * getParams while sending, then parseNetworkResponse and deliverResponse.
 */
package com.galberia.requests;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GalberiaPutRequest<T> extends Request<T> {
	protected Map<String, String> params = null;
	protected Context context = null;
	protected Response.Listener<T> listener = null;
	private static final String PARAM_HASH = "hash";
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";

    private String epochTime;
    /**
     * Only getHeaders reads this. The url passed to the constructor goes only to the superclass
     * and is not signed.
     */
    private String endPoint;

	public GalberiaPutRequest(Context context, String url, String endPoint, Map<String, String> params,Response.Listener<T> listener,Response.ErrorListener errorListener, String epoch) {
		super(Method.PUT, getDetailedUrl(url, epoch), errorListener);
		this.listener = listener;
		this.context = context;
		// The same epoch goes into the URL query now and into the hash header and signature later.
		epochTime =
				epoch;
		this.params = params;
		this.endPoint = endPoint;
		// Retry settings are read from the passed Context's resources, so construction needs a
		// Context that has those integers.
		this.setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
						context.getResources().getInteger(R.integer.api_max_retries),
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

    /**
     * Builds the client/hash query. The client id is read from the application at call time, both
     * here in the constructor and again in getHeaders.
     */
    public static String getDetailedUrl(String url, String epoch) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        parameters.add(new BasicNameValuePair(PARAM_HASH, epoch));
        return Util.getUrlWithParams(url, parameters);
    }

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is ignored. Any reply that reaches parsing gives success carrying a bare
			// Object, so the listener learns only that the PUT succeeded, not what came back.
			return (Response<T>) Response.success(new Object(), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// A null listener discards the success without notice.
		if (listener != null)
			listener.onResponse((T) response);

	}

    @Override
    public Map<String, String> getHeaders() {
        String signature = null;
        Map<String, String> headers = Util.addAnalyticHeader(null);
        try {
            headers.put("Authorization", (GalberiaApplication.getAppliation().getAuthToken()));


            // Signs endPoint, with the query added, together with the encoded body. When params
            // are null or empty, Volley's getBody returns null, this line throws, and the
            // signature stays null.
            signature = Util.getXPCHSignature(getDetailedUrl(endPoint, epochTime), new String(getBody(), "UTF-8"));

            headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));

        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }

        // Added after the try, so the digest header is present even when signing threw; its value
        // is then null.
        headers.put(PARAM_X_PCH_HEADER, signature);
        return headers;
    }

	@Override
	public Map<String, String> getParams() {
		// Volley encodes this map as the form body in getBody, and getHeaders signs that same
		// encoding.
		return params;
	}

	@Override
	public Priority getPriority() {		
		return Priority.HIGH;
	}

}
