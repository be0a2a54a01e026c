/*
 * Saves a monthly budget limit for one category, for a given month and year, by posting JSON to
 * the budget endpoint on a background thread, then reports the outcome to a BudgetCallback on the
 * UI thread. onPreExecute checks connectivity and may show a progress dialog. doInBackground
 * builds the body and the cookie and authorization headers and stores the response and its parsed
 * ApiError. onPostExecute turns those, or a caught exception, into an onSuccess or onError call.
 * The failed flag links the stages: once onPreExecute or an exception sets it, doInBackground does
 * no work.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class BudgetSaveTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean completed = false;

    ACProgressFlower progressDialog;
    /**
     * Set when the connectivity check fails or the request throws; while it is true doInBackground
     * returns an empty string without sending anything.
     */
    boolean failed = false;
    /**
     * Set only by an exception in doInBackground, so onPostExecute can send the generic error for
     * that case. The offline case leaves it false, because onPreExecute has already called
     * onError.
     */
    boolean requestThrew = false;
    /**
     * Holds the constructor's showProgress argument as given: passing true means onPreExecute
     * shows no dialog.
     */
    boolean silent = false;
    Activity activity;
    String authToken;


    String category;
    String monthlyBudget;
    boolean repeatMonthly;

    /**
     * Month and year go into the query string, not into the JSON body.
     */
    int month;
    int year;

    LayoutInflater inflater;

    HttpResponse response;
    /**
     * Written on the background thread and read in onPostExecute. It stays null after an
     * exception, or after a status outside 200–399 on a cancelled task.
     */
    ApiError parsed;
    BudgetCallback callback;

    public BudgetSaveTask(Activity activity, String category, String limit,boolean repeatMonthly, RelativeLayout spinner, boolean showProgress, BudgetCallback callback,int month,int year) {
        this.activity = activity;
        this.callback = callback;
        authToken = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.category = category;
        this.monthlyBudget = limit;
        this.repeatMonthly = repeatMonthly;
        this.silent = showProgress;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        loading = true;
        completed = false;
        failed = false;
        this.month = month;
        this.year = year;
    }


    public void detach() {
        this.activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = "";
        if (!failed) {
            try {


                JSONObject orderReq = new JSONObject();
                orderReq.put("category", category);
                orderReq.put("repeatMonthly", repeatMonthly);
                // Grouping commas are stripped, so a limit typed as "1,250.50" is sent as
                // "1250.50".
                orderReq.put("monthlyBudget", monthlyBudget.replace(",",""));

                String mcookie = "";
                try {
                    // Each stored cookie gets a trailing semicolon, e.g. a=1 and b=2 give
                    // "a=1;b=2;", and the token cookie is appended after them.
                    for (int i = 0; i<CookieStore2.cookies.size(); i++)
                        mcookie += CookieStore2.cookies.get(i) +";";
                }catch (Exception e){
                    e.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<String, String>();

                try {
                    headers.put("Cookie", mcookie + EbankingLoginChooser.tokenCookie);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // This preference read uses the activity on the background thread.
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());


                response = BankingUtils.requestObject(orderReq, headers,
                        "https://e-banking.bank.example/New-IB/budget?month="+month+"&year="+year, "POST");
                // A status of 200–399 counts as success. The empty ApiError set first is kept if
                // the task was cancelled, so parsed is non-null on this path.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400)
                {
                    res = response.getBody();
                    parsed = new ApiError();
                    if (!isCancelled()) {
                        parsed = ApiError.parse(res);
                    }
                }
                else if (!isCancelled())
                {
                    // Error replies still have their body parsed, so a server message can reach
                    // onError.
                    res = response.getBody();
                    parsed = ApiError.parse(res);
                }

            } catch (Exception e) {
                // Covers failures in building the body, reading preferences or sending the
                // request.
                e.printStackTrace();
                failed = true;
                requestThrew = true;
            }
        }
        return res;
    }



    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // When no dialog was shown or the activity was detached, this throws; the catch
            // absorbs it so the result handling below still runs.
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            loading = false;

            if (callback != null) {

                if (parsed != null) {
                    // A parsed reply decides the outcome through isError. A blank or missing
                    // message falls back to the generic text.
                    if( !parsed.isError())
                        callback.onSuccess(parsed);
                    else {
                        if(parsed.getMessage() != null && !parsed.getMessage().trim().isEmpty())
                            callback.onError(parsed.getMessage());
                        else
                            callback.onError("An error has occured, try again later");
                    }

                } else if (response != null || requestThrew) {
                    // Without a parsed reply the status is sent as text, e.g. 500 becomes "500".
                    // If the request threw before a response was stored, the generic message is
                    // sent instead.
                    callback.onError(response != null ? ""+response.getStatusCode() : "An error has occured, try again later");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Runs on the UI thread before the request. When offline, it marks the task failed so
            // doInBackground skips the request, and it reports the connection error at once.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);

            } else {
                failed = true;
                callback.onError(activity.getString(R.string.message_error_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();

            // If the check itself throws, the task is marked failed but the callback is not told
            // here.
            failed = true;
        }
    }

    /**
     * Lets a recreated activity reattach after detach, so the dismissal and the preference reads
     * have a context again.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * onSuccess receives the parsed ApiError. onError receives a String: a server message, a
     * status code or the generic text.
     */
    public interface BudgetCallback
    {
        void onSuccess(Object result);

        void onError(Object result);
    }
}
