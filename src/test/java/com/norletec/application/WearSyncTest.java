package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.utils.SerializationCodec;
import com.norletec.application.utils.WearSyncThread;
import com.norletec.application.wear.utils.MessageListenerService;
import com.norletec.common.beans.InnerCardBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/** The watch's sync: a logged-in screen answers the watch's "SYNC_ACCOUNTS" with its account cards. */
@RunWith(RobolectricTestRunner.class)
public class WearSyncTest extends WithBackend {

    @Test
    public void aLoggedInScreenSendsItsCardsToTheWatch() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        EbankingSessionTest.dashboard(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the watch: a device whose app is the wear app, with the listener service its manifest declares
        Context watch = new ContextWrapper(home.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.norletec.application.wear";
            }
        };
        ComponentName listener = new ComponentName(watch, MessageListenerService.class);
        shadowOf(home.getPackageManager()).addServiceIfNotPresent(listener);
        shadowOf(home.getPackageManager()).addIntentFilterForService(listener, new IntentFilter("com.google.android.gms.wearable.BIND_LISTENER"));
        GoogleApiClient client = new GoogleApiClient.Builder(watch).addApi(Wearable.API).build();
        client.connect();
        Thread request = new WearSyncThread(client, "/wear_to_phone", "SYNC_ACCOUNTS");
        request.start();
        request.join();

        // The phone and the watch are two processes, each with its own LocalBroadcastManager. The
        // phone's holds the request now; the watch gets a new one, as MyAccountsWear registers on it.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<String> received = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(watch).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("message1") != null)
                    received.add(intent.getStringExtra("message1"));
            }
        }, new IntentFilter(Intent.ACTION_SEND));

        // the earlier screens, left resumed here, answer too, with no cards; the e-banking one sends them
        List<String> names = new ArrayList<>();
        EbankingSessionTest.await("the cards on the watch", () -> {
            for (String message : received)
                if (names.isEmpty())
                    for (InnerCardBean card : (ArrayList<InnerCardBean>) SerializationCodec.deserialize(message))
                        names.add(card.getInnerCardName());
            return !names.isEmpty();
        });
        assertEquals(Arrays.asList("Current Accounts Summary", "Credit Card Accounts Summary", "Loan Accounts Summary",
                "Term Deposit Accounts Summary"), names);
    }
}
