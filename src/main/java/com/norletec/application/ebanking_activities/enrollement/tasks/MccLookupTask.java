/*
 * Posts a name, an MCC category and an MCC code to the MCC endpoint on a background thread, and
 * passes the parsed reply to an MccListener. onPreExecute checks connectivity, shows a dialog
 * unless silent, and reports being offline at once. doInBackground builds the JSON body and the
 * cookie and authorization headers, and stores response and parsed. onPostExecute sends parsed to
 * onSuccess and otherwise reports one error, unless errorReported shows onPreExecute already did.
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

import java.util.HashMap;

import org.json.JSONObject;

public class MccLookupTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean completed = false;

    ACProgressFlower progressDialog;
    boolean failed = false;
    /**
     * Set after the offline onError in onPreExecute, so onPostExecute does not report that case
     * again.
     */
    boolean errorReported = false;
    boolean silent = false;
    Activity activity;
    String authToken;


    String name;
    String mccCategory;
    String mccCode;

    LayoutInflater inflater;

    HttpResponse response;
    ApiError parsed;
    MccListener callback;

    public MccLookupTask(Activity activity, String name, String mccCategory,String mccCode, RelativeLayout spinner, boolean showProgress, MccListener callback) {
        this.activity = activity;
        this.callback = callback;
        authToken = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.name = name;
        this.mccCategory = mccCategory;
        this.mccCode = mccCode;
        // Stored as silent: a true showProgress suppresses the dialog.
        this.silent = showProgress;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        loading = true;
        completed = false;
        failed = false;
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
                orderReq.put("name", name);
                orderReq.put("MCCCategory", mccCategory);
                orderReq.put("MCCCode", mccCode);

                String mcookie = "";
                // Joins the stored cookies with trailing semicolons; a failure here aborts through
                // the outer catch.
                for (int i = 0; i<CookieStore2.cookies.size(); i++)
                    mcookie += CookieStore2.cookies.get(i) +";";
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", mcookie + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());


                response = BankingUtils.requestObject(orderReq, headers,
                        "https://e-banking.bank.example/New-IB/MCC", "POST");
                // A 200–399 status always leaves parsed non-null, holding an empty ApiError if
                // cancelled. Other statuses leave it null.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400)
                {
                    res = response.getBody();
                    parsed = new ApiError();
                    if (!isCancelled()) {
                        parsed = ApiError.parse(res);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // parsed stays null, so onPostExecute reports an error for this case.
                failed = true;
            }
        }
        return res;
    }



    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // Throws when no dialog exists or the activity was detached; the catch keeps result
            // handling going.
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            loading = false;

            if (callback != null) {

                if (parsed != null) {
                    // A parsed reply goes to onSuccess without an isError check.
                    callback.onSuccess(parsed);
                } else {
                    // Sends the status as text when a response exists, e.g. "500", and an empty
                    // string when none was stored, such as after an exception.
                    if (!errorReported)
                        callback.onError(response != null ? ""+response.getStatusCode() : "");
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
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);

            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();

                // If onError throws, errorReported stays false, and onPostExecute sends an
                // empty-string error once more.
                callback.onError("");
                errorReported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            failed = true;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both methods run on the UI thread with either the parsed ApiError or an error string.
     */
    public interface MccListener {
        void onSuccess(Object result);

        void onError(Object result);
    }
}
