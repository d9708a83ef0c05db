package com.galberia.googlemaps;

/**
 * One address component of a geocoding match, with its long and short names.
 */
public class AddressComponent {
	/**
	 * Both names are only set here. This class checks neither value.
	 */
	private String longName;
	private String shortName;

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
