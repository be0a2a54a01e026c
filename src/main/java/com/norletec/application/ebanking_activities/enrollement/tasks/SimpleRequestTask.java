/*
 * Sends an unenroll request through BankingUtils.postUnenroll with the cookie and authorization
 * headers on a background thread, then reports the reply body or an error through a
 * ResultListener. The hasError flag, set when offline or when the request throws, makes
 * doInBackground skip the request. It also tells onPostExecute which error to send. No body is
 * built; the task carries only headers.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

public class SimpleRequestTask extends AsyncTask<Void, Void, String> {
    ResultListener callback;

    HttpResponse response;
    ACProgressFlower progressDialog;

    /**
     * Set by an offline start, a failed check or an exception; doInBackground does nothing while
     * it is true.
     */
    boolean hasError = false;
    /**
     * Holds the showProgress argument: true suppresses the dialog.
     */
    boolean quiet = false;
    boolean loading = false;


    Activity activity;

    public SimpleRequestTask(Activity activity, boolean showProgress, RelativeLayout spinner,
                             ResultListener callback) {
        this.activity = activity;
        this.quiet = showProgress;

        this.callback = callback;
    }
    public void detach() {
        this.activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = "";
        if (!hasError) {
            try {

                String mcookie = "";
                // Every stored cookie is followed by ";" before the token cookie is appended.
                for (int i = 0; i<CookieStore2.cookies.size(); i++)
                    mcookie += CookieStore2.cookies.get(i) +";";

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", mcookie + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());



                response = BankingUtils.postUnenroll(headers);
                // The body becomes the result only for a 200–399 status on a task that was not
                // cancelled; otherwise the result stays an empty string.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    String body = response.getBody();
                    if (!isCancelled()) {
                        res = body;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
                // null lets onPostExecute tell an exception apart from the offline case, which
                // returns "".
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
                // An empty body still counts as success, because result is "" rather than null.
                if (!hasError && result != null && response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    callback.onSuccess(result);
                } else if (!hasError) {
                    // A status outside 200–399 without an exception is reported as its code, e.g.
                    // "401".
                    callback.onError(""+response.getStatusCode());
                } else if (result == null) {
                    // With hasError set, only a thrown request has a null result. The offline case
                    // returns "" and was already reported in onPreExecute.
                    callback.onError("An error has occured, try again later");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A callback that throws is followed by one more onError, so a listener may be called
            // twice.
            if (callback != null)
                callback.onError("An error has occured, try again later");
        }
    }
    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!quiet)
                    progressDialog = ProgressHelper.showProgress(activity);

            } else {
                // Marks the task failed before reporting, so doInBackground sends nothing.
                hasError = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();

                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();

            hasError = true;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * onSuccess receives the reply body as a String; onError receives a status code, an empty
     * string or the generic text.
     */
    public interface ResultListener {
        void onSuccess(Object result);

        void onError(Object result);
    }
}
