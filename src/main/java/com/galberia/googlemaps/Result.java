/*
 * Holds one geocoding result: its formatted address, its address components and its latitude and
 * longitude. The address starts empty and both coordinates start at 0, so a result with no
 * geometry reads as 0,0. The component list stays null until set.
 */
package com.galberia.googlemaps;

import java.util.ArrayList;

public class Result {
	private String formatted_address = "";
	private ArrayList<AddressComponent> addressComponents;

	private double latitude = 0;
	private double longitude = 0;

	public String getAddress() {
		return formatted_address;
	}

	public ArrayList<AddressComponent> getAddressComponent() {
		return addressComponents;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setAddress(String address) {
		this.formatted_address = address;
	}
	
	public void setAddressComponent(ArrayList<AddressComponent> addressComponents){
		this.addressComponents = addressComponents;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
