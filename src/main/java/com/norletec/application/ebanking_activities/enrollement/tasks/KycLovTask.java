/*
 * Requests a list of form values from the backend on a background thread, picks out the marital
 * status, kids and monthly income fields, and hands them to a KycCallback as a KycBean.
 * onPreExecute checks connectivity on the UI thread: when offline it reports at once and sets
 * failed, and otherwise it shows a progress dialog. doInBackground does nothing when failed is
 * set; otherwise it sends the request with Cookie and Authorization headers built from the shared
 * cookie store, the login token cookie and the stored access token. onPostExecute passes the bean
 * and the dialog to onSuccess, or reports the status code or a generic message, and errorSent
 * keeps the offline case from being reported twice.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.KycBean;
import com.norletec.application.model.KycField;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class KycLovTask extends AsyncTask<Void, Void, String> {

    KycBean kycDetails;
    ArrayList<KycField> kycFields;
    /**
     * Public so callers can poll it: true from construction until onPostExecute runs, whatever the
     * outcome.
     */
    public boolean running = false;
    public boolean ready = false;
    boolean silent;
    /**
     * Set in onPreExecute when offline or when its setup throws, and in doInBackground when the
     * request or parsing throws; when it is set before doInBackground, no request is sent and an
     * empty body is returned.
     */
    boolean failed = false;
    /**
     * Marks that onPreExecute already called onError for the offline case, so onPostExecute does
     * not add a generic error.
     */
    private boolean errorSent = false;
    KycCallback callback;
    ACProgressFlower progressDialog;
    Activity activity;
    public interface  KycCallback{
        /**
         * The dialog is passed along because a silent run leaves it open, so it is still showing
         * when this is called.
         */
        void onSuccess(Object data, ACProgressFlower progressDialog);
        void onError(Object errorMessage);
    }

    LayoutInflater inflater;
    HttpResponse response;

    public KycLovTask(Activity activity, RelativeLayout emptyScreen, boolean silent, KycCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        ready = false;
        failed = false;
    }

    /**
     * Until attachActivity supplies another activity, the isFinishing checks in onPostExecute
     * throw and their catch blocks skip the dismiss, while the callbacks still run.
     */
    public void clearActivity(){
        activity = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String responseBody= "";
        if(!failed) {
            try {
                // The header value is each stored cookie followed by a semicolon, then the login
                // token cookie: cookies "a=1" and "b=2" with token "t=3" give "a=1;b=2;t=3". A
                // failure while reading the store is only logged, so the request still goes out
                // with whatever was collected.
                String cookiesString = "";
                try{
                    // each pass appends, so every stored cookie is kept
                    for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                        cookiesString += CookieStore2.cookies.get(i) + ";";
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                HashMap<String, String> requestHeaderMap = new HashMap<String, String>();

                try{
                    requestHeaderMap.put("Cookie",cookiesString + EbankingLoginChooser.tokenCookie);
                } catch (Exception e){
                    e.printStackTrace();
                }
                requestHeaderMap.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://online.example/New-IB/lov/kyc",requestHeaderMap ,true);
                // Statuses 200 to 399 count as success; any other status leaves kycDetails null,
                // so onPostExecute reports that status.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        kycFields = new ArrayList<>();
                        KycField maritalStatus = KycField.parse(responseBody,"marital_status");
                        // If the first marital status key holds only whitespace or nothing, the
                        // second key is parsed instead.
                        if(maritalStatus.getValue().trim().isEmpty()){
                            maritalStatus = KycField.parse(responseBody, "marital_status2");
                        }
                        KycField kids = KycField.parse(responseBody, "kids");
                        KycField monthlyIncome = KycField.parse(responseBody, "monthly_income");

                        // The list keeps the order kids, marital status, monthly income.
                        kycFields.add(kids);
                        kycFields.add(maritalStatus);
                        kycFields.add(monthlyIncome);

                        kycDetails = new KycBean();
                        kycDetails.setKids(kids);
                        kycDetails.setMaritalStatus(maritalStatus);
                        kycDetails.setMonthlyIncome(monthlyIncome);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try {
            // Only non-silent runs are dismissed here, so a silent run keeps its dialog through
            // onSuccess. After an offline start no dialog exists, and this catch absorbs the
            // exception from dismiss.
            if(!silent && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            running = false;
            if(callback != null){
                // A non-null bean is the only success signal; every path that failed or skipped
                // the request leaves it null.
                if(kycDetails != null) {
                    callback.onSuccess(kycDetails, progressDialog);
                } else {
                    // The status is sent as text, for example "500". If no response was received,
                    // a generic message is sent, unless the offline case was already reported.
                    if (response != null) {
                        callback.onError(response.getStatusCode() + "");
                    } else if (!errorSent) {
                        callback.onError("An error has occured, try again later");
                    }
                    // Error paths dismiss regardless of silent, so a silent run's dialog also
                    // closes on failure.
                    try{
                        if(!activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                try{
                    if(!activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try{
                if(!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }
    }

    public void attachActivity(Activity activity){
        this.activity = activity;
    }


    @Override
    protected void onCancelled(){
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{
            if(BankingUtils.isNetworkAvailable(activity)) {
            } else {
                failed = true;
                // When offline, the error is shown as a toast and sent once with an empty message,
                // and returning here skips the progress dialog.
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
                errorSent = true;
                return;
            }
            progressDialog = ProgressHelper.showProgress(activity);
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
