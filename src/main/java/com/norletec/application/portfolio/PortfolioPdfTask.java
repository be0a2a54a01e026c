/*
 * Downloads a portfolio export by id as PDF text and hands it to PdfCallback. onPreExecute reports
 * a missing network through the callback and sets failed so no request is sent. doInBackground
 * builds the Cookie and Authorization headers, requests the export for the bean's portfolio id and
 * exportId, and strips a data-URI prefix from the body. onPostExecute calls onSuccess with that
 * text or onError with the status code, unless errorSent shows the error was already reported.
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

public class PortfolioPdfTask extends AsyncTask<Void, Void, String> {
    HttpResponse response;
    public boolean inProgress = false;
    public boolean loaded = false;
    boolean failed = false;
    /**
     * Set once onPreExecute has reported the offline error, so onPostExecute skips its callback.
     */
    boolean errorSent = false;
    Activity activity;
    LayoutInflater inflater;
    boolean showSpinner;
    PdfCallback callback;
    PortfolioBean portfolio;
    String pdfBase64;
    String exportId;
    public PortfolioPdfTask(Activity activity, final PortfolioBean portfolio, String exportId, boolean showSpinner, PdfCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.showSpinner = showSpinner;
        this.portfolio = portfolio;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inProgress = true;
        this.loaded = false;
        this.failed = false;
        this.exportId = exportId;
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
                    // Each stored cookie is followed by ";" before tokenCookie is appended.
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
                // For example, portfolio id "P1" and exportId "2" end the path with
                // portfolio/P1/export/2, with no export name.
                String server = "https://e-banking.bank.example/New-IB/" + "portfolio/" + portfolio.getPortfolioId() + "/export/" + exportId;
                response = BankingUtils.sendRequest(server, headers, true);
                BankingUtils.logDebugEvent("GetPortfolioAsync>>>>", response.getBody());
                // An error status returns an empty string and leaves pdfBase64 null, which
                // onPostExecute turns into onError with the code.
                if ((response.getStatusCode() < 200) ||
                        (response.getStatusCode() >= 400)) {
                    return output;
                }
                output = response.getBody();
                if (isCancelled())
                    return output;
                // Removes the data-URI prefix so the callback gets only the base64 text; a body
                // without the prefix is kept as is.
                pdfBase64 = output.replace("data:application/pdf;base64,", "");
            } catch (Exception ex) {
                ex.printStackTrace();
                // With pdfBase64 still null, onPostExecute takes the error path; a null response
                // makes it fall to the generic message.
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
            if (errorSent)
                return;
            if(callback != null){
             if(pdfBase64 != null) {
                 callback.onSuccess(pdfBase64);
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
            // Offline: notify the callback here and set failed so doInBackground returns an empty
            // string.
            if (BankingUtils.isNetworkAvailable(this.activity)) {
                if (this.showSpinner) {
                }
            } else {
                this.failed = true;
                Toast.makeText(this.activity, this.activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                this.callback.onError("");
                this.errorSent = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.failed = true;
        }
    }

    public interface PdfCallback
    {
        /**
         * onSuccess receives the base64 text as an Object.
         */
        void onSuccess(Object pdf);
        void onError(Object error);
    }
}
