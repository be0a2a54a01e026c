/*
 * Creates an MCC entry from a name, category, icon and color by posting JSON to the MCC endpoint
 * in the background, then reports the parsed reply through an MccCreateListener. onPreExecute
 * checks connectivity, shows a dialog unless silent, and reports being offline at once.
 * doInBackground builds the body and headers and stores response and parsed. onPostExecute maps
 * those fields to one callback, using errorReported so the offline case is not reported twice.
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

public class MccCreateTask extends AsyncTask<Void, Void, String> {
    public boolean loading = false;
    public boolean completed = false;

    ACProgressFlower progressDialog;
    boolean failed = false;
    boolean silent = false;
    /**
     * Set by onPreExecute right before its offline onError, so onPostExecute stays quiet for that
     * case.
     */
    boolean errorReported = false;
    Activity activity;
    String authToken;


    String name;
    String mccCategory;

    String icon;
    String color;


    LayoutInflater inflater;

    HttpResponse response;
    ApiError parsed;
    MccCreateListener callback;

    public MccCreateTask(Activity activity, String name, String icon, String color,String mccCategory, RelativeLayout spinner, boolean showProgress, MccCreateListener callback) {
        this.activity = activity;
        this.callback = callback;
        authToken = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.name = name;
        this.mccCategory = mccCategory;
        this.icon = icon;
        this.color = color;
        // The showProgress argument becomes silent: true means no dialog.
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
                orderReq.put("icon", icon);
                orderReq.put("color", color);

                String mcookie = "";
                // Cookie assembly has no inner try here, so any exception falls to the outer catch
                // and the request is skipped.
                for (int i = 0; i<CookieStore2.cookies.size(); i++)
                    mcookie += CookieStore2.cookies.get(i) +";";
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", mcookie + EbankingLoginChooser.tokenCookie);
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());


                response = BankingUtils.requestObject(orderReq, headers,
                        "https://e-banking.bank.example/New-IB/MCC", "POST");
                // For a 200–399 status parsed is always non-null, holding an empty ApiError if the
                // task was cancelled. Other statuses leave parsed null with response set.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400)
                {
                    res = response.getBody();
                    parsed = new ApiError();
                    if (!isCancelled()) {
                        parsed = ApiError.parse(res);
                    }
                }


            } catch (Exception e) {
                // Leaves parsed null; response is null too if the failure came before the request
                // returned.
                e.printStackTrace();
                failed = true;
            }
        }
        return res;
    }



    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            loading = false;

            if (callback != null) {

                if (parsed != null) {
                    // parsed goes to onSuccess as it is, without an isError check, so the listener
                    // has to inspect it.
                    callback.onSuccess(parsed);
                } else if (response != null) {
                    // A non-success status is reported as its code in text, e.g. 403 gives "403".
                    callback.onError(""+response.getStatusCode());
                } else if (!errorReported) {
                    // Reached after an exception before any response. The offline case skips it
                    // because errorReported is already true.
                    callback.onError("An error has occured, try again later");
                }
            } else {
                callback.onError("An error has occured, try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown inside a callback is answered with one more onError, so a
            // listener may be called twice.
            if (callback != null)
                callback.onError("An error has occured, try again later");
        }
    }

    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Runs on the UI thread; when offline, failed makes doInBackground return an empty
            // string without a request.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);

            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();

                errorReported = true;
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();

            failed = true;
        }
    }

    /**
     * Reattaches a recreated activity after detach.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * onSuccess gets the parsed ApiError; onError gets a status string, an empty string or the
     * generic text.
     */
    public interface MccCreateListener {
        void onSuccess(Object result);

        void onError(Object result);
    }
}
