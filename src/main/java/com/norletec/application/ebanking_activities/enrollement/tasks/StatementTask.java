/*
 * Requests the statement for one account between two dates in the background and passes the parsed
 * list to a Callback. onPreExecute checks connectivity and shows a progress dialog unless silent;
 * offline, it marks the task failed and calls onError with an empty string. doInBackground sends
 * the shared cookies, the token cookie and the stored access token, then parses a successful body
 * into a KycField list. onPostExecute dismisses the dialog and sends either the list or an error
 * string; a null list always means failure.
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
import com.norletec.application.model.KycField;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StatementTask extends AsyncTask<Void, Void, String> {

    Activity activity;

    Callback callback;
    boolean silent;
    public boolean running = false;
    public boolean done = false;
    boolean failed = false;
    HttpResponse response;
    /**
     * Null unless the status is 200–399, the task was not cancelled and parsing succeeded; an
     * empty list still counts as success.
     */
    ArrayList<KycField> statements;
    LayoutInflater inflater;
    ACProgressFlower progressDialog;
    /**
     * Placed into the path and query string exactly as given; this class does no encoding or
     * validation.
     */
    String accountId, startDate, endDate;

    public StatementTask(Activity activity, RelativeLayout parent, boolean silent, String accountId, String startDate, String endDate, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.accountId = accountId;
        this.startDate = startDate;
        this.endDate = endDate;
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

                response = BankingUtils.sendRequest("https://e-banking.example/New-IB/transactions/" + accountId + "/statement?startDate=" + startDate + "&endDate=" + endDate, header, true);
                // Codes from 200 through 399 count as success. Other codes leave statements null
                // and the code is reported.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    body = response.getBody();
                    // A cancelled task keeps statements null, so onPostExecute reports the status
                    // code.
                    if (!isCancelled()) {
                        statements = KycField.listFromJson(body);

                    }
                }
            } catch (Exception e) {
                // A parse error after the response arrived still lets onPostExecute report the
                // code; a throw before it leaves response null.
                e.printStackTrace();
                failed = true;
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
                callback.onError("An error has occured, try again later");
                return;
            }
        }
        try {
            running = false;
            if (callback != null) {
                // A non-null list goes to onSuccess. Otherwise the status code text is sent; when
                // response is null, as on the offline path or after an early throw, reading the
                // code throws and the catch below sends the generic message.
                if (statements != null)
                    callback.onSuccess(statements);
                else {
                    callback.onError("" + response.getStatusCode());
                }

            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("An error has occured, try again later");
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
                // The task is not cancelled, so doInBackground skips the request and onPostExecute
                // still runs after this onError("").
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            // The request is then skipped; onPostExecute finds no list and no response, and ends
            // in the generic error.
            e.printStackTrace();
            failed = true;
        }
    }

    public interface Callback {
        public abstract void onError(Object message);

        public abstract void onSuccess(Object obj);
    }

}
