/*
 * Shows a map of branches around the stored location. When fine and coarse location are both
 * granted, onCreate runs setupView first and then starts a location fetch that writes latitude and
 * longitude strings into Prefs. So the map is centered on coordinates stored earlier, and the
 * fetch only refreshes Prefs for later screens. Otherwise it asks for the permissions, and the
 * result callback fetches a location if granted and runs setupView either way. setupView reads the
 * "type" extra and the Prefs coordinates and requests the map asynchronously. onMapReady then
 * centers the camera and starts GetBranchesAsync with the map, type and coordinates.
 */
package com.norletec.application.wear;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.norletec.application.wear.async.GetBranchesAsync;
import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.MyLocation;
import com.norletec.application.wear.utils.Prefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

public class LocatorsActivity extends Activity implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    //Global
    Activity activity = this;
    /**
     * Null until onMapReady assigns it.
     */
    GoogleMap map;
    MapFragment mapFragment;
    /**
     * Parsed from the Prefs strings in setupView and reused in onMapReady for the camera and the
     * branch request.
     */
    double current_latitude, current_longitude;
    /**
     * Request code shared by requestPermissions and the case in onRequestPermissionsResult; the
     * two must stay equal.
     */
    final int HANDLE_READ_LOC_PERM = 210;

    String type = "";
    ArrayList<BranchesBean> branch_array;
    HashMap<Marker, BranchesBean> branches_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locators_act);

        // Both permissions must be granted to take this path; if either is missing the user is
        // asked for both.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            //set up view
            setupView();

            // Runs after setupView has already read Prefs, so the location delivered here does not
            // move this map.
            MyLocation mylocation = new MyLocation();
            mylocation.getLocation(activity, new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // The try catches any exception from the callback, including a null location,
                    // so it only prints the stack trace and nothing is stored.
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
     * getExtras() must be non-null and carry "type". The Prefs latitude and longitude must be
     * numeric strings, or parseDouble throws and the screen fails before the map is requested.
     */
    private void setupView() {
        //get extra
        type = getIntent().getExtras().getString("type");

        //Check Location enabled or not
        GlobalFunctions.checkLocationIsEnabled(activity, null);

        //get current latitude
        current_latitude = Double.parseDouble(Prefs.getInstance(activity).getLat());

        //get current longitude
        current_longitude = Double.parseDouble(Prefs.getInstance(activity).getLong());

        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; nothing else here touches it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng myloc = new LatLng(current_latitude, current_longitude);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Returns only when both fine and coarse are denied; if either is granted it continues. An
        // early return also skips the camera move and the branch loading, so the map stays empty.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Zoom level 20 is very close, centered exactly on the stored coordinates.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc, 20));
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Started only here, so branches load once the map object exists; the task gets the ready
        // map rather than looking it up.
        GetBranchesAsync async = new GetBranchesAsync(activity, false, true, map, type, current_latitude, current_longitude);
        async.execute();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //check location after check
        switch (requestCode) {
            // For request code 100 the permission check is repeated: when both are granted a fresh
            // location is written to Prefs, otherwise permissions are requested again. setupView
            // is not called on this path.
            case 100:
                if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    MyLocation mylocation = new MyLocation();
                    mylocation.getLocation(activity, new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            Prefs.getInstance(activity).setLat(location.getLatitude() + "");
                            Prefs.getInstance(activity).setLong(location.getLongitude() + "");

                        }
                    });
                } else {
                    requestLocationPermission();
                }
                break;
        }
    }

    private void requestLocationPermission() {
        // Below JELLY_BEAN nothing is requested, so onRequestPermissionsResult never runs and
        // setupView is never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, HANDLE_READ_LOC_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is checked. That is ACCESS_COARSE_LOCATION, since it is listed
            // first in the request, so granting coarse alone counts as granted.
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
                    // setupView runs whether or not permission was given, so the map always opens.
                    // With both denied, onMapReady then returns before loading branches.
                    setupView();
                } else {
                    GlobalFunctions.showToast(activity, "You have to Enable Location Permission");
                    setupView();
                }
            }
        }
    }

}
