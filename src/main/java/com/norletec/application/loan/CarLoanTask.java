/*
 * Sends car-loan figures to a web service on a background thread and opens CarSimulatorDetails
 * with the reply. The calls run in AsyncTask order: onPreExecute, on the UI thread, checks
 * connectivity and keeps a progress dialog in progressDialog. doInBackground then builds the JSON
 * body and posts it, and onPostExecute receives the returned string. It dismisses the dialog and
 * either shows a failure toast or starts the details screen. The constructor fixes every input,
 * including the endpoint, so one instance describes one request and, like any AsyncTask, can be
 * executed once.
 */
package com.norletec.application.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.simulators.CarSimulatorDetails;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import org.json.JSONObject;

public class CarLoanTask extends AsyncTask<Void, Void, String> {
    
    /**
     * Inputs are held as strings exactly as the caller passed them and go into the request body
     * without parsing or validation.
     */
    String selfFinancing, loanPeriod, assurance;
    String carPrice, endpoint;
    Activity activity;
    boolean fromProducts;
    /**
     * Set only in onPreExecute when a network is reported, and left null otherwise, which is why
     * onPostExecute tests it before dismissing.
     */
    ACProgressFlower progressDialog;
    
    public CarLoanTask(Activity activity, String carPrice, boolean isNew,
                       String selfFinancing, String loanPeriod,
                       String assurance, boolean fromProducts) {
        this.activity = activity;
        this.carPrice = carPrice;
        this.fromProducts = fromProducts;
        this.selfFinancing = selfFinancing;
        this.loanPeriod = loanPeriod;
        this.assurance = assurance;
        
        // isNew picks the path appended to WEB_SERVICE_URL: true gives "/GetNewCarLoanJSON" and
        // false gives "/GetUsedCarLoanJSON".
        if (isNew) {
            endpoint = "/GetNewCarLoanJSON";
        } else {
            endpoint = "/GetUsedCarLoanJSON";
        }
    }
    
    @Override
    protected String doInBackground(Void... params) {
        String resp;
        
        // Any exception from building the body or from the post becomes the string "-1", the
        // sentinel onPostExecute reads as failure.
        try {
            JSONObject obj = new JSONObject();
            obj.put("SelfFinancing", selfFinancing);
            obj.put("CarPrice", carPrice);
            obj.put("LoanPeriod", loanPeriod);
            obj.put("Assurance", this.assurance);
            resp = CookieStore2.postJson (obj, AppConstants.WEB_SERVICE_URL +
                                                       endpoint);
            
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
            // The dialog is dismissed only when one was shown and the activity is not already
            // finishing, so no window is touched while it is closing.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            
            // Both the "-1" sentinel and an empty reply count as failure; a null result would
            // throw here and land in the catch below, so no toast appears.
            if (result.equals("-1") || result.equals("")) {
                AppHelper.showToast(activity,
                        "Cannot calculate at this time...Try again later");
                
            } else {
                Intent intent =
                        new Intent(activity, CarSimulatorDetails.class);
                intent.putExtra("resp", result);
                intent.putExtra("priceStr", carPrice);
                intent.putExtra("selfFinanceStr", selfFinancing);
                intent.putExtra("isFromProducts", fromProducts);
                // fromProducts selects request code 2222 instead of 2000, so the result coming
                // back can be told apart by its request code.
                activity.startActivityForResult (intent, fromProducts ? 2222 : 2000);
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
            
            // Without a network only a toast is shown; the task still goes on to doInBackground,
            // with progressDialog left null.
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
