/*
 * Drives the watch's My Accounts flow under Robolectric. It opens the section from the launcher,
 * feeds in two account cards through MessageReceiver as a phone sync would, then checks the card
 * list, one card's details pager and the colour of a loan balance. Each screen is built from the
 * intent the one before it started, so the steps must run in this order. The card helper fixes
 * every value the assertions expect.
 */
package com.norletec.application.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.norletec.application.utils.MessageReceiver;
import com.norletec.common.beans.InnerCardBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** My Accounts: the watch lists the account cards that the phone sends it. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountsTest {

    @Test
    public void theWatchListsTheCardsThePhoneSent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The returned rows are ignored: the call only measures and lays the list out at 400 by
        // 4000, so the row views exist before getChildAt(0) is clicked.
        Screens.rows((WearableListView) main.findViewById(R.id.wearable_listView));
        ((WearableListView) main.findViewById(R.id.wearable_listView)).getChildAt(0).performClick();
        // The intent the launcher fired on the click is replayed into a new MyAccountsWear, which
        // carries over any extras it set.
        MyAccountsWear watch = Robolectric.buildActivity(MyAccountsWear.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // the phone, as its logged-in screens join it: a Wearable client and the sync receiver
        GoogleApiClient phone = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        phone.connect();
        ArrayList<InnerCardBean> cards = new ArrayList<>(Arrays.asList(
                card("Current Accounts Summary", "1250.5", "1885128.75", 2),
                card("Loan Accounts Summary", "-20000.0", "-30150000.0", 1)));
        // onReceive is called directly with a SYNC_ACCOUNTS message instead of sending a
        // broadcast, so the receiver gets this exact card list.
        new MessageReceiver(phone, cards).onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_SEND).putExtra("message", "SYNC_ACCOUNTS"));

        WearableListView list = watch.findViewById(R.id.acc_listView);
        // The list is polled until it is shown; Screens.until idles the main looper between tries
        // and fails after 500 tries of 20 ms.
        Screens.until(() -> list.getVisibility() == View.VISIBLE);
        // Sums are shown grouped and with two decimals, so the card's "1250.5" reads "USD
        // 1,250.50" and "-30150000.0" reads "LBP -30,150,000.00".
        assertEquals(Arrays.asList(
                        "Current Accounts Summary | 2 accounts | LBP 1,885,128.75 | USD 1,250.50",
                        "Loan Accounts Summary | 1 accounts | LBP -30,150,000.00 | USD -20,000.00"),
                Screens.rows(list));

        // a card opens its accounts
        list.getChildAt(0).performClick();
        AccountsDetails_Activity details = Robolectric.buildActivity(AccountsDetails_Activity.class,
                shadowOf(watch).getNextStartedActivity()).setup().get();
        ViewPager pager = details.findViewById(R.id.accDetailsPager);
        // Two pages, one for each account row the card helper built for the first card.
        assertEquals(2, pager.getAdapter().getCount());
        // ViewPager creates its page views only while measuring, so without this getChildAt(0)
        // would have no page to read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // From the helper's first row {"", "000", "Account 0", "USD", "1250.5"}, the page shows
        // the name, "acct # " before the number, and the unformatted currency and amount.
        assertEquals(Arrays.asList("Account 0", "acct # 000", "USD 1250.5"), Screens.texts(pager.getChildAt(0)));

        // a loan card's pages show the balance in red
        list.getChildAt(1).performClick();
        ViewPager loans = Robolectric.buildActivity(AccountsDetails_Activity.class, shadowOf(watch).getNextStartedActivity())
                .setup().get().findViewById(R.id.accDetailsPager);
        loans.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        TextView balance = loans.getChildAt(0).findViewById(R.id.balanceValue);
        // Text and colour are joined into one string so that one assertion checks both; the
        // expected ARGB int prints as its signed decimal form.
        assertEquals("USD -20000.0 " + 0xFF9F2440, balance.getText() + " " + balance.getCurrentTextColor());
    }

    /**
     * Builds a card with the given number of account rows, each a five-field array of an empty
     * field, the number "00"+i, the name "Account "+i, "USD" and the card's own USD sum as its
     * balance.
     */
    static InnerCardBean card(String name, String usd, String lbp, int accounts) {
        InnerCardBean card = new InnerCardBean();
        card.setInnerCardName(name);
        card.setInnerCardSumUSD(usd);
        card.setInnerCardSumLBP(lbp);
        ArrayList<String[]> list = new ArrayList<>();
        for (int i = 0; i < accounts; i++) {
            list.add(new String[]{"", "00" + i, "Account " + i, "USD", usd});
        }
        card.setInnerCardArrayAcc(list);
        return card;
    }
}
