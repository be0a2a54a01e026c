/*
 * Sends one categorization request for a transaction on a background thread and reports the
 * outcome through a CategorizeCallback. onPreExecute checks connectivity on the UI thread and then
 * either shows a progress dialog or marks the task failed and offline and reports an empty error
 * at once. doInBackground posts a JSON body with the subcategory id, sends the stored cookies plus
 * a token cookie and the access token, and keeps the response in a field. onPostExecute dismisses
 * the dialog and uses the flags and that stored response to choose between success and error.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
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

/**
 * As with any AsyncTask, an instance runs once. Flags set in onPreExecute on the UI thread are
 * read later in doInBackground and onPostExecute.
 */
public class CategorizeTransactionTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    ACProgressFlower progressDialog;
    public boolean loading = false;
    public boolean pending = false;
    boolean failed = false;
    /**
     * Set only when the network check fails. It keeps onPostExecute silent, because onPreExecute
     * has already reported the error.
     */
    boolean offline = false;
    String cookie;
    boolean hideProgress;
    String transactionId;
    HttpResponse response;
    CategorizeCallback callback;
    LayoutInflater inflater;
    String subCategoryId;
    ApiError session;

    /**
     * Drops the held activity reference; attach supplies a new one before onPostExecute needs it
     * to dismiss the dialog.
     */
    public void detach() {
        this.activity = null;
    }

    /**
     * Only stores its arguments; the network check and any UI wait until execute calls
     * onPreExecute.
     */
    public CategorizeTransactionTask(Activity activity, CategorizeCallback callback, boolean hideProgress, RelativeLayout container, String transactionId, String subCategoryId) {
        this.activity = activity;
        this.callback = callback;
        this.hideProgress = hideProgress;
        this.transactionId = transactionId;
        this.subCategoryId = subCategoryId;
    }

    protected String doInBackground(Void... vd) {
        // Starts empty, so a run that skips the request, gets a status outside 200–399, or is
        // cancelled returns "" rather than null.
        String result = "";
        // failed is already true here when onPreExecute found no network, so no request is sent.
        if(!failed) {
            try {
                JSONObject object = new JSONObject();
                object.put("subCategoryID", subCategoryId);
                String cookies = "";
                // Each stored cookie is followed by ";". For example, cookies a and b give "a;b;",
                // and the token cookie is appended after the last separator.
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookies += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> paramsHeaders = new HashMap<String, String>();
                paramsHeaders.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                paramsHeaders.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                // The response is kept in a field so onPostExecute can read its status code on the
                // UI thread.
                response = BankingUtils.requestObject(object, paramsHeaders, "https://bank.example/New-IB/transactions/"+transactionId+"/categorize", "POST");
                // Any status from 200 to 399 counts as success, so redirects count too.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    String json = response.getBody();
                    if (!isCancelled()) {
                        result = json;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in building or sending the request marks the run failed for
                // onPostExecute.
                failed = true;
            }
        }
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Skipped when the activity is finishing. The catch stops an exception here, such as
            // no dialog having been created when hideProgress was set, from blocking the callback
            // below.
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try
        {
            loading = false;
            if(callback != null){
                // Success needs three things: no failure flag, a stored response, and a status
                // from 200 to 399. A 404 response, for example, leads to onError("404").
                if(!failed && response != null && response.getStatusCode() >= 200 && response.getStatusCode() < 400)
                    callback.onSuccess(result);
                else if(!offline)
                    callback.onError(response.getStatusCode() + "");
            }
            else
                callback.onError("An error has occured, try again later");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            callback.onError("An error has occured, try again later");
        }
    }

    public void attach(Activity act){
        activity = act;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Offline path: failed stops doInBackground, offline suppresses a second report, and
            // the callback gets "" right away on the UI thread.
            boolean successful = AppHelper.isNetworkAvailable(this.activity);
            if (successful) {
                if (!hideProgress)
                    progressDialog = ProgressHelper.showProgress(this.activity);
            } else {
                failed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * onSuccess receives the response body string. onError receives a status code as text, "" when
     * offline, or the generic message.
     */
    public static interface CategorizeCallback {
        void onSuccess(Object result);
        void onError(Object error);
    }
}
