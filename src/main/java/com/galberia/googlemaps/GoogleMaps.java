/*
 * Builds Google Geocoding request URLs and sends them through one shared Volley queue. The URLs
 * either turn coordinate text into an address or turn an address string into coordinates. Each
 * finder method builds its URL and wraps it in a high-priority FindLocationNameRequest. It then
 * adds the request to the queue and returns it, and the response string goes to the given
 * listener. The instance side only holds a LocationAddress that starts empty.
 */
package com.galberia.googlemaps;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galberia.requests.FindLocationNameRequest;

import java.lang.reflect.Type;

public class GoogleMaps {
	public GoogleMaps(Context context) {

	}

	// Listener
	public interface AddressListener {
		public void onLocationReceived(LocationAddress locationAddress);
		public void onLocationNotFound(String message);
	}

	/**
	 * Structure contains location
	 */
	private LocationAddress locationDetails = new LocationAddress();

	// URLs
	private static String REVERSE_GEOCODING_BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
	private static String ADDRESS_LOOKUP_BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";
	private static String API_GOOGLE_MAPS = "&sensor=false";
	/**
	 * Query prefix; the caller's apiKey is appended right after it.
	 */
	private static String API_KEY = "&key=";

	private static RequestQueue sRequestQueue;

	/**
	 * Creates the queue lazily on first call, from the application context so no activity is held;
	 * synchronized so that two threads cannot build two queues.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	public static FindLocationNameRequest findAddressFromLocationCoordinates(Context context, String latlang,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String apiKey) {

		String SEARCH_URL = getReverserGeocodeUrl(latlang, apiKey);
		// A single request queue is shared across calls.
		RequestQueue requestQueue = getRequestQueue(context);
		// The String TypeToken supplies the response type that the request is built with.
		Type returnType = new TypeToken<String>() {
		}.getType();

		FindLocationNameRequest findLocationNameRequest = new FindLocationNameRequest(context, SEARCH_URL,
				returnType, listener, errorListener, Request.Priority.HIGH);
		// The request is queued before it is returned, so the listeners are called whether or not
		// the caller keeps the reference.
		requestQueue.add(findLocationNameRequest);
		return findLocationNameRequest;
	}

	public static FindLocationNameRequest findAddressFromLocationString(Context context, String locationString,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String apiKey) {
		String SEARCH_URL = getAddressLookupUrl(locationString, apiKey);
		RequestQueue requestQueue = getRequestQueue(context);
		Type returnType = new TypeToken<String>() {
		}.getType();

		FindLocationNameRequest findLocationNameRequest = new FindLocationNameRequest(context, SEARCH_URL,
				returnType, listener, errorListener, Request.Priority.HIGH);
		requestQueue.add(findLocationNameRequest);
		return findLocationNameRequest;
	}

	public static String getAddressLookupUrl(String locationString, String apiKey) {

		// Collapse whitespace and URL-encode the text
		String encodedLocationString = Uri.encode(locationString.replaceAll("\\s+", " "));
		// The result is discarded, so trimming has no effect; a leading or trailing space is still
		// encoded.
		locationString.trim();
		return (ADDRESS_LOOKUP_BASE_URL + encodedLocationString + API_GOOGLE_MAPS + API_KEY + apiKey);
	}

	public static String getReverserGeocodeUrl(String latlang, String apiKey) {
		// The coordinates are appended as given, without encoding, so latlang must already be
		// URL-safe.
		return (REVERSE_GEOCODING_BASE_URL + latlang + API_GOOGLE_MAPS + API_KEY + apiKey);
	}

	private void setLocationDetails(LocationAddress locationDetails) {
		this.locationDetails = locationDetails;
	}

	/**
	 * Returns the LocationAddress created with the object unless setLocationDetails has replaced
	 * it.
	 */
	public LocationAddress getLocationDetails() {
		return (locationDetails);
	}
}
