/*
 * Stand-in for UpdateRunnable of the "updatechecker" library (an app-store update check), which no
 * registry here serves. The app store is a host service that is not rebuilt: its stand-in knows no
 * newer version than the installed one, so every check answers "no update" and shows nothing.
 */
package com.madx.updatechecker.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

public class UpdateRunnable implements Runnable {

    private static final String PREFS = "update_checker";
    private static final String LAST_CHECK = "last_check";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final Handler handler;
    private boolean force;

    public UpdateRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** A forced check runs on every start; otherwise at most once a day. */
    public UpdateRunnable force(boolean force) {
        this.force = force;
        return this;
    }

    public void start() {
        handler.post(this);
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (!force && now - prefs.getLong(LAST_CHECK, 0) < DAY_MS) {
            return;
        }
        prefs.edit().putLong(LAST_CHECK, now).apply();
        long installed = installedVersionCode();
        if (storeVersionCode(installed) > installed && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage("A new version is available.")
                    .setPositiveButton("Update", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()))))
                    .setNegativeButton("Later", null)
                    .show();
        }
    }

    private long installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The store stand-in: it holds no release newer than the installed one. */
    private long storeVersionCode(long installed) {
        return installed;
    }
}
