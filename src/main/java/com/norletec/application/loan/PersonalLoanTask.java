/*
 * Posts personal-loan figures to "/GetPersonalLoanJSON" under WEB_SERVICE_URL in the background
 * and shows the reply in OtherSimulatorDetails titled "Personal Loan". onPreExecute checks
 * connectivity and keeps a progress dialog. doInBackground returns the reply or "-1" on any
 * exception. onPostExecute dismisses the dialog and either toasts a failure or starts the screen.
 * The inputs set in the constructor feed both the request body and the extras.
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

public class PersonalLoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    /**
     * currency goes both into the request body and into the "currency" extra, so the two always
     * match.
     */
    String currency, loanAmount, loanPeriod;
    boolean fromProducts;
    ACProgressFlower progressDialog;
    
    public PersonalLoanTask(Activity activity, String loanAmount, String currency,
                            String loanPeriod, boolean fromProducts) {
        this.activity = activity;
        this.loanAmount = loanAmount;
        this.currency = currency;
        this.loanPeriod = loanPeriod;
        this.fromProducts = fromProducts;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // Building the body and posting share one try, so any exception gives "-1".
        try {
            JSONObject obj = new JSONObject();
            obj.put("Currency", currency);
            obj.put("LoanPeriod", loanPeriod);
            obj.put("LoanAmount", loanAmount);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetPersonalLoanJSON");
            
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
            // The dialog is dismissed only if it exists and the activity is not finishing.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            
            // Failure is either the "-1" sentinel or an empty reply; a null reply throws and is
            // caught below silently.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, OtherSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "Personal Loan");
                // loanAmount is forwarded as priceStr; the period is not passed on, only sent to
                // the server.
                intent.putExtra("priceStr", loanAmount);
                intent.putExtra("currency", currency);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code is fixed at 2000.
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
            
            // Without network only the toast is shown, and the request is still attempted.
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
