/*
 * Issues an unsigned GET to a caller-supplied URL and hands the listener the response body decoded
 * as text. Retry settings come from the application's resources because no Context is passed in.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;

public class CardAddPayeezyRequest extends StringRequest {

    private Response.Listener<String> onSuccess=null;

    private final String Param_Authorization= "Authorization";

    public CardAddPayeezyRequest(String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        onSuccess=listener;

        // Timeout and retry count come from integer resources, with Volley's default backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy((int) GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {

        try {
            // The charset follows the response's Content-Type header; decoding errors become a
            // ParseError.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(String response) {

        // A null body is dropped, and the listener is not called.
        if(response!=null)
            onSuccess.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only delegates, so the error listener given to the constructor receives the error.
        super.deliverError(error);
    }
}
