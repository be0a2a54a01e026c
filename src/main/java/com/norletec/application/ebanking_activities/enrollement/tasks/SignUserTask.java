/*
 * Signs the user whose id is stored under the new-username key by form-posting isToken and userID
 * to the signUser endpoint, and returns the parsed AuthSession through SignUserCallback. The
 * constructor captures the user id and the token flag. onPreExecute checks the network and reports
 * an empty error when offline. doInBackground adds the stored cookies and the token cookie and
 * parses a body with status 200–399. onPostExecute shows no dialog and only picks which callback
 * method to call.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignUserTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    public boolean loading = false;
    public boolean finished = false;
    boolean failed = false;
    String userId;
    /**
     * Sent as the text "true" or "false" in the isToken field.
     */
    boolean useToken;
    boolean hideProgress;
    HttpResponse response;
    SignUserCallback callback;
    LayoutInflater inflater;
    AuthSession result;

    public void detach() {
        this.activity = null;
    }

    public SignUserTask(Activity activity, boolean useToken, boolean hideProgress, SignUserCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The user id is read once here, so the request uses the value present when the task was
        // built.
        userId = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);
        this.hideProgress = hideProgress;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading = true;
        finished = false;
        failed = false;
        this.useToken = useToken;
    }

    protected String doInBackground(Void... params) {
        // The raw body, "" when the status is outside 200–399 or no request was sent, and null
        // after an exception. onPostExecute uses that null to tell an exception apart from the
        // other cases.
        String result = "";
        if (!failed) {
            try {

                List<String> keys = new ArrayList<String>();
                List<String> values = new ArrayList<String>();

                // Two pairs in this order, giving for example "isToken=true&userID=" followed by
                // the id.
                keys.add("isToken");
                values.add(useToken + "");

                keys.add("userID");
                values.add(userId);

                String requestData = "";
                String[] keysArray = new String[keys.size()];
                String[] valuesArray = new String[values.size()];

                keys.toArray(keysArray);
                values.toArray(valuesArray);

                for (int i = 0; i < keysArray.length; i++) {
                    if (i > 0)
                        requestData = requestData + "&" + keysArray[i] + "=" + valuesArray[i];
                    else
                        requestData = requestData + keysArray[i] + "=" + valuesArray[i];
                }


                // This map is what postForm sends; key order is not kept.
                HashMap<String, String> postParams = new HashMap<String, String>();
                for (int i = 0; i < keysArray.length; i++)
                    postParams.put(keysArray[i], valuesArray[i]);

                String cookies = "";
                for (int i = 0; i < CookieStore2.cookies.size(); i++)
                    cookies = cookies + CookieStore2.cookies.get(i) + ";";

                HashMap<String, String> paramsHeaders = new HashMap<String, String>();
                paramsHeaders.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                response = BankingUtils.postForm(postParams, paramsHeaders, "https://bank.example/New-IB/ARC/signUser");
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
                    String json = response.getBody();
                    result = json;
                    // An empty session is set before parsing, so a run cancelled at this point
                    // leaves a non-null, empty session.
                    this.result = new AuthSession();
                    if (!isCancelled())
                        this.result = AuthSession.parse(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                // null here is the marker onPostExecute uses to send the generic message.
                result = null;
            }
        }
        return result;
    }


    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try
        {
            loading = false;
            // A parsed session gives success. Otherwise a stored response gives its status, for
            // example onError("403"). The generic message goes out only when doInBackground
            // returned null. Offline runs return "" with no response, so they stay silent after
            // the "" already sent from onPreExecute.
            if(callback != null){
                if(this.result != null)
                    callback.onSuccess(this.result);
                else if (response != null)
                    callback.onError(response.getStatusCode() + "");
                else if (result == null)
                    callback.onError("An error has occured, try again later");
            }
            else
                callback.onError("An error has occured, try again later");
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
    }

    public void attach(Activity act) {
        activity = act;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Offline: failed makes doInBackground skip the request and return "", and the
            // callback gets "" at once.
            boolean successful = AppHelper.isNetworkAvailable(this.activity);
            if (successful) {
                // this request shows no progress dialog
                if(!hideProgress);
            } else {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * onSuccess receives an AuthSession. onError receives a status code as text, "" when offline,
     * or the generic message.
     */
    public static interface SignUserCallback {
        void onError(Object error);

        void onSuccess(Object result);

    }
}
