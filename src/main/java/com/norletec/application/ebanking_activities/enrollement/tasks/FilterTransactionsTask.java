/*
 * Fetches the transactions for one month, year and subcategory and hands them to a FilterCallback
 * as a list of FilteredTransaction. onPreExecute checks connectivity, then either shows a progress
 * dialog or reports an empty error and sets errorReported. doInBackground sends the filter query
 * with the stored cookies, the token cookie and the access token, and parses a body with status
 * 200–399. onPostExecute dismisses the dialog and decides from the list and the stored response
 * which callback method to call. Unlike the other tasks here, it has no attach or detach.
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
import com.norletec.application.model.FilteredTransaction;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FilterTransactionsTask extends AsyncTask<Void, Void, ArrayList<FilteredTransaction>> {

    Activity activity;
    ACProgressFlower progressDialog;
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    /**
     * True after onPreExecute has reported being offline, so the last fallback in onPostExecute
     * stays silent.
     */
    boolean errorReported = false;
    String userId;
    String subcategory;
    boolean hideProgress;
    HttpResponse response;
    FilterCallback callback;
    LayoutInflater inflater;
    String year;
    String month;
    /**
     * Stays null unless a status from 200 to 399 arrives. A null list is how onPostExecute
     * recognises failure.
     */
    ArrayList<FilteredTransaction> transactions;

    /**
     * Only stores its arguments. year and month are later put into the query without encoding.
     */
    public FilterTransactionsTask(Activity activity, FilterCallback callback, RelativeLayout container, boolean hideProgress, String year, String month, String subcategory) {
        this.activity = activity;
        this.callback = callback;
        this.hideProgress = hideProgress;
        this.year = year;
        this.month = month;
        this.subcategory = subcategory;
    }

    protected ArrayList<FilteredTransaction> doInBackground(Void... params) {
        if (!failed) {
            try {
                JSONObject object = new JSONObject();
                String cookies = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookies += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> paramsHeaders = new HashMap<String, String>();
                paramsHeaders.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                // The stored access token is sent as the Authorization value as it is.
                paramsHeaders.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                // The query puts the month before the year, joined by a hyphen. The subcategory
                // is URL encoded, so a "&" or a space stays inside its value.
                response = BankingUtils.sendRequestHttp("https://bank.example/New-IB/transactions/filter?month="+month+"-"+year+"&subcategory="+URLEncoder.encode(subcategory, "UTF-8"), paramsHeaders, true);
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    String json = response.getBody();
                    // An empty list is set first, so a cancelled run returns an empty list rather
                    // than null.
                    transactions = new ArrayList<>();
                    if (!isCancelled()) {
                        transactions = FilteredTransaction.parseList(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        // null when no request was sent or the status was outside 200–399; otherwise a list,
        // possibly empty.
        return transactions;
    }

    protected void onPostExecute(ArrayList<FilteredTransaction> result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try
        {
            loading = false;
            // Choice order: a list gives success. Otherwise a stored response gives its status,
            // for example onError("401"). With no response, the generic message is sent only if
            // onPreExecute has not already reported.
            if(this.callback != null){
                if(result != null)
                    this.callback.onSuccess(result);
                else if (response != null)
                    this.callback.onError(response.getStatusCode() + "");
                else if (!errorReported)
                    this.callback.onError("An error has occured, try again later");
            }
            else
                this.callback.onError("An error has occured, try again later");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // If a callback method itself throws, the callback, when present, gets one more
            // onError with the generic message.
            if (this.callback != null)
                this.callback.onError("An error has occured, try again later");
        }
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        try {
            boolean successful = AppHelper.isNetworkAvailable(this.activity);
            if (successful) {
                if (!hideProgress)
                    progressDialog = ProgressHelper.showProgress(this.activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                errorReported = true;
                this.callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * onSuccess receives an ArrayList of FilteredTransaction. onError receives a status code as
     * text, "" when offline, or the generic message.
     */
    public static interface FilterCallback {
        void onSuccess(Object result);
        void onError(Object error);
    }
}
