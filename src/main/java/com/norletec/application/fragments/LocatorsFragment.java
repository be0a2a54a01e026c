/*
 * Shows bank branches as markers on a Google map with a search box that refilters them.
 * onCreateView checks both location permissions: if granted it asks LocationHelper for a fix,
 * whose callback stores the coordinates as strings in AppPreferences, reads the stored coordinates
 * through setupLocationAndMap and requests the map; otherwise it asks for the permissions, and
 * onRequestPermissionsResult repeats that path on a grant. onMapReady centres the camera on the
 * stored coordinates and starts BranchLocatorTask. onListLoaded, the ListLoadCallback entry point,
 * stores a branch list and calls showBranchesOnMap, which places markers, fits the camera and
 * installs the search watcher. markerBranches links each marker to its branch so onInfoWindowClick
 * can open BranchLocatorDialog.
 */
package com.norletec.application.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.adapters.BranchAdapter;
import com.norletec.application.model.Branch;
import com.norletec.application.tasks.BranchLocatorTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ListLoadCallback;
import com.norletec.application.utils.LocationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LocatorsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, ListLoadCallback {

    View rootView;

    SupportMapFragment mapFragment;
    EditText searchInput;
    TextWatcher searchWatcher;

    GoogleMap googleMap;
    /**
     * Replaced with an empty map each time showBranchesOnMap runs and read by onInfoWindowClick to
     * find the branch behind a tapped marker.
     */
    HashMap<Marker, Branch> markerBranches;
    /**
     * Set to this fragment in setupLocationAndMap and installed by the search watcher when it
     * redraws markers.
     */
    GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
    /**
     * Parsed from the stored preference strings in setupLocationAndMap; onMapReady uses them as
     * the initial camera centre.
     */
    double latitude, longitude;
    LinearLayout listLayout;
    RelativeLayout headerLayout, contentLayout;
    ArrayList<Branch> branches;
    Activity activity;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestLocationPermission.
     */
    final int locationRequestCode = 210;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view tree is reused, but the permission check and map request below still
        // run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_locators, container, false);

        }

        activity = getActivity();

        // Both fine and coarse location must be granted; if either is missing, the permission
        // request path is taken instead.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationHelper locationHelper = new LocationHelper();
                // The callback saves the fix as strings such as "33.89"; setupLocationAndMap on
                // the next lines reads whatever values are stored at that moment.
                locationHelper.requestLocation(activity, new LocationHelper.LocationCallback() {

                    @Override
                    public void onLocationResult(Location location) {
                        AppPreferences.getInstance(activity).saveLat("" + location.getLatitude());
                        AppPreferences.getInstance(activity).saveLong("" + location.getLongitude());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupLocationAndMap();
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // getMapAsync(this) leads to onMapReady once the map is available.
            mapFragment.getMapAsync(this);
        } else {
            requestLocationPermission();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showBranchesOnMap() {


        // A new marker map and a cleared GoogleMap mean markers from an earlier list do not
        // remain.
        markerBranches = new HashMap<>();
        googleMap.clear();


        // The adapter wraps the current list and is used later by the search watcher's filterList.
        final BranchAdapter adapter = new BranchAdapter(activity, branches);


        // Collects every marker position so the camera can be fitted to all of them after the
        // loop.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();


        if (branches != null && branches.size() > 0) {
            for (int i = 0; i < branches.size(); i++) {
                // Branch coordinates arrive as strings; a non-numeric value makes parseDouble
                // throw NumberFormatException.
                double lat = Double.parseDouble(branches.get(i).getLatitude());
                double lng = Double.parseDouble(branches.get(i).getLongitude());
                LatLng locationLatlng = new LatLng(lat, lng);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(locationLatlng);
                markerOptions.title(branches.get(i).getName());

                // The snippet holds the branch address, which the popup shows as its second line.
                markerOptions.snippet(branches.get(i).getAddress()).icon(BitmapDescriptorFactory.fromResource(AgeThemeResources.getMyPinIcon(activity)));
                Marker marker = googleMap.addMarker(markerOptions);

                builder.include(new LatLng(Double.parseDouble(branches.get(i).getLatitude()), Double.parseDouble(branches.get(i).getLongitude())));

                markerBranches.put(marker, branches.get(i));

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Without any location permission the rest of the map setup is skipped
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setOnInfoWindowClickListener(this);

                // Returning null from getInfoWindow keeps the default window frame and fills it
                // with the view from getInfoContents.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // The popup layout is inflated without a parent and shows the marker's
                        // title and snippet.
                        View v = LayoutInflater.from(activity).inflate(R.layout.popup, null);
                        TextView snippet = (TextView) v.findViewById(R.id.snippet_title);
                        TextView snippetAd = (TextView) v.findViewById(R.id.snippet_address);
                        snippet.setText(marker.getTitle());
                        snippetAd.setText(marker.getSnippet());
                        return v;
                    }
                });

            }

            if (branches.size() > 0) {
                // The bounds span every included position, and the padding of 30 keeps edge
                // markers that many pixels inside the map.
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
            } else {
                Toast.makeText(activity, "No Branches found", Toast.LENGTH_SHORT).show();
            }


            // Removing the previous watcher before adding a new one leaves only one watcher on the
            // search box when showBranchesOnMap runs again.
            searchInput.removeTextChangedListener(searchWatcher);
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The query is lowercased with the default locale before filtering, e.g.
                    // "Hamra" becomes "hamra".
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());


                    googleMap.clear();

                    // The filtered list replaces the branches field, so later code sees only
                    // matching branches.
                    branches = adapter.filterList(text);

                    for (int i = 0; i < branches.size(); i++) {
                        double lat = Double.parseDouble(branches.get(i).getLatitude());
                        double lng = Double.parseDouble(branches.get(i).getLongitude());
                        LatLng locationLatlng = new LatLng(lat, lng);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(locationLatlng);
                        markerOptions.title(branches.get(i).getName());

                        // After a search the snippet comes from getDetails, whereas the initial
                        // markers use getAddress, so the popup's second line differs.
                        markerOptions.snippet(branches.get(i).getDetails()).icon(BitmapDescriptorFactory.fromResource(AgeThemeResources.getMyPinIcon(activity)));
                        Marker marker = googleMap.addMarker(markerOptions);

                        builder.include(new LatLng(Double.parseDouble(branches.get(i).getLatitude()), Double.parseDouble(branches.get(i).getLongitude())));

                        markerBranches.put(marker, branches.get(i));

                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        // Uses the stored listener, which setupLocationAndMap sets to this
                        // fragment.
                        googleMap.setOnInfoWindowClickListener(infoWindowClickListener);

                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                View v = LayoutInflater.from(activity).inflate(R.layout.popup, null);
                                TextView snippet = (TextView) v.findViewById(R.id.snippet_title);
                                TextView snippetAd = (TextView) v.findViewById(R.id.snippet_address);
                                snippet.setText(marker.getTitle());
                                snippetAd.setText(marker.getSnippet());
                                return v;
                            }
                        });
                    }
                }
            };
            searchInput.addTextChangedListener(searchWatcher);

        } else {
            // Shown when the loaded list is null or empty.
            Toast.makeText(activity, "No Branch/ATM Near You", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Built from the stored coordinates; zoom level 20 starts the camera very close before
        // branch markers are fitted.
        LatLng coordinate = new LatLng(latitude, longitude);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Enabling the location layer needs permission; the code calls getMapAsync, which leads
        // here, only after both location permissions are granted.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 20f));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        BranchLocatorTask branchLocatorTask = new BranchLocatorTask(activity, false, true, googleMap);
        branchLocatorTask.execute();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        BranchLocatorDialog branchLocatorDialog = BranchLocatorDialog.newInstance(markerBranches.get(marker));

        // The dialog is shown through the activity's framework FragmentManager, not this
        // fragment's child manager.
        branchLocatorDialog.show(activity.getFragmentManager(), "LocatorsDialog Fragment");
    }


    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The result comes back to onRequestPermissionsResult under request code 210.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    locationRequestCode);
        }
    }

    private void setupLocationAndMap() {

        infoWindowClickListener = this;


        AppHelper.checkLocationOrPrompt(activity, null);
        searchInput = (EditText) rootView.findViewById(R.id.searchInput);


        // If the stored string is not a number, parseDouble throws here.
        latitude = Double.parseDouble(AppPreferences.getInstance(activity).getLat());
        longitude = Double.parseDouble(AppPreferences.getInstance(activity).getLong());


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == locationRequestCode) {
            // The indexes follow the requested order, so entry 0 is coarse and entry 1 is fine
            // location.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                try {
                    LocationHelper locationHelper = new LocationHelper();
                    locationHelper.requestLocation(activity, new LocationHelper.LocationCallback() {

                        @Override
                        public void onLocationResult(Location location) {
                            AppPreferences.getInstance(activity).saveLat("" + location.getLatitude());
                            AppPreferences.getInstance(activity).saveLong("" + location.getLongitude());
                        }
                    });
                    setupLocationAndMap();
                    mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {

                AppHelper.showToast(activity, "You have to Enable Location Permission");
                // On denial the search box and stored coordinates are still read, but no map is
                // requested, so onMapReady does not run from this path.
                setupLocationAndMap();

            }
        } else if (requestCode == 333) {
            // Code 333 carries a phone permission result; only its first entry is checked.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppHelper.showToast(activity, "Phone Permission successfully enabled");
            } else {
                AppHelper.showToast(activity, "You have to Enable Phone Permission");
            }
        }


    }

    @Override
    public void onListLoaded(ArrayList<Branch> branches) {

        // Each delivered list replaces the previous one and redraws all markers.
        this.branches = branches;
        showBranchesOnMap();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Code 100 refreshes the stored location when both permissions are held and asks for
            // them again otherwise; it does not request the map.
            case 100:
                try {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        LocationHelper locationHelper = new LocationHelper();
                        locationHelper.requestLocation(activity, new LocationHelper.LocationCallback() {

                            @Override
                            public void onLocationResult(Location location) {
                                AppPreferences.getInstance(activity).saveLat("" + location.getLatitude());
                                AppPreferences.getInstance(activity).saveLong("" + location.getLongitude());
                            }
                        });


                    } else {
                        requestLocationPermission();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


        }
    }
}
