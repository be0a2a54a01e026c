/*
 * Requests the subcategories of one category, given by categoryId, and hands the parsed
 * MccSubcategory list to a SubcategoriesCallback. onPreExecute checks connectivity on the UI
 * thread. When offline it reports an empty error, sets failed and errorReported, and returns;
 * otherwise it shows a progress dialog unless silent is set. doInBackground is skipped when failed
 * is set; otherwise it builds Cookie and Authorization headers from the shared cookie store, the
 * login token cookie and the stored access token, and parses the body only for statuses 200 to
 * 399. onPostExecute closes the dialog and sends the list, the status as text, or a generic
 * message.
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
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.MccSubcategory;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MccSubcategoriesTask extends AsyncTask<Void, Void, String> {

    ArrayList<MccSubcategory> subcategories;
    public boolean running = false;
    public boolean ready = false;
    boolean silent;
    boolean failed = false;
    /**
     * Set when onPreExecute has already reported the offline case; checked so onPostExecute does
     * not add a generic error.
     */
    boolean errorReported = false;
    SubcategoriesCallback callback;
    ACProgressFlower progressDialog;
    Activity activity;
    /**
     * Placed as a path segment between category and subcategory; Java string concatenation turns a
     * null id into the text "null".
     */
    String categoryId;
    public interface  SubcategoriesCallback{
        void onSuccess(Object data);
        void onError(Object errorMessage);
    }

    LayoutInflater inflater;
    HttpResponse response;

    public MccSubcategoriesTask(Activity activity, RelativeLayout emptyScreen, String categoryId, boolean silent, SubcategoriesCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.categoryId = categoryId;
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
                // Each stored cookie is followed by a semicolon and the token cookie comes last,
                // for example "a=1;b=2;t=3".
                String cookiesString = "";
                // each pass appends, so every stored cookie is kept
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookiesString += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
                requestHeaderMap.put("Cookie",cookiesString + EbankingLoginChooser.tokenCookie);
                requestHeaderMap.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://online.example/New-IB/MCC/category/"
                        + categoryId + "/subcategory",requestHeaderMap ,true);
                // Only statuses 200 to 399 are parsed; another status keeps subcategories null and
                // is reported as its number in text.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        subcategories = MccSubcategory.parseList(responseBody);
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
            // No dialog exists when silent is set or after an offline start; dismiss then throws
            // on the null field, and this catch keeps the callbacks below running.
            if(!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            running = false;
            if(callback != null){
                if(subcategories != null) {
                    callback.onSuccess(subcategories);
                } else {
                    // The status goes out as text, such as "404". With no response at all, a
                    // general error is reported unless onPreExecute already reported one.
                    if (response != null) {
                        callback.onError(response.getStatusCode() + "");
                    } else if (!errorReported) {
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
                // When offline this shows a toast and calls onError with an empty message, then
                // returns early so no dialog is created.
                callback.onError("");
                errorReported = true;
                return;
            }
            if(!silent) {
                progressDialog = ProgressHelper.showProgress(activity);
            }
        } catch (Exception e) {
            // If the check or the dialog setup throws, failed stops the request and errorReported
            // stays false, so the generic message is sent later.
            e.printStackTrace();
            failed = true;
        }
    }
}
