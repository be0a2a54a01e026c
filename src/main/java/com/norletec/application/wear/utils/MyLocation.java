package com.norletec.application.wear.utils;

import android.app.Activity;
import android.location.Location;

import com.norletec.application.utils.LocationHelper;

/**
 * The phone app's LocationHelper under the names the wear screens call: the location that the
 * system's LocationManager gives, from GPS or the network.
 */
public class MyLocation extends LocationHelper {

    public boolean getLocation(Activity activity, LocationResult result) {
        return requestLocation(activity, result);
    }

    public static abstract class LocationResult extends LocationCallback {
        public abstract void gotLocation(Location location);

        @Override
        public void onLocationResult(Location location) {
            gotLocation(location);
        }
    }
}
