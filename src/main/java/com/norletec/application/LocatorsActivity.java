/*
 * Shows bank branches as map markers, with a search box that filters them. Location permissions
 * gate most of the work. onCreate styles the header and calls initViews only when both fine and
 * coarse location are granted; otherwise it requests them, and onRequestPermissionsResult calls
 * initViews after a grant. initViews reads the last saved coordinates and asks for the map
 * asynchronously, and onMapReady centres the map there and starts a BranchLocatorTask. A branch
 * list passed to onListLoaded is drawn by showBranchMarkers, and markerBranches maps each marker
 * back to its Branch so an info window tap opens the right BranchLocatorDialog.
 */
package com.norletec.application;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norletec.application.adapters.BranchAdapter;
import com.norletec.application.fragments.BranchLocatorDialog;
import com.norletec.application.model.Branch;
import com.norletec.application.tasks.BranchLocatorTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ListLoadCallback;
import com.norletec.application.utils.LocationHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class LocatorsActivity extends GlobalActivity implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, ListLoadCallback {
    Activity activity = this;
    LinearLayout backButton;
    ImageView logoImage;
    RelativeLayout mainLayout, headerLayout;
    int resultCount;
    /**
     * Must match the case label in onRequestPermissionsResult, so that a location grant leads on
     * to initViews.
     */
    final int PERMISSION_REQUEST_CODE = 210;
    /**
     * Current branch list; each search keystroke replaces it with the filtered list, so it can be
     * a subset of what onListLoaded delivered.
     */
    ArrayList<Branch> branches;
    /**
     * Lookup from each drawn marker to its branch, used by onInfoWindowClick; it is rebuilt empty
     * on each showBranchMarkers call because googleMap.clear() drops the old markers.
     */
    HashMap<Marker, Branch> markerBranches;
    EditText searchInput;
    /**
     * Kept in a field so the previous watcher can be removed before a new one is added on the next
     * list load.
     */
    TextWatcher searchWatcher;
    MapFragment mapFragment;
    GoogleMap googleMap;
    /**
     * Read from preferences in initViews and used only to centre the map in onMapReady.
     */
    double latitude, longitude;

    /**
     * Draws one marker per branch, fits the camera to all of them and installs a search watcher
     * that redraws markers from the filtered list. It needs googleMap and searchInput already set,
     * so it must run after initViews and onMapReady. Each branch's latitude and longitude strings
     * must parse as doubles; Double.parseDouble throws on null or non-numeric text.
     */
    private void showBranchMarkers() {
        markerBranches = new HashMap<Marker, Branch>();
        googleMap.clear();
        // Created from the list as loaded here and captured by the search watcher, which asks it
        // for each filtered list.
        final BranchAdapter adapter = new BranchAdapter(activity, branches);
        // Collects every branch position so the camera can be fitted to all markers at once.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (branches != null && branches.size() > 0) {
            for (int i = 0; i < branches.size(); i++) {
                double latitude = Double.parseDouble(branches.get(i).getLatitude());
                double longitude = Double.parseDouble(branches.get(i).getLongitude());
                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions marker;

                marker = new MarkerOptions().position(latLng).title(branches.get(i).getName()).snippet(branches.get(i).getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(AgeThemeResources.getMyPinIcon(activity)));

                Marker mm = googleMap.addMarker(marker);
                builder.include(new LatLng(Double.parseDouble(branches.get(i).getLatitude()), Double.parseDouble(branches.get(i).getLongitude())));
                // Keyed by the Marker returned from addMarker, which is the marker the map later
                // hands to onInfoWindowClick.
                markerBranches.put(mm, branches.get(i));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Without any location permission the rest of the setup is skipped
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Shows the built-in location dot but hides its recentre button.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setOnInfoWindowClickListener(this);

                // getInfoWindow returns null, so the map keeps its default window frame and fills
                // it with the view returned by getInfoContents.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        // Inflated with no parent; the map renders the returned view inside its
                        // info window.
                        View view = LayoutInflater.from(activity).inflate(R.layout.popup, null);

                        TextView tvlat = (TextView) view.findViewById(R.id.snippet_title);
                        TextView tvlong = (TextView) view.findViewById(R.id.snippet_address);

                        tvlat.setText(marker.getTitle());

                        tvlong.setText(marker.getSnippet());

                        // Returning the view containing InfoWindow contents
                        return view;

                    }
                });
            }
            if (branches.size() > 0) {
                LatLngBounds bounds = builder.build();
                // The 30 pixel padding keeps edge markers off the map border; with a single branch
                // the bounds shrink to that one point.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 30);
                googleMap.animateCamera(cu);
            } else
                Toast.makeText(activity, "No Branches found", Toast.LENGTH_SHORT).show();

            // Removing the previous watcher first leaves only one search listener after several
            // list loads; otherwise each load would add another redraw on every keystroke.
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
                    // Lower-cased with the default locale before filtering; for example, typing
                    // "Main" passes "main" to filterList.
                    String searchWord = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    // Removes every marker and redraws only the filtered branches; an empty result
                    // leaves the map with no markers.
                    googleMap.clear();
                    // The filtered list replaces the branches field, so any later use of it sees
                    // only the matches.
                    branches = adapter.filterList(searchWord);
                    for (int i = 0; i < branches.size(); i++) {
                        double latitude = Double.parseDouble(branches.get(i).getLatitude());
                        double longitude = Double.parseDouble(branches.get(i).getLongitude());
                        LatLng latLng = new LatLng(latitude, longitude);
                        MarkerOptions marker;

                        // Unlike the first draw, the snippet here is the branch city, so search
                        // results show the city rather than the address in the info window.
                        marker = new MarkerOptions().position(latLng).title(branches.get(i).getName()).snippet(branches.get(i).getCity())
                                .icon(BitmapDescriptorFactory.fromResource(AgeThemeResources.getMyPinIcon(activity)));

                        Marker mm = googleMap.addMarker(marker);
                        LatLng branchLatLng = new LatLng(Double.parseDouble(branches.get(i).getLatitude()), Double.parseDouble(branches.get(i).getLongitude()));
                        builder.include(branchLatLng);
                        // New markers go into the same lookup so their info windows still open the
                        // matching branch.
                        markerBranches.put(mm, branches.get(i));
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        if (ContextCompat.checkSelfPermission(LocatorsActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(LocatorsActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.setOnInfoWindowClickListener(LocatorsActivity.this);
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {

                                View view = LayoutInflater.from(activity).inflate(R.layout.popup, null);

                                TextView tvlat = (TextView) view.findViewById(R.id.snippet_title);
                                TextView tvlong = (TextView) view.findViewById(R.id.snippet_address);

                                tvlat.setText(marker.getTitle());

                                tvlong.setText(marker.getSnippet());

                                // Returning the view containing InfoWindow contents
                                return view;

                            }
                        });
                    }
                }
            };
            searchInput.addTextChangedListener(searchWatcher);
        } else
            Toast.makeText(activity, "No Branch/ATM Near You", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests coarse and fine location together. The result arrives in onRequestPermissionsResult
     * with grantResults in the same order: index 0 is coarse and index 1 is fine. Below JELLY_BEAN
     * nothing is requested.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Full view setup that also starts the map; it is called only once both location permissions
     * are held. The header and background preferences must hold numeric drawable resource ids,
     * because Integer.parseInt throws on an empty or non-numeric value.
     */
    private void initViews() {
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        logoImage = findViewById(R.id.logoHeader);
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        mainLayout = findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

        AppHelper.checkLocationOrPrompt(activity, null);
        searchInput = findViewById(R.id.searchInput);
        // Read here, before any new fix is saved, so the map centres on the last stored
        // coordinates.
        latitude = Double.parseDouble(AppPreferences.getInstance(activity).getLat());
        longitude = Double.parseDouble(AppPreferences.getInstance(activity).getLong());
        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the map is available, so googleMap stays null until then.
        mapFragment.getMapAsync(this);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
    }


    /**
     * Request code 100 re-checks both location permissions. With both granted it fetches a fix and
     * saves it; otherwise it asks for the permissions again. Other request codes are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            try {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper locationHelper = new LocationHelper();
                    locationHelper.requestLocation(activity, new LocationHelper.LocationCallback() {
                        @Override
                        public void onLocationResult(Location location) {
                            // Stored as decimal strings, the format that initViews parses back
                            // with Double.parseDouble.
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        }
    }

    /**
     * Repeats the header, background, search and logo setup so the screen is styled even before
     * permission is granted. initViews, which starts the map, waits until both location
     * permissions are held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locators_act);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        logoImage = findViewById(R.id.logoHeader);
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        mainLayout = findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        searchInput = findViewById(R.id.searchInput);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // initViews reads the coordinates before the location request below, so this first map
            // view uses the previous stored fix.
            initViews();
            try {
                LocationHelper locationHelper = new LocationHelper();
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
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Finds the branch behind the tapped marker and shows its details in a dialog.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        BranchLocatorDialog.newInstance(markerBranches.get(marker)).show(activity.getFragmentManager(), "LocatorsDialog Fragment");
    }

    /**
     * ListLoadCallback entry point: stores the delivered list and redraws the markers from it.
     */
    @Override
    public void onListLoaded(ArrayList<Branch> branches) {
        this.branches = branches;
        showBranchMarkers();
    }

    /**
     * Centres on the saved coordinates at a very close zoom of 20 and hides the toolbar and zoom
     * controls, then starts BranchLocatorTask with this map. showBranchMarkers later refits the
     * camera to all branches.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng latLng = new LatLng(latitude, longitude);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20.0f));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        BranchLocatorTask requestBranchesTask = new BranchLocatorTask(activity, false, true, googleMap);
        requestBranchesTask.execute();
    }

    /**
     * Code 210 answers requestLocationPermission. The grant check also reads grantResults[1],
     * matching the two permissions requested. On a grant it saves a fresh fix and runs initViews;
     * otherwise it shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        LocationHelper locationHelper = new LocationHelper();
                        locationHelper.requestLocation(activity, new LocationHelper.LocationCallback() {
                            @Override
                            public void onLocationResult(Location location) {
                                AppPreferences.getInstance(activity).saveLat("" + location.getLatitude());
                                AppPreferences.getInstance(activity).saveLong("" + location.getLongitude());
                            }
                        });
                        initViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    AppHelper.showToast(activity, "You have to Enable Location Permission");
                }
                return;
            }
            // Code 333 reports a phone permission result and only shows a toast saying whether the
            // first entry was granted.
            case 333:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppHelper.showToast(activity, "Phone Permission successfully enabled");
                } else {
                    AppHelper.showToast(activity, "You have to Enable Phone Permission");
                }
                break;
        }
    }
}
