/*
 * Stand-in for the APIGuard SDK (an anti-bot header service), which no package registry serves.
 * Written from the app's callers (GalberiaApplication, ShapeNetworkUtils): it adds no header to
 * requests and takes response headers without acting on them.
 */
package com.apiguard3;

import android.content.Context;

import java.security.cert.Certificate;
import java.util.List;

public class APIGuard {

    /**
     * Receives the service's certificate checks and log lines.
     */
    public interface Callback {
        void checkCertificates(List<Certificate> certificates, String host);

        void log(String message);
    }

    private Callback callback;

    public APIGuard() {
    }

    /**
     * Keeps the callback; the raw config resource, the environment number and the name are not
     * read, since there is no service to configure.
     */
    public void initialize(Context context, Callback callback, int configRes, int environment, String name) {
        this.callback = callback;
    }

    /**
     * Adds no header: the request keeps the empty header map it was built with.
     */
    public void transformRequest(AGRequest request) {
    }

    /**
     * Takes the response headers; there is nothing to update from them.
     */
    public void parseResponse(AGResponse response) {
    }
}
