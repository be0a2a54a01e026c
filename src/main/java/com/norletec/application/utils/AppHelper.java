package com.norletec.application.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.norletec.application.R;
import com.norletec.application.YoutubeVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens and tasks: network check and notices, amount, date and
 * label formatting, OFS paging arithmetic, screen metrics, input filters, dialogs and intents.
 * Amounts are plain decimal strings as the server sends them ("1250.5"); formatted amounts use
 * "," for thousands and "." for decimals whatever the device locale.
 */
public class AppHelper {

    /** Rows per page of an OFS enquiry. */
    static final int PAGE_SIZE = 20;

    // ---------------------------------------------------------------- network and notices

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A longer toast, for server messages. */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoInternetToast(Context context) {
        showToast(context, context.getString(R.string.message_error_connection));
    }

    public static void showNoConnectionMessage(Context context) {
        showNoInternetToast(context);
    }

    public static void showNoNetworkMessage(Context context) {
        showNoInternetToast(context);
    }

    public static void showNetworkError(Context context) {
        showNoInternetToast(context);
    }

    public static void showNoConnectionDialog(Activity activity) {
        showOkDialog(activity, activity.getString(R.string.message_error_connection), null);
    }

    public static void showNoNetworkDialog(Activity activity) {
        showNoConnectionDialog(activity);
    }

    // ---------------------------------------------------------------- dialogs

