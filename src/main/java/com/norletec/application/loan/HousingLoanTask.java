/*
 * Requests a housing-loan simulation from "/GetHousingLoanJSON" under WEB_SERVICE_URL and opens
 * HousingSimulatorDetails with the reply. onPreExecute checks connectivity on the UI thread and
 * keeps a progress dialog. doInBackground normalises the two grace-period strings, builds the JSON
 * body, posts it and returns the reply, or "-1" on any exception. onPostExecute dismisses the
 * dialog, then either shows a failure toast or passes the reply and the caller's inputs to the
 * details screen. The constructor fixes all inputs, so each instance is a single request.
 */
package com.norletec.application.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.simulators.HousingSimulatorDetails;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;

public class HousingLoanTask extends AsyncTask<Void, Void, String> {
    
    Activity activity;
    String loanDuration;
    boolean fromProducts;
    ACProgressFlower progressDialog;
    /**
     * These may carry a " months" suffix from the caller; doInBackground strips it before sending.
     */
    String gracePeriodOnAll, gracePeriodOnPrincipal;
    /**
     * loanType is sent as HousingLoanType and is also forwarded under the "currency" extra.
     */
    String purchasePrice, downPayment, loanType;
    
    public HousingLoanTask(Activity activity, String purchasePrice, String loanType,
                           String downPayment, String gracePeriodOnAll,
                           String gracePeriodOnPrincipal,
                           String loanDuration, boolean fromProducts) {
        this.activity = activity;
        this.purchasePrice = purchasePrice;
        this.loanType = loanType;
        this.fromProducts = fromProducts;
        this.downPayment = downPayment;
        this.gracePeriodOnAll = gracePeriodOnAll;
        this.gracePeriodOnPrincipal = gracePeriodOnPrincipal;
        this.loanDuration = loanDuration;
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        try {
            // The JSON keys are the names the endpoint reads, so they stay as they stand,
            // including GracePeriodOnPrincipale.
            JSONObject obj = new JSONObject();
            obj.put("HousingLoanType", loanType);
            obj.put("PurchasePrice", purchasePrice);
            obj.put("DownPayment", downPayment);
            // For example "6 months" becomes "6", and a value with no suffix passes unchanged. A
            // null grace period throws NullPointerException here, which the catch turns into "-1".
            obj.put("GracePeriodOnAll", gracePeriodOnAll.replace(" months", ""));
            obj.put("GracePeriodOnPrincipale",
                    gracePeriodOnPrincipal.replace(" months", ""));
            obj.put("LoanDuration", loanDuration);
            
            resp = CookieStore2.postJson (obj,
                    AppConstants.WEB_SERVICE_URL + "/GetHousingLoanJSON");
            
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
            
            // "-1" or an empty reply shows the retry toast; a null result throws and is swallowed
            // by the catch below.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, HousingSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("title", "Housing Loan");
                // The extras carry the unstripped caller inputs, not the normalised grace values,
                // alongside the raw reply.
                intent.putExtra("priceStr", purchasePrice);
                intent.putExtra("selfFinanceStr", downPayment);
                intent.putExtra("currency", loanType);
                intent.putExtra("isFromProducts", fromProducts);
                // The request code is always 2000 here; fromProducts travels only as an extra.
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
            
            // Without network only a toast is shown; the post still runs and progressDialog stays
            // null.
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
