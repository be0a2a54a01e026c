/*
 * Stand-in for OSNotificationReceivedEvent of the OneSignal push SDK: the push handed to the
 * app's OSRemoteNotificationReceivedHandler.
 */
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /** Ends the handler's turn: the SDK then shows the given notification, none for null. The stand-in shows none. */
    public void complete(OSNotification notification) {
    }
}
