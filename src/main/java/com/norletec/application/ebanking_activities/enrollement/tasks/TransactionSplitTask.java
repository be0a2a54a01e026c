/*
 * Requests the split entries of one transaction, given by transactionId, and hands the parsed
 * PfmEntry list to a SplitCallback. onPreExecute checks connectivity on the UI thread. When
 * offline it reports an empty error and sets failed; otherwise it shows a progress dialog unless
 * silent is set. doInBackground is skipped when failed is set; otherwise it sends the request with
 * Cookie and Authorization headers from the shared cookie store, the login token cookie and the
 * stored access token, and parses only statuses 200 to 399. onPostExecute closes the dialog and
 * sends the list, the status as text, or a general message when the request threw.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.PfmEntry;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionSplitTask extends AsyncTask<Void, Void, String> {

    ArrayList<PfmEntry> splits;
    public boolean running = false;
    public boolean ready = false;
    boolean silent;
    boolean failed = false;
    /**
     * Set only when doInBackground throws, so onPostExecute can tell a thrown request from an
     * offline run that onPreExecute already reported.
     */
    boolean requestThrew = false;
    SplitCallback callback;
    ACProgressFlower progressDialog;

    Activity activity;
    public interface  SplitCallback {
        void onSuccess(Object data);
        void onError(Object errorMessage);
    }

    LayoutInflater inflater;
    HttpResponse response;
    /**
     * Inserted as a path segment before split; Java string concatenation turns a null id into the
     * text "null".
     */
    String transactionId;

    public TransactionSplitTask(Activity activity, boolean silent, String transactionId, SplitCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.transactionId = transactionId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        ready = false;
        failed = false;
    }

    public void clearActivity(){
        activity = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String responseBody= "";
        if(!failed) {
            try {
                String cookiesString = "";
                // each pass appends, so every stored cookie is kept
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookiesString += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
                requestHeaderMap.put("Cookie",cookiesString + EbankingLoginChooser.tokenCookie);
                requestHeaderMap.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.sendRequest("https://online.example/New-IB/transactions/"
                        + transactionId + "/split",requestHeaderMap,true);
                // A status outside 200 to 399 leaves splits null and is reported as its code, such
                // as "403".
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    responseBody = response.getBody();
                    if (!isCancelled()) {
                        splits = PfmEntry.parseList(responseBody);
                    }
                }
            } catch (Exception e) {
                // A throw after the response arrived, such as a parse failure on a 200 body,
                // leaves response set, so its status is sent rather than the general message.
                e.printStackTrace();
                failed = true;
                requestThrew = true;
            }
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try {
            // progressDialog is null for silent runs and offline starts; the throw from dismiss is
            // caught, so the callbacks below still run.
            if(!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Cleared whatever the outcome, so a caller polling running sees the task finished.
            running = false;
            if(callback != null){
                if(splits != null) {
                    callback.onSuccess(splits);
                } else {
                    // The status is sent as text, for example "500". If the request itself threw,
                    // response is null, and a general message is sent instead.
                    if (response != null || requestThrew) {
                        callback.onError(response != null ? response.getStatusCode() + ""
                                : "An error has occured, try again later");
                    }
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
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
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                // When offline this shows a toast and calls onError with an empty message, then
                // returns so no dialog is shown; failed stops the request.
                callback.onError("");
                return;
            }
            if(!silent) {
                progressDialog = ProgressHelper.showProgress(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
