/*
 * Downloads and flattens the branch feed the same way GetBranchesAsync does, but with no type or
 * distance filter. It sorts the whole list by distance from the latitude and longitude saved in
 * Prefs, using SortPlaces, and shows it in a WearableListView through BranchesAdapter2. Tapping an
 * item starts navigation to that branch when the Google Maps package is installed. After a
 * successful fill, pull-to-refresh starts a new instance with isRefresh true, which skips the
 * progress dialog.
 */
package com.norletec.application.wear.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.wearable.view.WearableListView;
import android.util.Xml;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.wear.R;
import com.norletec.application.wear.adapters.BranchesAdapter2;
import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.beans.CasasBean;
import com.norletec.application.wear.handlers.BranchesHandler;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.GlobalVars;
import com.norletec.application.wear.utils.Prefs;
import com.norletec.application.wear.utils.ProgDlg;
import com.norletec.application.wear.utils.SortPlaces;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

public class GetBranchesListAsync extends AsyncTask<Void, Void, String> {

    ACProgressFlower dialog;
    SwipeRefreshLayout swipe;
    Activity activity;
    boolean isRefresh;
    ArrayList<CasasBean> casa_array;
    ArrayList<BranchesBean> all_branches_array;
    WearableListView branchesList;

    /**
     * Both the swipe layout and the list view must exist in the activity's layout, since they are
     * used without null checks later.
     */
    public GetBranchesListAsync(Activity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
        swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        branchesList = (WearableListView) activity.findViewById(R.id.branchesList);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (GlobalFunctions.CheckNetwork(activity)) {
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
        String result = "";
        try {
            result = GlobalFunctions.Get_Stream(GlobalVars.branch);
            BranchesHandler handler = new BranchesHandler();
            Xml.parse(result, handler);
            casa_array = handler.casa_array;
            all_branches_array = new ArrayList<>();
            // Each branch is tagged with its casa's name before all casas are merged into one
            // list.
            for (int i = 0; i < casa_array.size(); i++) {
                for (int j = 0; j < casa_array.get(i).getBranches_array().size(); j++) {
                    casa_array.get(i).getBranches_array().get(j).setBranch_id(casa_array.get(i).getCasaName());
                }
                all_branches_array.addAll(casa_array.get(i).getBranches_array());
            }
            // Sort branches by distance from the saved location
            double lat = Double.parseDouble(Prefs.getInstance(activity).getLat());
            double _long = Double.parseDouble(Prefs.getInstance(activity).getLong());
            LatLng myLoc = new LatLng(lat, _long);

            // Sorting happens on the background thread, before the adapter receives the list. If
            // either saved value fails to parse, the exception skips the sort and the list is
            // shown in feed order.
            Collections.sort(all_branches_array, new SortPlaces(myLoc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The dialog exists only on a first load with a network, matching onPreExecute.
            if (!activity.isFinishing() && dialog != null)
                dialog.dismiss();

            // A null or empty list means the download or parse failed.
            if (all_branches_array != null && all_branches_array.size() > 0) {
                fillList();
            } else {
                GlobalFunctions.showToast(activity, "Something went wrong. Try again later");
            }

            // Runs on success and failure alike, so a pull-to-refresh spinner always stops.
            swipe.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillList() {
        // The adapter gets the sorted list itself, so item order matches distance order.
        BranchesAdapter2 adapter = new BranchesAdapter2(activity, all_branches_array, new BranchesAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(BranchesBean branch) {
                String lat = branch.getBranch_latitude();
                String longi = branch.getBranch_longitude();
                // The latitude and longitude are passed on as the strings stored in the bean.
                if (GlobalFunctions.isAppInstalled(activity, "com.google.android.apps.maps"))
                    GlobalFunctions.startNavigation(activity, lat, longi);
                else
                    GlobalFunctions.showToast(activity, "App is not installed");
            }
        });

        branchesList.setAdapter(adapter);
        // The listener is installed only after a successful fill. Each pull creates a new task,
        // because an AsyncTask instance can execute only once.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetBranchesListAsync(activity, true).execute();
            }
        });
    }

}
