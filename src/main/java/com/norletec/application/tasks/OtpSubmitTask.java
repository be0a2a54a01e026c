/*
 * Posts a one-time password as a form field to an HTTPS endpoint on a background thread and, on
 * success, hands follow-up credentials to LoginTask2. onPreExecute shows a progress indicator when
 * a network is available. doInBackground chooses a TLS setup by the pinning flag, copies cookies
 * from the shared CookieStore2 onto the request and saves them joined into
 * EbankingLoginChooser.tokenCookie. It returns the response body, or an empty string if anything
 * fails. onPostExecute looks for a form-auth marker in that body, extracts quoted strings from it
 * and starts LoginTask2 with the first two, passing the same progress indicator along.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.PinnedTrustManager;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.TlsSocketFactory;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class OtpSubmitTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {

    Activity activity;
    ACProgressFlower progressDialog;
    String otp;
    /**
     * Filled in onPostExecute from the quoted strings in the response; indices 0 and 1 become
     * LoginTask2's arguments.
     */
    ArrayList<String> otpDetails;
    boolean useAlternate;
    EditText otpInputField;

    /**
     * Looks up the OTP input field in the activity at construction, so that layout must already be
     * set when the task is built; the field is cleared after a successful hand-off.
     */
    public OtpSubmitTask(Activity activity, String otp, boolean useAlternate){
        this.activity = activity;
        this.otp =otp;
        this.useAlternate = useAlternate;
        this.otpInputField = (EditText)activity.findViewById(R.id.otpInput);
    }

    @Override
    protected String doInBackground(Void... params) {

        String API_URL = VersionCheckTask.getApiUrl();
        String response = "";
        SSLConnectionSocketFactory sslsf = null;
        PinnedTrustManager pinnedTrustManager;
        HostnameVerifier hostnameVerifier;
        TlsSocketFactory tlsSocketFactory = null;
        // With isPinningEnabled off, the shared cookie store is emptied before sending and the
        // request below uses a plain TLS context. With it on, the pinned trust manager is set up
        // instead.
        if (!AppConstants.isPinningEnabled) {
            CookieStore2.clearCookies();
        } else {

            // Pinning mode builds a TLS SSLContext around PinnedTrustManager and wraps it in
            // TlsSocketFactory. Each step's exception is caught by an empty handler, so
            // tlsSocketFactory is left null if its construction fails.
            pinnedTrustManager = new PinnedTrustManager();

            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
            }
            try {
                sc.init(null, new PinnedTrustManager[]{pinnedTrustManager}, null);
            } catch (KeyManagementException e) {
            }

            try {
                tlsSocketFactory = new TlsSocketFactory(sc);
            } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
            }

            hostnameVerifier = new DefaultHostnameVerifier();
            if (tlsSocketFactory !=null)
                sslsf = new SSLConnectionSocketFactory(tlsSocketFactory.sslContext, hostnameVerifier);
        }
        try {
            String[] keys   = { "otp"      };
            String[] values = {otp};
            HttpsURLConnection client  = null;
            URL url = new URL("https://e-banking.bank.example/New-IB/ARC/OtpLogin?");
                client = (HttpsURLConnection) url.openConnection();
            // With pinning, the socket factory comes from the TlsSocketFactory's context. Without
            // it, a fresh TLS context with default managers is installed together with
            // DefaultHostnameVerifier.
            if (AppConstants.isPinningEnabled) {
                client.setSSLSocketFactory(tlsSocketFactory.sslContext.getSocketFactory());
            } else {
                SSLContext defaultContext = SSLContext.getInstance("TLS");
                defaultContext.init(null, null, null);
                client.setSSLSocketFactory(defaultContext.getSocketFactory());
                client.setHostnameVerifier(new DefaultHostnameVerifier());
            }
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String joinedCookies = "";
            try {
                // Each stored cookie is added whole to joinedCookies, but only its part before the
                // first semicolon is sent as a Cookie header. Example: "A=1; Path=/" sends "A=1"
                // and adds "A=1; Path=/;" to joinedCookies.
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    joinedCookies += CookieStore2.cookies.get(i) + ";";
                    String value = CookieStore2.cookies.get(i).split(";",2)[0];
                    client.addRequestProperty("Cookie",value);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                // The joined string, attributes included, becomes the token cookie that
                // StatementFetchTask appends to its own Cookie header.
                EbankingLoginChooser.tokenCookie = joinedCookies;
            }catch (Exception ex){
                ex.printStackTrace();
            }

            List<NameValuePair> body = new ArrayList<>();
            // Builds the single "otp" form pair; the loop bound of 1 matches the one key.
            for (int i = 0; i < 1; i++) {
                body.add(new BasicNameValuePair(keys[i], values[i]));
            }
            // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
            client.setReadTimeout(10000);
            client.setConnectTimeout(15000);
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            client.setRequestProperty("Connection", "close");
            // Content-length is the character count of the string from buildQueryString, the same
            // string written as the body below.
            client.addRequestProperty("Content-length", CookieStore2.buildQueryString(body).length() + "");
            client.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36");
            // getOutputStream opens the connection, so the body is sent before connect is called;
            // getResponseCode then waits for the status.
            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(CookieStore2.buildQueryString(body));
            writer.flush();
            writer.close();
            os.close();
            client.connect();
            int responseCode = client.getResponseCode();

            // Codes of 400 and above are read from the error stream, so a body still reaches
            // onPostExecute.
            if (responseCode >= HttpsURLConnection.HTTP_BAD_REQUEST) {
                response = CookieStore2.readResponse(client.getErrorStream(), API_URL);
            } else {
                response = CookieStore2.readResponse(client.getInputStream(), API_URL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty if any step above threw, and onPostExecute then takes the invalid-OTP path.
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

                // A body containing "doFormBasedAuthentication" counts as success. Any other body,
                // including the empty one from a failed request, shows a toast and dismisses the
                // progress indicator unless the activity is finishing.
                if (s.contains("doFormBasedAuthentication")) {
                    otpDetails = AppHelper.extractQuotedStrings(s);
                    // The progress indicator is not dismissed here; it is passed on to LoginTask2
                    // together with useAlternate.
                    new LoginTask2(activity, progressDialog, otpDetails.get(0), otpDetails.get(1),this.useAlternate).execute();
                    otpInputField.setText("");

                } else {
                    Toast.makeText(activity, "Invalid Otp . Try again later", Toast.LENGTH_SHORT).show();
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // With no network, only a toast is shown. The background request still runs
            // afterwards, and progressDialog stays null.
            if (AppHelper.isNetworkAvailable(activity)) {
            progressDialog = ProgressHelper.showProgress(activity);
        }

        else {
            AppHelper.showToast(activity,"Check Internet Connection");
        }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
