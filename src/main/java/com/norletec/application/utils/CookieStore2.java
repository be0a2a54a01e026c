package com.norletec.application.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.services.ChequeIssueTask;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * The e-banking session's cookies and the app's plain HTTP transport.
 * <p>
 * {@link #cookies} holds the Set-Cookie values of the last login reply ("name=value; Path=/"),
 * stored there by the login tasks and replayed by every later request. The OFS form posts
 * (sendRequest and its other names) go through ChequeIssueTask.sendRequest, the app's form-post
 * implementation: it picks the BrowserServlet URL from the key and the SMS flag, sends the
 * cookies, the token cookie and the access token, and on a 401 refreshes the token and runs the
 * retry task. The result is the reply body (XML for the SAX handlers), or null.
 */
public class CookieStore2 {

    public static List<String> cookies = new ArrayList<>();

    // ---------------------------------------------------------------- OFS form posts

    public static String sendRequest(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                     BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return ChequeIssueTask.sendRequest(activity, key, params, isSms, current, retry);
    }

    public static String postRequest(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                     BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return sendRequest(activity, key, params, isSms, current, retry);
    }

    public static String post(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                              BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return sendRequest(activity, key, params, isSms, current, retry);
    }

    public static String postForm(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                  BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return sendRequest(activity, key, params, isSms, current, retry);
    }

    public static String sendPost(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                  BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return sendRequest(activity, key, params, isSms, current, retry);
    }

    public static String fetchXml(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                  BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return sendRequest(activity, key, params, isSms, current, retry);
    }

    public static String postForString(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                       BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        return sendRequest(activity, key, params, isSms, current, retry);
    }

    /** The same post, with the reply body as a stream (null when there is none). */
    public static InputStream postForStream(Activity activity, String key, List<NameValuePair> params, boolean isSms,
                                            BusyAsyncTask current, BusyAsyncTask retry) throws Exception {
        String body = sendRequest(activity, key, params, isSms, current, retry);
        return body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }

    public static InputStream postRequestForStream(Activity activity, String key, List<NameValuePair> params,
                                                   boolean isSms, BusyAsyncTask current, BusyAsyncTask retry)
            throws Exception {
        return postForStream(activity, key, params, isSms, current, retry);
    }

    /** application/x-www-form-urlencoded form of the pairs, UTF-8. */
    public static String encodeParams(List<? extends NameValuePair> params) {
        return URLEncodedUtils.format(params, "UTF-8");
    }

    public static String buildQuery(List<? extends NameValuePair> params) {
        return encodeParams(params);
    }

    public static String buildQueryString(List<? extends NameValuePair> params) {
        return encodeParams(params);
    }

    public static String getQuery(List<? extends NameValuePair> params) {
        return encodeParams(params);
    }

    // ---------------------------------------------------------------- reading replies

    /** The whole stream as UTF-8 text; the second argument names the request it answers. */
    public static String readResponse(InputStream in, String source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String readResponse(Activity activity, InputStream in, String source) throws IOException {
        return readResponse(in, source);
    }

    public static String readStream(InputStream in) throws IOException {
        return readResponse(in, "");
    }

    public static String readStream(InputStream in, String source) throws IOException {
        return readResponse(in, source);
    }

    public static String readText(InputStream in, String source) throws IOException {
        return readResponse(in, source);
    }

    // ---------------------------------------------------------------- public pages and web services

    /**
     * Opens a connection. Over https, with AppConstants.isPinningEnabled the bank's pinned keys are
     * required (PinnedTrustManager), otherwise the platform's default checks apply.
     */
    static HttpURLConnection open(String address) throws Exception {
        if (!AppConstants.isPinningEnabled)
            setupDefaultSsl();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (AppConstants.isPinningEnabled && connection instanceof HttpsURLConnection) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new PinnedTrustManager[]{new PinnedTrustManager()}, null);
            TlsSocketFactory socketFactory = new TlsSocketFactory(sslContext);
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory.sslContext.getSocketFactory());
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** GET; the reply body. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = open(url);
        return readResponse(connection.getInputStream(), url);
    }

    public static String fetchText(String url) throws Exception {
        return get(url);
    }

    public static String fetchUrl(String url) throws Exception {
        return get(url);
    }

    /** POSTs the object as a JSON body (the public web service's calls); the reply body. */
    public static String postJson(JSONObject json, String url) throws Exception {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return readResponse(connection.getInputStream(), url);
    }

    public static String post(JSONObject json, String url) throws Exception {
        return postJson(json, url);
    }

    public static String postJsonRequest(JSONObject json, String url) throws Exception {
        return postJson(json, url);
    }

    public static String postJsonPlain(JSONObject json, String url) throws Exception {
        return postJson(json, url);
    }

    // ---------------------------------------------------------------- default SSL (no pinning)

    /**
     * The set-up used instead of the pinned trust manager when AppConstants.isPinningEnabled is false:
     * HttpsURLConnection gets the platform's default TLS context and host name check, and the
     * platform cookie store (the java.net.CookieManager that LogoutTask installs), if any, is
     * emptied. The session cookies in {@link #cookies} stay.
     */
    public static void setupDefaultSsl() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new DefaultHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CookieHandler.getDefault() instanceof CookieManager)
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
    }

    public static void initDefaultSsl() {
        setupDefaultSsl();
    }

    public static void configureDefaultSsl() {
        setupDefaultSsl();
    }

    /** As setupDefaultSsl, after installing an empty java.net.CookieManager as the platform cookie store when there is none. */
    public static void initCookieStore() {
        if (!(CookieHandler.getDefault() instanceof CookieManager))
            CookieHandler.setDefault(new CookieManager());
        setupDefaultSsl();
    }

    public static void reset() {
        setupDefaultSsl();
    }

    public static void clearCookies() {
        setupDefaultSsl();
    }

    // ---------------------------------------------------------------- phone and permissions

    /**
     * Calls the number; " Ext. " becomes a dialer pause, so "555 1234 Ext. 12" dials
     * "555 1234,12". Without the call permission it is requested (code 333) instead.
     */
    public static void callNumber(Activity activity, String number) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission(activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.replace(" Ext. ", ",")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void dialNumber(Activity activity, String number) {
        callNumber(activity, number);
    }

    public static void requestPhonePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 333);
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 444);
    }

    // ---------------------------------------------------------------- small helpers

    /** Whole days from the instant to now. */
    public static long daysSince(long millis) {
        return (System.currentTimeMillis() - millis) / (24L * 60 * 60 * 1000);
    }

    public static int dpToPx(Activity activity, int dp) {
        return AppHelper.dpToPx(activity, dp);
    }

    public static boolean isValidEmail(String email) {
        return AppHelper.isValidEmail(email);
    }
}
