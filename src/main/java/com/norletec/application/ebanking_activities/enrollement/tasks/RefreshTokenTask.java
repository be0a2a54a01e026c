/*
 * Exchanges the stored refresh token for a new AuthSession by posting to the authenticate
 * endpoint, and reports either the session or an error message to a RefreshCallback. onPreExecute
 * sets running and records connectivity. doInBackground sends the request only when connected. It
 * first parses the body as ApiError to detect a server error, and otherwise parses it as
 * AuthSession. onPostExecute picks onResult, onError with the server message or a default, or
 * onError("NO_INTERNET_TAG") when offline. No dialog or toast is shown.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;

import java.util.HashMap;

public class RefreshTokenTask extends AsyncTask<Object, Object, Object> {

    Activity activity;
    /**
     * True from onPreExecute until onPostExecute or either onCancelled overload clears it.
     */
    public boolean running = false;
    boolean connected = false;
    boolean failed = false;
    /**
     * The fallback text for onError. The constructor replaces the initial empty value with the
     * generic message.
     */
    String errorMessage;
    String responseBody;
    RefreshCallback callback;
    AuthSession userData;
    ApiError session;

    public void detach() {
        this.activity = null;
    }

    public RefreshTokenTask(Activity activity,  RefreshCallback callback) {
        errorMessage = "";
        this.activity = activity;
        this.callback = callback;
        errorMessage = "An error has occured, try again later";
    }

    protected Object doInBackground(Object... vd) {
        String json = "";
        if (connected) {
            try {
                // The form carries grant_type=refresh_token and the stored refresh token. The
                // Authorization header takes a separate stored value.
                HashMap requestParams = new HashMap(3);
                requestParams.put("grant_type", "refresh_token");
                requestParams.put("refresh_token", AppPreferences.getInstance(activity).getRefreshToken());
                HashMap cookieHeader = new HashMap(1);
                cookieHeader.put("Authorization", AppPreferences.getInstance(activity).getRefreshTokenHeader());
                HttpResponse hrp = BankingUtils.postForm(requestParams, cookieHeader, "https://bank.example/New-IB/user/authenticate");
                json = hrp.getBody();
                // The body is kept whatever the status. The status is applied to the parsed error
                // below.
                responseBody = json;
                if (!isCancelled()) {
                    // A body that is not valid JSON counts as failure, and session stays null, so
                    // the default message is used.
                    if (BankingUtils.isValidJson(json)) {
                        session = ApiError.parse(json);
                        // The HTTP status is copied onto the parsed error before hasError is
                        // checked.
                        session.setStatusCode(hrp.getStatusCode());
                        if (session.hasError()) {
                            failed = true;
                        }else{
                            userData = AuthSession.parse(json);
                        }
                    }
                    else
                        failed = true;
                }
            } catch (Exception e) {
                BankingUtils.logException(e);
                failed = true;
            }
        }
        // Always returns null; the outcome travels through the fields userData, session and
        // failed.
        return null;
    }

    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try
        {
            running = false;
            if (connected) {
                if (failed)
                {
                    // The server message replaces the default only when session exists, has an
                    // error and carries a non-empty message. For example, invalid JSON leaves
                    // session null, so the callback gets "An error has occured, try again later".
                    if(session != null)
                        if(session.hasError() && !session.getMessage().isEmpty()){
                            errorMessage = session.getMessage();
                        }

                    callback.onError(errorMessage);
                }else
                    callback.onResult(userData);
            } else
                callback.onError("NO_INTERNET_TAG");
        }
        catch(Exception e)
        {
            BankingUtils.logException(e);
            if (callback != null)
                callback.onError(errorMessage);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
        try {
            // If the check throws, connected stays false, no request is sent, and onPostExecute
            // reports NO_INTERNET_TAG.
            connected = BankingUtils.isNetworkAvailable(activity);
        } catch (Exception e) {
            BankingUtils.logException(e);
        }
    }

    /**
     * Both overloads clear running, so it ends false on whichever cancellation path AsyncTask
     * takes.
     */
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        running = false;
    }

    /**
     * onResult receives the parsed session. onError receives a server message, the generic
     * message, or NO_INTERNET_TAG.
     */
    public static interface RefreshCallback {
        void onResult(AuthSession authSession);
        void onError(String error);
    }
}
