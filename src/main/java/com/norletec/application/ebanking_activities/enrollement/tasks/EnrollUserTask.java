/*
 * Enrolls the user whose id is saved in preferences under the new-username key, using a form POST,
 * and delivers the parsed AuthSession through EnrollCallback. The constructor reads the user id
 * and marks the task loading. onPreExecute checks the network, then either shows a progress dialog
 * or reports an empty error and sets errorReported. doInBackground builds the form parameters,
 * adds the stored cookies and the token cookie, and parses a body with status 200–399.
 * onPostExecute dismisses the dialog and calls onSuccess when a session exists; otherwise it
 * reports an error unless one has already been sent.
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
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnrollUserTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    ACProgressFlower progressDialog;
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    /**
     * Set once onPreExecute has called onError, so onPostExecute does not send a second error.
     */
    boolean errorReported = false;
    String userId;
    boolean hideProgress;
    HttpResponse response;
    EnrollCallback callback;
    LayoutInflater inflater;
    /**
     * The parsed session. It stays null when no request was sent or the status was outside
     * 200–399, and that null is what selects the error path.
     */
    AuthSession result;

    public void detach() {
        this.activity = null;
    }

    /**
     * The user id is read here, when the task is built, so a later change to that preference does
     * not affect this request. The activity must be non-null because getSystemService is called on
     * it.
     */
    public EnrollUserTask(Activity activity, RelativeLayout container, boolean hideProgress, EnrollCallback callback) {
        this.activity = activity;
        this.callback = callback;
        userId = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.hideProgress = hideProgress;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;
    }

    protected String doInBackground(Void... params) {
        // The raw body, or "" otherwise. onPostExecute decides using this.result, not this string.
        String result = "";
        if (!failed) {
            try {

                // Parallel lists: index i of keys pairs with index i of values, and together they
                // become the form parameters.
                List<String> keys = new ArrayList<String>();
                List<String> values = new ArrayList<String>();

                keys.add("userID");
                values.add(userId);

                String requestData = "";
                String[] keysArray = new String[keys.size()];
                String[] valuesArray = new String[values.size()];

                keys.toArray(keysArray);
                values.toArray(valuesArray);

                // Joins the pairs as key=value with "&" between them, so the single pair here
                // gives "userID=" followed by the id. Values are not URL encoded.
                for (int i = 0; i < keysArray.length; i++) {
                    if (i > 0)
                        requestData = requestData + "&" + keysArray[i] + "=" + valuesArray[i];
                    else
                        requestData = requestData + keysArray[i] + "=" + valuesArray[i];
                }


                // This map is what postForm sends. If a key repeats, only its last value is kept.
                HashMap<String, String> postParams = new HashMap<String, String>();
                for (int i = 0; i < keysArray.length; i++)
                    postParams.put(keysArray[i], valuesArray[i]);

                String cookies = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++)
                    cookies = cookies + CookieStore2.cookies.get(i) + ";";

                HashMap<String, String> paramsHeaders = new HashMap<String, String>();
                paramsHeaders.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                // The response is stored in a field so onPostExecute can report its status code.
                response = BankingUtils.postForm(postParams, paramsHeaders, "https://bank.example/New-IB/user/enroll");
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    String json = response.getBody();
                    result = json;
                    // An empty AuthSession is set before parsing, so a run cancelled at this point
                    // leaves a non-null, empty session instead of null.
                    this.result = new AuthSession();
                    if (!isCancelled())
                        this.result = AuthSession.parse(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            loading = false;
            if (callback != null) {
                // Success depends only on this.result, not on failed or the status. A 500 response
                // leaves it null and gives onError("500"). If an exception happens before any
                // response, response is null and the generic message is sent.
                if (this.result != null)
                    callback.onSuccess(this.result);
                else if (!errorReported)
                    callback.onError(response != null ? response.getStatusCode() + "" : "An error has occured, try again later");
            } else

                callback.onError("An error has occured, try again later");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void attach(Activity act) {
        activity = act;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * When offline, onError("") fires here, and onPostExecute does not report again.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // If this check throws, failed is set but errorReported is not. onPostExecute then
            // finds no session and no response, and sends the generic message.
            boolean successful = AppHelper.isNetworkAvailable(this.activity);
            if (successful) {
                if (!hideProgress)
                    progressDialog = ProgressHelper.showProgress(this.activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                errorReported = true;
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * onSuccess receives an AuthSession. onError receives a status code as text, "" when offline,
     * or the generic message.
     */
    public static interface EnrollCallback {
        void onError(Object error);

        void onSuccess(Object result);

    }
}
