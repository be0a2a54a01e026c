/*
 * Fetches the signed-in user's profile over HTTP in the background and reports the outcome to a
 * UserFetchCallback. When there is no network, onPreExecute marks the run as failed and reports an
 * error, and doInBackground then skips the request. onPostExecute sets the public loading and
 * ready flags and picks success, an HTTP status error or a generic error. attachActivity and
 * detachActivity let the owner swap the activity the task refers to.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.ProfileModel;

import java.util.HashMap;
import java.util.Map;

public class UserFetchTask extends AsyncTask<Void, Void, String> {

    /**
     * Public flags for callers: loading is true from construction until onPostExecute, and ready
     * becomes true only when a profile was parsed.
     */
    public boolean loading = false;
    public boolean ready = false;
    Activity activity;
    /**
     * Set by onPreExecute when offline, or by doInBackground on an exception; when it is set
     * before the request, no request is made.
     */
    boolean failed = false;
    boolean showProgress;
    LayoutInflater inflater;
    HttpResponse response;
    UserFetchCallback callback;
    ProfileModel profile;


    public UserFetchTask(Activity activity, boolean showProgress, UserFetchCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;

        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        loading = true;
        ready = false;
        failed = false;

    }

    public void detachActivity() {
        this.activity = null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";
        try {

            if (!failed) {

                String url = "https://bank.example/DEMO/user/demo";

                Map<String, String> headers = new HashMap<>();

                this.response = BankingUtils.sendRequest(url, headers, true);

                // Any status from 200 to 399 counts as success and its body is parsed; other
                // statuses leave profile null, so onPostExecute reports the code.
                if (this.response.getStatusCode() >= 200 && this.response.getStatusCode() < 400) {
                    response = this.response.getBody();

                    // A cancelled task skips parsing, leaving profile null.
                    if (!this.isCancelled()) {
                        profile = ProfileModel.parse(response);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            // Returning null marks an exception, which onPostExecute turns into the generic error
            // message.
            response = null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

            loading = false;
            ready = profile != null;

            if (callback != null) {

                // Outcomes are checked in order: a parsed profile, then a received response whose
                // status code is sent as text (404 gives "404"), then a null result. When offline,
                // doInBackground returns "" with no response, so none of these match and the error
                // reported by onPreExecute is the only one.
                if (profile != null) {
                    callback.onSuccess(profile);
                } else if (response != null) {
                    callback.onError("" + response.getStatusCode());
                } else if (s == null) {
                    callback.onError("An error has occured, try again later");
                }

            } else {
                callback.onError("An error has occured, try again later");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachActivity(Activity activity) {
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
                if (showProgress) {
                }

            } else {
                // The callback must be non-null here, since the error is reported straight away.
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();

                callback.onError("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface UserFetchCallback {
        void onSuccess(Object obj);

        void onError(Object error);
    }
}
