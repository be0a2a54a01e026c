/*
 * Orders branches by great-circle distance from one fixed point, nearest first, for use with a
 * list sort. Each compare parses both branches' coordinate strings again and recomputes both
 * distances.
 */
package com.norletec.application.wear.utils;

import com.norletec.application.wear.beans.BranchesBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

public class SortPlaces implements Comparator<BranchesBean> {
    LatLng currentLoc;

    public SortPlaces(LatLng currentLoc) {
        this.currentLoc = currentLoc;
    }

    @Override
    public int compare(BranchesBean lhs, BranchesBean rhs) {

        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null, which stops the sort.
        double lhsLat = Double.parseDouble(lhs.getBranch_latitude());
        double lhsLang = Double.parseDouble(lhs.getBranch_longitude());
        double rhsLat = Double.parseDouble(rhs.getBranch_latitude());
        double rhsLong = Double.parseDouble(rhs.getBranch_longitude());
        double distanceL = distance(currentLoc.latitude, currentLoc.longitude, lhsLat, lhsLang);
        double distanceR = distance(currentLoc.latitude, currentLoc.longitude, rhsLat, rhsLong);
        // Negative when lhs is nearer, so an ascending sort puts the closest branch first; equal
        // distances compare as 0.
        return Double.compare(distanceL, distanceR);
    }

    // Haversine formula with an earth radius of 6378137 metres; the coordinates are in degrees
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);
        // Example: from (0, 0) to (0, 1) the half-difference in longitude is 0.00873 rad, the asin
        // of the square root of its squared sine is 0.00873, and 2 times that times 6378137 gives
        // about 111,319 metres.
        return Math.asin(Math.sqrt(Math.pow(Math.sin((lat2 - lat1) / 2.0), 2.0)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2.0), 2.0))) * 2.0 * 6.378137E06;
    }
}
