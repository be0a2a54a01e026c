/*
 * Fetches the accounts linked to a donation event from a JSON endpoint and reports them through a
 * Callback. onPreExecute checks the network and shows a progress dialog unless silent is set. When
 * offline, it sets failed and offline and reports an error at once, so doInBackground skips the
 * request. doInBackground posts the event code with the session cookies and the access token, and
 * parses the body only for a 2xx or 3xx status. onPostExecute dismisses the dialog and calls
 * onSuccess or onError.
 */
package com.norletec.application.donation;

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
import com.norletec.application.model.TransferPermission;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class DonationAccountsTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    ACProgressFlower progress;
    HttpResponse response;
    TransferPermission accounts;
    LayoutInflater inflater;
    boolean silent;
    /**
     * Once set, by onPreExecute or by a failing request, failed makes doInBackground return ""
     * without sending anything.
     */
    boolean failed = false;
    /**
     * offline stops the catch in onPostExecute from sending a second error after onPreExecute has
     * already sent one.
     */
    boolean offline = false;
    String eventCode;

    public DonationAccountsTask(Activity activity, String donationEventCode, boolean silent, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.eventCode = donationEventCode;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        running = true;
        finished = false;
        failed = false;
    }

    Callback callback;
    public void detachActivity(){
        this.activity = null;
    }

    /**
     * running is true from construction until onPostExecute runs.
     */
    public boolean running =false, finished = false;

    @Override
    protected String doInBackground(Void... arg0) {
        String body = "";
        if (!failed) {
            try {

                HashMap<String, String> requestHeaders = new HashMap<>();
                JSONObject object = new JSONObject();
                object.put("eventCode", eventCode);

                String cookieVal = "";

                // Each cookie is followed by ";" and the token cookie goes last. For example,
                // ["A=1", "B=2"] with "T=3" gives "A=1;B=2;T=3".
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {

                    cookieVal += CookieStore2.cookies.get(i) + ";";
                }

                cookieVal += EbankingLoginChooser.tokenCookie;
                requestHeaders.put("Cookie", cookieVal);
                requestHeaders.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                response = BankingUtils.requestObject(object, requestHeaders, "https://ebanking.example/New-IB/associations/accounts", "POST");

                // Only statuses 200 to 399 have their body parsed. Any other status leaves
                // accounts null and body "".
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400)
                {
                    body = response.getBody();

                    // A cancelled task keeps accounts null but still returns the body.
                    if (!isCancelled())
                        accounts = TransferPermission.fromJsonString(body);

                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return body;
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
                if (! silent)
                    progress = ProgressHelper.showProgress(activity);
            }
            else {
                // response stays null here, so in onPostExecute the call to response.getStatusCode
                // throws, and the offline flag then keeps the catch from sending another error.
                failed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            // no progress dialog is shown in silent mode
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();

            running = false;

            if (callback == null) {
                callback.onError("An error has occured, try again later");
            } else {

                // A non-null accounts value means success. Otherwise the HTTP status code, as a
                // string such as "500", is sent.
                if (accounts != null)
                    callback.onSuccess(accounts);
                else callback.onError(""+response.getStatusCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null && !offline)
                callback.onError("An error has occured, try again later");
        }

    }


    /**
     * The activity has to be attached again before onPostExecute runs. A null activity throws
     * there, and the catch reports the generic error.
     */
    public void attachActivity(Activity activity){
        this.activity = activity;
    }

    public interface Callback{
        void onError(Object object);
        void onSuccess(Object object);
    }
}
