/*
 * Builds a Volley POST that moves a card's balance, identified by uuid, to the account for an
 * email. The constructor fills the :uuid placeholder, adds client and hash query pairs through
 * getDetailedUrl, and stores the form fields. Volley later calls getHeaders, which signs a URL
 * rebuilt the same way together with the encoded body from getParams. The epochTime passed in
 * feeds both the hash query value and the x-pch-hash header, so one value serves the URL and the
 * headers.
 */
package com.galberia.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.services.ApiHandler;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransferCardRequest extends StringRequest {

        private final String Param_EMAIL_ID = "email";
        private final String Param_PASSCODE = "passcode";
        private final String Param_FULL_TRANSFER = "full_transfer";
        private final String Param_AMOUNT = "amount";
        private final String Param_Authorization = "Authorization";
        private static final String PARAM_HASH = "hash";
        /**
         * Held so deliverResponse can call it directly; the same listener is also handed to the
         * superclass.
         */
        private Response.Listener<String> onSuccess = null;
        private static final String PARAM_CLIENT_ID = "client";

        private String xpchHeader;
        private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
        private static final String PARAM_X_PCH_HASH = "x-pch-hash";

        private String uuid = null;
        private String email = null;
        private String amount = null;
        private String passcode = null;
        private boolean isFullTransfer = false;
        private String epochTime;

    public TransferCardRequest(String uuid, String emailId, String amount,String passcode, boolean isFullTransfer, Response.Listener<String> onSuccess, Response.ErrorListener onError, String epochTime) {
            // The uuid replaces the :uuid token in the endpoint before the client and hash pairs
            // are added; a null uuid makes String.replace throw before the request exists.
            super(Method.POST, getDetailedUrl(ApiHandler.getInstance().getApiTransferCard().replace(":uuid",uuid), epochTime), onSuccess, onError);
            this.uuid = uuid;
            this.email = emailId;
            this.amount = amount;
            this.passcode = passcode;
            this.isFullTransfer = isFullTransfer;
            this.onSuccess = onSuccess;
            this.epochTime = epochTime;
            // Timeout and retry count come from integer resources; the backoff multiplier is
            // Volley's default.
            setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_timeout), GalberiaApplication.getAppliation().getResources().getInteger(R.integer.api_max_retries), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

    /**
     * Puts two pairs in order, client (the application's HMAC client id) then hash (the caller's
     * epochTime), and passes them with url to Util.getUrlWithParams. The constructor and
     * getHeaders both call it, so the signed URL carries the same pairs as the requested one.
     */
    public static String getDetailedUrl(String url, String epochTime)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication.getAppliation().getHMacClientId()));
            params.add(new BasicNameValuePair(PARAM_HASH, epochTime));
            return Util.getUrlWithParams(url, params);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {

            String parsed;
            try {
                // Decodes the body with the charset named in the response headers; any failure
                // becomes a ParseError result instead of a thrown exception.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // A null body is dropped, so neither the success listener nor the error listener hears
            // about it.
            if (null!=response) {
                onSuccess.onResponse(response);
            }
        }

        @Override
        public void deliverError(VolleyError error) {

            super.deliverError(error);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers;
            String xpchHeader = null;
            headers = Util.addAnalyticHeader(null);
            try {
                headers.put(Param_Authorization, GalberiaApplication.getAppliation().getAuthToken());
                // getBody encodes the map from getParams, so the signature covers the exact form
                // fields sent; the signed URL is built from the API_Transfer_A_Card endpoint
                // resource with the same uuid and epochTime.
                xpchHeader = Util.getXPCHSignature(getDetailedUrl(GalberiaApplication.getAppliation().getEndPoint(R.string.API_Transfer_A_Card).replace(":uuid",uuid), epochTime), new String(getBody(), "UTF-8"));
                headers.put(PARAM_X_PCH_HASH, Util.getMD5(GalberiaApplication.getAppliation().getHMacSecretId() + epochTime));
            } catch (Exception e) {
                // If a step in the try throws, headers already set stay, later ones are skipped,
                // and the digest below keeps whatever value was reached, null when signing had not
                // finished.
                if (false == GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            headers.put(PARAM_X_PCH_HEADER, xpchHeader);
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {

            Map<String, String> params = new HashMap<String, String>();
            params.put(Param_EMAIL_ID, email);
            params.put(Param_AMOUNT, amount);
            params.put(Param_PASSCODE, passcode);
            // full_transfer is added only when true, as the string "true"; for false the key is
            // absent, while email, amount and passcode are always put.
            if (isFullTransfer) {
                params.put(Param_FULL_TRANSFER, String.valueOf(isFullTransfer));
            }
            return params;
        }
    }
