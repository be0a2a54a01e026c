/*
 * Requests a category list on a background thread and hands the parsed Category list to a
 * CategoriesCallback. onPreExecute checks connectivity on the UI thread; when offline it reports
 * at once and sets failed, so doInBackground returns without a request. doInBackground builds
 * Cookie and Authorization headers from the shared cookie store, the login token cookie and the
 * stored access token, and parses the body only for statuses 200 to 399. onPostExecute then
 * reports at most one of the list, the status code as text, or a generic message, and
 * errorReported stops a second report of the offline case.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.Category;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;

public class MccCategoriesTask extends AsyncTask<Void, Void, String> {

    ArrayList<Category> categories;
    public boolean running = false;
    public boolean ready = false;
    boolean silent;
    boolean failed = false;
    /**
     * Set only on the offline path, before the callback runs, so onPostExecute does not send a
     * generic error for a run that was already reported.
     */
    boolean errorReported = false;
    CategoriesCallback callback;
    Activity activity;
    public interface  CategoriesCallback{
        void onSuccess(Object data);
        void onError(Object errorMessage);
    }

    LayoutInflater inflater;
    HttpResponse response;

    public MccCategoriesTask(Activity activity, boolean silent, CategoriesCallback callback){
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
                // Header value example: stored cookies "a=1" and "b=2" with token cookie "t=3"
                // give "a=1;b=2;t=3".
                String cookiesString = "";
                // each pass appends, so every stored cookie is kept
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookiesString += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
                requestHeaderMap.put("Cookie",cookiesString + EbankingLoginChooser.tokenCookie);
                requestHeaderMap.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://online.example/New-IB/MCC/categories",requestHeaderMap ,true);
                // A status outside 200 to 399, say 404, leaves categories null, and onPostExecute
                // then sends "404".
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        categories = Category.parseList(responseBody);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try {
            // Cleared whatever the outcome, so a caller polling running sees the task finished.
            running = false;
            if(callback != null){
                if(categories != null) {
                    callback.onSuccess(categories);
                } else if (response != null) {
                    callback.onError(response.getStatusCode() + "");
                } else if (!errorReported) {
                    // A request that threw leaves response null; offline runs were already reported in onPreExecute.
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
                errorReported = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
                return;
            }
        } catch (Exception e) {
            // If the connectivity check itself throws, failed is set but errorReported is not, so
            // no request is made and onPostExecute sends the generic message.
            e.printStackTrace();
            failed = true;
        }
    }
}
