/*
 * Requests a monthly account or card statement from a JSON endpoint on a background thread and
 * delivers the returned bytes or an error message through ResultCallback. onPreExecute checks
 * connectivity: when online it shows a progress indicator unless silent is set, and when offline
 * it flags that and reports an empty error. doInBackground builds the request JSON with the stored
 * cif and sends it with the shared cookies, EbankingLoginChooser.tokenCookie and the saved access
 * token. It keeps the bytes from any 2xx or 3xx response. onPostExecute dismisses the indicator
 * and calls onSuccess with the bytes when there are any, and otherwise calls onError with the
 * message parsed from the response body.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatementFetchTask extends AsyncTask<Void, Void, String> {

    Activity activity;
    byte[] pdfBytes;
    /**
     * isLoading goes true at construction and back to false in onPostExecute, so outside code can
     * poll it.
     */
    public boolean isLoading = false, isDone = false;
    ACProgressFlower progressDialog;
    LayoutInflater inflater;
    ResultCallback callback;
    /**
     * Not set by the constructor, so it stays false and the progress indicator is shown whenever
     * the network check passes.
     */
    boolean silent;
    String unusedText;
    HttpResponse response;
    /**
     * Set in onPreExecute when offline or on an exception, which makes doInBackground skip the
     * request and return an empty string.
     */
    boolean hasError = false;
    boolean offline = false;

    String accountNumber = "";
    String label = "";
    String month = "";
    String year = "";
    String contractNumber = "";
    boolean isCard = false;

    /**
     * contractNumber is sent only when isCard is true; month and year are sent as given, for both
     * kinds.
     */
    public StatementFetchTask(Activity activity, String accountNumber, String month, String year, boolean isCard, String contractNumber, ResultCallback callback) {

        this.activity = activity;
        this.callback = callback;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.isLoading = true;
        this.isDone = false;
        this.hasError = false;
        this.isCard = isCard;
        this.accountNumber = accountNumber;
        this.label = label;
        this.month = month;
        this.year = year;
        this.contractNumber = contractNumber;
    }

    /**
     * Returns the "message" field of a JSON error body, or the generic text when the body cannot
     * be parsed or has no such field.
     */
    private String parseErrorMessage(String body) {

        String message = "Something Went Wrong. Try again later.";
        try {

            JSONObject job = new JSONObject(body);
            if(job.has("message")) {

                message = job.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Lets the host drop and later re-supply the activity. While it is null, onPostExecute fails
     * at its first check, and its catch reports the generic error instead of the result.
     */
    public void detachActivity() {
        this.activity = null;
    }
    public void attachActivity(Activity activity) {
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

            // When offline, both flags are set and onError fires right away with an empty message.
            // The offline flag then stops onPostExecute's catch from reporting a second error.
            if (BankingUtils.isNetworkAvailable(activity)) {
                if (!silent) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            }
            else {

                this.hasError = true;
                this.offline = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();
                this.callback.onError("");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            this.hasError = true;
        }
    }

    @Override
    protected String doInBackground(Void... params) {

        String response = "";
        if (!this.hasError) {

            JSONObject statementBody = new JSONObject();
            try {

                // Both request kinds send number, cif, month and year under the same keys; only
                // the card request adds "contract".
                if(!isCard) {

                    statementBody.put("type", "account");
                    statementBody.put("number", accountNumber);
                    statementBody.put("cif", AppPreferences.getInstance(activity).getCif());
                    statementBody.put("month", this.month);
                    statementBody.put("year", this.year);
                } else {

                    statementBody.put("type", "card");
                    statementBody.put("number", accountNumber);
                    statementBody.put("cif", AppPreferences.getInstance(activity).getCif());
                    statementBody.put("contract", this.contractNumber);
                    statementBody.put("month", this.month);
                    statementBody.put("year", this.year);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                String cookies = "";
                try {

                    // Stored cookies are joined whole with semicolons, and the token cookie saved
                    // by OtpSubmitTask is appended to form one Cookie header.
                    for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                        cookies += CookieStore2.cookies.get(i) + ";";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                HashMap<String, String> postExtraHeaders = new HashMap<>();
                try {

                    postExtraHeaders.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                postExtraHeaders.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
                this.response = BankingUtils.requestJsonWithSsl(statementBody, postExtraHeaders, "https://e-banking.bank.example/New-IB/monthly", "POST");

                // Statuses 200 to 399 count as success: the body becomes the return value, and the
                // bytes are kept only if the task is not cancelled and bytes exist. Any other
                // status returns an empty string, while this.response still holds the body that
                // onPostExecute parses for a message.
                if (this.response.getStatusCode() >= 200 && this.response.getStatusCode() < 400) {


                    response = this.response.getBody();
                    if (!isCancelled())
                        if (this.response.getBytes() != null) {

                            pdfBytes = this.response.getBytes();
                        }

                } else {
                    return response;
                }
            } catch (Exception ex) {
                // On an exception this.response may still be null. Then parseErrorMessage's
                // argument in onPostExecute throws, and the catch sends the generic error.
                ex.printStackTrace();
                this.hasError = true;
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (!this.activity.isFinishing())
                progressDialog.dismiss();
            this.isLoading = false;
            if (this.callback != null) {

                // Success is decided by pdfBytes alone, not by the string doInBackground returned.
                if (this.pdfBytes != null) {
                    this.callback.onSuccess(this.pdfBytes);
                } else {
                    this.callback.onError(parseErrorMessage(this.response.getBody()));
                }
            } else {
                this.callback.onError("An error has occured, try again later");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (this.callback != null && !this.offline)
                this.callback.onError("An error has occured, try again later");
        }
    }

    /**
     * onSuccess receives the statement byte array, and onError receives a String message, which is
     * empty in the offline case.
     */
    public interface ResultCallback {
        void onSuccess(Object object);
        void onError(Object object);
    }
}
