package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.utils.SerializationCodec;
import com.norletec.application.utils.WearSyncThread;
import com.norletec.common.beans.InnerCardBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/** The watch's sync: a logged-in screen answers the watch's "SYNC_ACCOUNTS" with its account cards. */
@RunWith(RobolectricTestRunner.class)
public class WearSyncTest extends WithBackend {

    /** The watch app's listener: keeps what the phone sends to the watch. */
    public static class Watch extends WearableListenerService {
        static final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent event) {
            received.add(new String(event.getData()));
        }
    }

    @Test
    public void aLoggedInScreenSendsItsCardsToTheWatch() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        EbankingSessionTest.dashboard(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the watch: a device whose app ("watch") declares the listener above
        ComponentName listener = new ComponentName("watch", Watch.class.getName());
        shadowOf(home.getPackageManager()).addServiceIfNotPresent(listener);
        shadowOf(home.getPackageManager()).addIntentFilterForService(listener, new IntentFilter("com.google.android.gms.wearable.BIND_LISTENER"));
        GoogleApiClient watch = new GoogleApiClient.Builder(new ContextWrapper(home.getApplication()) {
            @Override
            public String getPackageName() {
                return "watch";
            }
        }).addApi(Wearable.API).build();
        watch.connect();
        new WearSyncThread(watch, "/wear_to_phone", "SYNC_ACCOUNTS").start();

        // the earlier screens, left resumed here, answer too, with no cards; the e-banking one sends them
        List<String> names = new ArrayList<>();
        EbankingSessionTest.await("the cards on the watch", () -> {
            for (String message : Watch.received)
                if (names.isEmpty())
                    for (InnerCardBean card : (ArrayList<InnerCardBean>) SerializationCodec.deserialize(message))
                        names.add(card.getInnerCardName());
            return !names.isEmpty();
        });
        assertEquals(Arrays.asList("Current Accounts Summary", "Credit Card Accounts Summary", "Loan Accounts Summary",
                "Term Deposit Accounts Summary"), names);
    }
}