    /** A message with one OK button; onOk (may be null) runs after the dialog closes. */
    static void showOkDialog(Activity activity, String message, final Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null)
                            onOk.run();
                    }
                }).show();
    }

    /** Shows the outcome of a registration; OK closes the screen. */
    public static void showResultDialog(final Activity activity, String message) {
        showOkDialog(activity, message, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /** Shows the server's answer to a beneficiary request; OK closes the beneficiary dialog. */
    public static void showApprovalPendingDialog(Activity activity, String message, final DialogFragment dialog) {
        showOkDialog(activity, message, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    public static void showApprovalSentDialog(Activity activity, String message, DialogFragment dialog) {
        showApprovalPendingDialog(activity, message, dialog);
    }

    /** Offers to create a beneficiary ("Go": leaves with result 500, on which the callers show
     *  the beneficiary lists, where one is added) or to leave the screen ("Cancel"). */
    public static void showGoCancelDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setResult(500);
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /** With location services off, offers to open the location settings. */
    public static void checkLocationOrPrompt(final Activity activity, Object unused) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return;
        new AlertDialog.Builder(activity)
                .setMessage("Location services are off. Turn them on to find the nearest branches.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    // ---------------------------------------------------------------- amounts

    static DecimalFormat decimalFormat(String pattern, RoundingMode mode) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(mode);
        return format;
    }

    /** "1250", "1,250" or "1250.5" gives "1,250.00" / "1,250.00" / "1,250.50"; zero gives "0". Non-numeric text throws. */
    public static String formatThousands(String amount) {
        double value = Double.parseDouble(amount.replace(",", ""));
        return value == 0 ? "0" : decimalFormat("#,##0.00", RoundingMode.HALF_EVEN).format(value);
    }

    public static String formatAmount(String amount) {
        return formatThousands(amount);
    }

    /** Groups the integer part and keeps two decimals only when present: "1,250" stays "1,250", "315.5" gives "315.50". */
    public static String formatCurrency(String amount, String currency) {
        return formatIntegerGrouping(amount.replace(",", ""));
    }

    /** "1500000" gives "1,500,000"; "1500.5" gives "1,500.50"; what is no number ("") comes back as it is. */
    public static String formatIntegerGrouping(String amount) {
        try {
            String grouped = decimalFormat("#,##0.00", RoundingMode.HALF_EVEN).format(Double.parseDouble(amount));
            return grouped.endsWith(".00") ? grouped.substring(0, grouped.length() - 3) : grouped;
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    /** Drops the decimals: "1250.99" gives "1,250". */
    public static String formatTruncate(String amount) {
        return decimalFormat("#,##0", RoundingMode.DOWN).format(Double.parseDouble(amount.replace(",", "")));
    }

    /** Floors to two decimals: "1,234.567" gives "1234.56", "-5.671" gives "-5.68". */
    public static String formatTwoDecimalsFloor(String amount) {
        return decimalFormat("0.00", RoundingMode.FLOOR).format(Double.parseDouble(amount.replace(",", "")));
    }

    public static String formatFourDecimals(String amount) {
        return decimalFormat("#,##0.0000", RoundingMode.HALF_UP).format(Double.parseDouble(amount.replace(",", "")));
    }

    /** Rounds half-up to two decimals: "12.346" gives "12.35". */
    public static String formatPercentage(String value) {
        return new BigDecimal(value.replace(",", "")).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * An exchange rate (isRate) keeps up to four decimals, any other amount gets two. A non-empty
     * currency goes in front: ("1250", false, "USD") gives "USD 1,250.00".
     */
    public static String formatAmountWithCurrency(String value, boolean isRate, String currency) {
        String number = isRate
                ? decimalFormat("#,##0.####", RoundingMode.HALF_UP).format(Double.parseDouble(value.replace(",", "")))
                : formatThousands(value.replace(",", ""));
        return currency == null || currency.isEmpty() ? number : currency + " " + number;
    }

    public static String formatAmountWithCurrency(String value, String currency) {
        return formatAmountWithCurrency(value, false, currency);
    }

    public static String formatNumber(String value, boolean isRate, String currency) {
        return formatAmountWithCurrency(value, isRate, currency);
    }

    public static int countDecimals(String value) {
        int dot = value.indexOf('.');
        return dot < 0 ? 0 : value.length() - dot - 1;
    }

    /**
     * The currency the counter value of a transfer is expressed in: none when both accounts share
     * a currency, otherwise the account currency that the user did not pick.
     */
    public static String calculateCounterValue(String debitCurrency, String creditCurrency, String selectedCurrency) {
        if (debitCurrency.equals(creditCurrency))
            return "";
        return selectedCurrency.equals(debitCurrency) ? creditCurrency : debitCurrency;
    }

    public static String resolveCounterCurrency(String debitCurrency, String creditCurrency, String selectedCurrency) {
        return calculateCounterValue(debitCurrency, creditCurrency, selectedCurrency);
    }

    /** The candidate currency, or none when it is the one the user picked. */
    public static String keepIfMatch(String account, String currency, String selectedCurrency) {
        return currency.equals(selectedCurrency) ? "" : currency;
    }

    // ---------------------------------------------------------------- OFS paging

    /** Page (1-based) of a 1-based row index: 1..20 give 1, 21 gives 2. */
    public static int pageCount(int index) {
        return (index - 1) / PAGE_SIZE + 1;
    }

    /** Position (1-based) of a 1-based row index inside its page: 21 gives 1. */
    public static int reduceMod20(int index) {
        return (index - 1) % PAGE_SIZE + 1;
    }

    public static int getPageNumber(int index) {
        return pageCount(index);
    }

    public static int getPositionInPage(int index) {
        return reduceMod20(index);
    }

    public static int getPage(int index) {
        return pageCount(index);
    }

    /**
     * Reads an OFS page summary such as "1 - 20 of 45": true while the last row shown is below the
     * total, that is while more pages remain.
     */
    public static boolean isIndexBelowTotal(String summary) {
        Matcher matcher = Pattern.compile("\\d+").matcher(summary);
        List<Integer> numbers = new ArrayList<>();
        while (matcher.find())
            numbers.add(Integer.parseInt(matcher.group()));
        int n = numbers.size();
        return n >= 2 && numbers.get(n - 2) < numbers.get(n - 1);
    }

    /** The card statement's page summary, read the same way. */
    public static boolean isValidDate(String summary) {
        return isIndexBelowTotal(summary);
    }

    // ---------------------------------------------------------------- dates and texts

    /** "30-03-2024" (dd-MM-yyyy) gives the OFS form "20240330". */
    public static String reformatDateDmyToYmd(String date) {
        return reformat(date, "dd-MM-yyyy", "yyyyMMdd");
    }

    public static String convertDate(String date) {
        return reformatDateDmyToYmd(date);
    }

    /** An OFS date "20240330" gives "30/03/2024". */
    public static String formatDateCompact(String date) {
        return reformat(date, "yyyyMMdd", "dd/MM/yyyy");
    }

    /** An OFS date "20240330" gives "30 Mar 2024". */
    public static String formatDateMmmYear(String date) {
        return reformat(date, "yyyyMMdd", "dd MMM yyyy");
    }

    static String reformat(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date.trim()));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /** Instant of a dd-MM-yyyy date. */
    public static long parseDateToMillis(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(date).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /** "14:05" or "1405" gives "02:05 PM". */
    public static String formatTime12h(String time) {
        String t = time.trim();
        return reformat(t, t.contains(":") ? "HH:mm" : "HHmm", "hh:mm a");
    }

    /** Full English name of a 1-based month: 3 gives "March". */
    public static String monthName(int month) {
        return new DateFormatSymbols(Locale.US).getMonths()[month - 1];
    }

    /** Label of an Ogero bill period row, which carries its 1-based month. */
    public static String getAccountLabel(int month) {
        return monthName(month);
    }

    /** Fills each '#' of the pattern with the next digit; throws when the counts differ. */
    public static String applyPattern(String value, String pattern) {
        String digits = value.replaceAll("\\D", "");
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (char c : pattern.toCharArray()) {
            if (c == '#') {
                out.append(digits.charAt(d++));
            } else {
                out.append(c);
            }
        }
        if (d != digits.length())
            throw new IllegalArgumentException(value + " does not fit " + pattern);
        return out.toString();
    }

    /** Card label: the number with all but its last four digits hidden, then the card name; a blank number gives a blank label. */
    public static String maskAccount(String number, String name) {
        String n = number.trim();
        if (n.isEmpty())
            return "";
        int keep = Math.min(4, n.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < n.length() - keep; i++)
            masked.append('*');
        return masked + n.substring(n.length() - keep) + " - " + name;
    }

    public static String formatMobileNumber(Context context, String number) {
        return number == null ? "" : number.trim();
    }

    public static String withRequiredMark(String label) {
        return label + " *";
    }

    public static String quoteIfNotEmpty(String value) {
        return value == null || value.isEmpty() ? "" : "\"" + value + "\"";
    }

    /** "LoanAmount" gives "Loan Amount". */
    public static String splitCamelCase(String text) {
        return text.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    /** Every text found between a pair of double quotes, in order. */
    public static ArrayList<String> extractQuotedStrings(String text) {
        ArrayList<String> result = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"").matcher(text);
        while (matcher.find())
            result.add(matcher.group(1));
        return result;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static ArrayList<String> distinctList(ArrayList<String> list) {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    public static ArrayList<String> removeEmptyStrings(ArrayList<String> list) {
        ArrayList<String> result = new ArrayList<>();
        for (String s : list)
            if (s != null && !s.trim().isEmpty())
                result.add(s);
        return result;
    }

    /** Distance in km between two points, as text. */
    public static String distanceKm(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return String.valueOf(results[0] / 1000.0);
    }

    // ---------------------------------------------------------------- screen and views

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeTextEnabled(Context context) {
        return context.getResources().getConfiguration().fontScale > 1f;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** The children of the group slide up into place one after the other. */
    public static void animateSlideInUp(Activity activity, ViewGroup group) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(300);
        group.setLayoutAnimation(new LayoutAnimationController(slide, 0.15f));
        group.scheduleLayoutAnimation();
    }

    /** The app's regular font (asset "regular.otf"), as the My* widgets use. */
    public static void applyTypeface(TextView view, Activity activity) {
        try {
            view.setTypeface(Typeface.createFromAsset(activity.getAssets(), "regular.otf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recycleView(RelativeLayout layout, YoutubeVideoActivity activity) {
        layout.removeAllViews();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** Keeps the counter view showing how many characters the field holds. */
    public static void bindCharCounter(EditText input, final TextView counter) {
        counter.setText(String.valueOf(input.length()));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                counter.setText(String.valueOf(s.length()));
            }
        });
    }

    /** Letters, digits and spaces only; the field's other filters stay. */
    public static void restrictToAlphanumeric(EditText input) {
        InputFilter alphanumeric = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++)
                    if (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == ' ')
                        kept.append(source.charAt(i));
                return kept.length() == end - start ? null : kept;
            }
        };
        InputFilter[] old = input.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = alphanumeric;
        input.setFilters(filters);
    }

    /** Alphanumeric, at most 35 characters (the length of a name field of a transfer). */
    public static void restrictAlphanumericMaxLength(EditText input) {
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
        restrictToAlphanumeric(input);
    }

    // ---------------------------------------------------------------- system and intents

    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo process : processes)
                if (process.processName.equals(context.getPackageName()))
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return true;
    }

    public static void clearWebViewCache(Context context) {
        new WebView(context).clearCache(true);
    }

    public static String getAppVersion(FragmentActivity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void trackScreen(Activity activity, String screenName) {
        Log.d("Screen", screenName);
    }

    public static void setScreenName(Activity activity, String screenName) {
        trackScreen(activity, screenName);
    }

    public static void copyToClipboard(Activity activity, String text) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void shareText(Activity activity, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void sendEmail(Activity activity, String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }

    public static void openNavigation(Activity activity, String latitude, String longitude) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude)));
    }

    /** Writes the text to Documents/folder/name.txt on shared storage. */
    public static void saveTextFile(Activity activity, String folder, String name, String text) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), folder);
            dir.mkdirs();
            File file = new File(dir, name + ".txt");
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(text);
            writer.close();
            showToast(activity, "Saved to " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "The file could not be saved");
        }
    }

    /** Saves the bitmap as a PNG in shared Pictures and returns its content Uri from the app's FileProvider. */
    public static Uri saveBitmapToShare(Bitmap bitmap, Activity activity) throws java.io.IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "share_image.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
    }

    /** Opens the share sheet for the image; false when that is not possible. */
    public static boolean shareImage(Activity activity, Uri image, String title, int quality) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            activity.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
