/*
 * Loads the branch list for a fixed location. It follows the same permission flow as the map
 * screen: it checks that fine and coarse location are both granted, requests them otherwise, and
 * runs setupView once access is granted or denied. setupView overwrites the stored Prefs
 * coordinates with two fixed values and starts GetBranchesListAsync. A location fetch also writes
 * Prefs, so which coordinates remain depends on whether MyLocation delivers its result before or
 * after setupView writes.
 */
package com.norletec.application.wear;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.norletec.application.wear.async.GetBranchesListAsync;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.MyLocation;
import com.norletec.application.wear.utils.Prefs;

public class LocatorsActivityList extends Activity {


    Activity activity = this;

    /**
     * Must match the case label in onRequestPermissionsResult.
     */
    final int HANDLE_READ_LOC_PERM = 210;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locators_list_act);

        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            //set up view
            setupView();

            // In this path the fetch starts after setupView has written the fixed coordinates, so
            // a later result replaces them.
            MyLocation mylocation = new MyLocation();
            mylocation.getLocation(activity, new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    try {
                        Prefs.getInstance(activity).setLat(location.getLatitude() + "");
                        Prefs.getInstance(activity).setLong(location.getLongitude() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            requestLocationPermission();
        }

    }

    /**
     * Runs on every path that ends permission handling, whether access was granted or denied.
     */
    private void setupView() {
        //fixed latitude
        double current_latitude = 34.022336;
        // Stored through string concatenation, so Prefs holds e.g. "34.022336", the format other
        // screens parse back with parseDouble.
        Prefs.getInstance(activity).setLat(current_latitude + "");

        //fixed longitude
        double current_longitude = 35.646657;
        Prefs.getInstance(activity).setLong(current_longitude + "");

        // Started only after both fixed values are stored.
        GetBranchesListAsync branches_listAsync = new GetBranchesListAsync(activity, false);
        branches_listAsync.execute();

    }

    private void requestLocationPermission() {
        // Below JELLY_BEAN no request is made, so setupView and the branch list never run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, HANDLE_READ_LOC_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // As on the map screen, grantResults[0] is the coarse permission because it is listed
            // first.
            case HANDLE_READ_LOC_PERM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //get location
                    MyLocation mylocation = new MyLocation();
                    mylocation.getLocation(activity, new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            try {
                                Prefs.getInstance(activity).setLat(location.getLatitude() + "");
                                Prefs.getInstance(activity).setLong(location.getLongitude() + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    setupView();
                } else {
                    GlobalFunctions.showToast(activity, "You have to Enable Location Permission");
                    // The list is still loaded after a denial, using the fixed coordinates.
                    setupView();
                }
            }
        }
    }
}
