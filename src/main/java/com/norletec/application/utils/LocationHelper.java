/*
 * Obtains one device location and hands it to a callback. It asks the GPS and network providers
 * for updates and reports the first fix from either. If neither reports in time, a timer task
 * reports the most recent last-known fix. The callback, manager, timer and provider flags are
 * fields written by requestLocation and read by both listeners and the task. A second call before
 * the first finishes therefore replaces the callback and timer the first call relies on.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
    LocationManager locationManager;
    LocationCallback callback;
    Timer requestTimer;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * 20000 ms, so the fallback runs 20 seconds after the request if no update has arrived.
     */
    private long timeoutMillis = 20000;

    /**
     * Returns false and never calls the callback when neither provider is enabled. Otherwise it
     * returns true, and the callback fires with the first update from either listener or from the
     * timeout task, which then release the updates and the timer.
     */
    public boolean requestLocation(Context context, LocationCallback locationCallback) {
        callback = locationCallback;
        // Fetched on the first call only and reused by later calls and by the listeners.
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A failed check is swallowed and leaves the flag at its previous value, which is false on
        // the first call.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gpsEnabled && !networkEnabled) {
            return false;
        }

        try {
            if (gpsEnabled) {
                // A minimum time of 0 and distance of 0 ask for updates as often as the provider
                // produces them. Only the first update is used.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            }
            requestTimer = new Timer();
            // One-shot schedule. The task runs once after timeoutMillis unless a listener cancels
            // the timer first.
            requestTimer.schedule(new LastKnownLocationTask(), timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
            // requestLocationUpdates throws on a thread with no Looper, so the requests are
            // retried with the main Looper delivering the updates.
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener, Looper.getMainLooper());
            }
            requestTimer = new Timer();
            requestTimer.schedule(new LastKnownLocationTask(), timeoutMillis);

        }

        return true;
    }

    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // The timer is cancelled first so the timeout task cannot also report. Both listeners
            // are removed, so whichever provider answers first stops the other, and the callback
            // fires once.
            requestTimer.cancel();
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            callback.onLocationResult(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            requestTimer.cancel();
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            callback.onLocationResult(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    class LastKnownLocationTask extends TimerTask {
        @Override
        public void run() {
            // Calling cancel from inside the task lets the current run finish and then ends the
            // timer's thread. This task and its callback run on that background thread, not the UI
            // thread.
            requestTimer.cancel();
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            Location gpsLocation = null;
            Location networkLocation = null;
            if (gpsEnabled)
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (networkEnabled)
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // if there are both values use the latest one
            if (gpsLocation != null && networkLocation != null) {
                // The comparison is strict, so equal timestamps go to the network fix.
                if (gpsLocation.getTime() > networkLocation.getTime())
                    callback.onLocationResult(gpsLocation);
                else
                    callback.onLocationResult(networkLocation);
                return;
            }

            if (gpsLocation != null) {
                callback.onLocationResult(gpsLocation);
                return;
            }
            if (networkLocation != null) {
                callback.onLocationResult(networkLocation);
                return;
            }
            // Reached when no enabled provider has a last-known fix, so callers must handle a null
            // location.
            callback.onLocationResult(null);
        }
    }

    /**
     * Callers subclass this to receive the single result, which is null when no fix was found.
     */
    public static abstract class LocationCallback {
        public abstract void onLocationResult(Location location);
    }
}
