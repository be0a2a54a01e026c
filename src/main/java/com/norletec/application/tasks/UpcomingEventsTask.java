/*
 * Fetches upcoming events for the user's age category, drops those whose ids are stored in
 * preferences, and passes the rest to a ResultCallback while showing or hiding an empty-state
 * layout. doInBackground posts the category as JSON and parses the reply into the events field.
 * onPostExecute dismisses the progress dialog, filters the list against the stored ids and makes
 * the empty layout visible whenever nothing is delivered.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.Event;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingEventsTask extends AsyncTask<Void, Void, String> {
    Activity activity;
    ACProgressFlower progressDialog;
    ArrayList<Event> events;
    ResultCallback listener;
    LinearLayout emptyLayout;

    public UpcomingEventsTask(Activity activity, ResultCallback listener, LinearLayout emptyLayout) {
        this.activity = activity;
        this.listener = listener;
        this.emptyLayout = emptyLayout;
    }

    /**
     * Expects an object whose "d" array holds one event object per entry, kept in array order. A
     * missing key leaves that setter uncalled, so the Event keeps its default for that field; a
     * wrong JSON type throws to doInBackground.
     */
    private ArrayList<Event> parseEvents(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        JSONArray ja = json.getJSONArray("d");
        ArrayList<Event> events = new ArrayList<>();
        for (int v = 0; v < ja.length(); v++) {

            Event event = new Event();
            String type = "";
            String description, time, location, fromDate, eventImage, longLat, toDate, title, id;
            JSONObject eventObj = ja.getJSONObject(v);
            if (eventObj.has("ID")) {
                id = eventObj.getString("ID");
                event.setId(id);
            }
            if (eventObj.has("__type")) {
                type = eventObj.getString("__type");
                event.setType(type);
            }
            if (eventObj.has("ToDate")) {
                toDate = eventObj.getString("ToDate");
                event.setToDate(toDate);
            }
            if (eventObj.has("Title")) {
                title = eventObj.getString("Title");
                event.setTitle(title);
            }
            if (eventObj.has("Time")) {
                time = eventObj.getString("Time");
                event.setTime(time);
            }

            if (eventObj.has("LongLat")) {
                longLat = eventObj.getString("LongLat");
                event.setLongLat(longLat);
            }
            if (eventObj.has("Location")) {
                location = eventObj.getString("Location");
                event.setLocation(location);
            }

            if (eventObj.has("FromDate")) {
                fromDate = eventObj.getString("FromDate");
                event.setFromDate(fromDate);
            }

            if (eventObj.has("Description")) {
                description = eventObj.getString("Description");
                event.setDescription(description);
            }
            if (eventObj.has("EventImage")) {
                eventImage = eventObj.getString("EventImage");
                event.setEventImage(eventImage);
            }
            events.add(event);
        }
        return events;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "-1";
        try {

            JSONObject jsonObject = new JSONObject();
            // Same mapping as the merchant request: a stored 13 gives kids, 15 gives teens, 18 or
            // more gives eighteenplus. A missing or non-numeric value throws, leaving result at
            // "-1" and events null.
            int id = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.birthdayKey));
            String category = "eighteenplus";
            if(id<14){
                category="kids";
            }else if(id>=14&&id<18){
                category="teens";
            }
            jsonObject.put("AgeType",category);
            // isPinningEnabled picks both the endpoint and the post method.
            if(!AppConstants.isPinningEnabled)
                result = CookieStore2.postJsonPlain(jsonObject, "http://webservice.example/MobileAppWebService.asmx/GetUpcomingEventsDetailsJSON");
            else
                result = CookieStore2.postJson(jsonObject, AppConstants.WEBSITE_URL+"MobileAppWebService.asmx/GetUpcomingEventsDetailsJSON");

            // result is assigned before parsing, so an unparsable reply still returns its text
            // while events stays null.
            events = parseEvents(result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            if (!result.equals("-1") || !result.equals("")) {
                // A failed request or parse leaves events null, which shows the empty layout and
                // the toast.
                if (events != null && events.size() != 0) {
                    // The stored ids form a comma-separated string; an empty or blank value skips
                    // filtering.
                    String doneIds = AppPreferences.getInstance(activity).getEventsIds();
                    if (!doneIds.trim().isEmpty()) {
                        // With a single id, only the first event with that id is removed.
                        if (!doneIds.contains(",")) {
                            int removedIndex = -1;
                            boolean alreadyFound = false;
                            for (int i = 0; i < events.size(); i++) {
                                if (events.get(i).getId().equals(doneIds.trim())) {
                                    alreadyFound = true;
                                    removedIndex = i;
                                    break;
                                }
                            }
                            if (alreadyFound)
                                events.remove(removedIndex);
                        } else {
                            // Each entry is trimmed before comparison. Matches are collected as
                            // indices in ascending order: events with ids 5, 7, 9 and stored "7,
                            // 9" give indices 1 and 2.
                            String[] eventsIds = doneIds.split(",");
                            ArrayList<Integer> toRemove=new ArrayList<>();
                            for (int i = 0; i < events.size(); i++) {
                                for (int j = 0; j < eventsIds.length; j++) {
                                    if (events.get(i).getId().equals(eventsIds[j].trim())) {
                                        toRemove.add(i);
                                    }
                                }
                            }
                            // Removing from the highest index down keeps lower indices valid; in
                            // the example, index 2 then 1 leaves only event 5.
                            for(int i=toRemove.size()-1;i>=0;i--){
                                // intValue selects remove(int), removing by position; passing the
                                // Integer itself would call remove(Object) and look for an equal
                                // element.
                                events.remove(toRemove.get(i).intValue());
                            }
                        }
                    }//end of checking for filled ids
                    // Filtering can empty a non-empty list, so the size is checked again.
                    if (events.size() != 0) {
                        // Without a listener the events are not delivered, and the empty state is
                        // shown instead.
                        if (listener != null) {
                            emptyLayout.setVisibility(View.GONE);
                            listener.onResult(events);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            AppHelper.showToast(activity, "No data found.");
                        }
                    }//end of empty secondary check
                    else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        AppHelper.showToast(activity, "No data found.");
                    }
                }//end of empty main check
                else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    AppHelper.showToast(activity, "No data found.");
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

            // Offline, only a toast is shown; the task still runs and attempts the request.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showToast(activity, "Check Internet Connection");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
