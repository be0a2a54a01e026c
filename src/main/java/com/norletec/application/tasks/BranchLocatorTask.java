/*
 * Loads bank branches and ATMs in the background and shows them either as a searchable
 * sticky-header list or as pins on a Google map, chosen by filterMode at construction.
 * doInBackground downloads an XML region feed and flattens its groups into one branch list,
 * tagging each branch with its group's title. In map mode it may also append university branches
 * parsed from a JSON endpoint. onPostExecute then builds the adapter and search watcher for the
 * list, or calls plotBranches for the map. In map mode the marker-to-branch map links pin taps
 * back to branches, and the filter button and search field both act on the shared branches list,
 * which each search replaces.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.BranchAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.BranchLocatorDialog;
import com.norletec.application.fragments.FilterDialogFragment;
import com.norletec.application.model.Branch;
import com.norletec.application.model.BranchGroup;
import com.norletec.application.parser.RegionHandler;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ShowcaseHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The task is also its own click, marker-click and info-window listener, so the same instance that
 * loaded the data serves map and button events afterwards.
 */
public class BranchLocatorTask extends AsyncTask<Void, Void, String> implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
    Activity activity;
    ArrayList<Branch> branches;
    ArrayList<Branch> filteredBranches;
    ACProgressFlower progressDialog;
    SwipeRefreshLayout swipeRefresh;
    BranchAdapter branchAdapter;
    EditText searchField;
    /**
     * When true, no progress dialog is shown and plotBranches clears the map before adding pins;
     * the pull-to-refresh path sets it.
     */
    boolean silent;
    /**
     * True selects map mode and false selects list mode; it decides which views the constructor
     * looks up and which branch of onPostExecute runs.
     */
    boolean filterMode;
    ImageView filterButton;
    GoogleMap googleMap;
    StickyListHeadersListView branchesList;
    HashMap<String, ArrayList<Branch>> branchesByCity;
    /**
     * Filled by plotBranches and by the map search watcher so onInfoWindowClick can find the
     * branch behind a tapped pin; it is cleared together with the map on each search.
     */
    HashMap<Marker, Branch> markerToBranch;
    ArrayList<BranchGroup> branchGroups;
    private ArrayList<String> cityNames;
    private ArrayList<ArrayList<ArrayList<Branch>>> groupedBranches;
    private int selectedIndex = -1;

    /**
     * In list mode googleMap is not used and may be null, as the refresh path passes it. In map
     * mode it must be non-null because a marker listener is registered on it here, and the layout
     * must hold the filter button.
     */
    public BranchLocatorTask(Activity activity, boolean silent, boolean filterMode, GoogleMap googleMap) {
        this.activity = activity;
        this.silent = silent;
        this.filterMode = filterMode;
        searchField = activity.findViewById(R.id.searchInput);

        if (!filterMode) {
            branchesList = (StickyListHeadersListView) activity.findViewById(R.id.branchesList);
            swipeRefresh = activity.findViewById(R.id.swipe);
        } else {
            filterButton = activity.findViewById(R.id.filterBtn);
            filterButton.setOnClickListener(this);
            this.googleMap = googleMap;
            googleMap.setOnMarkerClickListener(this);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String xmlString = "";
        try {
            // Any failure in the download or the XML parse lands in the outer catch with branches
            // still null, which onPostExecute reports with a toast.
            xmlString = CookieStore2.get(AppConstants.BRANCH_LOCATOR_URL);

            BankingUtils.logDebugEvent("bracnchess>>>>>>", xmlString);

            RegionHandler handler = new RegionHandler();
            Xml.parse(xmlString, handler);
            branchGroups = handler.regions;

            // Stays empty when the university request fails. parseBranches then throws on the
            // empty text and the outer catch ends the step, keeping the branches already collected
            // from the XML.
            String jsonString = "";
            try {
                JSONObject payload = new JSONObject();
                jsonString = CookieStore2.postJson(payload, AppConstants.UNIVERSITIES_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            branches = new ArrayList<>();
            // Each branch is tagged with its group's title before the group is appended, so the
            // flat list keeps its region and follows the feed's group order.
            for (int i = 0; i < branchGroups.size(); i++) {
                for (int j = 0; j < branchGroups.get(i).getBranches().size(); j++) {
                    ((Branch) branchGroups.get(i).getBranches().get(j)).setRegion(branchGroups.get(i).getTitle());
                }
                branches.addAll(branchGroups.get(i).getBranches());
            }

            if (filterMode) {

                try {
                    // The value stored under the birthday key is parsed directly as a whole-number
                    // age. A non-numeric value throws NumberFormatException, which is caught here
                    // so that only the university branches are skipped.
                    int customerAge = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
                    // University branches are only added for customers aged 18 to 24
                    if (customerAge >= 18 && customerAge < 25) {
                        ArrayList<Branch> universityBranches = parseBranches(jsonString);
                        branches.addAll(universityBranches);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();

                }

            }
            branchesByCity = new HashMap<>();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // onPostExecute does not read this returned text; it works from the fields set above.
        return xmlString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The dialog is only dismissed while the activity is still running; silent runs never
            // create one.
            if (progressDialog != null && !activity.isFinishing()) {

                progressDialog.dismiss();
            }
            if (!filterMode) {

                swipeRefresh.setRefreshing(false);
            }

            filteredBranches = new ArrayList<>();

            // Null or empty branches means the download or parse failed, so only a toast is shown
            // and no adapter or map is touched.
            if (branches != null && branches.size() > 0) {
                if (!filterMode) {
                    for (int i = 0; i < branches.size(); i++) {

                        // The list shows branches only: entries typed exactly "ATM" or "Deposit
                        // ATM" are left out, while map mode plots every type.
                        if (!branches.get(i).getType().equals("ATM") && !branches.get(i).getType().equals("Deposit ATM")) {
                            filteredBranches.add(branches.get(i));
                        }
                    }

                    branchAdapter = new BranchAdapter(activity, filteredBranches);
                    branchesList.setAdapter(branchAdapter);

                    // The watcher is stored as a tag on the search field so the next refresh run
                    // can remove it before adding its own. Without this, each refresh would stack
                    // another watcher that filters an old adapter.
                    TextWatcher previousWatcher = (TextWatcher) searchField.getTag(R.id.searchInput);
                    if (previousWatcher != null) {
                        searchField.removeTextChangedListener(previousWatcher);
                    }
                    TextWatcher searchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The query is lowercased with the device locale before it is handed
                            // to the adapter's filter.
                            String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                            branchAdapter.applyFilter(text);
                        }
                    };
                    searchField.setTag(R.id.searchInput, searchWatcher);
                    searchField.addTextChangedListener(searchWatcher);

                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A refresh starts a fresh silent task in list mode, so no progress
                            // dialog appears, and the new run replaces the adapter and search
                            // watcher when it finishes.
                            BranchLocatorTask task = new BranchLocatorTask(activity, true, false, null);
                            task.execute();
                            // The spinner stops right away; the new task's onPostExecute stops it
                            // again when the data arrives.
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                } else {

                    plotBranches();
                }

            } else {
                AppHelper.showToast(activity, "Something went wrong. Try again later");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plots ATMS and Branches for the Branch locator
     */
    private void plotBranches() {
        // Rebuilt on each plot so it only holds markers added in this pass.
        markerToBranch = new HashMap<>();

        // Silent runs replot over an existing map, so old pins are removed first; a first load
        // leaves the map as it is.
        if (silent) {
            googleMap.clear();
        }

        // The adapter is not attached to any view here; it only serves filterList for the map
        // search below.
        branchAdapter = new BranchAdapter(activity, branches);
        // Every pin's position is added to these bounds so the camera can later frame all of them
        // at once.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (branches != null && branches.size() > 0) {
            for (int i = 0; i < branches.size(); i++) {
                double latitude = Double.parseDouble(branches.get(i).getLatitude());
                double longitude = Double.parseDouble(branches.get(i).getLongitude());

                LatLng coordinate = new LatLng(latitude, longitude);
                // Initial pins show the branch type as the info-window snippet, while pins rebuilt
                // by a search show the address.
                MarkerOptions marker = new MarkerOptions().position(coordinate).title(branches.get(i).getTitle()).snippet(branches.get(i).getType()).icon(BitmapDescriptorFactory.fromResource(AgeThemeResources.getMyPinIcon(activity)));

                Marker marker1 = googleMap.addMarker(marker);
                builder.include(new LatLng(Double.parseDouble(branches.get(i).getLatitude()), Double.parseDouble(branches.get(i).getLongitude())));

                markerToBranch.put(marker1, branches.get(i));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setOnInfoWindowClickListener(this);
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // The popup layout gets the marker's title and snippet, so any text shown
                        // comes from the MarkerOptions set when the pin was added.
                        View v = LayoutInflater.from(activity).inflate(R.layout.popup, null);

                        TextView title = (TextView) v.findViewById(R.id.snippet_title);
                        TextView snippet = (TextView) v.findViewById(R.id.snippet_address);

                        title.setText(marker.getTitle());
                        snippet.setText(marker.getSnippet());

                        return v;
                    }
                });

            }

            if (branches.size() > 0) {
                LatLngBounds latLngBounds = builder.build();
                // Moves the camera to fit all pins with 30 pixels of padding around the bounds.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 30));
            } else {
                Toast.makeText(activity, "No Branches found", Toast.LENGTH_SHORT).show();
            }

            ShowcaseHelper.showSingle(activity, activity.findViewById(R.id.view1), "Click on the Pin to display the Branch or ATM name", "6", true);
            // Each search clears all pins and the marker map, replaces the shared branches list
            // with the adapter's filtered result, and replots it without moving the camera again.
            // Because branches is replaced, the filter button afterwards opens its dialog on the
            // filtered list.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(android.text.Editable editable) {
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    googleMap.clear();
                    markerToBranch.clear();
                    // filterList receives the lowercased query, and its result becomes the
                    // branches field that onClick also uses.
                    branches = branchAdapter.filterList(text);

                    for (int i = 0; i < branches.size(); i++) {
                        double latitude = Double.parseDouble(branches.get(i).getLatitude());
                        double longitude = Double.parseDouble(branches.get(i).getLongitude());

                        LatLng coordinate = new LatLng(latitude, longitude);
                        MarkerOptions marker = new MarkerOptions().position(coordinate).title(branches.get(i).getTitle()).snippet(branches.get(i).getAddress()).icon(BitmapDescriptorFactory.fromResource(AgeThemeResources.getMyPinIcon(activity)));

                        Marker marker1 = googleMap.addMarker(marker);
                        builder.include(new LatLng(Double.parseDouble(branches.get(i).getLatitude()), Double.parseDouble(branches.get(i).getLongitude())));

                        markerToBranch.put(marker1, branches.get(i));
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.setOnInfoWindowClickListener(BranchLocatorTask.this);
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                View v = LayoutInflater.from(activity).inflate(R.layout.popup, null);

                                TextView title = (TextView) v.findViewById(R.id.snippet_title);
                                TextView snippet = (TextView) v.findViewById(R.id.snippet_address);

                                title.setText(marker.getTitle());
                                snippet.setText(marker.getSnippet());

                                return v;
                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(activity, "Something went wrong...Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network only a toast is shown; the task is not cancelled and still runs
            // doInBackground.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                AppHelper.showNoInternetToast(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.filterBtn) {
            // The dialog receives whatever the branches field holds now: the full list after
            // loading, or the last search result.
            FilterDialogFragment dialog = FilterDialogFragment.newInstance(branches);
            dialog.show(activity.getFragmentManager(), "FilterDialog Fragment");
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Looks up the branch for the tapped pin; a marker added outside this task has no entry
        // and yields null.
        BranchLocatorDialog dialog = BranchLocatorDialog.newInstance(markerToBranch.get(marker));
        dialog.show(activity.getFragmentManager(), "LocatorsDialog Fragment");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour of centring on the pin and
        // opening its info window after the hint is shown.
        ShowcaseHelper.showSingle(activity, new View(activity), "Click on the tag to get live directions or to contact the branch", "7", false);
        return false;
    }

    /**
     * Expects an object whose "d" array holds groups, each with an optional "UniversityBranches"
     * array. Every row becomes a Branch typed "Universities" with whichever of title, description,
     * latitude and longitude are present. Group titles are read but not copied to the branches, so
     * these entries get no region. Malformed JSON or a missing "d" array throws to the caller.
     */
    private ArrayList<Branch> parseBranches(String json) throws Exception {

        JSONObject object = new JSONObject(json);

        JSONArray array = object.getJSONArray("d");

        ArrayList<Branch> branches = new ArrayList<>();
        ArrayList<BranchGroup> groups = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            BranchGroup current = new BranchGroup();

            JSONObject head = array.getJSONObject(i);

            if (head.has("Title")) {
                current.setTitle(head.getString("Title"));
            }

            if (head.has("UniversityBranches")) {
                JSONArray _branches = head.getJSONArray("UniversityBranches");

                for (int j = 0; j < _branches.length(); j++) {
                    JSONObject row = _branches.getJSONObject(j);
                    Branch branch = new Branch();

                    if (row.has("Title")) {
                        branch.setTitle(row.getString("Title"));
                    }

                    if (row.has("Description")) {
                        branch.setDescription(row.getString("Description"));
                    }

                    if (row.has("Latitude")) {
                        branch.setLatitude(row.getString("Latitude"));
                    }

                    if (row.has("Longitude")) {
                        branch.setLongitude(row.getString("Longitude"));
                    }

                    branch.setType("Universities");
                    branches.add(branch);
                }

            }
            groups.add(current);
        }
        return branches;

    }


}
