/*
 * Posts the stored user ID as a form field to the user-check endpoint and turns the reply into
 * either a UserState or an ApiError for a CheckUserCallback. onPreExecute checks the network.
 * doInBackground sends the form with the shared cookie header and parses the body whatever the
 * status. onPostExecute picks the callback from the user, errorResult, response and requestThrew
 * fields, in that order. Callers receive an Object and must tell a UserState, an ApiError and a
 * status or message string apart.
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
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.UserState;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckUserTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    /**
     * True only when the request or parsing threw. onPostExecute then uses the generic message if
     * no response was stored.
     */
    boolean requestThrew = false;
    LayoutInflater inflater;
    Activity activity;
    CheckUserCallback callback;
    String sessionToken;
    HttpResponse response;

    /**
     * Non-null only for a 200 to 399 reply, and that alone selects onSuccess.
     */
    UserState user;
    boolean silent;

    /**
     * Filled from the body of any other status, with that status copied in, so the caller receives
     * both the parsed error and the code.
     */
    ApiError errorResult;

    public CheckUserTask(Activity activity,
                         boolean silent,
                         CheckUserCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Read at construction and sent later as the userID form value.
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
                // The form has a single pair: userID mapped to sessionToken.
                HashMap<String, String> body = new HashMap<String, String>();
                for (int i = 0; i < size; i++) {
                    body.put(k[i], v[i]);
                }
                String COOKIES_HEADER = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    COOKIES_HEADER += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> headers = new HashMap<>();
                // Only cookies are sent here: each stored one followed by a semicolon, then the
                // token cookie. There is no Authorization header.
                headers.put("Cookie", COOKIES_HEADER + EbankingLoginChooser.tokenCookie);
                response = BankingUtils.postForm(body, headers, "https://e-banking.example/New-IB/user/checkUser");
                // If UserState.parse throws, the empty UserState created first remains and
                // onSuccess still receives it.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    result = response.getBody();
                    user = new UserState();
                    if (!isCancelled())
                        user = UserState.parse(result);


                } else {
                    // A 401 reply, for example, is parsed into an ApiError whose status code is
                    // set to 401. If ApiError.parse throws, errorResult stays null and
                    // onPostExecute reports the text 401 from response instead.
                    result = response.getBody();
                    if (!isCancelled()) {
                        errorResult = ApiError.parse(result);
                        errorResult.setStatusCode(response.getStatusCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception leaves both user and errorResult null, so onPostExecute falls back
                // to the status code or to a generic failure message.
                failed = true;
                requestThrew = true;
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
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    if (errorResult != null) {
                        callback.onFailure(errorResult);
                    } else if (response != null)
                        callback.onFailure(response.getStatusCode() + "");
                    else if (requestThrew)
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
                // The offline path calls onFailure here with an empty string. With no response and
                // requestThrew false, onPostExecute then makes no second call.
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onFailure("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface CheckUserCallback {
        void onSuccess(Object result);

        void onFailure(Object errorMessage);
    }

}
