/*
 * Static helpers that pass Volley traffic through the app's APIGuard instance. getRequestHeaders
 * runs a request for a URL through transformRequest and merges the resulting headers into the
 * caller's map. parseResponseHeaders feeds a response's headers back to parseResponse. Both
 * methods take the APIGuard as a parameter, usually the one getAPIGaurdInstance reads from the
 * application object.
 */
package com.galberia.utilities;

import com.android.volley.NetworkResponse;
import com.apiguard3.AGRequest;
import com.apiguard3.AGResponse;
import com.apiguard3.APIGuard;
import com.galberia.application.GalberiaApplication;

import java.util.Map;

public class ShapeNetworkUtils {

    // Get APIGuard Instance
    public static APIGuard getAPIGaurdInstance() {
        GalberiaApplication myApp = GalberiaApplication.getAppliation();
        return myApp.getApiGuard();
    }

    // Get encrypted request headers
    public static Map<String, String> getRequestHeaders(String url, Map<String,String> defMap, APIGuard mApiGuard) {
        // Returns defMap itself, changed in place. Headers from the transformed request overwrite
        // keys of the same name, and any exception is swallowed, leaving whatever was copied so
        // far.
        try {
            AGRequest request = new AGRequest.Builder().url(url).build();
            mApiGuard.transformRequest(request);
            Map<String,String> headers = request.getHeaders();
            for(Map.Entry<String,String> entry : headers.entrySet()) {
                defMap.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
        }
        return defMap;
    }

    // Parse Response headers
    public static void parseResponseHeaders(NetworkResponse response, APIGuard mApiGuard) {
        if(response != null) {
            try {
                // Only the headers are handed to parseResponse; the body and status code are not
                // passed.
                AGResponse aGResponse = new AGResponse.Builder().headers(response.headers).build();
                mApiGuard.parseResponse(aGResponse);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
