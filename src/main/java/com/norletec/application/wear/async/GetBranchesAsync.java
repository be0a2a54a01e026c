/*
 * Downloads the branch feed on a background thread and parses it with BranchesHandler. It then
 * merges every casa's branches into one list, tagging each branch with its casa's name. On the UI
 * thread it filters that list by type and by distance from the coordinates passed in, then places
 * one marker per match on the supplied GoogleMap and zooms to fit them. Fields written in
 * doInBackground are read in onPostExecute, which AsyncTask runs after it. A type of "ATM" keeps
 * ATM entries within 15 km; any other type keeps the remaining entries within 25 km.
 */
package com.norletec.application.wear.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.wear.R;
import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.beans.CasasBean;
import com.norletec.application.wear.handlers.BranchesHandler;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.GlobalVars;
import com.norletec.application.wear.utils.ProgDlg;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class GetBranchesAsync extends AsyncTask<Void, Void, String> {

    ACProgressFlower dialog;
    SwipeRefreshLayout swipe;
    Activity activity;
    boolean isRefresh;
    ArrayList<CasasBean> casa_array;
    ArrayList<BranchesBean> all_branches_array;
    ArrayList<BranchesBean> nonAtmBranches;
    String type;
    /**
     * Created with the task and only ever appended to. Because an AsyncTask instance can execute
     * once, it holds only this run's matches.
     */
    ArrayList<BranchesBean> mapArray=new ArrayList<>();
    HashMap<String, ArrayList<BranchesBean>> myarray;
    boolean isMap;
    GoogleMap map;
    /**
     * Maps each marker added in fillMapAndList to the bean it shows, so code holding a Marker can
     * look up its branch. It is rebuilt on every fill.
     */
    HashMap<Marker, BranchesBean> branches_map;
    double current_latitude, current_longitude;

    /**
     * The swipe layout is looked up here on the caller's thread. The map must be non-null whenever
     * results reach fillMapAndList.
     */
    public GetBranchesAsync(Activity activity, boolean isRefresh, boolean isMap, GoogleMap map, String type, double current_latitude, double current_longitude) {
        this.activity = activity;
        this.isRefresh = isRefresh;
        this.isMap = isMap;
        this.map = map;
        this.type = type;
        this.current_latitude = current_latitude;
        this.current_longitude = current_longitude;
        swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Neither branch cancels the task, so the download in doInBackground is attempted
            // whether or not the network check passes.
            if (GlobalFunctions.CheckNetwork(activity)) {
                // Refresh runs rely on the swipe layout's own spinner, so dialog stays null for
                // them.
                if (!isRefresh)
                    dialog = ProgDlg.Show(activity);

            } else
                GlobalFunctions.noInternet(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays empty if Get_Stream throws. onPostExecute ignores this value and checks the branch
        // list instead.
        String result = "";
        try {
            result = GlobalFunctions.Get_Stream(GlobalVars.branch);
            BranchesHandler handler = new BranchesHandler();
            // SAX parse of the whole string; the handler builds casa_array as it goes.
            Xml.parse(result, handler);
            casa_array = handler.casa_array;
            all_branches_array = new ArrayList<>();
            // For example, two casas with 3 and 2 branches give a five-entry list, and each bean's
            // branch_id is overwritten with its own casa's name.
            for (int i = 0; i < casa_array.size(); i++) {
                for (int j = 0; j < casa_array.get(i).getBranches_array().size(); j++) {
                    casa_array.get(i).getBranches_array().get(j).setBranch_id(casa_array.get(i).getCasaName());
                }
                all_branches_array.addAll(casa_array.get(i).getBranches_array());
            }
            myarray = new HashMap<>();
        } catch (Exception e) {
            // A failure leaves all_branches_array null or partly filled. onPostExecute shows the
            // error toast when it is null or empty.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The dialog is null on refresh runs and when there was no network. The isFinishing
            // check keeps a closing activity from being touched.
            if (!activity.isFinishing() && dialog != null)
                dialog.dismiss();

            // Only list mode stops the swipe spinner.
            if (!isMap)
                swipe.setRefreshing(false);

            nonAtmBranches = new ArrayList<>();
            if (all_branches_array != null && all_branches_array.size() > 0) {
                // The comparison is case-sensitive, so any other value, including "atm", takes the
                // branch path.
                if (type.equals("ATM")) {
                    fillNearestATMs();
                } else {
                    fillNearestBranches();
                }
            } else {
                GlobalFunctions.showToast(activity, "Something went wrong. Try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillNearestATMs() {
        for (int i = 0; i < all_branches_array.size(); i++) {
            // These two types count as ATMs. fillNearestBranches uses the exact negation, so every
            // entry falls into exactly one of the two filters.
            if (all_branches_array.get(i).getBranch_type().equals("ATM") || all_branches_array.get(i).getBranch_type().equals("Deposit ATM")) {
                // Coordinates are stored as strings. A non-numeric one throws
                // NumberFormatException, which reaches onPostExecute's catch before fillMapAndList
                // runs, so no markers are placed.
                double distance = GlobalFunctions.kmDistanceBetweenPoints(current_latitude, current_longitude,
                        Double.parseDouble(all_branches_array.get(i).getBranch_latitude()), Double.parseDouble(all_branches_array.get(i).getBranch_longitude()));
                // The cutoff is 15 here and 25 for branches, in the km that
                // kmDistanceBetweenPoints returns. An entry exactly at the limit is kept.
                if (distance <= 15) {
                    mapArray.add(all_branches_array.get(i));
                }
            }
        }
        fillMapAndList();
    }

    private void fillNearestBranches() {
        for (int i = 0; i < all_branches_array.size(); i++) {
            if (!(all_branches_array.get(i).getBranch_type().equals("ATM") || all_branches_array.get(i).getBranch_type().equals("Deposit ATM"))) {
                double distance = GlobalFunctions.kmDistanceBetweenPoints(current_latitude, current_longitude,
                        Double.parseDouble(all_branches_array.get(i).getBranch_latitude()), Double.parseDouble(all_branches_array.get(i).getBranch_longitude()));
                // For example, a branch 25.0 km away is kept and one 25.1 km away is dropped.
                if (distance <= 25) {
                    mapArray.add(all_branches_array.get(i));
                }
            }
        }
        fillMapAndList();
    }

    /**
     * On a refresh the old markers are cleared first; without that, the new set would be added on
     * top of the previous one.
     */
    private void fillMapAndList() {
        branches_map = new HashMap<>();
        if (isRefresh)
            map.clear();

        // Grows to cover every marker position, giving the camera target below.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mapArray != null) {
            for (int i = 0; i < mapArray.size(); i++) {
                double latitude = Double.parseDouble(mapArray.get(i).getBranch_latitude());
                double longitude = Double.parseDouble(mapArray.get(i).getBranch_longitude());
                LatLng branch_position = new LatLng(latitude, longitude);

                MarkerOptions options = new MarkerOptions()
                        .position(branch_position)
                        .title(mapArray.get(i).getBranch_name())
                        .snippet(mapArray.get(i).getBranch_type())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_pin));
                // The returned Marker is kept as the key in branches_map.
                Marker marker = map.addMarker(options);

                builder.include(new LatLng(Double.parseDouble(mapArray.get(i).getBranch_latitude()),
                        Double.parseDouble(mapArray.get(i).getBranch_longitude())));
                branches_map.put(marker, mapArray.get(i));
                // These settings run once per marker, and repeating them gives the same end state.
                // setMyLocationEnabled needs location permission to have been granted.
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // Returning null from getInfoWindow keeps the default frame, and the map then asks
                // getInfoContents for the inner view. That view shows the marker's title, which is
                // the branch name, and its snippet, which is the branch type.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        View myContentsView = LayoutInflater.from(activity).inflate(R.layout.popup, null);
                        TextView txtTitle = (TextView) myContentsView.findViewById(R.id.snippet_title);
                        TextView txtSnippet = (TextView) myContentsView.findViewById(R.id.snippet_address);
                        GlobalFunctions.SetupTextViewBold(txtTitle, activity);
                        GlobalFunctions.SetupTextView(txtSnippet, activity);
                        txtTitle.setText(marker.getTitle());
                        txtSnippet.setText(marker.getSnippet());

                        return myContentsView;
                    }
                });
            }
            // An empty result gets the toast below instead. builder.build() needs at least
            // one included point, which this check guarantees. The 30 is padding around the bounds.
            if (mapArray.size() > 0) {
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
            } else
                Toast.makeText(activity, "No Branches found", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(activity, "Something went wrong...Try again later", Toast.LENGTH_SHORT).show();
    }

}
