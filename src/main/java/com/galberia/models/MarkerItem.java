/*
 * A map marker that the Google Maps clustering library can group. Its position is fixed at
 * construction, its title is the name, it has no snippet, and it can carry an optional brand
 * string.
 */
package com.galberia.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MarkerItem implements ClusterItem {
    private final LatLng mPosition;
    public final String name;
    /**
     * Stays "" when the two-argument constructor is used, so getBrand is never null unless a null
     * is passed in.
     */
    public String brand = "";

    public MarkerItem(LatLng position, String name) {
        this.name = name;
        this.mPosition = position;
    }

	public MarkerItem(LatLng position, String name, String brand) {
		this.name = name;
		this.brand = brand;
		this.mPosition = position;
	}

	public String getBrand() {
		return brand;
	}

	@Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        // No snippet, so a clustered marker built from this item shows only its title.
        return null;
    }
}
