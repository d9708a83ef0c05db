package com.galberia.services;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that turn server responses into models.
 */
public class JSONParser {

	/**
	 * The response is a JSON array of check-ins. A body that cannot be parsed gives an empty list.
	 */
	public static ArrayList<CheckinDetails> getCheckins(String response) {
		ArrayList<CheckinDetails> checkins = new ArrayList<CheckinDetails>();
		try {
			// The anonymous subclass keeps the generic element type, so Gson builds CheckinDetails
			// objects instead of maps.
			Type listType = new TypeToken<ArrayList<CheckinDetails>>() {
			}.getType();
			ArrayList<CheckinDetails> parsed = new Gson().fromJson(response, listType);
			// Gson gives null for an empty body, so the empty list is kept.
			if (parsed != null)
				checkins = parsed;
		} catch (Exception e) {
			// Stack traces appear only in non-release builds. Otherwise the failure is silent and
			// an empty list is returned.
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return checkins;
	}

	/**
	 * The response is a JSON array of the users referred through a check-in. A body that cannot
	 * be parsed gives an empty list.
	 */
	public static ArrayList<User> getRefferedUsers(String response) {
		ArrayList<User> users = new ArrayList<User>();
		try {
			Type listType = new TypeToken<ArrayList<User>>() {
			}.getType();
			// Same handling as getCheckins: null or unreadable input leaves the list empty.
			ArrayList<User> parsed = new Gson().fromJson(response, listType);
			if (parsed != null)
				users = parsed;
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return users;
	}

	/**
	 * The response is the signed-in user as a JSON object. Parse errors are thrown to the caller,
	 * so a bad body never replaces the stored user.
	 */
	public static User getLogindUser(String response) {
		// An empty body gives null rather than an exception, so callers must handle null as well
		// as a JsonSyntaxException.
		return new Gson().fromJson(response, User.class);
	}

	/**
	 * The delivery area of a location comes as one string of coordinates, read as latitude and
	 * longitude pairs in order ("lat,lng lat,lng ...", or the same numbers in JSON arrays). Each
	 * pair becomes a point of the location's polygon. Locations without extra data or without
	 * coordinates are left as they are.
	 */
	public static ArrayList<BusinessLocation> refactorLatLong(ArrayList<BusinessLocation> locations) {
		// Reads signed integers and decimals. There is no exponent or leading "+", so "1e5" is
		// read as the two numbers 1 and 5.
		Pattern number = Pattern.compile("-?\\d+(\\.\\d+)?");
		for (BusinessLocation location : locations) {
			BusinessLocation.LocationExtra extra = location.getLocationExtra();
			if (extra == null || extra.getDeliveryCoordinates() == null)
				continue;
			ArrayList<Double> values = new ArrayList<Double>();
			Matcher matcher = number.matcher(extra.getDeliveryCoordinates());
			while (matcher.find()) {
				values.add(Double.parseDouble(matcher.group()));
			}
			// With fewer than two numbers, any polygon the location already has is left untouched.
			if (values.size() < 2)
				continue;
			// For example, "40.1,-74.2 40.3,-74.0" gives the points (40.1, -74.2) and (40.3,
			// -74.0).
			ArrayList<BusinessLocation.LatLong> polygon = new ArrayList<BusinessLocation.LatLong>();
			// A last number without a partner is dropped.
			for (int i = 0; i + 1 < values.size(); i += 2) {
				// LatLong is an inner class, so each point is created through its location.
				BusinessLocation.LatLong point = location.new LatLong();
				point.setLatitude(values.get(i));
				point.setLongitude(values.get(i + 1));
				polygon.add(point);
			}
			// The polygon is replaced on the object in place; the same list is also returned.
			extra.setPolygonArray(polygon);
		}
		return locations;
	}

	/**
	 * Returns the text between the first two double quotes, for example the message in
	 * ["Email not found"], or null when the text holds no such pair.
	 */
	public static String getStringBetweenQuotes(String text) {
		if (text == null)
			return null;
		int start = text.indexOf('"');
		if (start < 0)
			return null;
		// The search starts after the opening quote. An escaped quote inside the text ends the
		// match.
		int end = text.indexOf('"', start + 1);
		if (end < 0)
			return null;
		return text.substring(start + 1, end);
	}
}
