/*
 * Asks the banking server to delete one budget by id and passes the budget list parsed from the
 * reply to a BudgetDeleteCallback. onPreExecute checks the network and shows a progress dialog
 * unless silent. doInBackground posts an empty JSON array with cookie and Authorization headers.
 * onPostExecute dismisses the dialog and reports through the callback. The id travels only in the
 * request path.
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
import com.norletec.application.model.Budget;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class BudgetDeleteTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    /**
     * Marks that the request threw, so onPostExecute sends the generic message instead of staying
     * silent as it does after the offline failure.
     */
    boolean requestThrew = false;
    LayoutInflater inflater;
    Activity activity;
    BudgetDeleteCallback callback;
    HttpResponse response;
    ACProgressFlower progressDialog;
    boolean silent;
    /**
     * Placed between the budget and delete path segments, so id 42 gives the path
     * budget/42/delete.
     */
    String budgetId;

    ApiError errorResult;
    /**
     * Set only from a 200 to 399 reply. Whether it is non-null is the only success test in
     * onPostExecute.
     */
    ArrayList<Budget> budgets;

    public BudgetDeleteTask(Activity activity,
                            RelativeLayout relativeLayout,
                            boolean silent,
                            String budgetId,
                            BudgetDeleteCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.silent = silent;
        this.budgetId = budgetId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;

    }

    /**
     * Clears the activity. attach must restore it before doInBackground reads it for the access
     * token and before onPostExecute reads it to dismiss the dialog.
     */
    public void detach() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        if (!failed) {
            try {

                String COOKIES_HEADER = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    COOKIES_HEADER += CookieStore2.cookies.get(i) + ";";
                }
                // The Authorization header carries the access token from preferences, next to the
                // cookie header built above.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cookie", COOKIES_HEADER + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.requestArrayPlain(new JSONArray(), headers, "https://e-banking.example/New-IB/budget/" + budgetId + "/delete", "POST");
                // For a status from 200 to 399, the body is parsed as a budget list. Any other
                // status leaves budgets null and is reported as its code, so 403 becomes the text
                // 403.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    result = response.getBody();
                    if (!isCancelled()) {

                        this.budgets = Budget.parse(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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

            try {
                // When silent, progressDialog was never set. The exception from dismissing it
                // stays inside this inner try, so the callbacks still run.
                if (!activity.isFinishing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading = false;
            if (callback != null) {
                // A non-null list goes to onSuccess. Otherwise the status code is sent as text,
                // or a generic message when the request threw.
                if (budgets != null) {
                    callback.onSuccess(budgets);
                } else if (response != null || requestThrew) {
                    callback.onFailure(response != null ? response.getStatusCode() + "" : "An error has occured, try again later");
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
            // With no network, failed stops the request and onFailure gets an empty string.
            // onPostExecute then has no response and no thrown request, so it adds nothing.
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!silent) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onFailure("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public interface BudgetDeleteCallback {
        void onSuccess(Object result);

        void onFailure(Object errorMessage);
    }


}
