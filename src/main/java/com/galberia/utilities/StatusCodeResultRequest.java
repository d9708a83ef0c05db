/*
 * Volley request whose result is a StatusCodeResult, so listeners receive the HTTP status code
 * along with the body text. parseNetworkResponse decodes the body and builds a cache entry from
 * the response headers. deliverResponse then hands the result to the listener. Errors go to the
 * ErrorListener passed to the superclass.
 */
package com.galberia.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StatusCodeResultRequest extends Request<StatusCodeResult> {

    private final Response.Listener<StatusCodeResult> mListener;

    public StatusCodeResultRequest(int method, String url,
                       Response.Listener<StatusCodeResult> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    public StatusCodeResultRequest(String url, Response.Listener<StatusCodeResult> mListener,
                       Response.ErrorListener mErrorListener) {
        this(Method.GET, url, mListener, mErrorListener);
    }

    @Override
    protected Response<StatusCodeResult> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header, or Volley's default when none is
            // given. An unsupported charset name falls back to the platform default below.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(new StatusCodeResult(parsed, response.statusCode), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(StatusCodeResult response) {
        // A null listener is allowed; the result is then dropped.
        if(mListener != null) {
            mListener.onResponse(response);
        }
    }
}
