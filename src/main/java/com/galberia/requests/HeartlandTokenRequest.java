/*
 * Posts a JSON object to the token endpoint that ApiHandler provides and returns the reply as a
 * JSONObject. Unlike the other requests in this package, it adds no client, hash or signature. Its
 * only header is Basic authorization, built from the API key on the payment credential of the
 * application's current card.
 */
package com.galberia.requests;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeartlandTokenRequest extends JsonObjectRequest
{
    private final String Param_Authorization = "Authorization";
    private Response.Listener<JSONObject> onSuccess = null;
    private Type type;
    private final Gson mGson;
    public HeartlandTokenRequest(JSONObject request, Type type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // JsonObjectRequest serializes the request JSON as the body; the URL carries no extra
        // query parameters.
        super(Method.POST, ApiHandler.getInstance().getApiHeartlandToken(), request, listener, errorListener);
        onSuccess = listener;
        mGson = new Gson();
        this.type = type;
        // No Context is passed in, so the timeout and retry settings are read from the
        // application's resources.
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout), GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse arg0)
    {
        try
        {
            String json = new String(arg0.data, HttpHeaderParser.parseCharset(arg0.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(arg0));
        }
        catch (Exception e)
        {
            // Invalid JSON or an unknown charset ends up here. The stack trace prints only in
            // non-release builds, before a ParseError is returned.
            if(!GalberiaApplication.getAppliation().isRelease())
            {
                e.printStackTrace();
            }

            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject data)
    {
        if (null != data)
        {
            onSuccess.onResponse(data);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError)
    {
        super.deliverError(volleyError);
    }

    /**
     * Prefixes "Basic " to the Base64 of the key's default-charset bytes, with no line breaks and
     * with - and _ in place of + and /. For example, key abc gives Basic YWJj. A null key throws.
     */
    public String getAuthToken(String secretKey)
    {
        byte[] data = secretKey.getBytes();
        String authToken = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
        return authToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The current card is read on every call, so whichever card is current when the request is
        // sent supplies the key.
        String token = getAuthToken(GalberiaApplication.getAppliation().getCurrentCard().getPaymentCredential().getApiKey());
        // A new map replaces any default headers. The content type still comes from JsonRequest's
        // body content type, not from this map.
        Map<String, String> headers = new HashMap<>();
        if (null != token && token.trim().length()!=0)
        {
            headers.put(Param_Authorization, token);
        }
        return headers;
    }
}
