/*
 * Sends a request carrying the given content on the shared Volley queue and hands the request
 * object back to the caller.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.GetFacebookIdRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetFacebookIdDetails {
	
    /**
     * The returned request is already queued, so the caller can keep it to cancel it later. The
     * listener receives the response as a String.
     */
    public static GetFacebookIdRequest<ArrayList<String>> getFacebookId(Context context, String content, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        RequestQueue queue = MyVolley.getRequestQueue();

        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        GetFacebookIdRequest<ArrayList<String>> request = new GetFacebookIdRequest<ArrayList<String>>(context, content, listener, errorListener,String.valueOf(System.currentTimeMillis()));
        queue.add(request);
        return request;
    }
}
