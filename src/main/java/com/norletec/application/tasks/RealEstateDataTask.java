/*
 * Downloads a JSON file of real-estate lookup data and delivers it as five lists of DataItem
 * through a ResultCallback. onPreExecute shows a progress dialog when the network is up, and
 * doInBackground fetches the file with a GET and parses it. onPostExecute closes the dialog and
 * passes the lists to the listener. Each section list is kept both as its own field and, in a
 * fixed order, inside results.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.DataItem;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealEstateDataTask extends AsyncTask<Void,Void,String> {
    Activity activity;
    /**
     * Holds types, cazas, regions, surfaces and prices at indexes 0 to 4. The listener receives
     * this outer list, so a reader of the callback has to use that order.
     */
    ArrayList<ArrayList<com.norletec.application.model.DataItem>> results;
    ArrayList<DataItem> types;
    ArrayList<DataItem> cazas;
    ArrayList<DataItem> regions;
    ArrayList<DataItem> surfaces;
    ArrayList<DataItem> prices;

    ACProgressFlower progressDialog;
    ResultCallback listener;

    public RealEstateDataTask(Activity activity, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * All five top-level arrays are required: a missing Types, Caza, Region, Surface or Price key
     * throws before any item is read. Each section reads its own set of keys and leaves absent
     * ones unset. The field lists are recreated on each call, and the same list objects go into
     * the returned result.
     */
    private ArrayList<ArrayList<DataItem>> parseDataSets(String r) throws Exception {
        ArrayList<ArrayList<com.norletec.application.model.DataItem>> datasets = new ArrayList<>();
        JSONObject obj = new JSONObject(r);
        types = new ArrayList<>();
        cazas = new ArrayList<>();
        regions = new ArrayList<>();
        surfaces = new ArrayList<>();
        prices = new ArrayList<>();

        JSONArray typesArray = obj.getJSONArray("Types");
        JSONArray cazaArray = obj.getJSONArray("Caza");
        JSONArray regionArray = obj.getJSONArray("Region");
        JSONArray surfaceArray = obj.getJSONArray("Surface");
        JSONArray priceArray = obj.getJSONArray("Price");

        for(int i=0;i<typesArray.length();i++) {
            DataItem d = new DataItem();
            JSONObject json = typesArray.getJSONObject(i);

            if(json.has("ID")) {
                d.setId(json.getString("ID"));
            }
            if(json.has("ParentID")) {
                d.setParentId(json.getString("ParentID"));
            }
            if(json.has("Name")) {
                d.setName(json.getString("Name"));
            }
            if(json.has("Image")) {
                d.setImage(json.getString("Image"));
            }
            if(json.has("Published")) {
                d.setPublished(json.getString("Published"));
            }
            if(json.has("IsType")) {
                d.setIsType(json.getString("IsType"));
            }
            if(json.has("DateCreated")) {
                d.setDateCreated(json.getString("DateCreated"));
            }

            types.add(d);
        }

        // Caza items read only ID, Name, Published and DateCreated.
        for(int i=0;i<cazaArray.length();i++) {
            DataItem d = new DataItem();
            JSONObject json = cazaArray.getJSONObject(i);

            if(json.has("ID")) {
                d.setId(json.getString("ID"));
            }
            if(json.has("Name")) {
                d.setName(json.getString("Name"));
            }
            if(json.has("Published")) {
                d.setPublished(json.getString("Published"));
            }
            if(json.has("DateCreated")) {
                d.setDateCreated(json.getString("DateCreated"));
            }

            cazas.add(d);
        }

        for(int i=0;i<regionArray.length();i++) {
            DataItem d = new DataItem();
            JSONObject json = regionArray.getJSONObject(i);

            if(json.has("ID")) {
                d.setId(json.getString("ID"));
            }
            // Region items also keep the CazaID value of each element, alongside the keys they
            // share with the other sections.
            if(json.has("CazaID")) {
                d.setCazaId(json.getString("CazaID"));
            }
            if(json.has("Name")) {
                d.setName(json.getString("Name"));
            }
            if(json.has("Published")) {
                d.setPublished(json.getString("Published"));
            }
            if(json.has("DateCreated")) {
                d.setDateCreated(json.getString("DateCreated"));
            }

            regions.add(d);
        }

        // Surface and price items both carry Min, Max and Unit strings; price items additionally
        // read Price.
        for(int i=0;i<surfaceArray.length();i++) {
            DataItem d = new DataItem();
            JSONObject json = surfaceArray.getJSONObject(i);

            if(json.has("ID")) {
                d.setId(json.getString("ID"));
            }
            if(json.has("Name")) {
                d.setName(json.getString("Name"));
            }
            if(json.has("Min")) {
                d.setMin(json.getString("Min"));
            }
            if(json.has("Max")) {
                d.setMax(json.getString("Max"));
            }
            if(json.has("Unit")) {
                d.setUnit(json.getString("Unit"));
            }
            if(json.has("Published")) {
                d.setPublished(json.getString("Published"));
            }
            if(json.has("DateCreated")) {
                d.setDateCreated(json.getString("DateCreated"));
            }

            surfaces.add(d);
        }

        for(int i=0;i<priceArray.length();i++) {
            DataItem d = new DataItem();
            JSONObject json = priceArray.getJSONObject(i);

            if(json.has("ID")) {
                d.setId(json.getString("ID"));
            }
            if(json.has("Price")) {
                d.setPrice(json.getString("Price"));
            }
            if(json.has("Min")) {
                d.setMin(json.getString("Min"));
            }
            if(json.has("Max")) {
                d.setMax(json.getString("Max"));
            }
            if(json.has("Unit")) {
                d.setUnit(json.getString("Unit"));
            }
            if(json.has("Published")) {
                d.setPublished(json.getString("Published"));
            }
            if(json.has("DateCreated")) {
                d.setDateCreated(json.getString("DateCreated"));
            }

            prices.add(d);
        }

        datasets.add(types);
        datasets.add(cazas);
        datasets.add(regions);
        datasets.add(surfaces);
        datasets.add(prices);

        return datasets;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Stays "-1" only if the GET throws. If the GET succeeds but parsing fails, result holds
        // the reply and results stays null.
        String result = "-1";

        try {
            result = CookieStore2.get(AppConstants.WEBSITE_URL+
                    "Real-Estate/Library/Datajson.json");
            results = parseDataSets(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String r) {
        super.onPostExecute(r);
        try {
            // The dialog is null when there was no network.
            if(!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // The failure markers end without any message. Any other reply, even one that failed
            // to parse, reaches the listener, which then receives null.
            if(r.equals("-1") || r.equals("")) {

            } else {
                // listener has to be non-null here, since there is no check; an exception from the
                // callback is caught below.
                listener.onResult(results);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without network only a toast is shown and the fetch still runs; progressDialog then
            // stays null.
            if(AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
