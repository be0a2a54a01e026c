/*
 * Fetches notification settings on a background thread and delivers them, or the reason they could
 * not be read, to a NotificationSettingsCallback. onPreExecute checks connectivity on the UI
 * thread. When offline it reports an empty error and sets failed; otherwise it shows a progress
 * dialog unless silent is set. doInBackground sends the request with Cookie and Authorization
 * headers from the shared cookie store, the login token cookie and the stored access token, then
 * parses the body as a settings list or, for statuses outside 200 to 399, as an ApiError.
 * onPostExecute closes any dialog and picks one outcome from these fields and the returned body.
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
import com.norletec.application.model.NotificationSetting;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationSettingsTask2 extends AsyncTask<Void, Void, String> {

    ArrayList<NotificationSetting> settings;
    public boolean running = false;
    public boolean ready = false;
    boolean silent;
    boolean failed = false;
    NotificationSettingsCallback callback;
    ACProgressFlower progressDialog;

    Activity activity;
    public interface  NotificationSettingsCallback {
        void onSuccess(Object data);
        void onError(Object errorMessage);
    }

    LayoutInflater inflater;
    HttpResponse response;
    /**
     * Filled from the error body for statuses outside 200 to 399, with the status code copied in.
     */
    ApiError apiError;

    public NotificationSettingsTask2(Activity activity, boolean silent, NotificationSettingsCallback callback, RelativeLayout emptyScreen){
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        ready = false;
        failed = false;
    }

    public void clearActivity(){
        activity = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String responseBody= "";
        if(!failed) {
            try {
                String cookiesString = "";
                // each pass appends, so every stored cookie is kept
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookiesString += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
                requestHeaderMap.put("Cookie",cookiesString + EbankingLoginChooser.tokenCookie);
                requestHeaderMap.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://online.example/New-IB/notification/settings",requestHeaderMap ,true);
                // Both branches keep the body, so result holds it whenever a response was
                // received.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        settings = NotificationSetting.parseList(responseBody);
                    }
                } else {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        apiError = ApiError.parse(responseBody);
                        apiError.setStatusCode(response.getStatusCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                // A null result marks that the request or parsing threw. An offline run returns
                // the empty string instead, so onPostExecute does not report that case a second
                // time.
                responseBody = null;
            }
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try{
            // The null check covers silent runs and offline starts, where no dialog was created.
            if(progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            running = false;
            if(callback != null){
                // Checks run in this order: parsed settings, an ApiError, the bare status, then a
                // thrown request. For example, if ApiError.parse throws on a 500 body, response is
                // already set, so "500" is sent.
                if(settings != null) {
                    callback.onSuccess(settings);
                } else if(apiError != null){
                    // A suppressed error ends the run with no callback at all.
                    if(!apiError.isSuppressed()) {
                        callback.onError(apiError.getMessage() + "");
                    }
                } else if (response != null) {
                    callback.onError(response.getStatusCode() + "");
                } else if (result == null) {
                    callback.onError("An error has occured, try again later");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachActivity(Activity activity){
        this.activity = activity;
    }


    @Override
    protected void onCancelled(){
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{
            if(BankingUtils.isNetworkAvailable(activity)) {

            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                // The empty message reports the offline case; failed then makes doInBackground
                // return "" without a request.
                callback.onError("");
                return;
            }
            if(!silent) {
                progressDialog = ProgressHelper.showProgress(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
