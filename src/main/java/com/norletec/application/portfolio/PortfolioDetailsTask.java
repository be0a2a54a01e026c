/*
 * Loads one portfolio's item list and summary and returns them through DetailsCallback.
 * onPreExecute checks the network; when it is down, it reports the error itself and sets failed,
 * so doInBackground does nothing. doInBackground sends a request with cookie and authorization
 * headers and parses the body into items and summary. onPostExecute calls onSuccess when items
 * exist and onError otherwise. The failed and errorReported flags link these steps so the offline
 * case is not reported a second time.
 */
package com.norletec.application.portfolio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.PortfolioItem;
import com.norletec.application.model.SearchFilter;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;

public class PortfolioDetailsTask extends AsyncTask<Void, Void, String> {
    HttpResponse response;
    /**
     * Set true by the constructor and cleared when onPostExecute runs, so callers can read it to
     * see whether the result has been delivered.
     */
    public boolean inProgress = false;
    public boolean loaded = false;
    boolean failed = false;
    /**
     * Set once onPreExecute has sent onError for a missing network, so onPostExecute sends nothing
     * more.
     */
    private boolean errorReported = false;
    Activity activity;
    LayoutInflater inflater;
    boolean showSpinner;
    DetailsCallback callback;
    String portfolioId;
    ArrayList<PortfolioItem> items;
    SearchFilter summary;
    public PortfolioDetailsTask(Activity activity, String portfolioId, boolean showSpinner, DetailsCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.showSpinner = showSpinner;
        this.portfolioId = portfolioId;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inProgress = true;
        this.loaded = false;
        this.failed = false;
    }
    /**
     * Clears the held activity; attachActivity sets a new one, which later AppPreferences lookups
     * and toasts use.
     */
    public void detachActivity()
    {
        this.activity = null;
    }
    @Override
    protected String doInBackground(Void... params) {
        String output = "";
        if(! failed) {
            try {
                String ck = "";
                try {
                    // Each stored cookie is followed by ";" and tokenCookie is appended; e.g.
                    // cookies "a=1" and "b=2" give "a=1;b=2;" plus tokenCookie.
                    for (int i  = 0; i < CookieStore2.cookies.size(); i++)
                        ck += CookieStore2.cookies.get(i) + ";";
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<>();
                try {
                    headers.put("Cookie", ck + EbankingLoginChooser.tokenCookie);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                String server = "https://e-banking.bank.example/New-IB/" + "portfolio/" + portfolioId;
                response = BankingUtils.sendRequest(server, headers, true);
                BankingUtils.logDebugEvent("GetPortfolioAsync>>>>", response.getBody());
                // Any status below 200 or from 400 up returns an empty string and leaves items
                // null, so onPostExecute reports the status code, e.g. "404".
                if ((response.getStatusCode() < 200) ||
                        (response.getStatusCode() >= 400)) {
                    return output;
                }
                output = response.getBody();
                // A cancelled task stops before parsing; AsyncTask then calls onCancelled instead
                // of onPostExecute.
                if (isCancelled())
                    return output;
                items = PortfolioItem.parseItems(output);
                // The summary parse has its own catch, so a bad summary still lets items reach
                // onSuccess with a null summary.
                try{
                    summary = SearchFilter.fromJsonString(output);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // If sendRequest throws, response stays null and the status-code message in
                // onPostExecute throws, ending in the generic error text.
                failed = true;
            }
        }
        return output;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try
        {
            inProgress = false;
            if (errorReported)
                return;
            if(callback != null){
             if(items != null) {
                 callback.onSuccess(items, summary);
             }
                else
                 callback.onError(""+response.getStatusCode());
            }
            else
            {
                if (callback != null)
                    callback.onError("An error has occured, try again later");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (callback != null)
                callback.onError("An error has occured, try again later");
        }

    }
    public void attachActivity(Activity activity)
    {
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
            // When offline, the error is reported here, and failed makes doInBackground return an
            // empty string without sending a request.
            if (BankingUtils.isNetworkAvailable(this.activity)) {
                if (this.showSpinner) {
                }
            } else {
                this.failed = true;
                Toast.makeText(this.activity, this.activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                this.callback.onError("");
                this.errorReported = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.failed = true;
        }
    }

    public interface DetailsCallback
    {
        /**
         * onSuccess receives the PortfolioItem list and the SearchFilter summary, which may be
         * null, both typed as Object.
         */
        void onSuccess(Object items, Object summary);
        void onError(Object error);
    }
}
