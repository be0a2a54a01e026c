/*
 * Fetches enrollment transaction data in the background and passes the parsed EnrollementBean to a
 * Callback. onPreExecute checks connectivity and shows a progress dialog unless silent; offline,
 * it marks the task failed and calls onError with an empty string. doInBackground sends the shared
 * cookies plus the token cookie and the stored access token, then keeps the response and the bean
 * in fields. onPostExecute dismisses the dialog and picks one callback from those fields.
 * requestFailed keeps a thrown request apart from a skipped one, so the offline case is not
 * reported twice.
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
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

public class EnrollmentTransactionsTask extends AsyncTask<Void, Void, String> {

    Activity activity;

    Callback callback;
    boolean silent;
    public boolean running = false;
    public boolean done = false;
    boolean failed = false;
    /**
     * Set only when doInBackground throws, unlike failed, which the offline check also sets.
     */
    boolean requestFailed = false;
    HttpResponse response;
    /**
     * Null unless the status is 200–399, the task was not cancelled and parsing succeeded.
     */
    EnrollementBean result;
    LayoutInflater inflater;
    ACProgressFlower progressDialog;

    public EnrollmentTransactionsTask(Activity activity, RelativeLayout parent, boolean silent, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        done = false;
        failed = false;
    }

    public void detach() {
        this.activity = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String body = "";
        if (!failed) {
            try {
                HashMap<String, String> header = new HashMap<>();

                String cookie = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookie += CookieStore2.cookies.get(i) + ";";
                }
                header.put("Cookie", cookie + EbankingLoginChooser.tokenCookie);
                header.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                response = BankingUtils.sendRequest("https://e-banking.example/New-IB/transactions/enrollment", header, true);
                // Codes from 200 through 399 count as success. For any other code, result stays
                // null and the code is reported.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    body = response.getBody();
                    // A cancelled task keeps result null, so onPostExecute falls back to the
                    // status code.
                    if (!isCancelled()) {
                        result = EnrollementBean.fromJson(body);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                requestFailed = true;
            }
        }
        return body;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Exceptions here are only logged, including when silent left no dialog, so the
            // callback dispatch still runs.
            if (!activity.isFinishing())
                progressDialog.dismiss();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            running = false;
            if (callback != null) {
                // A non-null bean is success; otherwise the status code text, or a generic message
                // when no response arrived, reaches the caller.
                if (result != null)
                    callback.onSuccess(result);
                else if (response != null) {
                    callback.onError("" + response.getStatusCode());
                } else if (requestFailed) {
                    callback.onError("An error has occured, try again later");
                }

            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else {
                // The task is not cancelled. doInBackground skips the request and onPostExecute
                // adds no second callback, because requestFailed stays false.
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface Callback {
        public abstract void onError(Object message);

        public abstract void onSuccess(Object obj);
    }

}
