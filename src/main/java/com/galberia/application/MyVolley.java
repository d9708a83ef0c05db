/*
 * Builds and holds the single Volley request queue, pinning TLS for the base API host through
 * TrustKit. initRequestQueue must run first, and getRequestQueue throws until it has.
 */
package com.galberia.application;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.datatheorem.android.trustkit.TrustKit;
import com.galberia.config.AppSpecificConstatnts;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the app-wide Volley request queue, using TrustKit's SSL socket factory for the base API host.
 * <p/>
 */
public class MyVolley {
    private static RequestQueue mRequestQueue;

    private MyVolley() {

    }

    static void initRequestQueue(final Context applicationContext) {

        mRequestQueue = createVolleyRequestQue(applicationContext);

    }

    private static RequestQueue createVolleyRequestQue(final Context applicationContext) {
        // TrustKit is set up from the network security configuration before its socket factory is
        // requested.
        TrustKit.initializeWithNetworkSecurityConfiguration(applicationContext);
        String host = null;
        try {
            host = new URL(AppSpecificConstatnts.getBaseApi()).getHost();
            // The pinned socket factory is built for the base API host only.
            return Volley.newRequestQueue(applicationContext,
                    new HurlStack(null, TrustKit.getInstance().getSSLSocketFactory(host)));
        } catch (MalformedURLException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) e.printStackTrace();
        }
        // A malformed base API URL leaves the queue null, so getRequestQueue throws.
        return null;
    }

    /**
     * @return Volley Request Queue
     */
    public static RequestQueue getRequestQueue() {

        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
}
