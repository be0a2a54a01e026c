/*
 * Sends a name, icon and color as a JSON object to the MCC endpoint for the given id on a
 * background thread, then reports the parsed reply to a Callback. onPreExecute checks connectivity
 * and shows a progress dialog unless silent. When offline, it marks the task failed, cancels it
 * and calls onError with an empty string. doInBackground builds the Cookie header from the shared
 * CookieStore2 list plus the login token cookie, adds the stored access token as Authorization,
 * and keeps the response and parsed ApiError in fields. onPostExecute reads those fields on the
 * main thread to choose onSuccess or onError.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateMccTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    boolean silent;
    String name;
    String mccId;
    String icon, color;
    Callback callback;
    /**
     * Set true at construction and false once onPostExecute runs, so a holder can poll whether a
     * result is still pending.
     */
    public boolean running = false;
    public boolean done = false;
    /**
     * Set by onPreExecute when offline or when its check throws, and by doInBackground on an
     * exception; doInBackground tests it first, so a task already failed sends no request.
     */
    boolean failed = false;
    HttpResponse response;
    /**
     * Stays null unless the status is between 200 and 399; onPostExecute treats null as the error
     * path.
     */
    ApiError result;
    LayoutInflater inflater;
    ACProgressFlower progressDialog;

    /**
     * parent is not kept. The inflater is read from the activity here, so activity must be
     * non-null at construction.
     */
    public CreateMccTask(Activity activity, String name, String icon, String color, String mccId, RelativeLayout parent, boolean silent, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.mccId = mccId;
        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        done = false;
        failed = false;
    }

    /**
     * Clears the held Activity. attach should supply a new one before the task finishes, because
     * doInBackground reads preferences through it and onPostExecute calls isFinishing on it.
     */
    public void detach() {
        this.activity = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String body = "";
        if (!failed) {
            try {

                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("icon", icon);
                obj.put("color", color);

                // Each stored cookie is followed by ';', then the token cookie is appended; for
                // example cookies [a=1, b=2] give "a=1;b=2;" plus the token cookie.
                String cookie = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookie += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> header = new HashMap<>();
                header.put("Cookie", cookie + EbankingLoginChooser.tokenCookie);
                header.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                response = BankingUtils.requestObject(obj, header, "https://e-banking.example/New-IB/MCC/" + mccId, "POST");
                // Codes from 200 through 399 count as success. Any other code leaves result null,
                // so onPostExecute reports the number, e.g. "500".
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    body = response.getBody();
                    // A placeholder is set first and replaced by the parsed reply unless the task
                    // was cancelled, so a cancelled task still ends with a non-null result.
                    result = new ApiError();
                    if (!isCancelled()) {
                        result = ApiError.fromJson(body);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return body;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Exceptions here are only logged, including when silent left no dialog or the activity
        // was detached, so the callback dispatch below still runs.
        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                callback.onError("An error has occured, try again later");
                return;
            }
        }
        try {
            running = false;
            if (callback != null) {
                // A non-null result goes to onSuccess whatever its own error flag says. Otherwise
                // the status code text is sent; if response is null because the request threw,
                // reading its code throws and the catch sends the generic message.
                if (result != null)
                        callback.onSuccess(result);
                else {
                    callback.onError("" + response.getStatusCode());
                }

            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onError("An error has occured, try again later");
        }


    }

    public void attach(Activity activity) {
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
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else {
                // cancel(false) makes the framework run onCancelled instead of onPostExecute, so
                // this onError("") is the only report the caller gets when offline.
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                running = false;
                cancel(false);
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * onError receives a String: a status code, the generic text, or an empty string when offline.
     * onSuccess receives the parsed ApiError.
     */
    public interface Callback {
        public abstract void onError(Object message);

        public abstract void onSuccess(Object obj);
    }

}
