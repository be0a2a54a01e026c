/*
 * Posts the numbers of the given accounts to the banking server on a background thread and hands
 * the parsed reply to an AccountsCallback. onPreExecute checks the network and shows a progress
 * dialog unless silent. doInBackground builds the JSON body and the Cookie and Authorization
 * headers and sends the request. onPostExecute dismisses the dialog and picks onSuccess or
 * onFailure from the fields the background step left set. When failed is set before the request,
 * doInBackground skips it and the callback is called at most once, from onPreExecute.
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
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.common.beans.AccountBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsFetchTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean finished = false;
    /**
     * Set before the request when there is no network or onPreExecute throws, and after it when
     * the request throws. doInBackground sends nothing once it is true.
     */
    boolean failed = false;
    /**
     * Lets onPostExecute tell a thrown request, which gets the generic message, from the offline
     * case. The offline case was already reported in onPreExecute and gets no second call.
     */
    boolean requestThrew = false;
    LayoutInflater inflater;
    Activity activity;
    AccountsCallback callback;
    String sessionToken;
    HttpResponse response;
    ACProgressFlower progressDialog;
    /**
     * Non-null only when the status was in the 200 to 399 range. onPostExecute uses this field
     * alone to choose onSuccess.
     */
    ApiError parsedResult;
    ArrayList<AccountBean> accounts;
    boolean silent;

    public AccountsFetchTask(Activity activity,
                             ArrayList<AccountBean> accounts,
                             RelativeLayout relativeLayout,
                             boolean silent,
                             AccountsCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.sessionToken = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.accounts = accounts;
        this.silent = silent;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;

    }

    /**
     * Drops the activity reference. attach must set it again before doInBackground reads it for
     * the Authorization header and before onPostExecute reads it to dismiss the dialog.
     */
    public void detach() {
        activity = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        if (!failed) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < accounts.size(); i++) {

                    // Hyphens are stripped, so an account number such as 12-345-6 is sent as
                    // 123456.
                    jsonArray.put(accounts.get(i).getAccNumber().replace("-", ""));
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accounts", jsonArray);

                String COOKIES_HEADER = "";
                // Each stored cookie gets a trailing semicolon, so a=1 and b=2 give a=1;b=2;, and
                // the token cookie is appended after the last one. If this loop fails, the cookies
                // joined so far are kept and the request is still sent.
                try {
                    for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                        COOKIES_HEADER += CookieStore2.cookies.get(i) + ";";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                HashMap<String, String> headers = new HashMap<>();
                try {
                    headers.put("Cookie", COOKIES_HEADER + EbankingLoginChooser.tokenCookie);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                response = BankingUtils.requestObject(jsonObject, headers, "https://e-banking.example/New-IB/user/PFM/accounts", "POST");
                // Any status from 200 to 399 counts as success. If ApiError.parse throws,
                // parsedResult stays the empty ApiError made just above, so onPostExecute still
                // calls onSuccess. A status such as 404 leaves parsedResult null and is reported
                // as the text 404.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    result = response.getBody();
                    parsedResult = new ApiError();
                    if (!isCancelled())
                        parsedResult = ApiError.parse(result);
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

            // The dismissal has its own try, so a missing dialog or activity cannot stop the
            // callback below from running.
            try {
                if (!silent && !activity.isFinishing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loading = false;
            if (callback != null) {
                if (parsedResult != null) {
                    callback.onSuccess(parsedResult);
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
            if (AppHelper.isNetworkAvailable(activity)) {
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

    public interface AccountsCallback {
        void onSuccess(Object result);

        void onFailure(Object errorMessage);
    }


}
