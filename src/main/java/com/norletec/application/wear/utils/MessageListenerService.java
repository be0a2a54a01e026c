package com.norletec.application.wear.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Receives the phone's messages and hands each one to the open screen as the local broadcast that
 * MyAccountsWear listens for (ACTION_SEND, the message text under "message1").
 */
public class MessageListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("message1", new String(messageEvent.getData()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
