/*
 * Stand-in for the request type of the APIGuard SDK (an anti-bot header service), which no
 * package registry serves. Written from ShapeNetworkUtils: a URL in, the headers to add out.
 */
package com.apiguard3;

import java.util.HashMap;
import java.util.Map;

public class AGRequest {

    private final String url;
    private final Map<String, String> headers = new HashMap<String, String>();

    private AGRequest(String url) {
        this.url = url;
    }

    /**
     * Headers to add to the outgoing request; empty, since the stand-in adds none.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {

        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public AGRequest build() {
            return new AGRequest(url);
        }
    }
}
