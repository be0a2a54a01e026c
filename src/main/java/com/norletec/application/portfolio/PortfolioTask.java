/*
 * Loads a single portfolio and delivers it as a PortfolioBean through PortfolioCallback. It uses
 * the same portfolio endpoint, headers and offline handling as PortfolioDetailsTask, but parses
 * the whole body with PortfolioBean.fromString. onPreExecute reports a missing network and sets
 * failed and errorReported. doInBackground skips the request when failed is set. onPostExecute
 * passes the bean to onSuccess, or the status code to onError when no bean was built.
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
import com.norletec.application.model.PortfolioBean;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.HashMap;

public class PortfolioTask extends AsyncTask<Void, Void, String> {
    HttpResponse response;
    public boolean inProgress = false;
    public boolean loaded = false;
    boolean failed = false;
    /**
     * onPreExecute sets this before calling onError, so even if onError throws, onPostExecute
     * stays silent.
     */
    boolean errorReported = false;
    Activity activity;
    LayoutInflater inflater;
    boolean showSpinner;
    PortfolioCallback callback;
    String portfolioId;
    PortfolioBean portfolio;
    public PortfolioTask(Activity activity, String portfolioId, boolean showSpinner, PortfolioCallback callback){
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
     * Clears the held activity; attachActivity sets a new one for later AppPreferences lookups and
     * toasts.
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
                    // Each stored cookie is followed by ";" and tokenCookie is appended after the
                    // last one.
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
                // A status below 200 or from 400 up returns an empty string with portfolio null,
                // so the code, e.g. "401", goes to onError.
                if ((response.getStatusCode() < 200) ||
                        (response.getStatusCode() >= 400)) {
                    return output;
                }
                output = response.getBody();
                if (isCancelled())
                    return output;
                // If fromString throws, portfolio stays null and failed is set, so the status code
                // is reported as the error.
                portfolio = PortfolioBean.fromString(output);
            } catch (Exception ex) {
                ex.printStackTrace();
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
            // Skips the callback when the offline error was already sent from onPreExecute.
            if (errorReported)
                return;
            if(callback != null){
             if(portfolio != null) {
                 callback.onSuccess(portfolio);
             }
                else
                 callback.onError(""+response.getStatusCode());
            }
            else
            {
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
            if (BankingUtils.isNetworkAvailable(this.activity)) {
                if (this.showSpinner) {
                }
            } else {
                // Offline: failed stops doInBackground from sending the request.
                this.failed = true;
                Toast.makeText(this.activity, this.activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                this.errorReported = true;
                this.callback.onError("");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.failed = true;
        }
    }

    public interface PortfolioCallback
    {
        /**
         * onSuccess receives the parsed PortfolioBean typed as Object.
         */
        void onSuccess(Object portfolio);
        void onError(Object error);
    }
}
