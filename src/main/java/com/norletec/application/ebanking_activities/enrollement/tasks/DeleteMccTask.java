/*
 * Posts an empty JSON array to the delete path of the given MCC id in the background and tells a
 * Callback whether the server accepted it. It parses the reply body as an ApiError before checking
 * the status, so a rejected request can still carry the server's message, and it forces the error
 * flag for codes outside 200–399. onPreExecute checks connectivity and shows a progress dialog
 * unless silent; offline, it marks the task failed and calls onError with an empty string.
 * onPostExecute turns the stored result, the response and the returned body into at most one
 * callback call.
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

import java.util.HashMap;

import org.json.JSONArray;

public class DeleteMccTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    boolean silent;
    /**
     * Appended to the path ahead of "/delete".
     */
    String mccId;
    Callback callback;
    public boolean running = false;
    public boolean done = false;
    /**
     * Once set before doInBackground runs, the request is skipped and an empty body is returned.
     */
    boolean failed = false;
    HttpResponse response;
    /**
     * Holds the server's ApiError even on a failed status, because the body is parsed before the
     * status check.
     */
    ApiError result;
    LayoutInflater inflater;
    ACProgressFlower progressDialog;

    public DeleteMccTask(Activity activity, RelativeLayout parent, boolean silent, String mccId, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.mccId = mccId;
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

                JSONArray obj = new JSONArray();

                response = BankingUtils.requestArrayPlain(obj, header, "https://e-banking.example/New-IB/MCC/" + mccId + "/delete", "POST");
                // parse the body first so an error message is available on failure
                result = ApiError.fromJson(response.getBody());

                // On success, the body is parsed again unless the task was cancelled; when
                // cancelled, the earlier parse stands. On other codes, the error flag is forced,
                // so onPostExecute takes the error branch even if the body parsed without one.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    body = response.getBody();
                    if (!isCancelled()) {
                        result = ApiError.fromJson(body);
                    }
                }
                else {
                    result.setError(true);
                }
            } catch (Exception e) {
                // A null body marks a thrown request or parse, as opposed to the empty string of a
                // skipped request; onPostExecute relies on this when neither result nor response
                // is set.
                e.printStackTrace();
                failed = true;
                body = null;
            }
        }
        return body;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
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
                // result not in error gives the fixed success text. An error with a non-empty
                // message passes that message on; otherwise the generic text is sent. With no
                // result but a response, as when parsing threw, the code is sent. With neither and
                // a null body, the generic text is sent. With an empty body, as on the offline
                // path, no call is made because onPreExecute already reported.
                if (result != null) {
                    if (!result.isError())
                        callback.onSuccess("Successfully deleted.");
                    else {
                        if(result.getMessage() != null && !result.getMessage().isEmpty())
                            callback.onError(result.getMessage());
                        else
                            callback.onError("An error has occured, try again later");
                    }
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
                // The task is not cancelled here. doInBackground skips the request and
                // onPostExecute sees an empty body with no response, so the caller hears only this
                // onError("").
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            // The task is then skipped like the offline case; onPostExecute finds an empty body
            // and no response, so it makes no callback.
            e.printStackTrace();
            failed = true;
        }
    }

    public interface Callback {
        public abstract void onError(Object message);

        public abstract void onSuccess(Object obj);
    }

}
