/*
 * Holds a parsed geocoding response: its list of results and its status string, both null until
 * set.
 */
package com.galberia.googlemaps;

import java.util.ArrayList;

public class LocationAddress {

	private ArrayList<Result> arrResults;
	private String status;

	public ArrayList<Result> getResult() {
		return arrResults;
	}

	public String getStatus() {
		return status;
	}

	public void setResult(ArrayList<Result> results) {
		this.arrResults = results;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
