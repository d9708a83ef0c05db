/*
 * Turns a geocoding JSON response string into a LocationAddress, copying each result's address
 * components, formatted address and coordinates into Result objects. Missing keys are skipped
 * rather than treated as errors, so those fields keep their defaults. A malformed response stops
 * parsing at the first JSONException, and whatever was set before that point is still returned.
 * The stack trace is printed only in non-release builds.
 */
package com.galberia.googlemaps;

import com.galberia.application.GalberiaApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsJSONParser {
	
	public static LocationAddress getLocationDetails(String response) {
		LocationAddress locAddress = new LocationAddress();

		// A null response returns an empty LocationAddress whose results and status are null.
		if (response != null) {
			try {
				JSONObject jObject = new JSONObject(response);
				// Checking if results exists
				if (jObject.has("results")) {
					ArrayList<Result> arrResult = new ArrayList<Result>();
					JSONArray jArray = jObject.getJSONArray("results");

					// Results keep the response order; an empty array gives an empty, non-null
					// list.
					for (int i = 0; i < jArray.length(); i++) {
						Result result = new Result();
						JSONObject objCurrent = jArray.getJSONObject(i);

						// ----------------------------------------------------------------------------------------------------------------
						ArrayList<AddressComponent> arrAdressComp = new ArrayList<AddressComponent>();
						// Checking for List of address component of current
						// location
						if (objCurrent.has("address_components")) {
							JSONArray jAddressComp = objCurrent.getJSONArray("address_components");

							for (int j = 0; j < jAddressComp.length(); j++) {
								AddressComponent addressComp = new AddressComponent();
								// Checking for long name
								if (jAddressComp.getJSONObject(j).has("long_name")) {
									addressComp.setLongName(jAddressComp.getJSONObject(j).getString("long_name"));
								}
								// Checking for short name

								if (jAddressComp.getJSONObject(j).has("short_name")) {
									addressComp.setShortName(jAddressComp.getJSONObject(j).getString("short_name"));
								}
								// A component is added even when it has neither name, leaving both
								// names unset.
								arrAdressComp.add(addressComp);
							}
						}

						result.setAddressComponent(arrAdressComp);

						// ----------------------------------------------------------------------------------------------------------------
						// Checking for Formatted Address
						if (objCurrent.has("formatted_address")) {
							result.setAddress(objCurrent.getString("formatted_address"));
						}

						// ----------------------------------------------------------------------------------------------------------------
						// Proceed with location
						if (objCurrent.has("geometry")) {
							JSONObject jGeometry = objCurrent.getJSONObject("geometry");

							if (jGeometry.has("location")) {
								JSONObject jLocation = jGeometry.getJSONObject("location");

								if (jLocation.has("lat")) {
									// lat and lng are read through getString and parsed, so
									// numeric JSON values pass through their string form; a
									// missing one leaves the coordinate at 0.
									result.setLatitude(Double.parseDouble(jLocation.getString("lat")));
								}

								if (jLocation.has("lng")) {
									result.setLongitude(Double.parseDouble(jLocation.getString("lng")));
								}
							}
						}
						arrResult.add(result);
					}
					locAddress.setResult(arrResult);
				}
				// Status is read even when the results key is absent.
				if (jObject.has("status")) {
					locAddress.setStatus(jObject.getString("status"));
				}
			} catch (JSONException e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
		}
		return (locAddress);
	}
}
