/*
 * Loads the signed-in user's KYC answers on a background thread and reports them through
 * KycCallback. onPreExecute checks connectivity and, when offline, reports an error at once and
 * marks the task failed so doInBackground skips the request. doInBackground sends the stored
 * cookies and access token to the KYC endpoint, reads the civil status and child count from the
 * "personal" array, and fills kycResult. onPostExecute dismisses the shared progress dialog and
 * picks onSuccess or onError from the HTTP status kept in response.
 */
package com.norletec.application.tasks;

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
import com.norletec.application.model.KycInfo;
import com.norletec.application.model.ResultStatus;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KycLoadTask extends AsyncTask<Void, Void, KycInfo> {

    /**
     * Set from the last "personal" entry whose question is "Number of children". It stays 0 when
     * no such entry exists, which leaves the children list empty.
     */
    int childrenCount = 0;

    Activity activity;
    LayoutInflater layoutInflater;
    ACProgressFlower progressDialog;
    boolean keepDialog;
    public boolean isLoading = false;
    public boolean isFinished = false;
    KycCallback callback;
    KycInfo kycResult;
    HttpResponse response;
    /**
     * Set by onPreExecute when offline or on an exception, and by doInBackground when the request
     * or parsing throws. doInBackground skips the request while it is true.
     */
    boolean hasFailed = false;
    /**
     * Marks that onPreExecute already reported the missing connection, so onPostExecute does not
     * send a second empty error.
     */
    boolean offline = false;

    public KycLoadTask(Activity activity, RelativeLayout layout, boolean keepDialog, ACProgressFlower progressDialog, KycCallback callback) {
        super();
        this.activity = activity;
        this.callback = callback;
        this.keepDialog = keepDialog;
        this.progressDialog = progressDialog;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isLoading = true;
        isFinished = false;
        hasFailed = false;
        kycResult = new KycInfo();
    }

    @Override
    protected KycInfo doInBackground(Void... arg0) {

        // Starts with an empty children list so callers get a non-null list even when the request
        // is skipped or fails.
        kycResult.setChildren(new ArrayList<>());

        if (!hasFailed) {
            try {

                // every stored cookie is kept
                String cookieStr = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookieStr += CookieStore2.cookies.get(i) + ";";
                }

                HashMap<String, String> headers = new HashMap<>();
                // The cookies kept above are joined with the login token cookie in one
                // header.
                headers.put("Cookie", cookieStr + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                response = BankingUtils.sendRequest("https://ebanking.example/New-IB/user/KYC", headers, true);
                // Only statuses 200 to 399 count as success here, matching the check in
                // onPostExecute. A cancelled task leaves kycResult unparsed.
                if ((response.getStatusCode() >= 200) && (response.getStatusCode() < 400) && !isCancelled()) {


                    JSONObject json = new JSONObject(response.getBody());


                    if (json.has("personal")) {
                        JSONArray personalJSONArray = json.getJSONArray("personal");

                        // Each entry is checked against both questions, and if a question appears
                        // more than once the last match wins.
                        for (int i = 0; i < personalJSONArray.length(); i++) {
                            JSONObject object = personalJSONArray.getJSONObject(i);
                            if (object.has("question") && object.getString("question") != null) {
                                if (object.getString("question").equals("Civil Status")) {
                                    String answer = object.getString("answer");
                                    kycResult.setCivilStatus(answer);
                                }
                            }

                            if (object.has("question") && object.getString("question") != null) {
                                if (object.getString("question").equals("Number of children")) {
                                    childrenCount = object.getInt("answer");
                                }
                            }
                        }

                        if (childrenCount > 0) {
                            ArrayList<ResultStatus> kycStatusArrayList = new ArrayList<>();

                            // Reads the answer of each of the first childrenCount entries of the
                            // personal array, in order; with childrenCount 2, entries 0 and 1
                            // become the two children. A count larger than the array makes
                            // getJSONObject throw, and the catch below turns that into hasFailed.
                            for (int i = 0; i < childrenCount; i++) {
                                JSONObject object = personalJSONArray.getJSONObject(i);

                                if (object.has("question") && object.getString("question") != null) {
                                    ResultStatus status = new ResultStatus();
                                    status.setPrimary(object.getString("answer"));
                                    kycStatusArrayList.add(status);
                                }
                            }
                            kycResult.setChildren(kycStatusArrayList);

                        }


                    }

                }
            } catch (Exception e) {
                // The exception is swallowed, and kycResult keeps whatever was set before the
                // failure.
                hasFailed = true;
            }
        }

        // Never null; onPostExecute passes it to onSuccess only after a 2xx or 3xx response.
        return kycResult;
    }


    @Override
    protected void onPostExecute(KycInfo result) {
        super.onPostExecute(result);
        try {
            // The dialog is dismissed only while the activity is alive. Any error from dismissing
            // is logged, so the callback still runs.
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {

            isLoading = false;
            if (callback != null) {
                // A null response means no reply was received: the offline case was already
                // reported in onPreExecute, and otherwise onError gets an empty string. Any other
                // status passes its code as text, so 500 becomes "500".
                if (response != null && response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    callback.onSuccess(result);
                } else if (response != null) {
                    callback.onError(response.getStatusCode() + "");
                } else if (!offline) {
                    callback.onError("");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When offline the error is reported here, before doInBackground runs. The task still
            // executes, but it skips the request because hasFailed is set.
            if (!BankingUtils.isNetworkAvailable(activity)) {
                hasFailed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasFailed = true;
        }
    }


    /**
     * onError receives the status code as a string, or an empty string when no response was
     * obtained.
     */
    public interface KycCallback {
        void onSuccess(KycInfo result);

        void onError(Object error);
    }
}
