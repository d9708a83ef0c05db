/*
 * Orders business locations by ascending numeric distance parsed from their distance strings; a
 * null or non-numeric distance makes parseDouble throw.
 */
package com.galberia;

import com.galberia.models.BusinessLocation;

import java.util.Comparator;

class StoreListDistanceComparator implements Comparator<BusinessLocation> {
    @Override
    public int compare(BusinessLocation busCurrLoc, BusinessLocation busNewLoc) {
        return Double.valueOf(Double.parseDouble(busCurrLoc.getDistance())).compareTo(Double.parseDouble(busNewLoc.getDistance()));
    }
}
