/*
 * Stand-in for the response type of the APIGuard SDK (an anti-bot header service), which no
 * package registry serves. Written from ShapeNetworkUtils: it carries the response headers.
 */
package com.apiguard3;

import java.util.Map;

public class AGResponse {

    private final Map<String, String> headers;

    private AGResponse(Map<String, String> headers) {
        this.headers = headers;
    }

    public static class Builder {

        private Map<String, String> headers;

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public AGResponse build() {
            return new AGResponse(headers);
        }
    }
}
