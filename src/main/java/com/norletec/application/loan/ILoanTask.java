/*
 * Posts a loan amount and period to "/GetILoanJSON" under WEB_SERVICE_URL in the background and
 * shows the reply in OtherSimulatorDetails titled "i Loan". The work follows AsyncTask order: a
 * connectivity check and progress dialog in onPreExecute, then the JSON post in doInBackground,
 * then onPostExecute. onPostExecute receives the reply, dismisses the dialog and either shows a
 * failure toast or launches the screen. Both inputs and the fromProducts flag are fixed in the
 * constructor.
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

public class ILoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    /**
     * Kept as strings; loanPeriod is sent under the key MonthsLoanPeriod and loanAmount under
     * LoanAmount.
     */
    String loanAmount, loanPeriod;
    boolean fromProducts;
    /**
     * Assigned only when onPreExecute sees a network, otherwise null.
     */
    ACProgressFlower progressDialog;
    
    public ILoanTask(Activity activity, String loanAmount,
                     String loanPeriod, boolean fromProducts) {
        this.activity = activity;
        this.loanAmount = loanAmount;
        this.loanPeriod = loanPeriod;
        this.fromProducts = fromProducts;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // Any exception while building or posting is reported as "-1" for onPostExecute to read as
        // failure.
        try {
            JSONObject obj = new JSONObject();
            obj.put("MonthsLoanPeriod", loanPeriod);
            obj.put("LoanAmount", loanAmount);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetILoanJSON");
            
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
            
            // Empty or "-1" replies give the toast; a null reply throws and is caught below
            // without a message.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, OtherSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "i Loan");
                // Only loanAmount goes along as priceStr; no down-payment or currency extra is
                // sent for this loan.
                intent.putExtra("priceStr", loanAmount);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code is 2000 regardless of fromProducts.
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
            
            // With no network only the toast appears, and doInBackground still attempts the post.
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
