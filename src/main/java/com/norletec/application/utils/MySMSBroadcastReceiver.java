/*
 * Checks each broadcast against the SMS Retriever action and a set listener, reads its Status
 * extra, and turns SUCCESS and TIMEOUT into the two SmsListener calls; any other status code
 * matches no case and is dropped without a callback.
 */
package com.norletec.application.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast and hands the message text, or the five-minute timeout,
 * to the listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void onSmsRetrieved(String message);

        void onSmsTimeout();
    }

    /**
     * Null until setListener is called; while null, onReceive returns before reading any extra.
     */
    SmsListener listener;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || listener == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        // A missing Status extra ends the handling without any callback.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null)
            return;
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                // A SUCCESS that carries no message text gives no callback at all.
                if (message != null)
                    listener.onSmsRetrieved(message);
                break;
            case CommonStatusCodes.TIMEOUT:
                listener.onSmsTimeout();
                break;
        }
    }
}
