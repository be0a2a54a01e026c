/*
 * Requests a landing popup configuration in the background and reports it to a two-method callback
 * on the UI thread. onPreExecute checks connectivity first; when offline it sets hadError, shows a
 * toast and calls onFailure, and doInBackground then skips the request. doInBackground leaves the
 * raw response and the parsed popup in fields, which onPostExecute reads to choose between
 * onSuccess and onFailure. running is true from construction until onPostExecute starts.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ConfigResponse;
import com.norletec.application.model.HttpResponse;

import java.util.HashMap;

public class LandingPopupTask extends AsyncTask<Void, Void, String> {
    LayoutInflater inflater;
    Activity activity;
    boolean silent;
    LandingPopupCallback callback;
    HttpResponse response;
    ConfigResponse popup;
    public boolean running=false,ready=false;
    boolean hadError = false;

    public LandingPopupTask(Activity activity, boolean silent, LandingPopupCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running=true;
        ready=false;
        hadError=false;
    }

    public void detachActivity() {
        activity=null;
    }

    public void attachActivity(Activity activity) {
        this.activity=activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        // hadError is set before this point only by onPreExecute, when offline or when the
        // connectivity check throws; the request is then skipped and an empty string is returned.
        if (!hadError) {
            try {
                response = BankingUtils.sendRequest("https://bank.example/New-IB/user/landingPopup", new HashMap<>(), true);
                // Any 2xx or 3xx status counts as success: 302 keeps the body and parses it, while
                // 404 leaves popup null but keeps response, so onPostExecute reports "404".
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    result = response.getBody();
                    // A task cancelled during the request keeps the body but leaves popup null.
                    if (!isCancelled()) {
                        popup = ConfigResponse.parse(result);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                hadError = true;
                // null marks an exception; onPostExecute only reaches that message when response
                // is still null, that is when sendRequest itself threw.
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if( BankingUtils.isNetworkAvailable(activity)){

            if (!silent) {
            }
        } else {
            hadError=true;
            Toast.makeText(activity,activity.getString(R.string.message_error_connection),Toast.LENGTH_SHORT).show();
            callback.onFailure("");
        }
    } catch(Exception e){
        e.printStackTrace();
        hadError=true;
    }

}

@Override
protected void onPostExecute(String result) {
    super.onPostExecute(result);
    try {
        running=false;
        if (callback != null) {
            // Checks run in order: parsed popup first, then the HTTP status, then the null-result
            // message. A skipped request returns an empty string with response null, so none of
            // them fires.
            if(popup!=null) {
                callback.onSuccess(popup);
            }else if (response != null) {
                callback.onFailure(""+response.getStatusCode());
            }else if (result == null) {
                callback.onFailure("An error has occured, try again later");
            }
        }else{
            callback.onFailure("An error has occured, try again later");
        }

    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * onSuccess receives the parsed ConfigResponse; onFailure receives a status code string, a message
 * or an empty string.
 */
public interface LandingPopupCallback {
    void onSuccess(Object t);
    void onFailure(Object e);
}
}
