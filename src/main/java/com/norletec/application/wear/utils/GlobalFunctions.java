/*
 * Static helpers for the wear activities. Each takes the calling Activity where it needs a system
 * service, the window manager or a context for toasts and intents. No fields are kept, so the
 * helpers share no state and may be called in any order. Get_Stream blocks on the network, and
 * Android refuses network calls on the main thread, so callers run it on a worker thread.
 */
package com.norletec.application.wear.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Helpers shared by the wear screens: text style, toasts, network and location checks, downloads,
 * screen size, distances, navigation and amounts.
 */
public class GlobalFunctions {

    public static void SetupTextView(TextView textView, Activity activity) {
        textView.setTypeface(Typeface.DEFAULT);
    }

    public static void SetupTextViewBold(TextView textView, Activity activity) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean CheckNetwork(Activity activity) {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first. A network that is present but not yet connected also counts as offline.
        return info != null && info.isConnected();
    }

    public static void noInternet(Activity activity) {
        showToast(activity, "No internet connection");
    }

    /** GET; the reply body as text. */
    public static String Get_Stream(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 30 seconds. A slow connect or a stalled read throws
        // SocketTimeoutException out to the caller.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            // HttpURLConnection throws here for error statuses such as 404, so those replies reach
            // the caller as exceptions, not as bodies.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies chunks of up to 8192 bytes until read stops returning a positive count,
                // which at end of stream is -1.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                // The body is decoded as UTF-8 whatever charset the reply declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The outer finally disconnects even when getInputStream or a read throws; the inner
            // finally closes the stream before that.
            connection.disconnect();
        }
    }

    /** With location services off, opens their settings. */
    public static void checkLocationIsEnabled(Activity activity, Object unused) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Settings open only when both the GPS and the network provider are off; either one on
        // skips the toast and the settings screen.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showToast(activity, "Please turn on location services");
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    public static double getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height comes back as a double and width as an int, both in pixels of the default
        // display.
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Distance in km, the unit of the locator's cut-offs (15 for ATMs, 25 for branches). */
    public static double kmDistanceBetweenPoints(double lat_a, double lng_a, double lat_b, double lng_b) {
        float[] results = new float[1];
        Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, results);
        // distanceBetween writes metres into results[0]; 1500 m becomes 1.5 km.
        return results[0] / 1000.0;
    }

    public static boolean isAppInstalled(Activity activity, String packageName) {
        try {
            // Flags 0 ask for no extra package details; only whether the lookup throws matters.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Turn-by-turn navigation to the point in the maps app. */
    public static void startNavigation(Activity activity, String lat, String lng) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
        // Pinning the package sends the intent to the maps app alone. If that app is missing,
        // startActivity throws ActivityNotFoundException, which isAppInstalled can check
        // beforehand.
        intent.setPackage("com.google.android.apps.maps");
        activity.startActivity(intent);
    }

    /** "1250000.5" gives "1,250,000.50". */
    public static String threeDigitsDecimalFormat(String amount) {
        // Commas are stripped before parsing, so an amount that is already formatted, such as
        // "1,250,000.5", parses again. Locale.US symbols keep comma grouping and a dot decimal
        // whatever the device locale. Text that is not a number throws NumberFormatException.
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(amount.replace(",", "")));
    }
}
