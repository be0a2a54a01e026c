/*
 * A broadcast receiver that acts only when the intent's "message" extra equals "SYNC_ACCOUNTS". It
 * then serializes the card list it was built with and starts a WearSyncThread that sends the
 * result on the "/phone_to_wear" path through the given GoogleApiClient.
 */
package com.norletec.application.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norletec.common.beans.InnerCardBean;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class MessageReceiver extends BroadcastReceiver {
    GoogleApiClient apiClient;
    /**
     * This is the caller's list object itself, so later changes to it are included in the next
     * sync.
     */
    ArrayList<InnerCardBean> cards;

    public MessageReceiver(GoogleApiClient apiClient, ArrayList<InnerCardBean> cards){
        this.apiClient = apiClient;
        this.cards = cards;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("message");
        if (command.equals("SYNC_ACCOUNTS")){
            // With a null list, nothing is sent.
            if (cards!= null){
                String data = SerializationCodec.serialize(cards);
                new WearSyncThread(apiClient, "/phone_to_wear", data).start();
            }
        }
    }
}
