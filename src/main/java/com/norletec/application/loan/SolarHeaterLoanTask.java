/*
 * Posts a loan amount and period to "/GetSolarHeaterLoanJSON" under WEB_SERVICE_URL on a
 * background thread and opens SolarHeatSimulatorDetails with the reply, titled "Solar Heat Loan".
 * onPreExecute checks connectivity and keeps a progress dialog. doInBackground returns the raw
 * reply, or "-1" if anything throws. onPostExecute dismisses the dialog and picks between a
 * failure toast and launching the details screen.
 */
package com.norletec.application.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.simulators.SolarHeatSimulatorDetails;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;

public class SolarHeaterLoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    /**
     * Both strings go into the body as LoanPeriod and LoanAmount exactly as passed.
     */
    String loanAmount, loanPeriod;
    boolean fromProducts;
    /**
     * Non-null only when onPreExecute found a network.
     */
    ACProgressFlower progressDialog;
    
    public SolarHeaterLoanTask(Activity activity, String loanAmount,
                               String loanPeriod, boolean fromProducts) {
        this.activity = activity;
        this.loanPeriod = loanPeriod;
        this.loanAmount = loanAmount;
        this.fromProducts = fromProducts;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // Any exception here is turned into "-1", which onPostExecute treats as failure.
        try {
            JSONObject obj = new JSONObject();
            obj.put("LoanPeriod", loanPeriod);
            obj.put("LoanAmount", loanAmount);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetSolarHeaterLoanJSON");
            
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
            // The dialog is dismissed only when it was shown and the activity is not finishing.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            
            // "-1" or an empty reply shows the toast; a null reply throws and is swallowed below.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, SolarHeatSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "Solar Heat Loan");
                // Only the amount goes along as priceStr, together with the raw reply and title.
                intent.putExtra("priceStr", loanAmount);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code is 2000 whether or not fromProducts is set.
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
            
            // No network gives only a toast; doInBackground still runs with progressDialog null.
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
