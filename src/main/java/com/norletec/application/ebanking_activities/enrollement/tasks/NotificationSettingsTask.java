/*
 * Posts one notification setting, a category and its notify flag, to the notification settings
 * endpoint in the background and reports the result through a SettingsListener. onPreExecute
 * checks connectivity and either shows a dialog or reports being offline. doInBackground sends the
 * request through requestObjectPlain and parses a 200–399 body into ApiError. On failure it
 * returns null. onPostExecute picks onSuccess or onError from parsed, response and that null
 * result.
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
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationSettingsTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean completed = false;
    String category;
    boolean notify;

    ACProgressFlower progressDialog;

    boolean failed = false;
    /**
     * Holds the showProgress argument: true means no dialog is shown.
     */
    boolean silent = false;


    Activity activity;

    LayoutInflater inflater;

    HttpResponse response;

    ApiError parsed;
    SettingsListener callback;

    public NotificationSettingsTask(Activity activity, String category, boolean notify ,RelativeLayout spinner, boolean showProgress,
                                    SettingsListener callback) {
        this.activity = activity;
        this.callback = callback;

        this.silent = showProgress;
        this.category = category;
        this.notify = notify;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        loading = true;
        completed = false;
        failed = false;
    }

    public void detach() {
        this.activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = "";
        if (!failed) {
            try {
                String mcookie = "";
                // Builds the cookie header value as each stored cookie plus ";", followed by the
                // token cookie.
                for (int i = 0; i<CookieStore2.cookies.size(); i++)
                    mcookie += CookieStore2.cookies.get(i) +";";

                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Cookie", mcookie + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());




                JSONObject orderReq = new JSONObject();
                orderReq.put("category", category);
                orderReq.put("notify", notify);


                // Uses requestObjectPlain rather than requestObject; the body holds only category
                // and notify.
                response = BankingUtils.requestObjectPlain(orderReq, headers,
                        "https://e-banking.bank.example/New-IB/notification/settings", "POST");
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400)
                {
                    res = response.getBody();

                    // parsed is not preset here, so a cancelled task keeps it null even after a
                    // 200–399 reply.
                    if (!isCancelled()) {
                        parsed = ApiError.parse(res);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                // null marks a thrown request, so onPostExecute can tell it apart from the offline
                // case, which returns "".
                res = null;
            }
        }
        return res;
    }



    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            loading = false;
            if (callback != null) {
                if (parsed != null) {
                    // An ApiError flagged as an error is reported by HTTP status, not by its
                    // message, so a 200 reply with an error body gives onError("200").
                    if( !parsed.isError())
                        callback.onSuccess(parsed);
                    else
                        callback.onError(""+response.getStatusCode());
                } else if (response != null) {
                    // A stored response without a parsed body, such as a 404, is reported as its
                    // code.
                    callback.onError(""+response.getStatusCode());
                } else if (result == null) {
                    // Only an exception before any response reaches here. The offline case returns
                    // "" and gets no second error.
                    callback.onError("");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When offline, shows a toast and calls onError("") on the UI thread before any
            // background work.
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);

            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();

                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();

            failed = true;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * onSuccess gets the parsed ApiError; onError gets a status code or an empty string.
     */
    public interface SettingsListener {
        void onSuccess(Object result);

        void onError(Object result);
    }
}
