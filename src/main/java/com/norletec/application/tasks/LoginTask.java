/*
 * Logs a user in with an identifier and password by posting a form to the banking API, then parses
 * the reply into an AuthSession handed to LoginCallback. onPreExecute checks connectivity and may
 * show a progress dialog, doInBackground posts the form, and onPostExecute chooses success or
 * error from authSession, response and the returned body. attach and detach swap the Activity
 * reference the task holds.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginTask extends AsyncTask<Void, Void, String> {
    ACProgressFlower progress;
    String userId, password;
    Activity activity;
    LayoutInflater inflater;
    public boolean inProgress = false;
    public boolean dismissed = false;
    LoginCallback callback;
    HttpResponse response;
    boolean noProgress;
    boolean failed = false;
    AuthSession authSession;

    public interface LoginCallback {
        void onSuccess(Object result);
        void onError(Object error);
    }

    /**
     * Clears the Activity reference. attach sets a new one, and onPreExecute reads whichever is
     * held when it runs.
     */
    public void detach() {
        this.activity = null;
    }
    public LoginTask(Activity activity, String userId, String password,
                     boolean noProgress, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.userId = userId;
        this.password = password;
        this.noProgress = noProgress;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inProgress = true;
        dismissed = false;
        failed = false;
    }

    public void attach(Activity act) {
        this.activity = act;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        boolean b = !failed;
        String data = "";

        if (b) {
            try {
                // keys and values are parallel lists: the entry at each index of one pairs with
                // the same index of the other, and both are copied into payload below.
                List<String> keys = new ArrayList<String>();
                List<String> values = new ArrayList<String>();
                keys.add("isDemo");
                values.add("true");
                keys.add("UserId");
                values.add(userId);
                keys.add("password");
                values.add(password);
                keys.add("grant_type");
                values.add("password");
                String data0 = "";

                HashMap<String, String> payload = new HashMap<String, String>();
                String[] keys0 = new String[keys.size()];
                String[] values0 = new String[values.size()];
                keys.toArray(keys0);
                values.toArray(values0);
                int len = keys0.length;
                for (int i = 0; i < len; i++) {
                    if (i > 0) {
                        data0 = data0 + "&" + keys0[i] + "=" + values0[i];
                    } else {
                        data0 = data0 + keys0[i] + "=" + values0[i];
                    }
                }


                // Each key maps to the value at the same index, giving four form fields: isDemo,
                // UserId, password and grant_type.
                for (int i=0; i<keys0.length; i++) {
                    payload.put(keys0[i], values0[i]);
                }


                response = BankingUtils.postForm(payload, new HashMap<String, String>(), "https://bank-api.example/DEMO/ARC/PinLogin");
                // Only a status from 200 to 399 yields a body. Other statuses leave authSession
                // null, so onPostExecute reports the code.
                if (response.getStatusCode() > 199 && response.getStatusCode() < 400){
                    data = response.getBody();
                    authSession = new AuthSession();
                    // When cancelled, the blank AuthSession created just above stays in place
                    // instead of a parsed one.
                    if (!isCancelled()) {
                        this.authSession = AuthSession.parse(data);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                // A null result marks an exception for onPostExecute. It differs from the empty
                // string returned when onPreExecute had set failed.
                data = null;
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            inProgress = false;
            if (progress != null) progress.dismiss();
            if (callback != null) {
                // Order matters. Any session wins; next, a received response reports its status
                // code; next, a null result gives a generic message. An offline run returns an
                // empty string with no response and gets no second error, because onPreExecute
                // already sent one.
                if (authSession != null) {
                    callback.onSuccess(authSession);
                } else if (response != null) {
                    callback.onError("" + response.getStatusCode());
                } else if (result == null) {
                    callback.onError("An error has occured, try again later");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {

                if (!noProgress)
                    progress = ProgressHelper.showProgress(activity);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch(Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
