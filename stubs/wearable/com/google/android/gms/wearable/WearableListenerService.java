/*
 * Stand-in for Play services' WearableListenerService: see Wearable. The app's subclass, declared
 * in its manifest with the action com.google.android.gms.wearable.BIND_LISTENER, gets the
 * messages sent to its device.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    void attach(Context device) {
        attachBaseContext(device);
    }
}
