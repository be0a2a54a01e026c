package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsConfirmationActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.TransfersFragment;
import com.norletec.application.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BankServer;

/**
 * The transfer jobs, each from the e-banking side menu (Payments = TransfersFragment, Services,
 * Products) through the app's own screens and tasks against the back-end stand-in; then the rules
 * they rest on: amount and currency checks, exchange, the override step and the error replies.
 */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    @BeforeClass
    public static void backend() {
        BankServer.start();
    }

    @Before
    public void fresh() {
        BankServer.reset();
        AppConstants.isNewsEnabled = false;
        AccountsDashboardFragment.instance = null;
        TransfersFragment.instance = null;
    }

    /** Logs in, opens Payments in the side menu and taps the given entry; returns the screen it opens. */
    static <T extends Activity> T payments(Menu_EbankingActivity home, int entry, Class<T> screen) throws InterruptedException {
        home.findViewById(R.id.transfersLin).performClick();
        await("the payments menu", () -> home.getCurrentFragment() instanceof TransfersFragment && home.findViewById(entry) != null);
        home.findViewById(entry).performClick();
        return open(home, screen);
    }

    /** Every view of the open windows (activity, popups, dialogs). */
    static List<View> views() {
        List<View> all = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) collect(wm.getRootView(name), all);
        return all;
    }

    static void collect(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    /** Taps the row of the open popup whose label starts with the given text; returns the label. */
    static String pick(String start) {
        for (View v : views())
            if (v.getTag() instanceof String && ((String) v.getTag()).startsWith(start)) {
                v.performClick();
                return (String) v.getTag();
            }
        throw new AssertionError("no popup row " + start);
    }

    /** The text of the last shown view with this id in the open windows, or null. */
    static String text(int id) {
        String found = null;
        for (View v : views())
            if (v.getId() == id && v instanceof TextView && v.isShown()) found = ((TextView) v).getText().toString();
        return found;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void slide(Activity a) {
        SeekBar bar = a.findViewById(R.id.myseek);
        bar.setProgress(bar.getMax());
    }

    /** Waits for the server's override question and accepts it. */
    static void acceptOverride(String message) throws InterruptedException {
        await("the override question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The own-accounts form once its accounts are loaded, with both sides picked. */
    static TransferOwnAccountsActivity ownForm(Menu_EbankingActivity home, String from, String to) throws InterruptedException {
        TransferOwnAccountsActivity form = payments(home, R.id.transferOwnAccBtn, TransferOwnAccountsActivity.class);
        await("the currency list", () -> BankServer.lastRequest("enqname", "CURRENCY") != null
                && ((android.widget.Spinner) form.findViewById(R.id.currencySpinner)).getAdapter() != null);
        form.findViewById(R.id.fromAccTxt).performClick();
        pick(from);
        form.findViewById(R.id.toAccTxt).performClick();
        pick(to);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void ownAccountsTransferMovesTheAmountAndShowsInTheNextBalances() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferOwnAccountsActivity form = ownForm(home, "0010100001001", "0010100001003");
        type(form, R.id.amountInput, "100");
        type(form, R.id.purposeInput, "rent");
        form.findViewById(R.id.submitBtn).performClick();
        TransferOwnAccountsConfirmationActivity confirm = open(form, TransferOwnAccountsConfirmationActivity.class);
        assertEquals("0010100001001", ((TextView) confirm.findViewById(R.id.fromAccConfirm)).getText().toString());
        slide(confirm);
        acceptOverride("Confirm your transaction");
        await("the success dialog", () -> "Your transaction has been processed".equals(text(R.id.headerTxt)));
        assertEquals("100", BankServer.lastRequest("overridesAccepted", "YES").get("fieldName:LOCAL.AMOUNT:64"));
        assertEquals("0010100001003", text(R.id.transferToVal));

        TransferOwnAccountsActivity next = ownForm(home, "0010100001001", "0010100001003");
        assertEquals("0010100001001 (12,400.00 USD)", ((TextView) next.findViewById(R.id.fromAccTxt)).getText().toString());
        assertEquals("0010100001003 (5,300.50 USD)", ((TextView) next.findViewById(R.id.toAccTxt)).getText().toString());
    }
}
