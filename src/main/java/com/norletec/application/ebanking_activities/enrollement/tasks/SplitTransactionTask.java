/*
 * Posts split items for one transaction and returns the resulting SplitTransaction list through
 * SplitCallback. The constructor stores the caller's items and removes the last one. onPreExecute
 * checks the network, then either shows a progress dialog or marks the task offline and reports an
 * empty error. doInBackground serialises the remaining items with SplitItem.toJson and posts them
 * with the stored cookies, the token cookie and the access token. onPostExecute dismisses the
 * dialog and reports the list or an error.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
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
import com.norletec.application.model.SplitItem;
import com.norletec.application.model.SplitTransaction;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SplitTransactionTask extends AsyncTask<Void, Void, ArrayList<SplitTransaction>> {

    Activity activity;
    ACProgressFlower progressDialog;
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    boolean offline = false;
    String cookie;
    boolean hideProgress;
    String transactionId;
    HttpResponse response;
    SplitCallback callback;
    LayoutInflater inflater;
    /**
     * The caller's own list object. The removal in the constructor changes it for the caller as
     * well.
     */
    ArrayList<SplitItem> splitItems;
    ArrayList<SplitTransaction> splits;
    ApiError session;

    public void detach() {
        this.activity = null;
    }

    public SplitTransactionTask(Activity activity, SplitCallback callback, String transactionId, RelativeLayout container, boolean hideProgress, ArrayList<SplitItem> items) {
        this.activity = activity;
        this.callback = callback;
        this.hideProgress = hideProgress;
        this.transactionId = transactionId;
        this.splitItems = items;
        // items must hold at least one element, since an empty list makes remove(-1) throw. For
        // example, three items passed in leave two to be sent.
        splitItems.remove(splitItems.size() - 1);
    }

    protected ArrayList<SplitTransaction> doInBackground(Void... vd) {
        if(!failed) {
            try {
                JSONObject object = SplitItem.toJson(splitItems);
                String cookies = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    cookies += CookieStore2.cookies.get(i) + ";";
                }
                HashMap<String, String> paramsHeaders = new HashMap<String, String>();
                paramsHeaders.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                paramsHeaders.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                // The response is stored in a field so onPostExecute can report its status code.
                response = BankingUtils.requestObject(object, paramsHeaders, "https://bank.example/New-IB/transactions/"+transactionId+"/split", "POST");
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    String json = response.getBody();
                    // An empty list is set first, so a cancelled run returns an empty list rather
                    // than null.
                    splits = new ArrayList<>();
                    if (!isCancelled()) {
                        splits = SplitTransaction.parseList(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
        // null when no request was sent or the status was outside 200–399.
        return splits;
    }

    protected void onPostExecute(ArrayList<SplitTransaction> result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing())
                progressDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try
        {
            loading = false;
            // A non-null list gives success, and otherwise the stored status is sent, for example
            // "500". If response is null, reading its status throws. The catch then sends the
            // generic message unless offline is set, so an offline run reports only the "" from
            // onPreExecute.
            if(callback != null){
                if(result != null)
                    callback.onSuccess(result);
                else
                    callback.onError(response.getStatusCode() + "");
            }
            else
                callback.onError("An error has occured, try again later");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if (callback != null && !offline)
                callback.onError("An error has occured, try again later");
        }
    }

    public void attach(Activity act){
        activity = act;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * When offline, onError("") fires here and onPostExecute reports no second error.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            boolean successful = AppHelper.isNetworkAvailable(this.activity);
            if (successful) {
                if (!hideProgress)
                    progressDialog = ProgressHelper.showProgress(this.activity);
            } else {
                failed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * onSuccess receives an ArrayList of SplitTransaction. onError receives a status code as text,
     * "" when offline, or the generic message.
     */
    public static interface SplitCallback {
        void onSuccess(Object result);
        void onError(Object error);
    }
}
