/*
 * Fetches the user's associations from the e-banking API on a background thread and reports them
 * through a ResultCallback. onPreExecute either shows a spinner or, when offline, marks the task
 * failed and sends onError right away. doInBackground skips the request once failed is set;
 * otherwise it joins the stored cookies, sends them with the access token, and parses a 2xx or 3xx
 * body into items. onPostExecute passes items to onSuccess, or the status code to onError when
 * items is null, unless the offline error was already sent. detach and attach swap the activity
 * the task talks to.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AssociationItem;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AssociationsTask extends AsyncTask<Void, Void, String> {
    ACProgressFlower progressDialog;
    ResultCallback callback;
    /**
     * loading is true from the constructor until onPostExecute starts.
     */
    public boolean loading = false, finished = false;
    boolean failed = false;
    /**
     * Set only in onPreExecute after the offline onError call, so onPostExecute returns before
     * reporting a second error.
     */
    private boolean errorReported = false;
    LayoutInflater inflater;
    Activity activity;
    /**
     * silent is never assigned in this class, so it stays false and every online run shows the
     * spinner.
     */
    boolean silent;
    ArrayList<AssociationItem> items;
    public AssociationsTask(Activity activity,ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;
    }

    /**
     * While detached, activity is null, so the isFinishing call in onPostExecute throws into its
     * first catch; attach puts an activity back.
     */
    public void detach() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String data = "";
        if (!failed) {
            try {
                // Each stored cookie is followed by a semicolon, so cookies a and b give "a;b;",
                // and the token cookie is appended right after the last separator.
                String cookies = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookies += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                params1.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://e-banking.example/New-IB/associations", params1, true);
                // Any status from 200 through 399 counts as success; any other code leaves items
                // null, and onPostExecute reports that code.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    data = response.getBody();
                    // Once the task is cancelled, parsing is skipped and items stays null.
                    if (!isCancelled()) {
                        items = AssociationItem.parseList(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown request or parse leaves items null, and response may still be null.
                failed = true;
            }
        }
        return data;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Kept as a field so onPostExecute can read the status code when no items were parsed.
     */
    HttpResponse response;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // When offline, progressDialog is null and dismiss throws into this separate catch, so
            // the callback step below still runs.
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loading = false;
            if (errorReported) {
                return;
            }
            if (callback != null) {
                if (items != null) {
                    callback.onSuccess(items);
                } else {
                    // The code is sent as text, so a 404 reply gives "404". If the request threw
                    // before response was set, this read throws and the outer catch sends the
                    // generic message instead.
                    callback.onError(response.getStatusCode() + "");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("An error has occured, try again later");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                // With no network, onError("") is sent here, and onPostExecute does not report
                // another error.
                callback.onError("");
                errorReported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface ResultCallback {
        void onSuccess(Object result);

        void onError(Object errorObject);
    }
}
