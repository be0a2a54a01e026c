/*
 * Posts a list of notification ids to the notification endpoint in the background and reports the
 * server's ApiError reply to a Callback. onPreExecute checks connectivity and shows a progress
 * dialog unless silent; offline, it sets failed and offline and calls onError with an empty
 * string. doInBackground wraps the ids in a JSON object, sends it with the shared cookies, the
 * token cookie and the stored access token, and keeps the response and parsed reply in fields.
 * onPostExecute passes only replies without the error flag to onSuccess; everything else becomes
 * an error string.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendNotificationsTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    boolean silent;
    /**
     * Sent in list order; ["7","9"] becomes {"notifications":["7","9"]}, and an empty list sends
     * an empty array.
     */
    ArrayList<String> notificationIds;
    Callback callback;
    public boolean running = false;
    public boolean done = false;
    boolean failed = false;
    /**
     * Set only by the offline branch of onPreExecute; it suppresses the generic error in
     * onPostExecute because the caller was already told.
     */
    boolean offline = false;
    HttpResponse response;
    ApiError result;
    LayoutInflater inflater;
    ACProgressFlower progressDialog;

    public SendNotificationsTask(Activity activity, ArrayList<String> notificationIds, RelativeLayout parent, boolean silent, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.notificationIds = notificationIds;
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
                String cookie = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookie += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> header = new HashMap<>();
                header.put("Cookie", cookie + EbankingLoginChooser.tokenCookie);
                header.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                JSONArray notificationIdsArray = new JSONArray();
                for (int i = 0; i < notificationIds.size(); i++) {
                    notificationIdsArray.put(notificationIds.get(i));
                }

                JSONObject obj = new JSONObject();
                obj.put("notifications", notificationIdsArray);

                response = BankingUtils.requestObjectPlain(obj, header, "https://e-banking.example/New-IB/notification/", "POST");
                // Codes from 200 through 399 count as success. Other codes leave result null and
                // the code is reported.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    body = response.getBody();
                    // A cancelled task keeps result null, so the status code is reported instead
                    // of the reply.
                    if (!isCancelled()) {
                        result = ApiError.fromJson(body);
                    }
                }
            } catch (Exception e) {
                // A throw after the response was stored still lets onPostExecute report its code;
                // a throw before that leads to the generic error.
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
                return;
            }
        }
        try {
            running = false;
            if (callback != null) {
                // A reply without the error flag goes to onSuccess. A flagged reply sends only the
                // status code text, so a 200 carrying an error flag arrives as onError("200").
                // With no result but a response, the code is sent. With neither, the generic text
                // is sent unless offline was already reported.
                if (result != null) {
                    if (!result.isError())
                        callback.onSuccess(result);
                    else
                        callback.onError("" + response.getStatusCode());
                } else if (response != null) {
                    callback.onError("" + response.getStatusCode());
                } else if (!offline) {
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
                // stays silent because offline is set.
                failed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            // offline stays false, so once the skipped run ends, onPostExecute sends the generic
            // error.
            e.printStackTrace();
            failed = true;
        }
    }

    public interface Callback {
        public abstract void onError(Object message);

        public abstract void onSuccess(Object obj);
    }

}
