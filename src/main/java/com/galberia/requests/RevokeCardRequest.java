/*
 * Sends a DELETE that revokes sharing of a card, with the uuid in the endpoint path and client,
 * hash (holding epochTime) and user_card_id in the query string. getHeaders signs a URL rebuilt
 * from the same three values with an empty body, then adds the Authorization token and the
 * x-pch-hash value, and stores the signature under x-pch-digest. The decoded response text goes
 * unchanged to the success listener.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RevokeCardRequest extends StringRequest {

	private final String Param_Authorization = "Authorization";
    private Response.Listener<String> onSuccess = null;
    private Priority mPriority = Priority.IMMEDIATE;
    private String uuid;
    private static final String PARAM_HASH="hash";
    private static final String PARAM_X_PCH_HASH="x-pch-hash";
    private static final String Param_X_PCH_HEADER = "x-pch-digest";
    private static final String Param_CLIENT_ID = "client";
    static String PARAM_USER_CARD_ID = "user_card_id";
    private String userCardId;
    private String epochTime;

	public RevokeCardRequest(final String UUID, String userCardId, Response.Listener<String> listener, Response.ErrorListener errorListener, String epochTime) {
		// The URL is built before the fields are assigned, so the static getDetailedUrl receives
		// the uuid, userCardId and epochTime directly.
		super(Request.Method.DELETE, getDetailedUrl(ApiHandler.getInstance().getApiRevokeCard().replace(":uuid",UUID), userCardId, epochTime), listener, errorListener);
		this.uuid = UUID;
        this.userCardId = userCardId;
        this.onSuccess = listener;
        this.epochTime = epochTime;
        int socketTimeout = GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout);
		// A multiplier of 1 doubles the timeout on each retry, for example 5000 ms, then 10000 ms.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), 1f);
		setRetryPolicy(policy);
	}


    /**
     * Both the constructor and getHeaders call this method, so the query order client, hash,
     * user_card_id is the same in the sent URL and the signed URL.
     */
    public static String getDetailedUrl(String api,  String userCardId, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(Param_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
        params.add(new BasicNameValuePair(PARAM_HASH,hash));
        params.add(new BasicNameValuePair(PARAM_USER_CARD_ID,userCardId));
        String url = Util.getUrlWithParams(api, params);
        return url;
    }



	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// No JSON parsing happens here, and the decoded text is returned as it is.
			return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
    protected void deliverResponse(String response) {
        // onSuccess is the listener passed to the constructor, and null text is never delivered.
        if (response != null)
            onSuccess.onResponse(response);
    }

    @Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public Map<String, String> getHeaders() {
		String hashHeader=null;
		Map<String, String> map = Util.addAnalyticHeader(null);
        try{
            map.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
            // An empty string is signed as the body because this DELETE sends no form parameters.
            // The path comes from getEndPoint for API_Revoke_Sharing_Of_A_Card, while the
            // constructor uses ApiHandler, so the two must agree.
            hashHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Revoke_Sharing_Of_A_Card).replace(":uuid",uuid),userCardId,epochTime),"");
            map.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId()+epochTime));
        }
        catch (Exception e){
            // On any exception the remaining puts are skipped and hashHeader stays null.
            if(!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        // Always present, holding null when signing failed.
        map.put(Param_X_PCH_HEADER, hashHeader);
		return map;
	}

	@Override
	public Priority getPriority() {
		// Defaults to IMMEDIATE, Volley's highest priority, and no constructor argument changes
		// it.
		return mPriority;
	}

	public void setPriority(Priority mPriority) {
		this.mPriority = mPriority;
	}
}
