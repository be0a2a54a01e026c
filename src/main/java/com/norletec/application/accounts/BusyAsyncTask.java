/*
 * Adds a busy flag to an AsyncTask that has no parameter or progress type and returns a String;
 * the flag starts false and changes only through setBusy.
 */
package com.norletec.application.accounts;

import android.os.AsyncTask;

public abstract class BusyAsyncTask  extends AsyncTask<Void, Void, String> {

    private boolean busy = false;

    public boolean getBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
