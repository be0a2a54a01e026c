/*
 * Exercises signed-in e-banking requests under Robolectric against the BankServer backend. Each
 * test signs in through EbankingSessionTest.tokenLogin and reaches a screen through the side-menu
 * helper menu. It then acts on the screen and checks the toast, dialog or result code, and the
 * fields of the last request BankServer recorded. chequebookFor3rdAccount and changePin bundle
 * navigation that several tests share. choose advances the main looper after a spinner selection
 * so the selection listener has run before the next assertion.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.ebanking_activities.ChangePinActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.services.ChequebookRequestActivity;
import com.norletec.application.ebanking_activities.services.FollowYourRequestActivity;
import com.norletec.application.ebanking_activities.services.SubmitChequeBookRequestActivity;
import com.norletec.application.fragments2.FollowRequestsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BankServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The requests a customer makes from the e-banking side menu: a chequebook (Services), following
 * the submitted requests by status (Follow my requests) and changing the PIN (Settings); then the
 * PIN change's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest extends WithBackend {

    /** Taps a side-menu item, then a button of the screen it shows. */
    static void menu(Menu_EbankingActivity home, int item, int button) throws InterruptedException {
        // The item's screen may not be in the hierarchy yet, so the button is awaited before it is
        // clicked.
        home.findViewById(item).performClick();
        await("the menu's screen", () -> home.findViewById(button) != null);
        home.findViewById(button).performClick();
    }

    /** Picks a spinner entry and lets its selection reach the listener. */
    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Advancing the main looper by 100 ms runs selection callbacks that are posted or delayed
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Services > Chequebook request, the third account chosen, its screen once the types are loaded. */
    static SubmitChequeBookRequestActivity chequebookFor3rdAccount() throws InterruptedException {
        // Reaching the chequebook screen takes a token login, Services, the chequebook button and
        // the account list, in that order.
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        menu(home, R.id.servicesLin, R.id.chequeBookBtn);
        ChequebookRequestActivity accounts = open(home, ChequebookRequestActivity.class);
        StickyListHeadersListView list = accounts.findViewById(R.id.chequebook_list);
        await("the accounts", () -> list.getAdapter() != null);
        fillsScreen(accounts, R.id.db1_root);
        // The sticky-headers list binds rows against its wrapped list, and position 2 is the third
        // account.
        View row = list.getAdapter().getView(2, null, list.getWrappedList());
        // The row's account number is checked before it is chosen; the same number is later sent
        // as transactionId.
        assertEquals("0010100001003", ((TextView) row.findViewById(R.id.accNumberVal)).getText().toString());
        row.findViewById(R.id.chooseBtn).performClick();
        SubmitChequeBookRequestActivity submit = open(accounts, SubmitChequeBookRequestActivity.class);
        Spinner types = submit.findViewById(R.id.chequebookTypesSpinner);
        // The submit screen is returned only once its type spinner has an adapter.
        await("the chequebook types", () -> types.getAdapter() != null);
        return submit;
    }

    @Test
    public void aChequebookIsRequestedForTheChosenAccount() throws Exception {
        SubmitChequeBookRequestActivity submit = chequebookFor3rdAccount();
        fillsScreen(submit, R.id.db1_root);
        readsInOrder(submit, R.id.headerRel, R.id.chequebookTypesSpinner, R.id.submitBtn);
        // Type entry 2 is sent as the value "50" of BLF.CHEQUE.TYPE, as checked below.
        choose(submit.findViewById(R.id.chequebookTypesSpinner), 2);
        submit.findViewById(R.id.submitBtn).performClick();
        // The screen finishes once the bank accepts the request, and it sets result code 1000 for
        // its caller.
        await("the request to go through", submit::isFinishing);
        assertEquals("Your request has been sent for approval", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = BankServer.lastRequest("version", ",BLF.AI.CHQB");
        assertEquals("50", sent.get("fieldName:BLF.CHEQUE.TYPE"));
        assertEquals("0010100001003", sent.get("transactionId"));
        assertEquals(1000, shadowOf(submit).getResultCode());
    }

    @Test
    public void aChequebookRequestNeedsAType() throws Exception {
        SubmitChequeBookRequestActivity submit = chequebookFor3rdAccount();
        // Submitting with no type chosen gets a toast and records no OFS.APPLICATION request.
        submit.findViewById(R.id.submitBtn).performClick();
        assertEquals("Select a chequebook type first", ShadowToast.getTextOfLatestToast());
        assertNull(BankServer.lastRequest("requestType", "OFS.APPLICATION"));
    }

    @Test
    public void theChequebookAccountsShowWhenTheDeviceReportsNoNetwork() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // With the active network info cleared, the account list must still load.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu(home, R.id.servicesLin, R.id.chequeBookBtn);
        StickyListHeadersListView list = open(home, ChequebookRequestActivity.class).findViewById(R.id.chequebook_list);
        await("the accounts", () -> list.getAdapter() != null);
    }

    /**
     * Each row's transacTypeAndDate text is read by binding it through the adapter.
     */
    static List<String> requests(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.transacTypeAndDate)).getText().toString());
        return rows;
    }

    @Test
    public void theSubmittedRequestsAreFilteredByStatus() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        home.findViewById(R.id.followReqLin).performClick();
        await("the requests", () -> home.getCurrentFragment() instanceof FollowRequestsFragment
                && ((ListView) home.findViewById(R.id.followReqList)).getAdapter() != null);
        ListView list = home.findViewById(R.id.followReqList);
        Spinner status = home.findViewById(R.id.sRequests);
        fillsPage(home.getCurrentFragment().getView(), R.id.db1_root);
        // All five requests show at first. Positions 1 to 4 filter them, and REQ0004 appears under
        // both 2 and 3; position 0 brings back all five.
        assertEquals(5, list.getAdapter().getCount());
        choose(status, 1);
        assertEquals(Arrays.asList("REQ0005 (AWAITING BRANCH AUTHORIZATION)", "REQ0002 (IN PROGRESS)"), requests(list));
        choose(status, 2);
        assertEquals(Arrays.asList("REQ0004 (AUTHORIZED)", "REQ0001 (COMPLETED)"), requests(list));
        choose(status, 3);
        assertEquals(Arrays.asList("REQ0004 (AUTHORIZED)"), requests(list));
        choose(status, 4);
        assertEquals(Arrays.asList("REQ0003 (DECLINED)"), requests(list));
        choose(status, 0);
        assertEquals(5, requests(list).size());
    }

    /** Settings > Change PIN, with the three fields filled and sent. */
    static ChangePinActivity changePin(String old, String pin, String confirm) throws InterruptedException {
        // The three PIN fields are filled in the order old, new, confirm before submitting.
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        menu(home, R.id.settingsLin, R.id.changePinBtn);
        ChangePinActivity screen = open(home, ChangePinActivity.class);
        ((EditText) screen.findViewById(R.id.oldPassInput)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassInput)).setText(pin);
        ((EditText) screen.findViewById(R.id.confirmPassInput)).setText(confirm);
        screen.findViewById(R.id.submitBtn).performClick();
        return screen;
    }

    @Test
    public void thePinIsChangedAndTheNewOneLogsIn() throws Exception {
        ChangePinActivity screen = changePin("1234", "4321", "4321");
        // The dialog is opened and closed first, while the PIN change sent just before is still
        // answering.
        readsInOrder(screen, R.id.headerRel, R.id.oldPassInput, R.id.newPassInput, R.id.confirmPassInput, R.id.infoRegTxt, R.id.submitBtn);
        TextView link = screen.findViewById(R.id.infoRegTxt); // explains the fields in a dialog its Close button shuts
        assertEquals("What are these?", link.getText().toString());
        // A null background means nothing stands behind the link but the screen itself.
        assertNull("the red link stands on the light screen", link.getBackground());
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag and shut with its own Close button, and the check that
        // follows confirms the fragment is gone.
        screen.getFragmentManager().findFragmentByTag("WhatAreTheseDialogChangePin_Fragment").getView().findViewById(R.id.closeDialogBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getFragmentManager().findFragmentByTag("WhatAreTheseDialogChangePin_Fragment"));
        // The success alert comes from the bank's answer to the PIN change.
        await("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New PIN successfully changed", shadowOf(done).getMessage().toString());
        Map<String, String> sent = BankServer.lastRequest("changePinToken");
        assertEquals("1234", sent.get("OldPassword"));
        assertEquals("4321", sent.get("NewPassword"));
        // Its positive button finishes the screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The new PIN must then log in and reach the e-banking menu.
        EbankingSessionTest.open(EbankingSessionTest.login(false, "4321"), Menu_EbankingActivity.class);
    }

    /** What the PIN change refuses: empty fields and a confirmation that differs, before sending; a wrong old PIN, from the bank. */
    @Test
    public void thePinChangeRefusesMissingOrMismatchedPinsAndAWrongOldPin() throws Exception {
        // An empty confirmation is refused before anything is sent.
        changePin("1234", "4321", "");
        assertEquals("All Fields are mandatory", ShadowToast.getTextOfLatestToast());
        changePin("1234", "4321", "4322");
        assertEquals("Pin and Confirm Pin do not match", ShadowToast.getTextOfLatestToast());
        assertNull(BankServer.lastRequest("changePin"));
        // A wrong old PIN passes the form's checks, is sent, and the bank refuses it with an
        // authentication error toast.
        changePin("9999", "4321", "4321");
        await("the bank's refusal", () -> "Error - Authentication error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9999", BankServer.lastRequest("changePinToken").get("OldPassword"));
    }

    /** The requests screen loads the submitted requests, then filters them by the status chosen. */
    @Test
    public void theRequestsScreenLoadsTheRequestsAndFiltersThemByStatus() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // FollowYourRequestActivity is built directly with an intent from the signed-in home
        // screen.
        FollowYourRequestActivity screen = Robolectric.buildActivity(FollowYourRequestActivity.class,
                new Intent(home, FollowYourRequestActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.followReqList);
        await("the requests", () -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        // On this screen, spinner position 1 yields the authorized and completed requests, while
        // the same position in the fragment yields the pending ones.
        choose(screen.findViewById(R.id.sRequests), 1);
        assertEquals(Arrays.asList("REQ0004 (AUTHORIZED)", "REQ0001 (COMPLETED)"), requests(list));
    }
}
