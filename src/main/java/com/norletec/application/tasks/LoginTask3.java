/*
 * Runs one login request off the UI thread and routes the user according to the reply.
 * doInBackground picks the endpoint and form fields from the SMS preference and the apiUrl value,
 * posts them as URL-encoded form data over HTTPS, stores any Set-Cookie headers in CookieStore2,
 * and parses the reply into loginResult when SMS mode is off. onPostExecute reads the same
 * preference again: in SMS mode it checks the raw reply text and opens the OTP screen; otherwise
 * it inspects loginResult and either opens the terms screen or saves profile and session data and
 * starts SignUserTask, whose success callback starts AccountsLoadTask2. Session identifiers are
 * kept in static fields behind static getters, so they stay set for the life of the process and
 * are read by LogoutTask when SMS mode is off.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.webkit.CookieManager;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.OTPBySMS;
import com.norletec.application.TermsAndConditionsActivity;
import com.norletec.application.accounts.AccountsLoadTask2;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.SignUserTask;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.LoginResponse;
import com.norletec.application.parser.LoginXmlHandler;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.PinnedTrustManager;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.TlsSocketFactory;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Each instance runs once as an AsyncTask. The constructor used decides whether username and
 * password or userId, otp and pin are filled, and doInBackground reads whichever set matches the
 * current SMS preference and apiUrl.
 */
