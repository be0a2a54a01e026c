/*
 * Downloads a named portfolio export as PDF text and hands it to PdfExportCallback. The request
 * path joins the portfolio id from the PortfolioBean with exportId and exportName. onPreExecute
 * handles the offline case by reporting an error and setting failed. doInBackground sends the
 * request with cookie and authorization headers and strips a data-URI prefix from the body.
 * onPostExecute calls onSuccess when that text exists and onError with the status code otherwise.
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

public class PortfolioExportTask extends AsyncTask<Void, Void, String> {
    HttpResponse response;
    public boolean inProgress = false;
    public boolean loaded = false;
    boolean failed = false;
    Activity activity;
    LayoutInflater inflater;
    boolean showSpinner;
    PdfExportCallback callback;
    String exportId, exportName;
    PortfolioBean portfolio;
    String pdfBase64;
    /**
     * Set once onPreExecute has sent onError for a missing network, so onPostExecute returns
     * without a second callback.
     */
    private boolean errorReported = false;
    public PortfolioExportTask(Activity activity, final PortfolioBean portfolio, String exportId, String exportName, boolean showSpinner, PdfExportCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.showSpinner = showSpinner;
        this.portfolio = portfolio;
        this.exportName = exportName;
        this.exportId = exportId;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inProgress = true;
        this.loaded = false;
        this.failed = false;
        this.portfolio = portfolio;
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
                    // Builds the Cookie header as each stored cookie plus ";", followed by
                    // tokenCookie.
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
                // For example, portfolio id "P1", exportId "2" and exportName "r.pdf" end the path
                // with portfolio/P1/export/2/r.pdf; the parts are joined as given.
                String server = "https://e-banking.bank.example/New-IB/" + "portfolio/" + portfolio.getPortfolioId() + "/export/" + exportId + "/" + exportName;
                response = BankingUtils.sendRequest(server, headers, true);
                BankingUtils.logDebugEvent("GetPortfolioAsync>>>>", response.getBody());
                // A status below 200 or from 400 up leaves pdfBase64 null, so onPostExecute sends
                // the code, e.g. "500", to onError.
                if ((response.getStatusCode() < 200) ||
                        (response.getStatusCode() >= 400)) {
                    return output;
                }
                output = response.getBody();
                if (isCancelled())
                    return output;
                // Only the exact "data:application/pdf;base64," prefix is removed; a body without
                // it is passed on unchanged as the PDF text.
                pdfBase64 = output.replace("data:application/pdf;base64,", "");
            } catch (Exception ex) {
                ex.printStackTrace();
                // An exception here leaves pdfBase64 null; if response was never set, the
                // status-code message throws and the generic error is sent instead.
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
            // Offline: report through the callback here and make doInBackground skip the request.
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

    public interface PdfExportCallback
    {
        /**
         * onSuccess receives the base64 PDF text with the data-URI prefix removed.
         */
        void onSuccess(Object pdf);
        void onError(Object error);
    }
}
