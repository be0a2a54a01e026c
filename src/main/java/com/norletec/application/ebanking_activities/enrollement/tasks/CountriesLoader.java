/*
 * Downloads the full country list from the e-banking server in the background and delivers it, or
 * an error, to a Callback on the UI thread. onPreExecute checks connectivity, doInBackground sends
 * the request with session cookies and the access token, and onPostExecute dismisses any dialog
 * and picks the callback. Results travel between stages through fields (failed, errorReported,
 * response, error, countries). Setting failed before the background step suppresses the request
 * entirely.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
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

public class CountriesLoader extends AsyncTask<Void, Void, String> {

    /**
     * running is true from construction until onPostExecute runs.
     */
    public boolean running = false;
    public boolean loaded = false;

    Activity activity;
    LayoutInflater inflater;
    boolean failed = false;
    String label;
    ACProgressFlower progressDialog;
    String note;
    Callback callback;

    boolean showProgress = false;
    /**
     * Set when onPreExecute has already called onError for a missing connection, which stops
     * onPostExecute from sending another empty error.
     */
    boolean errorReported = false;

    ArrayList<NamedCode> countries;

    HttpResponse response;
    ApiError error;

    public CountriesLoader(Activity activity, boolean showProgress, CountriesLoader.Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        loaded = false;
        this.label = label;
        this.note = note;
        this.failed = false;
    }

    /**
     * With the activity detached, onPostExecute leaves the dialog alone.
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
            // When offline, the user sees a toast and the callback receives onError("")
            // immediately. An exception here only sets failed.
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!showProgress) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection),
                        Toast.LENGTH_SHORT).show();
                callback.onError("");
                errorReported = true;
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
                // Joins the stored cookies with a trailing ";" after each one. For example,
                // ["a=1", "b=2"] becomes "a=1;b=2;", and the token cookie is appended in the
                // header below.
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookies += CookieStore2.cookies.get(i) + ";";
                }

                HashMap headers = new HashMap();

                headers.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                // The access token is looked up through the activity, so it must still be attached
                // at this point.
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://ebanking.example/New-IB/lov/countries",
                        headers, true);

                // Any status from 200 to 399 is treated as success and parsed as a list of
                // NamedCode. After cancellation, neither branch parses the body.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseMsg = response.getBody();
                    if (!isCancelled())
                        countries = NamedCode.parseList(responseMsg);
                } else {
                    responseMsg = response.getBody();

                    if (!isCancelled()) {
                        error = ApiError.parse(responseMsg);
                        error.setStatusCode(response.getStatusCode());
                    }
                }
            } catch (Exception e) {
                // Any network or parse exception sets failed. If response was already assigned,
                // onPostExecute still reports its status code.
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
            if (activity != null && !activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            running = false;

            // Callback priority is the parsed list, then an unhandled ApiError message, then the
            // status code, then an empty error unless one was already reported. A handled ApiError
            // fires no callback.
            if (callback != null) {
                if (countries != null) {
                    callback.onSuccess(countries);
                } else if (error != null) {
                    if (!error.isHandled())
                        callback.onError("" + error.getMessage());
                } else if (response != null)
                    callback.onError("" + response.getStatusCode());
                else if (!errorReported)
                    callback.onError("");
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onSuccess receives the ArrayList of NamedCode; onError receives a String.
     */
    public static interface Callback {
        public void onSuccess(Object result);

        public void onError(Object error);
    }
}
