/*
 * Logs a user in by posting a username and password as a form over HTTPS on a background thread,
 * then routes the user on the UI thread according to the parsed reply. doInBackground builds the
 * connection, optionally over a TLS context with PinnedTrustManager. It sends the stored cookies,
 * keeps the reply's cookies and parses the XML body into the response field, which onPostExecute
 * then reads. A status of "1" either opens the terms page or saves the access type and the static
 * session values, then runs SignUserTask. On SignUserTask's success the session data is saved and
 * a prepared menu intent is handed to AccountsLoadTask2. Any other outcome shows a toast and
 * dismisses the progress indicator.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.TermsAndConditionsActivity;
import com.norletec.application.accounts.AccountsLoadTask2;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.SignUserTask;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.LoginResponse;
import com.norletec.application.parser.LoginXmlHandler;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.PinnedTrustManager;
import com.norletec.application.utils.TlsSocketFactory;
import com.norletec.common.beans.AccountBean;
import com.norletec.common.beans.LoansBean;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class LoginTask2 extends AsyncTask<Void, Void, String> {
    /**
     * Set in onPostExecute from a case-sensitive "Retail" or "Corporate" match on the account type
     * and read later inside the SignUserTask callback. It stays false when neither word appears.
     */
    boolean isCorporate;
    /**
     * These four statics are shared by all instances and by any caller of the static getters. They
     * hold "" until a successful login overwrites them, and each later successful login overwrites
     * them again.
     */
    private static String companyId = "";
    private static String sessionToken = "";
    private static String username = "";
    private static String customerName = "";
    Activity activity;
    ACProgressFlower progressFlower;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs only after
     * doInBackground returns. It is null whenever the request, the read or the parse throws.
     */
    LoginResponse response;
    private ProgressDialog progressDialog;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Created fresh in each SignUserTask success callback and passed to AccountsLoadTask2 along
     * with the menu intent.
     */
    ArrayList<AccountBean> accountList;
    ArrayList<AccountBean> otherAccountList;
    ArrayList<LoansBean> loanList;
    String loginUsername, loginPassword;
    boolean autoLogin = false;

    /**
     * Touches the activity at once to open the private preferences, so the activity must not be
     * null. No network work happens until execute() runs doInBackground.
     */
    public LoginTask2(Activity activity, ACProgressFlower progressFlower, String username, String password, boolean autoLogin) {
        this.activity = activity;
        this.loginUsername = username;
        this.loginPassword = password;
        this.progressFlower = progressFlower;
        this.autoLogin = autoLogin;
        prefs = activity.getSharedPreferences("MYBLF", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static String getCompanyId() {
        return companyId;
    }

    public static String getCustomerName() {
        return customerName;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static String getUsername() {
        return username;
    }

    /**
     * onPostExecute calls these setters after a successful login. They are public, so other code
     * can also replace the shared values.
     */
    public static void setCompanyId(String companyId) {
        LoginTask2.companyId = companyId;
    }

    public static void setCustomerName(String customerName) {
        LoginTask2.customerName = customerName;
    }

    public static void setSessionToken(String sessionToken) {
        LoginTask2.sessionToken = sessionToken;
    }

    public static void setUsername(String username) {
        LoginTask2.username = username;
    }

    @Override
    protected String doInBackground(Void... aVoid) {
        URL url;
        List<NameValuePair> params;
        OutputStream os;
        HttpsURLConnection conn = null;
        // Used only as an argument to CookieStore2.readText.
        String apiLink = VersionCheckTask.getApiUrl();

        String xml = "";
        try {

            LoginXmlHandler loginXmlHandler = new LoginXmlHandler();
            // Get URL object
            String keys[] = {"username", "password"};
            // Matched to keys by index, so the loop that builds params needs both arrays to be the
            // same length.
            String values[] = {loginUsername, loginPassword};
            url = new URL("https://ebanking.example/New-IB/ARC/Auth?");

            // Stays null when pinning is off. The only later use is guarded by the same flag.
            TlsSocketFactory tlsSocketFactory = null;
            // When AppConstants.isPinningEnabled is set, the connection uses a TLS context built on
            // PinnedTrustManager instead of the default trust checks.
            if (AppConstants.isPinningEnabled) {
                PinnedTrustManager pinnedTrustManager = new PinnedTrustManager();
                SSLContext tlsContext = null;
                try {
                    tlsContext = SSLContext.getInstance("TLS");

                } catch (NoSuchAlgorithmException e1) {

                }

                try {
                    tlsContext.init(null, new PinnedTrustManager[]{pinnedTrustManager}, null);
                } catch (KeyManagementException e) {

                }
                try {
                    tlsSocketFactory = new TlsSocketFactory(tlsContext);
                } catch (KeyManagementException | UnrecoverableKeyException
                        | NoSuchAlgorithmException | KeyStoreException e) {

                }
                if (tlsSocketFactory != null)
                    new SSLConnectionSocketFactory(
                            tlsSocketFactory.sslContext,
                            new DefaultHostnameVerifier());
            } else {
                // Only the non-pinned path calls clearCookies, and it does so before the cookie
                // headers are added below.
                CookieStore2.clearCookies();
            }

            // createing connection
            conn = (HttpsURLConnection) url.openConnection();

            // The socket factory must be set before getOutputStream opens the connection, or it
            // has no effect.
            if (AppConstants.isPinningEnabled) {
                conn.setSSLSocketFactory(tlsSocketFactory.sslContext
                        .getSocketFactory());
            }
            // insert cookies
            try {
                for (int i = 0; i < CookieStore2.cookies.size(); i++) {
                    String temp = CookieStore2.cookies.get(i) + ";";
                    // Each stored cookie is cut to its first name=value pair. For example,
                    // "SID=abc; Path=/; HttpOnly" is sent as "SID=abc", and every cookie goes out
                    // as its own Cookie header.
                    conn.addRequestProperty("Cookie", CookieStore2.cookies.get(i).split(";", 2)[0]);
                }
            } catch (Exception e) {
                // A failure here is only logged. The request still goes out with whatever cookie
                // headers were added before it.
                e.printStackTrace();
            }
            // creating parameters for connection request
            params = new ArrayList<>();
            for (int i = 0; i < keys.length; i++)
                params.add(new BasicNameValuePair(keys[i], values[i]));

            // setting connector props
            conn.setReadTimeout(10000);
            // Both timeouts are in milliseconds: 10 s to read and 15 s to connect. A timeout
            // throws an IOException, which leaves response null.
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // setDoOutput(true) is needed to write the form body of this POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Connection", "close");
            // The length is computed from a separate buildQuery call over the same params that are
            // written below, so both calls must yield the same string.
            conn.addRequestProperty("Content-length", "" + CookieStore2.buildQuery(params).length());
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36");

            // getOutputStream opens the connection. The later connect() call is then ignored, as
            // HttpURLConnection does when already connected.
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(CookieStore2.buildQuery(params));
            {

                // The body must be flushed and the streams closed before the reply is read, or the
                // server may never see the complete form.
                writer.flush();

                writer.close();
                os.close();

            }
            conn.connect();

            // getInputStream throws an IOException for an HTTP error status, which sends control
            // to the IOException handler with response still null.
            xml = CookieStore2.readText(conn.getInputStream(), apiLink);

            // The stored cookies are replaced by this reply's Set-Cookie values, which the next
            // request sends. If the header is absent the earlier list stays.
            List<String> setCookies = conn.getHeaderFields().get(
                    "Set-Cookie");
            if (setCookies != null)
                CookieStore2.cookies = setCookies;
            // The SAX callbacks fill loginXmlHandler.response. Malformed XML throws, and the
            // general handler below catches it, leaving response null.
            android.util.Xml.parse(xml, loginXmlHandler);
            response = loginXmlHandler.response;


        } catch (IOException e) {
            e.printStackTrace();
            // response stays null here, so onPostExecute takes its null branch and reports the
            // failure on the UI thread.
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures, so the connection is always released.
            if (conn != null)
                conn.disconnect();
        }
        return xml;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread, so the toasts and activity launches below are allowed here.
        super.onPostExecute(s);
        try {
            if (response == null) {
                AppHelper.showToast(activity, "Could not log in...Try again later");
                // The progress indicator is dismissed only while the activity is not finishing.
                if (!activity.isFinishing())
                    progressFlower.dismiss();
                return;
            }
            // Only a status of "1", compared ignoring case, counts as success. Every other value
            // takes the failure branch at the bottom.
            if (response.getStatus().equalsIgnoreCase("1")) {
                // On this early return no session values are saved and the progress indicator is
                // left as it is. The terms screen is started with request code 2.
                if (response.getAccountType().equals("terms and conditions page") || response.getLoginType().equals("EVERY.LOGIN")) {

                    Intent termsPage = new Intent(activity, TermsAndConditionsActivity.class);
                    termsPage.putExtra("user", response.getUsername());
                    termsPage.putExtra("companyId", response.getCompanyId());
                    activity.startActivityForResult(termsPage, 2);

                    return;
                }
                if (response.getAccountType().contains("Retail")) {
                    isCorporate = false;
                } else if (response.getAccountType().contains("Corporate")) {
                    isCorporate = true;
                }
                // The first matching pair wins, and the match ignores case. "Retail Full" saves
                // RETAIL_FULL_TYPE with isCorporate false. "corporate limited" matches no branch,
                // so accessKey keeps its earlier value and isCorporate stays false, because the
                // check above is case-sensitive.
                if (response.getAccountType().toLowerCase().contains("retail") && response.getAccountType().toLowerCase().contains("standard")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_STANDARD_TYPE);
                } else if (response.getAccountType().toLowerCase().contains("retail") && response.getAccountType().toLowerCase().contains("full")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_FULL_TYPE);
                } else if (response.getAccountType().toLowerCase().contains("retail") && response.getAccountType().toLowerCase().contains("limited")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.RETAIL_LIMITED_TYPE);
                } else if (response.getAccountType().toLowerCase().contains("corporate") && response.getAccountType().toLowerCase().contains("standard")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_STANDARD_TYPE);
                } else if (response.getAccountType().toLowerCase().contains("corporate") && response.getAccountType().toLowerCase().contains("full")) {
                    AppPreferences.getInstance(activity).saveValue(AppPreferences.accessKey, AppConstants.CORP_FULL_TYPE);
                }
                // Saved on every successful login, including the default false when neither word
                // matched.
                AppPreferences.getInstance(activity).saveCorporate(isCorporate);

                // The statics are set before SignUserTask runs, so any code it triggers can read
                // them through the getters.
                setCompanyId(response.getCompanyId());
                setSessionToken(response.getSessionToken());
                setUsername(response.getUsername());
                setCustomerName(response.getCustomerName());


                prefsEditor.commit();
                SignUserTask signUserTask = new SignUserTask(activity, false, false, new SignUserTask.SignUserCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                        // This local shadows the outer field, which is why the intent extras below
                        // reach the login reply through LoginTask2.this.response.
                        AuthSession response = (AuthSession) resp;
                        AppPreferences appPreferences = AppPreferences.getInstance(activity);
                        appPreferences.saveAccessToken(response.getAccessToken());
                        appPreferences.saveExpiresIn(response.getExpiresIn());
                        appPreferences.saveRefreshToken(response.getRefreshToken());
                        appPreferences.saveRefreshTokenHeader(response.getRefreshTokenHeader());
                        appPreferences.saveEnrollmentDate(response.getEnrollmentStartDate());
                        appPreferences.saveCdnLink(response.getCdnLink());
                        AppConstants.limitsPopupFrequency = response.getLimitsPopupFrequency();
                        AppConstants.showLimitsPopup = response.isShowLimitsPopup();
                        AppConstants.showMecaniqueFeature = response.isShowMecaniqueFeature();
                        AppConstants.isFirstLaunch = response.getDashboardBanner().getBannerUrl();
                        AppConstants.isCircularTransfer = response.isCircularTransfer();
                        AppConstants.circularNumber = response.getCircularNumber();
                        AppConstants.limitsPopupSentence = response.getLimitsPopupSentence();
                        AppConstants.limitsPopupPeriods = response.getLimitsPopupPeriods();
                        appPreferences.saveBoolean("is_donation", response.getDashboardBanner().isDonation());
                        appPreferences.saveBoolean("is_pfm", response.getUserState().isPfm());
                        appPreferences.saveBoolean("is_portfolio", response.getUserState().isPortfolio());
                        // Joins the ids with commas and no leading comma; for example, [7, 12, 30]
                        // gives "7,12,30". When the list is null or empty nothing is saved, so any
                        // earlier stored value stays.
                        if (response.getUserState().getPortfolioIds() != null && response.getUserState().getPortfolioIds().size() > 0) {
                            String portfolioIdsStr = "";
                            for (int i = 0; i < response.getUserState().getPortfolioIds().size(); i++) {
                                if (i == 0) {
                                    portfolioIdsStr += response.getUserState().getPortfolioIds().get(i);
                                } else {
                                    portfolioIdsStr += "," + response.getUserState().getPortfolioIds().get(i);
                                }
                            }
                            appPreferences.savePortfoliosIds(portfolioIdsStr);
                        }

                        Intent menuIntent = new Intent(activity,
                                Menu_EbankingActivity.class);
                        menuIntent.putExtra("RETAIL_OR_CORPORATE_KEY", isCorporate);
                        menuIntent.putExtra("USERNAME_KEY", LoginTask2.this.response.getUsername());
                        // The COOKIE extra is always the empty string.
                        menuIntent.putExtra("COOKIE", "");
                        menuIntent.putExtra("RETAIL_OR_CORPORATE_KEY",
                                isCorporate);
                        menuIntent.putExtra("USERNAME_KEY", LoginTask2.this.response.getUsername());
                        menuIntent.putExtra("COOKIE", "");
                        accountList = new ArrayList<AccountBean>();
                        otherAccountList = new ArrayList<>();
                        // progressFlower is not dismissed on this path. It is passed on to
                        // AccountsLoadTask2 together with the three new lists and the menu intent.
                        loanList = new ArrayList<>();
                        //load accounts asynchronously
                        new AccountsLoadTask2(activity, menuIntent, true,
                                true, progressFlower, 1, accountList, 1, otherAccountList, 1, loanList).execute();
                    }

                    @Override
                    public void onError(Object error) {
                        // Shows the same message as a failed login, so the user cannot tell which
                        // step failed.
                        AppHelper.showToast(activity, "Could not log in...Try again later");
                        if (!activity.isFinishing())
                            progressFlower.dismiss();
                    }
                });
                // Runs asynchronously, so onPostExecute returns before the callback fires.
                signUserTask.execute();

            } else {
                AppHelper.showToast(activity, "Could not log in...Try again later");
                if (!activity.isFinishing())
                    progressFlower.dismiss();
            }
        } catch (Exception e) {
            // An exception thrown while routing is only logged. No toast is shown and the
            // indicator is not dismissed on this path.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Only warns the user. The task still runs doInBackground, where a missing network
            // ends in the null-response branch.
            if (!AppHelper.isNetworkAvailable(activity))
                AppHelper
                        .showToast(activity, "Check Internet Connection");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
