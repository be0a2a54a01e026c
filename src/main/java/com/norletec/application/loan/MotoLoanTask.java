/*
 * Posts motorcycle-loan figures to "/GetMotoLoanJSON" under WEB_SERVICE_URL on a background thread
 * and shows the reply in OtherSimulatorDetails titled "Moto Loan". onPreExecute checks the network
 * and stores a progress dialog. doInBackground returns the raw reply or "-1" on any exception.
 * onPostExecute dismisses the dialog and chooses between a failure toast and starting the screen.
 * Every input is fixed by the constructor, so one instance carries one request.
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

public class MotoLoanTask extends AsyncTask<Void, Void, String> {
    
    /**
     * Sent as given under SelfFinancing, MotoPrice, LoanPeriod and Assurance, with no parsing.
     */
    String selfFinancing, motoPrice, loanPeriod, assurance;
    Activity activity;
    boolean fromProducts;
    ACProgressFlower progressDialog;
    
    /**
     * Callers pass selfFinancing before motoPrice here, the reverse of the price-first order in
     * CarLoanTask; both are strings, so a swap still compiles.
     */
    public MotoLoanTask(Activity activity, String selfFinancing, String motoPrice,
                        String loanPeriod, String assurance, boolean fromProducts) {
        this.activity = activity;
        this.selfFinancing = selfFinancing;
        this.motoPrice = motoPrice;
        this.loanPeriod = loanPeriod;
        this.assurance = assurance;
        this.fromProducts = fromProducts;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // A failure in any put or in the post becomes "-1".
        try {
            JSONObject obj = new JSONObject();
            obj.put("SelfFinancing", selfFinancing);
            obj.put("MotoPrice", motoPrice);
            obj.put("LoanPeriod", loanPeriod);
            obj.put("Assurance", assurance);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetMotoLoanJSON");
            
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
            // The dialog is dismissed only if it was shown and the activity is not finishing.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            
            // "-1" or an empty reply shows the retry toast; a null reply throws and is swallowed
            // below.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, OtherSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "Moto Loan");
                // motoPrice travels as priceStr and selfFinancing as selfFinanceStr next to the
                // raw reply.
                intent.putExtra("priceStr", motoPrice);
                intent.putExtra("selfFinanceStr", selfFinancing);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code is 2000 whatever fromProducts says.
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
            
            // No network means only a toast; the post still runs with progressDialog null.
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
