/*
 * Edits a transaction's date, amount and description by posting them as JSON to the transaction's
 * update endpoint, then reports the parsed ApiError through TransactionCallback. onPreExecute
 * checks connectivity and shows a progress dialog, doInBackground sends the request and keeps the
 * parsed reply in result, and onPostExecute picks the callback from it. The failed flag links the
 * steps: set when offline, it skips the request and stops the error path from reporting twice.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionUpdateTask extends BusyAsyncTask {
    HttpResponse response;
    Activity activity;
    ApiError result;
    String transactionId, date, amount, description;
    TransactionCallback callback;
    ACProgressFlower progress;
    boolean failed = false;

    public interface TransactionCallback {
        public void onSuccess(Object result);
        public void onError(Object error);
    }
    public TransactionUpdateTask(Activity activity, String transactionId, String date, String amount, String description,
                                 TransactionCallback callback) {
        this.transactionId = transactionId;
        this.date = date;
        this.amount = amount;
        this.description = description;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (failed) {
            return null;
        }
        String data = "";
        JSONObject object = new JSONObject();

        try {
            object.put("transactionDate", date);
            // Thousands separators are removed before sending, so "1,250.00" goes out as
            // "1250.00".
            object.put("transactionAmount", amount.replace(",", ""));
            object.put("transactionDescription", description);

            String cookie = "";
            for(int i=0; i<CookieStore2.cookies.size();i++) {
                cookie += CookieStore2.cookies.get(i) + ";";
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", cookie + EbankingLoginChooser.tokenCookie);
            headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

            // The transaction id goes into the URL path. The joined session cookies plus the token
            // cookie, and the access token, are sent as headers.
            response = BankingUtils.requestObject(object, headers, "https://bank-api.example/New-IB/transactions/" + transactionId + "/update", "POST");

            // Statuses 200 to 399 count as delivered, and the body is parsed into an ApiError. On
            // cancellation a blank ApiError is kept instead.
            if (response.getStatusCode() >= 200 && response.getStatusCode() < 400){
                data = response.getBody();
                result = new ApiError();
                if (!isCancelled()) {
                    result = ApiError.parse(data);
                }
            }
        } catch(JSONException exc) {
            exc.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // progress is null when onPreExecute found no network, hence the check.
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();
            if (callback != null) {
                // A result without error goes to onSuccess, one with an error sends its message,
                // and a missing result sends the HTTP status code as text.
                if (this.result != null) {
                    if (!result.hasError())
                        callback.onSuccess(result);
                    else
                        callback.onError(result.getMessage());
                } else {
                    callback.onError("" + response.getStatusCode());
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        }catch (Exception e) {
            e.printStackTrace();
            // An offline run has already reported from onPreExecute, so failed suppresses a second
            // error here.
            if (callback != null && !failed)
                callback.onError("An error has occured, try again later");
        }
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                progress = ProgressHelper.showProgress(activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                // failed set just above makes doInBackground skip the request.
                callback.onError("");
            }
        } catch(Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
