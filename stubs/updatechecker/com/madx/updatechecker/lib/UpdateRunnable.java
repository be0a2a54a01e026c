/*
 * Stand-in for UpdateRunnable of the "updatechecker" library (an app-store update check), which no
 * registry here serves. The app store is a host service that is not rebuilt: its stand-in knows no
 * newer version than the installed one, so every check answers "no update" and shows nothing.
 */
package com.madx.updatechecker.lib;

import android.content.Context;
import android.os.Handler;

public class UpdateRunnable implements Runnable {

    private final Handler handler;

    public UpdateRunnable(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Forced or not, the check answers the same. */
    public UpdateRunnable force(boolean force) {
        return this;
    }

    public void start() {
        handler.post(this);
    }

    /** The check: the store stand-in holds no release newer than the installed one, so there is no update. */
    @Override
    public void run() {
    }
}
