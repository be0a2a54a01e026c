/*
 * Stand-in for AppRater of the "apprater" library, which no registry here serves. Counts the
 * app's launches in SharedPreferences and, from the LAUNCHES_UNTIL_PROMPT-th launch on and at
 * least DAYS_UNTIL_PROMPT days after the first, asks the user to rate the app in the store.
 */
package org.codechimp.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    static final String PREFS = "apprater";
    static final String LAUNCH_COUNT = "launch_count";
    static final String FIRST_LAUNCH = "date_firstlaunch";
    static final String DONT_SHOW = "dontshowagain";
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    static final int DAYS_UNTIL_PROMPT = 3;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        long count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long first = prefs.getLong(FIRST_LAUNCH, 0);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit().putLong(LAUNCH_COUNT, count);
        if (first == 0) {
            first = now;
            editor.putLong(FIRST_LAUNCH, first);
        }
        editor.apply();
        if (count >= LAUNCHES_UNTIL_PROMPT && now - first >= DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        // The dialog's title, message and button labels are fixed English strings in this stub,
        // while the library reads them from its own string resources.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    prefs.edit().putBoolean(DONT_SHOW, true).apply();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNeutralButton("Later", (dialog, which) ->
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply())
                .setNegativeButton("No, thanks", (dialog, which) -> prefs.edit().putBoolean(DONT_SHOW, true).apply())
                .show();
    }
}
