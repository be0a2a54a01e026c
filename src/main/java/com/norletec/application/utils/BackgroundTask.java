package com.norletec.application.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's login state in the "MYBLF" preferences: 0 until a registration succeeds, then
 * the mode given by setMode. start() writes the mode on its own thread; getLoginState reads the
 * stored state at once.
 */
public class BackgroundTask extends Thread {

    static final String loginStateKey = "login_state";

    SharedPreferences preferences;
    int mode = 0;

    public BackgroundTask(Activity activity) {
        preferences = activity.getSharedPreferences("MYBLF", Context.MODE_PRIVATE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLoginState() {
        return preferences.getInt(loginStateKey, 0);
    }

    @Override
    public void run() {
        preferences.edit().putInt(loginStateKey, mode).commit();
    }
}
