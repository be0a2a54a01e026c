/*
 * Posts educational-loan figures to "/GetEducationalLoanJSON" under WEB_SERVICE_URL off the UI
 * thread and shows the reply in OtherSimulatorDetails titled "Educational Loan". onPreExecute
 * checks connectivity and stores a progress dialog. doInBackground returns the raw reply, or "-1"
 * on any exception. onPostExecute dismisses the dialog and chooses between a failure toast and
 * launching the screen. All inputs come through the constructor, so one instance is one request.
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

public class EducationalLoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    /**
     * Passed through untouched: the JSON keys TotalAmount, DownPayment, Grace and Period carry
     * these strings as given.
     */
    String downPayment, totalAmount, period, grace;
    boolean fromProducts;
    /**
     * Null unless onPreExecute found a network; onPostExecute relies on that to decide whether to
     * dismiss.
     */
    ACProgressFlower progressDialog;
    
    public EducationalLoanTask(Activity activity,
                               String downPayment, String totalAmount,
                               String period, String grace,
                               boolean fromProducts) {
        this.activity = activity;
        this.downPayment = downPayment;
        this.fromProducts = fromProducts;
        this.totalAmount = totalAmount;
        this.period = period;
        this.grace = grace;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // The try covers both the JSON puts and the post, so a failure in either yields "-1"
        // instead of escaping the worker thread.
        try {
            JSONObject obj = new JSONObject();
            obj.put("TotalAmount", totalAmount);
            obj.put("DownPayment", downPayment);
            obj.put("Grace", grace);
            obj.put("Period", period);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetEducationalLoanJSON");
            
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
            
            // "-1" from the catch or an empty reply leads to the toast; a null result throws here,
            // is caught below and shows nothing.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, OtherSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "Educational Loan");
                // totalAmount goes out as priceStr and downPayment as selfFinanStr, the exact keys
                // the details screen has to read.
                intent.putExtra("priceStr", totalAmount);
                intent.putExtra("selfFinanStr", downPayment);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code stays 2000 whatever fromProducts is; that flag reaches the next
                // screen only as the isFromProducts extra.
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
            
            // With no network only the no-internet toast appears, and the request is still
            // attempted in doInBackground.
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
