/*
 * Sends questionnaire answers and selected account numbers to the PFM enroll endpoint in the
 * background. It saves an enrollment start date from the reply into preferences and reports the
 * parsed ApiError to a Callback. No progress dialog is shown. onPreExecute marks the task failed
 * and calls onError with an empty string when offline, setting offlineNotified so onPostExecute
 * does not report a second time. Headers come from the shared cookie list, the token cookie and
 * the stored access token. A null result after the request means it did not succeed.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrollPfmTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    String userKey;
    boolean silent;
    Callback callback;
    public boolean running = false;
    public boolean done = false;
    boolean failed = false;
    /**
     * True only after onPreExecute has reported the offline state; it stops onPostExecute from
     * adding a generic error on top.
     */
    private boolean offlineNotified = false;
    HttpResponse response;
    ApiError result;
    /**
     * Question text mapped to its answer. The map's iteration order sets the order of entries
     * inside each JSON array.
     */
    HashMap<String, String> answers;
    ArrayList<AccountBean> accounts;
    LayoutInflater inflater;

    /**
     * loading is stored as silent. activity must be non-null, because preferences and the inflater
     * are read from it here.
     */
    public EnrollPfmTask(Activity activity, HashMap<String, String> answers, ArrayList<AccountBean> accounts, RelativeLayout parent, boolean loading, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        userKey = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        silent = loading;
        this.answers = answers;
        this.accounts = accounts;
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
                JSONObject obj = new JSONObject();
                JSONArray personal = new JSONArray();
                JSONArray income = new JSONArray();

                for (Map.Entry<String, String> pair : answers.entrySet()) {
                    String question = pair.getKey();
                    String answer = pair.getValue();
                    JSONObject object = new JSONObject();
                    object.put("question", question);
                    // Commas are stripped, so "1,500" is sent as "1500". A null answer throws here
                    // and fails the whole task.
                    object.put("answer", answer.replace(",", ""));
                    // family questions are personal, all other answers count as income
                    if (question.equals("Civil Status") || question.equals("Number of children") || question.contains("Age of child"))
                        personal.put(object);
                    else
                        income.put(object);
                }
                // The body becomes
                // {"personal":[{question,answer}...],"income":[...],"accounts":[...]}.
                obj.put("personal", personal);
                obj.put("income", income);

                JSONArray accountsList = new JSONArray();
                for(int i=0;i<accounts.size();i++){
                    // Dashes are removed, so "12-345-6" is sent as "123456"; an empty accounts
                    // list sends an empty array.
                    accountsList.put(accounts.get(i).getAccNumber().replace("-",""));
                }

                obj.put("accounts",accountsList);

                String cookie = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookie += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> header = new HashMap<>();
                header.put("Cookie", cookie + EbankingLoginChooser.tokenCookie);
                header.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                response = BankingUtils.requestObject(obj, header, "https://e-banking.example/New-IB/user/PFM/enroll", "POST");
                // The body must be a JSON object. If it is not, the exception marks the task
                // failed with result still null, even though the status was a success. The start
                // date is saved before the ApiError is parsed, so it persists even if a later step
                // throws.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    body = response.getBody();
                    JSONObject object = new JSONObject(body);
                    if (object.has("enrollementStartDate")) {
                        AppPreferences.getInstance(activity).saveEnrollmentDate(object.getString("enrollementStartDate"));
                    }
                    // A placeholder that the parsed reply replaces unless the task was cancelled,
                    // so a cancelled run still yields a non-null result.
                    result = new ApiError();
                    if (!isCancelled()) {
                        result = ApiError.fromJson(body);
                    }
                }
            } catch (Exception e) {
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
            running = false;
            if (callback != null) {
                // A non-null result goes to onSuccess. With a response but no result, the code
                // text is sent; a 200 whose body failed to parse therefore arrives as
                // onError("200"). With neither, the generic text is sent unless the offline case
                // was already reported.
                if (result != null)
                    callback.onSuccess(result);
                else if (response != null) {
                    callback.onError("" + response.getStatusCode());
                } else if (!offlineNotified) {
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
            // Only the offline branch calls back here; the online path leaves failed false and
            // starts the request.
            if (!AppHelper.isNetworkAvailable(activity)) {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                offlineNotified = true;
                callback.onError("");
            }
        } catch (Exception e) {
            // The request is then skipped. With offlineNotified still false, onPostExecute sends
            // the generic error.
            e.printStackTrace();
            failed = true;
        }
    }

    public interface Callback {
        public abstract void onError(Object message);

        public abstract void onSuccess(Object obj);
    }

}
