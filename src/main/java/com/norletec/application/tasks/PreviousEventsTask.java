/*
 * Fetches past events for a date range from a web service and hands the parsed list to a
 * ResultCallback. onPreExecute shows a progress dialog only when the network is up. doInBackground
 * picks an age bracket from a stored preference, posts it with the two dates and parses the reply
 * into the events field. onPostExecute then stops the swipe indicator, closes the dialog and
 * either reports the list or shows a toast.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.model.Event;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviousEventsTask extends AsyncTask<Void, Void, String> {
    Activity activity;
    ResultCallback listener;
    String fromDate,toDate;
    ArrayList<Event> events;
    ACProgressFlower progressDialog;
    SwipeRefreshLayout swipeRefresh;

    /**
     * The activity's layout must contain R.id.swipe. If the lookup yields null, the first call in
     * onPostExecute throws, and the dialog dismissal and listener call after it are skipped.
     */
    public PreviousEventsTask(Activity activity, String fromDate, String toDate, ResultCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.fromDate = fromDate;
        this.toDate = toDate;
        swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
    }

    /**
     * Each element of the array under key d becomes one Event, and a key absent from an element
     * leaves that setter uncalled. A reply without d, or with a non-object element, throws, and no
     * list reaches the events field.
     */
    private ArrayList<Event> parseEvents(String r) throws Exception {
        JSONObject obj = new JSONObject(r);
        JSONArray d = obj.getJSONArray("d");
        ArrayList<Event> events = new ArrayList<>();

        for(int i=0;i<d.length();i++) {
            Event e = new Event();
            JSONObject temp = d.getJSONObject(i);
            if(temp.has("__type")) {
                e.setType(temp.getString("__type"));
            }
            if(temp.has("ToDate")) {
                e.setToDate(temp.getString("ToDate"));
            }
            if(temp.has("Title")) {
                e.setTitle(temp.getString("Title"));
            }
            if(temp.has("Time")) {
                e.setTime(temp.getString("Time"));
            }
            if(temp.has("LongLat")) {
                e.setLongLat(temp.getString("LongLat"));
            }
            if(temp.has("Location")) {
                e.setLocation(temp.getString("Location"));
            }
            if(temp.has("FromDate")) {
                e.setFromDate(temp.getString("FromDate"));
            }
            if(temp.has("Description")) {
                e.setDescription(temp.getString("Description"));
            }
            if(temp.has("EventImage")) {
                e.setEventImage(temp.getString("EventImage"));
            }

            events.add(e);
        }

        return events;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Stays "-1" if the preference parse or the post throws, which onPostExecute treats as a
        // silent failure.
        String result = "-1";

        try {
            // The preference is parsed as a whole number and compared as an age, and a missing or
            // non-numeric value throws before the request. Example: 13 gives kids, 14 and 17 give
            // teens, 18 gives eighteenplus.
            int userAge = Integer.parseInt(AppPreferences.getInstance(activity)
                    .getPref(AppPreferences.birthdayKey));

            String ageType = "";
            if (userAge < 14) {
                ageType = "kids";
            } else if(userAge >= 14 && userAge < 18) {
                ageType = "teens";
            } else {
                ageType = "eighteenplus";
            }

            JSONObject data = new JSONObject();
            data.put("AgeType",ageType);
            data.put("FromDate",fromDate);
            data.put("ToDate",toDate);
            String url = "https://webservice.example/MobileAppWebService.asmx/GetPreviousEventsDetailsJSON";

            result = CookieStore2.post(data,url);

            // If parsing throws, result already holds the reply, so onPostExecute sees a normal
            // string with events null and shows the no-data toast.
            events = parseEvents(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String r) {
        super.onPostExecute(r);
        try {
            swipeRefresh.setRefreshing(false);
            if(!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // The failure markers get no message; the toast is only for replies that parsed to
            // nothing or could not be parsed.
            if(r.equals("-1") || r.equals("")) {

            } else {
                if(events == null || events.size() == 0) {
                    AppHelper.showToast(activity, "No data found.");
                } else {
                    if(listener != null) {
                        listener.onResult(events);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without network no dialog is created, yet the task still runs; progressDialog stays
            // null, which onPostExecute checks.
            if(AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showToast(activity,"Check Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
