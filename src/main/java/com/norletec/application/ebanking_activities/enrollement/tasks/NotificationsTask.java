/*
 * Loads one page of notifications on a background thread and delivers the parsed list, or the
 * server's error, to a NotificationsCallback. page and limit are sent as query parameters, and the
 * request carries Cookie and Authorization headers from the shared cookie store, the login token
 * cookie and the stored access token. onPreExecute checks connectivity on the UI thread. When
 * offline it reports an empty error and sets failed so no request is sent; otherwise it shows a
 * dialog unless silent is set. onPostExecute closes any dialog and reports the list, an
 * unsuppressed ApiError message, the status, or a generic error after a thrown request.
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
import com.norletec.application.model.NotificationItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsTask extends AsyncTask<Void, Void, String> {

    ArrayList<NotificationItem> notifications;
    public boolean running = false;
    public boolean ready = false;
    boolean silent;
    boolean failed = false;
    /**
     * Set only when doInBackground throws. It tells onPostExecute that a generic error is due; the
     * offline path, already reported, never sets it.
     */
    boolean requestFailed = false;
    NotificationsCallback callback;
    /**
     * Sent as query parameters; for example limit 20 and page 3 give "?limit=20&page=3" after the
     * path.
     */
    int page, limit;
    ACProgressFlower progressDialog;

    Activity activity;
    public interface  NotificationsCallback{
        void onSuccess(Object data);
        void onError(Object errorMessage);
    }

    LayoutInflater inflater;
    HttpResponse response;
    ApiError apiError;

    public NotificationsTask(Activity activity, int page, int limit,  boolean silent, NotificationsCallback callback, RelativeLayout emptyScreen){
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.page = page;
        this.limit = limit;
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
                response = BankingUtils.sendRequest("https://online.example/New-IB/notification/"
                        + "?limit="+limit+"&page="+page,requestHeaderMap ,true);
                // On 200 to 399 the body is parsed as a list; on any other status it is parsed as
                // an ApiError that carries the status code.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        notifications = NotificationItem.parseList(responseBody);
                    }
                } else {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        apiError = ApiError.parse(responseBody);
                        apiError.setStatusCode(response.getStatusCode());
                    }
                }
            } catch (Exception e) {
                // A throw after the response arrived, for example while parsing a 200 body, leaves
                // response set, so onPostExecute reports that status rather than the generic text.
                e.printStackTrace();
                failed = true;
                requestFailed = true;
            }
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try{
            // No dialog exists for silent runs or offline starts, hence the null check.
            if(progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // Cleared whatever the outcome, so a caller polling running sees the task finished.
            running = false;
            if(callback != null){
                if(notifications != null) {
                    callback.onSuccess(notifications);
                } else if(apiError != null){
                    // When the server error is marked suppressed, no callback is made.
                    if(!apiError.isSuppressed()) {
                        callback.onError(apiError.getMessage() + "");
                    }
                } else {
                    // Reached when neither field was set, for example after a parse returned null.
                    // If the request threw, response is null and a generic error is reported.
                    if(response != null) {
                        callback.onError(response.getStatusCode() + "");
                    } else if(requestFailed) {
                        callback.onError("An error has occured, try again later");
                    }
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
                // When offline this shows a toast, calls onError with an empty message and returns
                // early, which skips the dialog; failed makes doInBackground skip the request.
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
