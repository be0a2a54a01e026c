package com.norletec.application.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Receives the watch's messages and hands each one to the open screen as the local broadcast that
 * MessageReceiver listens for (ACTION_SEND, the message text under "message").
 */
public class MessageListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("message", new String(messageEvent.getData()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
