/*
 * Posts wedding-loan figures to "/GetWeddingLoanJSON" under WEB_SERVICE_URL in the background and
 * shows the reply in OtherSimulatorDetails titled "Wedding Loan". onPreExecute checks connectivity
 * and keeps a progress dialog. doInBackground returns the raw reply, or "-1" on any exception.
 * onPostExecute dismisses the dialog and either toasts a failure or launches the screen with the
 * amount and currency. Inputs are fixed in the constructor, so one instance is one request.
 */
package com.norletec.application.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.simulators.OtherSimulatorDetails;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;

public class WeddingLoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    /**
     * loanDuration is sent under LoanDuration; it is not forwarded to the details screen.
     */
    String loanAmount, loanDuration;
    boolean fromProducts;
    ACProgressFlower progressDialog;
    /**
     * currency is sent in the body and also passed on as an extra; monthsGracePeriod only reaches
     * the server.
     */
    String currency, monthsGracePeriod;
    
    public WeddingLoanTask(Activity activity, String loanAmount, String currency,
                           String loanDuration, String monthsGracePeriod, boolean fromProducts) {
        this.activity = activity;
        this.loanAmount = loanAmount;
        this.currency = currency;
        this.loanDuration = loanDuration;
        this.fromProducts = fromProducts;
        this.monthsGracePeriod = monthsGracePeriod;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // Any exception from the puts or the post yields "-1".
        try {
            JSONObject obj = new JSONObject();
            obj.put("Currency", currency);
            obj.put("LoanAmount", loanAmount);
            obj.put("LoanDuration", loanDuration);
            obj.put("MonthsGracePeriod", monthsGracePeriod);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetWeddingLoanJSON");
            
        } catch (Exception  e) {
            e.printStackTrace();
            resp = "-1";
        }
        
        return resp;
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        
        try {
            // The null test comes first, but since neither check has side effects the outcome is
            // the same either way: dismiss only a shown dialog on a live activity.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            
            // "-1" or an empty reply shows the toast; a null reply throws and is swallowed by the
            // catch.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, OtherSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "Wedding Loan");
                // loanAmount travels as priceStr and currency under "currency" beside the raw
                // reply.
                intent.putExtra("priceStr", loanAmount);
                intent.putExtra("currency", currency);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code is 2000 whatever fromProducts is.
                activity.startActivityForResult (intent, 2000);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        try {
            boolean isInternetAvailable =
                    AppHelper.isNetworkAvailable(activity);
            
            // With no network only the toast appears; the post is still attempted with
            // progressDialog left null.
            if (isInternetAvailable) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