public class LoginTask3 extends AsyncTask<Object, Object, Object> implements
        View.OnClickListener {


    Activity activity;
    /**
     * Sent only when SMS mode is off and apiUrl equals R13; both other request shapes use userId,
     * otp and pin.
     */
    String username;
    String password;

    /**
     * Process-wide and shared by all instances, starting as empty strings; onPostExecute sets them
     * through the static setters after a non-SMS reply with status 1.
     */
    private static String sessionId = "";
    private static String customerId = "";
    private static String userName = "";
    private static String companyId = "";

    String loginType;

    /**
     * Set in doInBackground only when SMS mode is off and Xml.parse returns without throwing;
     * otherwise it stays null.
     */
    LoginResponse loginResult;

    SharedPreferences preferences;
    /**
     * Taken once per task; onPostExecute commits it after the static session fields are set.
     */
    SharedPreferences.Editor preferencesEditor;

    BasicHttpContext httpContext;
    /**
     * Changed only when the profile contains "Retail" or "Corporate", with that exact casing; any
     * other profile leaves false.
     */
    boolean isCorporate;


    /**
     * Recreated as empty lists before each AccountsLoadTask2 start and passed to that task.
     */
    ArrayList<AccountBean> accounts;
    ArrayList<AccountBean> secondaryAccounts;
    ArrayList<LoansBean> loanList;

    /**
     * Stays null when onPreExecute finds no network, which is why every dismiss call below checks
     * for null first.
     */
    ACProgressFlower progressDialog;

    String otp;
    String pin;
    String userId;

    /**
     * Forwarded to the OTP screen as an intent extra in SMS mode; the second constructor leaves it
     * false.
     */
    boolean forFirstLogin = false;


    /**
     * Supplies userId, otp and pin, which feed both the SMS request and the non-R13 token request.
     */
    public LoginTask3(Activity activity, String userId, String otp, String pin, boolean forFirstLogin) {
        this.activity = activity;
        this.userId = userId;
        this.otp = otp;
        this.pin = pin;
        this.forFirstLogin = forFirstLogin;
        preferences = activity.getSharedPreferences("MYBLF",
                Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    /**
     * Supplies only username and password, so it serves the R13 request shape; forFirstLogin keeps
     * its default false.
     */
    public LoginTask3(Activity activity, String username, String password, BasicHttpContext httpContext) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.httpContext = httpContext;
        preferences = activity.getSharedPreferences("MYBLF",
                Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    /**
     * Like the previous constructor, but sets forFirstLogin, which only the SMS path reads.
     */
    public LoginTask3(Activity activity, String username, String password, boolean forFirstLogin) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        preferences = activity.getSharedPreferences("MYBLF",
                Context.MODE_PRIVATE);
        this.forFirstLogin = forFirstLogin;
        preferencesEditor = preferences.edit();
    }

    /**
     * @return the customerId
     */
    public static String getCustomerId() {
        // Returns "" until a setter runs; the value then persists across tasks until it is
        // overwritten.
        return customerId;
    }

    /**
     * @return the companyId
     */
    public static String getCompanyId() {
        return companyId;
    }

    /**
     * @return the sessionId
     */
    public static String getSessionId() {
        return sessionId;
    }


    /**
     * @param sessionId the sessionId to set
     */
    public static void setSessionId(String sessionId) {
        LoginTask3.sessionId = sessionId;
    }


    /**
     * @param customerId the customerId to set
     */
    public static void setCustomerId(String customerId) {
        LoginTask3.customerId = customerId;
    }

    /**
     * @param companyId the companyId to set
     */
    public static void setCompanyId(String companyId) {
        LoginTask3.companyId = companyId;
    }

    /**
     * @return the userName
     */
    public static String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public static void setUserName(String userName) {
        LoginTask3.userName = userName;
    }

    /**
     * Returns the raw reply body, or "" when any step throws, because every exception is caught
     * and only printed. In SMS mode onPostExecute decides the outcome from this string alone.
     */
    @Override
    protected Object doInBackground(Object... arg0) {

        String loginResponse = "";

        try {

            // apiUrl selects the token field set and is also passed to CookieStore2.readResponse
            // when the reply is read.
            String apiUrl = VersionCheckTask.getApiUrl();

            String[] values;
            String[] keys;
            String url = "https://ebanking.example/New-IB/ARC/TokenAuthLogin?";


            LoginXmlHandler loginXmlHandler = new LoginXmlHandler();

            // This value chooses the request shape only; the SMS flag is read again at each later
            // check instead of reusing this variable.
            boolean isSms = AppPreferences.getInstance(activity).isSms();

            if (!isSms) {
                if (apiUrl.equals("R13")) {
                    keys = new String[]{"username", "password"};
                    values = new String[]{username, password};
                } else {
                    // keys and values must have the same length, because the loop below indexes
                    // values by the key index. Example: otp "123456" and pin "9999" give password
                    // "123456|9999", so the server receives the OTP and PIN both separately and
                    // joined by a pipe.
                    keys = new String[]{"username", "otp", "pin", "password"};
                    values = new String[]{userId, otp, pin, otp + "|" + pin};
                }
                if (apiUrl.equals("R13")) {
                } else {
                }
            } else {
                // SMS mode posts only the user id and PIN to a separate endpoint; no OTP is sent
                // in this request.
                url = "https://ebanking.example/New-IB/ARC/PinLogin?";
                keys = new String[]{"UserId", "UserPin"};
                values = new String[]{userId, pin};
            }


            URL _url = new URL(url);
            HttpsURLConnection connection;

            // openConnection does not connect yet, so the socket factory and headers set below
            // still apply before the body is written.
            connection = (HttpsURLConnection) _url.openConnection();


            TlsSocketFactory sf = null;

            // With isPinningEnabled off, only CookieStore2.configureDefaultSsl is called and the
            // connection keeps its default factory. With it on, a TLS context built on
            // PinnedTrustManager supplies the factory set below.
            if (!AppConstants.isPinningEnabled) {
                CookieStore2.configureDefaultSsl();
            } else {
                // handling trusted and secured SSL connection
                PinnedTrustManager trustManager;
                trustManager = new PinnedTrustManager();
                SSLContext sslcontext = null;

                try {
                    sslcontext = SSLContext.getInstance("TLS");
                } catch (NoSuchAlgorithmException e) {
                }

                try {
                    // Null key managers and a null random source make init fall back to the
                    // defaults; only trust checking is replaced by PinnedTrustManager.
                    sslcontext.init(null, new PinnedTrustManager[]{trustManager},
                            null);
                } catch (KeyManagementException e) {
                }

                try {
                    sf = new TlsSocketFactory(sslcontext);
                } catch (KeyManagementException e) {
                } catch (UnrecoverableKeyException e) {
                } catch (NoSuchAlgorithmException e) {
                } catch (KeyStoreException e) {
                }
                SSLConnectionSocketFactory trsfactory = null;
                if (sf != null) {
                    trsfactory = new SSLConnectionSocketFactory(sf.sslContext, new DefaultHostnameVerifier());
                }
            }


            if (AppConstants.isPinningEnabled) {
                // Sets the pinned context's factory on this one connection, not as a process
                // default.
                connection.setSSLSocketFactory(sf.sslContext.getSocketFactory());
            }


            if (!AppPreferences.getInstance(activity).isSms()) {
                // In token mode the cookie that the WebView cookie store holds for the login url
                // is sent with the request and also kept in EbankingLoginChooser.tokenCookie,
                // which LogoutTask later sets to null.
                String tokenCookie = CookieManager.getInstance().getCookie(url);
                EbankingLoginChooser.tokenCookie = tokenCookie;
                connection.setRequestProperty("Cookie", tokenCookie);

            }


            List<NameValuePair> nameValuePairs = new ArrayList<>();

            // Pairs are added in key order, so the form body lists fields in the order of the keys
            // array.
            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }


            // Read timeout 10 s and connect timeout 15 s; a timeout throws into the outer catch,
            // so the task returns "".
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // buildQuery is called once here for the length header and again for the body, so both
            // calls must produce the same string for the declared length to match.
            connection.addRequestProperty("Content-length", CookieStore2.buildQuery(nameValuePairs).length() + "");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36");



            // Getting the output stream opens the connection and commits the request headers, so
            // every request property has to be set above this line.
            OutputStream os = connection.getOutputStream();
            BufferedWriter defaultWriter = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            defaultWriter.write(CookieStore2.buildQuery(nameValuePairs));
            defaultWriter.flush();
            defaultWriter.close();
            os.close();
            // The connection is already open after getOutputStream, so this call has no further
            // effect.
            connection.connect();
            // For an HTTP error status getInputStream throws, which ends in the outer catch with
            // an empty reply.
            InputStream inputStream = connection.getInputStream();
            loginResponse = CookieStore2.readResponse(inputStream, apiUrl);
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            List<String> cookiesHeader = headerFields.get("Set-Cookie");
            // The shared cookie list is replaced only when the server sent Set-Cookie; otherwise
            // cookies from an earlier request stay in use.
            if (cookiesHeader != null) {
                CookieStore2.cookies = cookiesHeader;
            }

            if (!AppPreferences.getInstance(activity).isSms()) {
                // Android's Xml.parse drives the SAX handler over the whole string, after which
                // the handler's result holds the parsed reply.
                Xml.parse(loginResponse, loginXmlHandler);
                loginResult = loginXmlHandler.result;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginResponse;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }

    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread with the string returned by doInBackground.
        super.onPostExecute(result);
        try {


            // The dialog is dismissed only while the activity is still active.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();


            if (AppPreferences.getInstance(activity).isSms()) {

                // These are plain case-sensitive substring tests, so "Error" also covers
                // "Authentication Error". An empty reply contains none of the words, passes this
                // test and is caught by the next one.
                if (result.toString().contains("error") || result.toString().contains("Error") || result.toString().contains("Sorry")
                        || result.toString().contains("Authentication Error") || result.toString().contains("User credentials mismatch")) {
                    AppHelper.showToast(activity, "Invalid user or PIN");
                    return;
                } else if (result.toString().equals("")) {
                    AppHelper.showToast(activity, "Cannot log in now...Try again later");
                    return;
                }


                // Reached only when the reply is non-empty and contains none of the error words.
                AppPreferences.getInstance(activity).saveValue(AppPreferences.usernameNewKey, userId);
                AppPreferences.getInstance(activity).saveValue(AppPreferences.pinKey, pin);


                Intent otpIntent = new Intent(activity,
                        OTPBySMS.class);
                otpIntent.putExtra("forFirstLogin", forFirstLogin);

                AppHelper.showToast(activity, "Enter your one-time password you received by SMS");
                activity.startActivityForResult(otpIntent, 2);
                // The login screen is finished right after the OTP screen starts, so pressing back
                // does not return to it.
                activity.finish();
                return;

            } else {


                // Status is compared to "1" ignoring case. Any other status shows an error message
                // and returns before the progress dialog below. A null loginResult ends in the
                // catch-all toast.
                if (loginResult.getStatus().equalsIgnoreCase("1")) {

                    // Either condition opens the terms screen, and the task returns before any
                    // profile or session data is saved.
                    if (loginResult.getProfile().equals("terms and conditions page") || loginResult.getTermsMode().equals("EVERY.LOGIN")) {

                        Intent intent = new Intent(activity, TermsAndConditionsActivity.class);
                        intent.putExtra("user", loginResult.getUserName());
                        intent.putExtra("companyId", loginResult.getCompanyId());
                        activity.startActivityForResult(intent, 2);
                        return;

                    } else {

                        // Worked example: profile "Corporate Full" sets isCorporate true and saves
                        // CORP_FULL_TYPE. Profile "Corporate Limited" sets isCorporate true but
                        // matches none of the branches below, so accessKey keeps whatever value it
                        // had before.
                        if (loginResult.getProfile().contains("Retail")) {
                            isCorporate = false;
                        } else if (loginResult.getProfile().contains("Corporate")) {
                            isCorporate = true;
                        }

                        // The branches are tried in order and the first match wins; the profile is
                        // lowercased here, unlike the isCorporate checks above.
                        if (loginResult.getProfile().toLowerCase().contains("retail") && loginResult.getProfile().toLowerCase().contains("standard"))
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_STANDARD_TYPE);
                        else if (loginResult.getProfile().toLowerCase().contains("retail") && loginResult.getProfile().toLowerCase().contains("full"))
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_FULL_TYPE);
                        else if (loginResult.getProfile().toLowerCase().contains("retail") && loginResult.getProfile().toLowerCase().contains("limited"))
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_LIMITED_TYPE);
                        else if (loginResult.getProfile().toLowerCase().contains("corporate") && loginResult.getProfile().toLowerCase().contains("standard"))
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_STANDARD_TYPE);
                        else if (loginResult.getProfile().toLowerCase().contains("corporate") && loginResult.getProfile().toLowerCase().contains("full"))
                            AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_FULL_TYPE);

                        AppPreferences.getInstance(activity).saveCorporate(isCorporate);


                        AppHelper.showToast(activity, "Successfully logged in");

                        // The static session fields are set here and set again in the success
                        // callback from the same loginResult.
                        LoginTask3.setCompanyId(loginResult.getCompanyId());
                        LoginTask3.setSessionId(loginResult.getSessionId());
                        LoginTask3.setUserName(loginResult.getUserName());
                        LoginTask3.setCustomerId(loginResult.getCustomerId());

                        preferencesEditor.commit();

                        Intent intent = new Intent(activity,
                                Menu_EbankingActivity.class);

                        intent.putExtra("RETAIL_OR_CORPORATE_KEY", isCorporate);
                        intent.putExtra("USERNAME_KEY", loginResult.getUserName());
                        intent.putExtra("COOKIE", "");


                        accounts = new ArrayList<AccountBean>();
                        secondaryAccounts = new ArrayList<AccountBean>();
                        loanList = new ArrayList<LoansBean>();


                        // On success the callback repeats the profile mapping and session setup,
                        // then AccountsLoadTask2 receives menuIntent for Menu_EbankingActivity. The
                        // callback reads the progressDialog field when it runs, not when it is
                        // created.
                        new SignUserTask(activity, true, false, new SignUserTask.SignUserCallback() {
                            @Override
                            public void onSuccess(Object response) {

                                // The callback assumes response is an AuthSession; any other type
                                // throws ClassCastException at this cast.
                                AuthSession authSession = (AuthSession) response;


                                AppPreferences appPrefs = AppPreferences.getInstance(activity);
                                // Tokens and session metadata go to preferences, so they outlast
                                // the process, unlike the AppConstants flags below.
                                appPrefs.saveAccessToken(authSession.getAccessToken());
                                appPrefs.saveExpiresIn(authSession.getExpiresIn());
                                appPrefs.saveRefreshToken(authSession.getRefreshToken());
                                appPrefs.saveRefreshTokenHeader(authSession.getRefreshTokenHeader());
                                appPrefs.saveEnrollmentDate(authSession.getEnrollmentStartDate());
                                appPrefs.saveCdnLink(authSession.getCdnLink());

                                // These are static fields, so they hold only in memory and are set
                                // again at each successful login. getDashboardBanner and
                                // getUserState must return non-null here or the callback throws.
                                AppConstants.limitsPopupFrequency = authSession.getLimitsPopupFrequency();
                                AppConstants.showLimitsPopup = authSession.isShowLimitsPopup();
                                AppConstants.showMecaniqueFeature = authSession.isShowMecaniqueFeature();
                                AppConstants.isFirstLaunch = authSession.getDashboardBanner().isFirstLaunch();
                                AppConstants.isCircularTransfer = authSession.isCircularTransfer();
                                AppConstants.circularNumber = authSession.getCircularNumber();
                                AppConstants.limitsPopupSentence = authSession.getLimitsPopupSentence();

                                appPrefs.saveBoolean("is_donation", authSession.getDashboardBanner().isDonation());

                                appPrefs.saveBoolean("is_pfm", authSession.getUserState().isPfm());
                                appPrefs.saveBoolean("is_portfolio", authSession.getUserState().isPortfolio());

                                // Example: ids [A, B, C] are saved as "A,B,C". A null or empty
                                // list saves nothing and leaves any earlier stored value in place.
                                if (authSession.getUserState().getPortfolioIds() != null && authSession.getUserState().getPortfolioIds().size() > 0) {
                                    String allIds = "";
                                    for (int i = 0; i < authSession.getUserState().getPortfolioIds().size(); i++) {
                                        if (i == 0) {
                                            allIds += authSession.getUserState().getPortfolioIds().get(i);
                                        } else {
                                            allIds += "," + authSession.getUserState().getPortfolioIds().get(i);
                                        }
                                    }
                                    appPrefs.savePortfoliosIds(allIds);
                                }


                                // loginResult is this task's field and still holds the parsed
                                // reply when the callback runs.
                                if (loginResult.getProfile().contains("Retail")) {
                                    isCorporate = false;
                                } else if (loginResult.getProfile().contains("Corporate")) {
                                    isCorporate = true;
                                }

                                if (loginResult.getProfile().toLowerCase().contains("retail") && loginResult.getProfile().toLowerCase().contains("standard"))
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_STANDARD_TYPE);
                                else if (loginResult.getProfile().toLowerCase().contains("retail") && loginResult.getProfile().toLowerCase().contains("full"))
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_FULL_TYPE);
                                else if (loginResult.getProfile().toLowerCase().contains("retail") && loginResult.getProfile().toLowerCase().contains("limited"))
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_LIMITED_TYPE);
                                else if (loginResult.getProfile().toLowerCase().contains("corporate") && loginResult.getProfile().toLowerCase().contains("standard"))
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_STANDARD_TYPE);
                                else if (loginResult.getProfile().toLowerCase().contains("corporate") && loginResult.getProfile().toLowerCase().contains("full"))
                                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_FULL_TYPE);

                                AppPreferences.getInstance(activity).saveCorporate(isCorporate);


                                AppHelper.showToast(activity, "Successfully logged in");

                                LoginTask3.setCompanyId(loginResult.getCompanyId());
                                LoginTask3.setSessionId(loginResult.getSessionId());
                                LoginTask3.setUserName(loginResult.getUserName());
                                LoginTask3.setCustomerId(loginResult.getCustomerId());
                                preferencesEditor.commit();
                                Intent menuIntent = new Intent(activity,
                                        Menu_EbankingActivity.class);

                                menuIntent.putExtra("RETAIL_OR_CORPORATE_KEY", isCorporate);
                                menuIntent.putExtra("USERNAME_KEY", loginResult.getUserName());
                                menuIntent.putExtra("COOKIE", "");


                                accounts = new ArrayList<AccountBean>();
                                secondaryAccounts = new ArrayList<AccountBean>();
                                loanList = new ArrayList<LoansBean>();

                                // This callback starts no activity itself; the menu screen is
                                // reached through menuIntent, which AccountsLoadTask2 receives
                                // along with the current dialog and the three empty lists.
                                new AccountsLoadTask2(activity, menuIntent, true, true,
                                        progressDialog, 1, accounts, 1, secondaryAccounts,
                                        1, loanList)
                                        .execute();
                            }

                            @Override
                            public void onError(Object response) {
                                // The dialog dismissed here is the one onPostExecute shows after
                                // starting SignUserTask.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                AppHelper.showToast(activity, "Could not log in...Try again later");
                            }
                        }).execute();

                    }

                } else {
                    // Any status other than 1 ends here with no session data saved.
                    AppHelper.showToast(activity, "Could not log in...Try again later");
                    return;
                }
            }


            // Reached by every non-SMS path that does not return early.
            progressDialog = ProgressHelper.showProgress(activity);

        } catch (Exception e) {
            // Also reached when loginResult is null, for example after a failed request in token
            // mode.
            AppHelper.showToast(activity, "Something went wrong...please try again later");
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        // Without a network only the toast is shown; doInBackground still runs, its request fails
        // and it returns "".
        super.onPreExecute();
        try {

            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);
            else
                AppHelper.showToast(activity, "Check Internet Connection");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
