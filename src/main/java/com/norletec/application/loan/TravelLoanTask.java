/*
 * Posts travel-loan figures to "/GetTravelLoanJSON" under WEB_SERVICE_URL off the UI thread and
 * shows the reply in OtherSimulatorDetails titled "Travel Loan". onPreExecute checks the network
 * and keeps a progress dialog, and doInBackground returns the raw reply or "-1" on any exception.
 * onPostExecute dismisses the dialog and either shows a failure toast or starts the screen. Inputs
 * are fixed in the constructor.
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

public class TravelLoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    /**
     * All three are sent under LoanAmount, LoanPeriod and MonthsGracePeriod unchanged; no "
     * months" suffix is stripped here.
     */
    String loanAmount, loanPeriod, monthsGracePeriod;
    boolean fromProducts;
    ACProgressFlower progressDialog;
    
    public TravelLoanTask(Activity activity, String loanAmount,
                          String loanPeriod, String monthsGracePeriod,
                          boolean fromProducts) {
        this.activity = activity;
        this.loanAmount = loanAmount;
        this.monthsGracePeriod = monthsGracePeriod;
        this.loanPeriod = loanPeriod;
        this.fromProducts = fromProducts;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // A failure in building or posting becomes the "-1" sentinel.
        try {
            JSONObject obj = new JSONObject();
            obj.put("LoanAmount", loanAmount);
            obj.put("LoanPeriod", loanPeriod);
            obj.put("MonthsGracePeriod", monthsGracePeriod);
            
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetTravelLoanJSON");
            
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
            
            // "-1" or an empty reply shows the retry toast; a null reply throws and is caught
            // below with no message.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, OtherSimulatorDetails.class);
                // Only the reply, the title and isFromProducts are passed; no amount is forwarded,
                // so the details screen works from the reply alone.
                intent.putExtra("resp", result);
                intent.putExtra("title", "Travel Loan");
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
            
            if (isInternetAvailable) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                // Unlike the other loan tasks, the offline message is a literal toast rather than
                // AppHelper.showNoInternetToast; the post still runs afterwards.
                AppHelper.showToast(activity, "Check Internet Connection");
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
