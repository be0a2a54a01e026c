/*
 * Posts the stored user ID as a form field to the authentication endpoint on a background thread
 * and returns the parsed AuthSession to an AuthenticateCallback. onPreExecute checks the network.
 * doInBackground sends the form with the shared cookie header and parses a 200 to 399 reply.
 * onPostExecute chooses the callback from the result and response fields. No progress dialog is
 * shown. The reported flag keeps the offline failure announced in onPreExecute from being followed
 * by a second failure call.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthenticateUserTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    /**
     * Set only after onPreExecute has already sent onFailure because there was no network, so
     * onPostExecute stays silent in that case.
     */
    boolean reported = false;
    LayoutInflater inflater;
    Activity activity;
    AuthenticateCallback callback;
    String sessionToken;
    HttpResponse response;

    /**
     * Written from doInBackground as this.result, because the local String there has the same
     * name. A non-null value means success.
     */
    AuthSession result;
    boolean silent;

    public AuthenticateUserTask(Activity activity,
                                boolean silent,
                                AuthenticateCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Read once here from preferences and sent later as the userID form value.
        this.sessionToken = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;

    }

    public void detach() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        if (!failed) {
            try {
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                keys.add("userID");
                values.add(sessionToken);
                int size = keys.size();
                String[] k = new String[size];
                String[] v = new String[values.size()];
                keys.toArray(k);
                values.toArray(v);
                String query = "";
                for (int i = 0; i < size; i++) {
                    if (i > 0)
                        query += "&" + k[i] + "=" + v[i];
                    else
                        query += k[i] + "=" + v[i];
                }
                // The form body holds one pair: userID mapped to the stored preference value.
                HashMap<String, String> body = new HashMap<String, String>();
                for (int i = 0; i < size; i++) {
                    body.put(k[i], v[i]);
                }
                // Each stored cookie is followed by a semicolon, then the token cookie is added.
                // This request carries no Authorization header, only cookies.
                String COOKIES_HEADER = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    COOKIES_HEADER += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cookie", COOKIES_HEADER + EbankingLoginChooser.tokenCookie);
                response = BankingUtils.postForm(body, headers, "https://e-banking.example/New-IB/user/authenticate");
                // A reply from 200 to 399 is parsed into an AuthSession. If parsing throws, the
                // empty AuthSession set first remains and is still passed to onSuccess. Any other
                // status leaves result null, so 401 is reported as the text 401.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    result = response.getBody();
                    this.result = new AuthSession();
                    if (!isCancelled())
                        this.result = AuthSession.parse(result);


                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String r) {
        super.onPostExecute(r);
        try {
            loading = false;
            if (callback != null) {
                // The order matters: a session wins, then an HTTP status, then the generic
                // message. The generic message covers an exception thrown before any response was
                // stored.
                if (result != null)
                    callback.onSuccess(result);
                else if (response != null) {
                    callback.onFailure(response.getStatusCode() + "");
                } else if (!reported) {
                    callback.onFailure("An error has occured, try again later");
                }
            } else {
                callback.onFailure("An error has occured, try again later");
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
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent) {

                }
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onFailure("");
                reported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface AuthenticateCallback {
        void onSuccess(Object result);

        void onFailure(Object errorMessage);
    }

}
