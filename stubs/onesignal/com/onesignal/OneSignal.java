/*
 * Stand-in for the OneSignal push SDK's entry class. The push service is not rebuilt here: no
 * push arrives, so this stand-in shows no notification and has none to clear. A push is handed to
 * the app's handler (named in the manifest) as an OSNotificationReceivedEvent.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    /** Clears the notifications this SDK has shown; the stand-in shows none. */
    public static void clearOneSignalNotifications() {
    }
}
