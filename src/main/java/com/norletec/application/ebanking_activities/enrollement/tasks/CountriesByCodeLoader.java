/*
 * Looks up country names for a list of country codes on the e-banking server in the background,
 * then passes either the parsed list or an error to a Callback on the UI thread. onPreExecute
 * checks connectivity, doInBackground posts the codes and parses the reply, and onPostExecute
 * dismisses any progress dialog and chooses which callback to fire. The three stages pass their
 * results through fields (failed, notified, response, error, countries), not through the returned
 * string. When onPreExecute sets failed, the background step sends no request.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.NamedCode;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountriesByCodeLoader extends AsyncTask<Void, Void, String> {

    /**
     * running is set true at construction and false in onPostExecute, so an owner can poll whether
     * a load is still in flight.
     */
    public boolean running = false;
    public boolean loaded = false;

    Activity activity;
    LayoutInflater inflater;
    /**
     * failed makes doInBackground skip the request; notified records that onError already fired
     * from onPreExecute, so onPostExecute does not report a second generic error.
     */
    boolean failed = false;
    boolean notified = false;
    ACProgressFlower progressDialog;
    Callback callback;

    boolean showProgress = false;
    ArrayList<String> codes;
    ArrayList<NamedCode> countries;

    HttpResponse response;
    ApiError error;

    public CountriesByCodeLoader(Activity activity, ArrayList<String> codes, boolean showProgress, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
        this.codes = codes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        loaded = false;
        this.failed = false;
    }

    /**
     * Clearing the reference makes onPostExecute skip dismissing the dialog; attachActivity
     * restores it.
     */
    public void detachActivity() {
        activity = null;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When offline, the caller is told at once with a toast and onError(""). An exception
            // here only sets failed, so the later generic message is what the callback sees.
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!showProgress) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection),
                        Toast.LENGTH_SHORT).show();
                callback.onError("");
                notified = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseMsg = "";
        if (!failed) {
            String cookies = "";
            try {
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookies += CookieStore2.cookies.get(i) + ";";
                }

                HashMap headers = new HashMap();
                // The stored access token is read through the activity, so the activity must still
                // be attached when the background step runs.
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                HashMap map = new HashMap();
                JSONObject jsonObject = new JSONObject();

                // Removes the first entry of the caller's list in place. For example, [A, B, C]
                // becomes [B, C] and is sent as {"countries":["B","C"]}. An empty list throws
                // here, and the catch turns that into failed.
                codes.remove(0);
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < codes.size(); i++) {
                    jsonArray.put(codes.get(i));
                }

                jsonObject.put("countries", jsonArray);

                map.put("countries", codes.toString());

                response = BankingUtils.requestObject(jsonObject,
                        headers, "https://ebanking.example/New-IB/lov/countriesByCode", "POST");


                // Any status from 200 to 399 counts as success, and the body is matched against
                // the remaining codes. If the task was cancelled, nothing is parsed, so both
                // countries and error stay null.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseMsg = response.getBody();
                    if (!isCancelled())
                        countries = NamedCode.parseByKeys(responseMsg, codes);
                } else {
                    responseMsg = response.getBody();

                    if (!isCancelled()) {
                        error = ApiError.parse(responseMsg);
                        error.setStatusCode(response.getStatusCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return responseMsg;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            // The dialog is dismissed only while an attached activity is not finishing.
            if (activity != null && !activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            running = false;

            // Callback priority is parsed countries, then an unhandled ApiError message, then the
            // raw status code, then a generic message unless notified is set. An ApiError marked
            // handled fires no callback at all.
            if (callback != null) {
                if (countries != null) {
                    callback.onSuccess(countries);
                } else if (error != null) {
                    if (!error.isHandled())
                        callback.onError("" + error.getMessage());
                } else if (response != null)
                    callback.onError("" + response.getStatusCode());
                else if (!notified)
                    callback.onError("An error has occured, try again later");
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onSuccess receives the ArrayList of NamedCode; onError receives a String in every shown
     * call.
     */
    public static interface Callback {
        public void onSuccess(Object result);

        public void onError(Object error);
    }

}
