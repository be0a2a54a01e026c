/*
 * Asks the e-banking server to delete the image attached to one transaction and reports the
 * outcome to a Callback. onPreExecute checks connectivity first. It either shows a progress
 * dialog, or marks the task failed and reports the failure at once. doInBackground then skips the
 * request when that flag is set; otherwise it POSTs with the stored cookies and access token and
 * parses the body into an ApiError. onPostExecute dismisses the dialog and calls onSuccess when
 * the parsed result has no error, or onFailure otherwise.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteImageTask extends BusyAsyncTask {
    /**
     * Stays null when the request or the parse throws; onPostExecute treats null as a failure.
     */
    ApiError parsedResult;
    Callback callback;
    HttpResponse lastResponse;
    String imageId;
    Activity activity;
    ACProgressFlower progressDialog;
    /**
     * Set by onPreExecute when there is no network or the check throws. doInBackground reads it to
     * skip the request, and onPostExecute's catch reads it to avoid a second failure report.
     */
    boolean failed = false;

    public DeleteImageTask(Activity activity, String id, Callback callback) {
        this.imageId = id;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void ... params) {
        // The failure was already reported in onPreExecute, so no request is made.
        if (failed) {
            return null;
        }
        String result = "";
        String cookies = "";
        // Each stored cookie is followed by ';', so entries a and b give "a;b;", and the token
        // cookie is appended right after the last ';'.
        for (int i =0; i < CookieStore2.cookies.size(); i++) {
            cookies += CookieStore2.cookies.get(i)+";";
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
        headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
        JSONObject payload = new JSONObject();
        // The image id is carried only as a path segment, since the body is an empty JSON object.
        String url = "https://ebanking.example/New-IB/transactions/"+imageId+"/deleteImage";
        try {
            lastResponse = BankingUtils.requestObject(payload, headers, url, "POST");
            // Only statuses 200 through 399 read the body; for any other status, result stays the
            // empty string.
            if (lastResponse.getStatusCode() >= 200 && lastResponse.getStatusCode() < 400) {
                result = lastResponse.getBody();
                parsedResult = new ApiError();
                if (!isCancelled()) {
                    parsedResult = ApiError.parse(result);
                }
            }
            // Runs for every status, so this parse is what onPostExecute sees: the body for
            // 200–399, or the empty string otherwise.
            parsedResult = ApiError.parse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String o) {
        try {
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                // A parse without error counts as success; a parse with an error passes the
                // server's message to onFailure.
                if(parsedResult!=null) {
                    if (!parsedResult.hasError()) {
                        callback.onSuccess(parsedResult);
                    } else {
                        callback.onFailure(parsedResult.getMessage());
                    }
                }else{
                    // If the request itself threw, lastResponse is null and this line throws, so
                    // the catch below reports the generic message instead.
                    callback.onFailure("" + lastResponse.getStatusCode());
                }
            } else {
                callback.onFailure("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When onPreExecute already reported no network, lastResponse is null and the
            // null-result branch throws; this check stops a second onFailure call.
            if (callback != null && !failed)
                callback.onFailure("An error has occured, try again later");
        }
        super.onPostExecute(o);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            boolean network = AppHelper.isNetworkAvailable(activity);
            if (network) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                // The failure is reported immediately with an empty message, before doInBackground
                // runs.
                callback.onFailure("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A throwing connectivity check also marks failure, but no callback is made here.
            failed = true;
        }

    }

    /**
     * Both methods take Object: onSuccess receives the parsed ApiError, and onFailure a String
     * holding a message, a status code or empty text.
     */
    public interface Callback {
        void onSuccess(Object accountBalance);
        void onFailure(Object error);
    }
}
