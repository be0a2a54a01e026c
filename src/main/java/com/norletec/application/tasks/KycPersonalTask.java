/*
 * Sends a user's personal know-your-customer answers to the banking API as a POST and reports the
 * outcome through KycCallback. AsyncTask runs the steps in order: onPreExecute checks connectivity
 * and may show a progress dialog, doInBackground builds a JSON list of question and answer pairs
 * and sends it with cookie and access token headers, and onPostExecute dismisses the dialog and
 * picks the callback. The flags failed, offline and success carry state between these steps.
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
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.KycInfo;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KycPersonalTask extends AsyncTask<Void, Void, KycInfo> {
    HttpResponse response;
    Activity activity;
    KycCallback callback;
    /**
     * running is set true at construction and cleared in onPostExecute, so callers can poll it to
     * see whether the request is still outstanding.
     */
    public boolean running = false;
    public boolean finished = false;
    ACProgressFlower progress;
    ApiError result;
    LayoutInflater inflater;
    boolean noProgress;
    boolean failed = false;
    boolean offline = false;
    boolean success = false;

    private KycInfo kycInfo;

    public interface KycCallback {
        public void onSuccess(Object result);
        public void onError(Object error);
    }

    @Override
    protected void onPostExecute(KycInfo kycInfo) {
        super.onPostExecute(kycInfo);
        try {
            // Dismissal sits in its own try so that any failure here, including a null progress
            // when noProgress skipped the dialog, still lets the callback block below run.
            if (!activity.isFinishing())
                progress.dismiss();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            running = false;
            if (callback != null) {
                // success is only set after a 200 to 399 response. Otherwise a received response
                // reports its status code as text, and a missing response reports an empty string.
                // The offline case is skipped because onPreExecute has already sent that error.
                if (success)
                    callback.onSuccess(kycInfo);
                else if (response != null) {
                    callback.onError("" + response.getStatusCode());
                } else if (!offline) {
                    callback.onError("");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public KycPersonalTask(Activity activity, RelativeLayout progressBox, boolean noProgress, KycInfo info, KycCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.noProgress = noProgress;

        // The last two entries of the children list are not sent
        this.kycInfo = info;
        // This changes the caller's list and needs at least two entries; with fewer, remove is
        // called with index -1 and throws. Example: five children leaves three, and only those
        // three are sent below.
        this.kycInfo.getChildren().remove(this.kycInfo.getChildren().size() - 1);
        this.kycInfo.getChildren().remove(this.kycInfo.getChildren().size() - 1);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        running = true;
        finished = false;
        failed = false;
    }

    @Override
    protected KycInfo doInBackground(Void... arg0) {
        // failed is set in onPreExecute when offline or on an exception, and then the request is
        // skipped and the trimmed info is returned as is.
        boolean b = !failed;

        if (b) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                // Each remaining child becomes one entry numbered from 1, with its getPrimary
                // value as the answer. For example, three children give "Age of child 1" to "Age
                // of child 3".
                for (int i=0;i<this.kycInfo.getChildren().size();i++) {
                    JSONObject subobject = new JSONObject();
                    subobject.put("question", "Age of child " + (i + 1));
                    subobject.put("answer", this.kycInfo.getChildren().get(i).getPrimary());
                    array.put(subobject);
                }

                JSONObject subobject = new JSONObject();
                subobject.put("question", "Civil Status");
                subobject.put("answer", this.kycInfo.getCivilStatus());
                array.put(subobject);

                subobject = new JSONObject();
                subobject.put("question", "Number of children");
                // The count is taken after the constructor's trim, so it matches the number of age
                // entries above.
                subobject.put("answer", "" + this.kycInfo.getChildren().size());
                array.put(subobject);

                object.put("personal", array);

                String cookieHeader = "";

                try {
                    // Each stored cookie is followed by a semicolon; cookies a=1 and b=2 build
                    // "a=1;b=2;", and the token cookie is appended to that below.
                    for (int j =0 ; j != CookieStore2.cookies.size(); ++j) {
                        cookieHeader += CookieStore2.cookies.get(j) + ";";
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }



                HashMap<String, String> headers = new HashMap<String, String>();

                try {
                    headers.put("Cookie", cookieHeader + EbankingLoginChooser.tokenCookie);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());


                response = BankingUtils.requestObject(object, headers, "https://bank-api.example/New-IB/user/KYC/personal", "POST");

                // A cancelled task is not marked successful even when the server accepted the
                // request.
                if (response.getStatusCode() > 199 && response.getStatusCode() < 400 && !isCancelled()){
                    success = true;
                }

            } catch (Exception e) {
                // Any exception leaves success false; response may then be null, which
                // onPostExecute reports as an empty error.
                failed = true;
            }
        }
        return this.kycInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!noProgress)
                    progress = ProgressHelper.showProgress(activity);
            } else {
                // offline tells onPostExecute not to report again, since the error callback is
                // sent here directly.
                failed = true;
                offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch(Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
