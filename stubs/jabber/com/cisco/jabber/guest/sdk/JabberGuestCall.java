/*
 * Stand-in for JabberGuestCall of the Jabber Guest SDK (a video-call SDK shipped outside any
 * registry). The call service behind it is not rebuilt: the server configuration is ready once a
 * call object exists, and a call that is started ends at once with the state
 * GuestCallStateNotInitialized, sent as the SDK's "jgsdkCallStateChanged" broadcast.
 */
package com.cisco.jabber.guest.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class JabberGuestCall {

    public static final String ACTION_CALL_STATE_CHANGED = "jgsdkCallStateChanged";
    public static final String ACTION_CALL_ERROR = "jgsdkCallErrorEvent";
    public static final String EXTRA_CALL_STATE = "jgsdkCallStateValue";

    public enum State {
        GuestCallStateNotInitialized, GuestCallStateConnecting, GuestCallStateConnected,
        GuestCallStateDisconnecting, GuestCallStateDisconnected
    }

    public interface JabberGuestInvalidCertificateCallback {
        void onInvalidCertificate(String serial, String issuer, String subject, String fingerprint,
                                  List<String> dnsnames, String host, List<String> ipnames, boolean selfSigned);
    }

    private static JabberGuestCall instance;
    private static Context appContext;
    private static JabberGuestInvalidCertificateCallback certificateHandler;

    private final Uri uri;
    private Context context;
    private boolean audioMuted;
    private boolean videoMuted;

    private JabberGuestCall(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** https://{server}/call/{address}, with an optional "?key=" for a secured link. */
    public static Uri createUri(String server, String address, String key) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(server).appendPath("call").appendPath(address);
        if (key != null) {
            builder.appendQueryParameter("key", key);
        }
        return builder.build();
    }

    public static synchronized JabberGuestCall createInstance(Context context, Uri uri) {
        appContext = context.getApplicationContext();
        instance = new JabberGuestCall(context, uri);
        return instance;
    }

    public static synchronized JabberGuestCall getInstance() {
        return instance;
    }

    public static void registerInvalidCertificateHandler(JabberGuestInvalidCertificateCallback handler) {
        certificateHandler = handler;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION_CALL_STATE_CHANGED);
        filter.addAction(ACTION_CALL_ERROR);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }
    }

    public void registerContext(Context context) {
        this.context = context;
    }

    /** The link to the call server is ready as soon as the call object exists. */
    public boolean isServerConfigPrepared() {
        return true;
    }

    public void start() {
        sendState(State.GuestCallStateNotInitialized);
    }

    public void end() {
        sendState(State.GuestCallStateDisconnected);
    }

    /** Nothing is pending on a certificate here, so there is no connection to resume. */
    public void acceptInvalidCertificate(String fingerprint, String host) {
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    /** No camera stream runs in this stand-in. */
    public boolean isVideoControlEnabled() {
        return false;
    }

    public void muteAudio() {
        audioMuted = true;
    }

    public void unmuteAudio() {
        audioMuted = false;
    }

    public void muteVideo() {
        videoMuted = true;
    }

    public void unmuteVideo() {
        videoMuted = false;
    }

    /** Digits go to the call's DTMF channel; with no call up they are dropped. */
    public void sendDigits(String digits) {
    }

    private void sendState(State state) {
        Context target = appContext != null ? appContext : context.getApplicationContext();
        LocalBroadcastManager.getInstance(target)
                .sendBroadcast(new Intent(ACTION_CALL_STATE_CHANGED).putExtra(EXTRA_CALL_STATE, state));
    }
}
