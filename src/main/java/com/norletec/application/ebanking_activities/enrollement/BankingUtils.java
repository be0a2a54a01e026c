package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norletec.application.ebanking_activities.enrollement.tasks.RefreshTokenTask;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.AuthSession;
import com.norletec.application.model.EncodedImage;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.tasks.LogoutTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the New-IB (PFM, KYC, portfolio...) screens: REST requests returning
 * {@link HttpResponse}, the token refresh and session-expiry handling, dialogs, toasts and the
 * formatting of amounts, dates and colours.
 * <p>
 * Requests send the caller's headers as given (the callers build "Cookie" and "Authorization"),
 * do not follow redirects and time out after 30 s. A status of 400 or more still gives its body,
 * read from the error stream; callers treat 200-399 as success.
 */
public class BankingUtils {

    // ---------------------------------------------------------------- REST requests

    /**
     * Opens a connection. Over https, with AppConstants.isPinningEnabled the bank's pinned keys are
     * required (this package's PinnedTrustManager), otherwise the platform's default checks apply.
     */
    static HttpURLConnection open(String address) throws Exception {
        if (!AppConstants.isPinningEnabled)
            CookieStore2.setupDefaultSsl();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (AppConstants.isPinningEnabled && connection instanceof HttpsURLConnection) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new PinnedTrustManager[]{new PinnedTrustManager()}, null);
            TrustAllSocketFactory socketFactory = new TrustAllSocketFactory(sslContext);
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory.sslContext.getSocketFactory());
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    static HttpResponse execute(String url, Map<String, String> headers, String method, String contentType,
                                String body) throws Exception {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod(method);
            if (headers != null)
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, bytes);
                } finally {
                    in.close();
                }
            }
            return new HttpResponse(status, bytes.toByteArray());
        } catch (Exception e) {
            connection.disconnect();
            throw e;
        }
    }

    /** GET when isGet, otherwise a POST with no body. */
    public static HttpResponse sendRequest(String url, Map<String, String> headers, boolean isGet) throws Exception {
        return execute(url, headers, isGet ? "GET" : "POST", null, null);
    }

    public static HttpResponse sendRequestHttp(String url, Map<String, String> headers, boolean isGet) throws Exception {
        return sendRequest(url, headers, isGet);
    }

    /** POSTs the map as an application/x-www-form-urlencoded form. */
    public static HttpResponse postForm(Map<String, String> params, Map<String, String> headers, String url)
            throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return execute(url, headers, "POST", "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
    }

    /** Sends the object as the JSON body of the given method. */
    public static HttpResponse requestObject(JSONObject json, Map<String, String> headers, String url, String method)
            throws Exception {
        return execute(url, headers, method, "application/json; charset=utf-8", json.toString());
    }

    public static HttpResponse requestObjectPlain(JSONObject json, Map<String, String> headers, String url,
                                                  String method) throws Exception {
        return requestObject(json, headers, url, method);
    }

    public static HttpResponse requestJsonWithSsl(JSONObject json, Map<String, String> headers, String url,
                                                  String method) throws Exception {
        return requestObject(json, headers, url, method);
    }

    public static HttpResponse requestArrayPlain(JSONArray json, Map<String, String> headers, String url,
                                                 String method) throws Exception {
        return execute(url, headers, method, "application/json; charset=utf-8", json.toString());
    }

    /** Leaves PFM: POST {} to /New-IB/user/PFM/unenroll. */
    public static HttpResponse postUnenroll(Map<String, String> headers) throws Exception {
        return requestObject(new JSONObject(), headers, AppConstants.NEW_IB_BASE_URL + "/user/PFM/unenroll", "POST");
    }

    /**
     * Sends the JSON with the access token as "Authorization" (POST unless isGet), records the
     * status on result and returns the body.
     */
    public static String sendJsonRequest(JSONObject json, String accessToken, String url, ApiError result,
                                         boolean isGet) throws Exception {
        Map<String, String> headers = new java.util.HashMap<>();
        headers.put("Authorization", accessToken);
        HttpResponse response = isGet ? execute(url, headers, "GET", null, null)
                : requestObject(json, headers, url, "POST");
        result.setStatusCode(response.getStatusCode());
        return response.getBody();
    }

    public static boolean isValidJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception notArray) {
                return false;
            }
        }
    }

    // ---------------------------------------------------------------- token refresh and expiry

    /**
     * Trades the refresh token for new tokens (RefreshTokenTask), saves them and runs onRefreshed;
     * runs onFailed when the refresh fails. Both run on the UI thread.
     */
    public static void runThenRefresh(final Activity activity, final Runnable onRefreshed, final Runnable onFailed) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RefreshTokenTask(activity, new RefreshTokenTask.RefreshCallback() {
                    @Override
                    public void onResult(AuthSession session) {
                        AppPreferences preferences = AppPreferences.getInstance(activity);
                        preferences.saveAccessToken(session.getAccessToken());
                        preferences.saveExpiresIn(session.getExpiresIn());
                        preferences.saveRefreshToken(session.getRefreshToken());
                        preferences.saveRefreshTokenHeader(session.getRefreshTokenHeader());
                        onRefreshed.run();
                    }

                    @Override
                    public void onError(String error) {
                        onFailed.run();
                    }
                }).execute();
            }
        });
    }

    /** Ends the expired session as the 401 path of the form posts does (LogoutTask, expired). */
    public static void handleSessionExpired(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!LogoutTask.loggingOut)
                    new LogoutTask(activity, true, true).execute();
            }
        });
    }

    public static void showEnrollmentDialog(Activity activity, Runnable onRefreshed, Runnable onFailed) {
        runThenRefresh(activity, onRefreshed, onFailed);
    }

    public static void showEnrollmentPrompt(Activity activity) {
        handleSessionExpired(activity);
    }

    // ---------------------------------------------------------------- dialogs, toasts, logs

    public static boolean isNetworkAvailable(Context context) {
        return AppHelper.isNetworkAvailable(context);
    }

    public static void showToast(Context context, String message) {
        AppHelper.showToast(context, message);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showCenteredToast(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** A dialog with an optional title, the message and an OK button; onOk may be null. */
    static void showDialog(Activity activity, String title, String message, boolean cancelable, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null)
                            onOk.run();
                    }
                });
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        builder.show();
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        showDialog(activity, title, message, true, null);
    }

    public static void showErrorMessage(Activity activity, String message) {
        showDialog(activity, "", message, true, null);
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        showDialog(activity, title, message, true, null);
    }

    public static void showMessageDialog(Activity activity, String title, String message, boolean cancelable) {
        showDialog(activity, title, message, cancelable, null);
    }

    /** The message with an OK button that runs onOk. */
    public static void showSessionDialog(Activity activity, String message, Runnable onOk) {
        showDialog(activity, "", message, false, onOk);
    }

    public static void sendEmail(Activity activity, String subject, String body, String[] to) {
        AppHelper.sendEmail(activity, to, subject, body);
    }

    public static void logEvent(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logDebugEvent(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.e("BankingUtils", "", e);
    }

    // ---------------------------------------------------------------- texts

    /** The text followed by the suffix at 70% size: ("USD", "1,250") gives "1,250 USD". */
    public static CharSequence buildSmallSuffixText(String suffix, String text) {
        SpannableString small = new SpannableString(suffix);
        small.setSpan(new RelativeSizeSpan(0.7f), 0, small.length(), 0);
        return new SpannableStringBuilder(text).append(" ").append(small);
    }

    /** The label, then the value followed by the unit at 70% size. */
    public static CharSequence buildSpannedLabel(String label, String unit, String value) {
        return TextUtils.concat(label, buildSmallSuffixText(unit, value));
    }

    /** "USD", "1,250" gives "USD 1,250". */
    public static String formatAmountWithCurrency(String currency, String amount) {
        return currency + " " + amount;
    }

    public static String formatCurrencyAmount(String currency, String amount) {
        return formatAmountWithCurrency(currency, amount);
    }

    /** Digits in groups of four: "1234567812345678" (or "1234-5678-1234-5678") gives "1234 5678 1234 5678". */
    public static String formatCardNumber(String number) {
        return number.replaceAll("[ -]", "").replaceAll("(.{4})(?!$)", "$1 ");
    }

    /** All but the last four digits hidden, in groups of four: "**** **** **** 5678". */
    public static String maskAccountNumber(String number) {
        String digits = number.replaceAll("[ -]", "");
        int keep = Math.min(4, digits.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length() - keep; i++)
            masked.append('*');
        return formatCardNumber(masked + digits.substring(digits.length() - keep));
    }

    /** Full English name of a 0-based month: 2 gives "March". */
    public static String getMonthName(int month) {
        return new DateFormatSymbols(Locale.US).getMonths()[month];
    }

    /** Short English name of a 0-based month: 2 gives "Mar". */
    public static String monthAbbreviation(int month) {
        return new DateFormatSymbols(Locale.US).getShortMonths()[month];
    }

    /**
     * A colour as "r,g,b": "#E0E0E0" or "E0E0E0" gives "224,224,224"; a text already made of the
     * three numbers ("rgb(224, 224, 224)") keeps only them.
     */
    public static String parseRgbString(String color) {
        String c = color.trim();
        if (c.contains(","))
            return c.replaceAll("[^0-9,]", "");
        int value = Color.parseColor(c.startsWith("#") ? c : "#" + c);
        return Color.red(value) + "," + Color.green(value) + "," + Color.blue(value);
    }

    public static String parseColor(String color) {
        return parseRgbString(color);
    }

    public static String getRgbColor(String color) {
        return parseRgbString(color);
    }

    public static String getCategoryRgb(String color) {
        return parseRgbString(color);
    }

    public static String toRgbString(String color) {
        return parseRgbString(color);
    }

    // ---------------------------------------------------------------- dates

    public static String reformatDateWithPattern(String date, String fromPattern, String toPattern) {
        return new SimpleDateFormat(toPattern, Locale.US).format(parse(date, fromPattern));
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        return reformatDateWithPattern(date, fromPattern, toPattern);
    }

    static java.util.Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /** Whole days from the first date to the second, both in the pattern; negative when the second is earlier. */
    public static int daysBetweenDatesWithFormat(String from, String to, String pattern) {
        long diff = parse(to, pattern).getTime() - parse(from, pattern).getTime();
        // rounded: across a daylight-saving change the span is an hour off whole days
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static int compareDates(String from, String to, String pattern) {
        return daysBetweenDatesWithFormat(from, to, pattern);
    }

    // ---------------------------------------------------------------- screen, images, files

    public static String getScreenWidth(Activity activity) {
        return String.valueOf(AppHelper.getScreenWidth(activity));
    }

    /** Scales the bitmap to width x height pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, String width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Integer.parseInt(width), height, true);
    }

    /** Scales the bitmap down to fit inside maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap scaleBitmapBounded(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** Copies in to out, up to the end of in. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }

    /** Copies the content behind the Uri into a file of the app's cache. */
    public static File copyUriToFile(Context context, Uri uri) throws Exception {
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    /** The image behind the Uri, Base64-encoded, with its file extension. */
    public static EncodedImage compressImage(Activity activity, Uri uri) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        String path = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        String extension = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "jpg";
        return new EncodedImage(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), extension);
    }
}
