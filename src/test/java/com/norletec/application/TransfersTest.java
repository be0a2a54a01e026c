/*
 * Each payment job is driven in Robolectric from the e-banking side menu through its form,
 * confirmation and success screens, and the test then checks the request BankServer recorded for
 * it. Static helpers open menu entries, pick popup and spinner rows, type, slide the confirmation
 * seek bar, and wait for dialogs and toasts. Most waits go through EbankingSessionTest.await and
 * poll a condition rather than assume a task has finished. views() walks the root of every open
 * window, so text(), pick() and successDialog() also reach dialogs and popups outside an activity.
 * DonationPagerActivity keeps its state in static fields, which noDonationTabs() clears before
 * each test and again between two gifts in one test.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.ebanking_activities.MecaniqueActivity;
import com.norletec.application.ebanking_activities.MecaniqueDetailsActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MobileTopUpActivity;
import com.norletec.application.ebanking_activities.MobileTopUpConfirmationActivity;
import com.norletec.application.ebanking_activities.PreviewRechargePhoneActivity;
import com.norletec.application.ebanking_activities.ProviderActivity;
import com.norletec.application.ebanking_activities.RechargeCardActivity;
import com.norletec.application.ebanking_activities.services.OgeroActivity;
import com.norletec.application.ebanking_activities.services.OgeroInvoiceResultsActivity;
import com.norletec.application.ebanking_activities.transfers.TransfeNewType151AccountsConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.ebanking_activities.transfers.TransferNewType151AccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsActivity;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferTuitionFeesActivity;
import com.norletec.application.ebanking_activities.transfers.TransferTuitionFeesConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.TransferWeddingGiftActivity;
import com.norletec.application.ebanking_activities.transfers.TransferWeddingGiftConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.donations.DonationPagerActivity;
import com.norletec.application.ebanking_activities.transfers.donations.NGOActivity;
import com.norletec.application.ebanking_activities.transfers.donations.TransferDonationConfirmationActivity;
import com.norletec.application.ebanking_activities.transfers.settletaxes.SettleTaxesOnBoardingActivity;
import com.norletec.application.ebanking_activities.transfers.settletaxes.TransferSettleTaxesActivity;
import com.norletec.application.ebanking_activities.transfers.settletaxes.TransferSettleTaxesConfirmationActvity;
import com.norletec.application.fragments2.TransfersFragment;
import com.norletec.application.fundtransfer.WeddingPaymentTask2;
import com.norletec.application.model.WeddingBean;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BankServer;

/**
 * The transfer jobs, each from the e-banking side menu (Payments = TransfersFragment, Services,
 * Products) through the app's own screens and tasks against the back-end stand-in; then the rules
 * they rest on: amount and currency checks, exchange, the override step and the error replies.
 */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest extends WithBackend {

    /**
     * Runs before every test. Opening a new activity does not clear static fields. donate() waits
     * for transactionId to become non-empty, so a value left over from an earlier gift would end
     * that wait before the new deal exists.
     */
    @Before
    public void noDonationTabs() {
        // The chained assignments give every listed static field the same empty string, across two
        // statements.
        DonationPagerActivity.amount = DonationPagerActivity.currency = DonationPagerActivity.fromAccount = "";
        DonationPagerActivity.toAccount = DonationPagerActivity.staticTabValue5 = DonationPagerActivity.transactionId = "";
    }

    /** Opens a side-menu section and taps one of its entries; returns the screen it opens. */
    static <T extends Activity> T menu(Menu_EbankingActivity home, int section, int entry, Class<T> screen) throws InterruptedException {
        // The entry is looked up only after the section is tapped. findViewById returns null until
        // the entry is in the tree, so the wait must come before the second click.
        home.findViewById(section).performClick();
        await("the menu entry", () -> home.findViewById(entry) != null);
        home.findViewById(entry).performClick();
        // open(), from EbankingSessionTest, returns the started screen as the requested class. The
        // caller gets a typed activity to work with.
        return open(home, screen);
    }

    /**
     * Covers the Payments section, whose header is transfersLin. The services and products jobs
     * call menu() directly with servicesLin or myProductsLin instead.
     */
    static <T extends Activity> T payments(Menu_EbankingActivity home, int entry, Class<T> screen) throws InterruptedException {
        return menu(home, R.id.transfersLin, entry, screen);
    }

    /** Picks a beneficiary on the transfer form and waits for its details (and charges) to load. */
    static void beneficiary(TransferBeneficiaryActivity form, int position) throws InterruptedException {
        // The wait ends once the latest dialog is no longer showing, which the helper takes as the
        // end of the beneficiary's load.
        select(form, R.id.beneficiarySpinner, position);
        await("the beneficiary's details", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The transfer form sent in USD from the first account: its confirmation screen. */
    static TransferBeneficiaryConfirmationActivity beneficiaryConfirm(TransferBeneficiaryActivity form, String amount) throws InterruptedException {
        // The currency goes in before the account. In the beneficiary tests, row 2 and account row
        // 1 lead to USD and debit account 0010100001001 in the sent request.
        select(form, R.id.currencySpinner, 2);
        select(form, R.id.fromAccSpinner, 1);
        type(form, R.id.amountInput, amount);
        // performClick runs the submit handler at once. open() then waits for the confirmation
        // screen it starts.
        form.findViewById(R.id.submitBtn).performClick();
        return open(form, TransferBeneficiaryConfirmationActivity.class);
    }

    /** Slides, confirms and waits for the success dialog: the request the transfer was sent with. */
    static Map<String, String> processed(Activity confirm) throws InterruptedException {
        // Sliding asks for confirmation in an alert. Pressing its positive button is what sends,
        // and the success header is awaited after that.
        slide(confirm);
        alert("Confirm your transaction").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the success dialog", () -> "Your transaction has been processed".equals(text(R.id.headerTxt)));
        // Returns the last recorded request that carries overridesAccepted=YES. An earlier attempt
        // without that flag is never the one returned.
        return BankServer.lastRequest("overridesAccepted", "YES");
    }

    /** Every view of the open windows (activities, popups, dialogs), the latest windows last. */
    static List<View> views() {
        // Roots are walked in the order getViewRootNames lists them. text() and pick() keep the
        // last match, so a view in the newest window wins.
        List<View> all = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) collect(wm.getRootView(name), all);
        return all;
    }

    /**
     * Walks the tree depth first, adding each parent before its children. Every descendant is
     * added, hidden ones included, so callers filter with isShown().
     */
    static void collect(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    /** Taps the anchor until its popup lists a row starting with the given text, then taps that row. */
    static String pick(View anchor, String start) throws InterruptedException {
        // A one-slot array lets the lambda store the row it finds, because a lambda may only read
        // effectively final locals.
        View[] row = new View[1];
        await("popup row " + start, () -> {
            // Each check rescans every window. A row is recognised by a String tag that starts
            // with the wanted text, and the last shown match is kept.
            for (View v : views())
                if (v.getTag() instanceof String && ((String) v.getTag()).startsWith(start) && v.isShown()) row[0] = v;
            // With no match yet, the anchor is tapped to open its popup, and the next check looks
            // again. An empty popup or a slow load therefore just costs one more tap per check.
            if (row[0] == null) anchor.performClick();
            return row[0] != null;
        });
        row[0].performClick();
        // Idling runs what the row's click posted to the main looper, so the field shows the
        // choice before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns the whole tag, which can be longer than the prefix asked for.
        return (String) row[0].getTag();
    }

    /** Selects a spinner row once the spinner holds it, and lets its listener run. */
    static void select(Activity a, int id, int position) throws InterruptedException {
        Spinner spinner = a.findViewById(id);
        // The spinner must hold more than position rows. For example, position 2 needs at least 3.
        // The resource entry name only labels the wait's message.
        await("row " + position + " of " + a.getResources().getResourceEntryName(id),
                () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        choose(spinner, position);
    }

    /** As a tap in the drop-down does: the listener hears of the new row once, at the next layout. */
    static void choose(Spinner spinner, int position) {
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        // The listener is put back before idle() runs. The selection notice is raised during the
        // layout that idle() triggers, and the listener must be in place by then to hear it
        // exactly once.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(listener);
        // Runs the pending layout, the listener it calls, and anything that listener posts to the
        // main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of the last shown view with this id in the open windows, or null. */
    static String text(int id) {
        // found is overwritten on each match, so the view from the latest window wins. The result
        // is null when no shown TextView has the id, which several tests use to assert a row is
        // absent.
        String found = null;
        for (View v : views())
            if (v.getId() == id && v instanceof TextView && v.isShown()) found = ((TextView) v).getText().toString();
        return found;
    }

    /**
     * Reads within one activity's own tree, whether the view is shown or not. It throws if the id
     * is missing or the view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText runs any TextWatcher on the field during the call. Formatting tied to those watchers
     * has therefore already happened when the next step runs.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * setProgress(getMax()) counts as a full slide. It calls the bar's change listener with
     * fromUser false, which is how the confirmation screens begin sending.
     */
    static void slide(Activity a) {
        SeekBar bar = a.findViewById(R.id.myseek);
        bar.setProgress(bar.getMax());
    }

    static AlertDialog alert(String message) throws InterruptedException {
        // All three conditions must hold: a latest alert dialog exists, it is showing, and its
        // message matches exactly. String.valueOf turns the CharSequence message into a String,
        // and a missing message becomes "null".
        await("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Returns the same latest dialog, so callers can press one of its buttons.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void toast(String text) throws InterruptedException {
        // Only the latest toast is compared. If an earlier identical toast is still the latest,
        // the wait passes at once, which is why tests call ShadowToast.reset() before waiting for
        // a repeat.
        await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The own-accounts form with both sides picked. */
    static TransferOwnAccountsActivity ownForm(Menu_EbankingActivity home, String from, String to) throws InterruptedException {
        // The from side is picked before the to side, each through its text field's popup rather
        // than a spinner.
        TransferOwnAccountsActivity form = payments(home, R.id.transferOwnAccBtn, TransferOwnAccountsActivity.class);
        pick(form.findViewById(R.id.fromAccTxt), from);
        pick(form.findViewById(R.id.toAccTxt), to);
        return form;
    }

    /** A row the code types black in stands on a light box. */
    static void lightBox(View box) {
        // getCreatedFromResId gives the drawable resource the background came from. The check is
        // on that resource, not on the colour drawn.
        assertEquals("the box is light", R.drawable.background_edittext, shadowOf(box.getBackground()).getCreatedFromResId());
    }

    /** The label words of the shown success dialog's rows. */
    static List<String> successLabels() {
        List<String> words = new ArrayList<>();
        // Reads seven rows in a fixed order. A row absent from the shown windows adds null, so the
        // list then differs from SUCCESS_LABELS.
        for (int id : new int[] {R.id.transferFromTxt, R.id.debitCurrTxt, R.id.transferToTxt, R.id.creditCurrTxt, R.id.transferValueDateTxt, R.id.amountCreditedTxt, R.id.refTxt})
            words.add(text(id));
        return words;
    }

    /** The window of the shown success dialog (the latest with a header). */
    private static View successDialog() {
        View dialog = null;
        // Keeps the root of the last shown headerTxt. The result is null if no header is shown.
        for (View v : views()) if (v.getId() == R.id.headerTxt && v.isShown()) dialog = v.getRootView();
        return dialog;
    }

    /**
     * The order matches the ids in successLabels(). The own-account and donation tests compare the
     * two lists whole.
     */
    static final List<String> SUCCESS_LABELS = Arrays.asList("Transfer from", "Debit currency", "Transfer to", "Credit currency", "Value date", "Amount credited", "Reference");

    // ------------------------------------------------------------------ one test a job

    @Test
    public void ownAccountsTransferMovesTheAmountAndShowsInTheNextBalances() throws Exception {
        // tokenLogin, from EbankingSessionTest, returns the logged-in home screen that every
        // helper here starts from.
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferOwnAccountsActivity form = ownForm(home, "0010100001001", "0010100001003");
        darkBox(form.findViewById(R.id.amountInput));
        fillsScreen(form, R.id.db1_root);
        // On this form the spinners with these ids stay GONE. Both accounts are chosen through the
        // text fields' popups instead.
        assertEquals("the donation pickers stay gone", Arrays.asList(View.GONE, View.GONE), Arrays.asList(form.findViewById(R.id.fromAccSpinner).getVisibility(), form.findViewById(R.id.toAccSpinner).getVisibility()));
        lightBox(form.findViewById(R.id.fromAccTxt));
        // getSelectedView is the view the spinner shows for its current row, so the check covers
        // the box drawn around the chosen currency.
        lightBox(((Spinner) form.findViewById(R.id.currencySpinner)).getSelectedView());
        type(form, R.id.amountInput, "315.50");
        type(form, R.id.purposeInput, "rent");
        readsInOrder(form, R.id.headerRel, R.id.fromTxt, R.id.fromAccTxt, R.id.toTxt, R.id.toAccTxt, R.id.currencyTxt, R.id.currencySpinner, R.id.amountInput, R.id.purposeInput, R.id.submitBtn);
        // The order check runs before Submit, while the form is still the window in front.
        form.findViewById(R.id.submitBtn).performClick();
        TransferOwnAccountsConfirmationActivity confirm = open(form, TransferOwnAccountsConfirmationActivity.class);
        fillsScreen(confirm, R.id.mainRel);
        assertEquals("the white title stands on the header colour", confirm.getColor(R.color.primary), ((ColorDrawable) confirm.findViewById(R.id.headerTitle).getBackground()).getColor());
        assertEquals("USD 315.50", text(confirm, R.id.transferAmount));
        assertEquals("0010100001001", text(confirm, R.id.fromAccConfirm));
        assertFalse("one currency: no exchange rate", confirm.findViewById(R.id.exchangeRateTxt).isShown() || confirm.findViewById(R.id.counterValTxt).isShown());
        // The amount is sent exactly as typed, as "315.50", in the LOCAL.AMOUNT:64 field of the
        // accepted request.
        assertEquals("315.50", processed(confirm).get("fieldName:LOCAL.AMOUNT:64"));
        assertEquals("0010100001003", text(R.id.transferToVal));
        assertEquals("the purpose is the reference", "rent", text(R.id.refVal));
        assertEquals(SUCCESS_LABELS, successLabels());
        readsInOrder(successDialog(), R.id.headerTxt, R.id.transferFromTxt, R.id.transferFromVal, R.id.refTxt, R.id.refVal, R.id.submitBtn);
        // text() yields null when no shown view has the id. Two nulls therefore mean neither the
        // rate row nor the counter-value row is visible in any window.
        assertEquals("one currency: the dialog shows no rate or counter value", Arrays.asList(null, null), Arrays.asList(text(R.id.exchangeRateTxt), text(R.id.counterValueTxt)));

        // A second form is opened after the transfer, and its popup rows carry balances read again
        // from the back end. The debited account now shows 12,184.50 and the credited one
        // 5,516.00.
        TransferOwnAccountsActivity next = ownForm(home, "0010100001001", "0010100001003");
        assertEquals("0010100001001 (12,184.50 USD)", text(next, R.id.fromAccTxt));
        assertEquals("0010100001003 (5,516.00 USD)", text(next, R.id.toAccTxt));
    }

    /** Deleting an amount's first digit leaves the cursor at the start, so the digit typed next takes its place. */
    @Test
    public void theFirstDigitOfAnAmountIsRetypedInPlace() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        Activity own = ownForm(home, "0010100001001", "0010100001003");
        Activity toBeneficiary = payments(home, R.id.transferBenefBtn, TransferBeneficiaryActivity.class);
        // The same check runs on both forms, and the failure message names the form.
        for (Activity form : new Activity[] {own, toBeneficiary}) {
            EditText amount = form.findViewById(R.id.amountInput);
            // Trace: "1234" is set and the cursor goes after the 1. Deleting the 1 leaves "234"
            // with the cursor at 0. The 5 then goes in at the cursor, giving 5,234. A cursor moved
            // to the end would give 2,345 instead.
            amount.setText("1234");
            amount.setSelection(1);
            amount.getText().delete(0, 1);
            amount.getText().insert(amount.getSelectionStart(), "5");
            assertEquals(form.getLocalClassName(), "5,234", amount.getText().toString());
        }
    }

    /** The Circular 151 form's confirmation of a USD amount between two accounts. */
    static TransfeNewType151AccountsConfirmationActivity circular151(Menu_EbankingActivity home, String from, String to, String amount) throws InterruptedException {
        TransferNewType151AccountsActivity form = payments(home, R.id.transferNewAccBtn, TransferNewType151AccountsActivity.class);
        // The header confirms that the entry opened this form and not the plain own-accounts one.
        assertEquals("Between Own Accounts Circ. 151", text(form, R.id.headerTitle));
        fillsScreen(form, R.id.db1_root);
        pick(form.findViewById(R.id.fromAccTxt), from);
        pick(form.findViewById(R.id.toAccTxt), to);
        type(form, R.id.amountInput, amount);
        form.findViewById(R.id.submitBtn).performClick();
        return open(form, TransfeNewType151AccountsConfirmationActivity.class);
    }

    @Test
    public void circular151TransferShowsTheExchangeAndIsProcessed() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // LBP account to USD account for 250. At rate 89,500 the counter value is 250 × 89,500 =
        // 22,375,000.00 LBP.
        TransfeNewType151AccountsConfirmationActivity lbpToUsd = circular151(home, "0010100001002", "0010100001001", "250");
        assertEquals("89,500", text(lbpToUsd, R.id.exchangeRateTxt));
        assertEquals("LBP 22,375,000.00", text(lbpToUsd, R.id.counterValTxt));
        // The reverse direction for 100 uses the same rate: 100 × 89,500 = 8,950,000.00 LBP.
        TransfeNewType151AccountsConfirmationActivity confirm = circular151(home, "0010100001001", "0010100001002", "100");
        fillsScreen(confirm, R.id.mainRel);
        assertEquals("89,500", text(confirm, R.id.exchangeRateTxt));
        assertEquals("LBP 8,950,000.00", text(confirm, R.id.counterValTxt));
        // On this confirmation the slide alone sends. No confirm dialog is pressed, and success
        // arrives as a toast rather than a dialog.
        slide(confirm);
        toast("Your transaction has been processed");
        // lastRequest(key, value) returns the latest recorded request holding that pair. Here that
        // is the processing request of the second transfer.
        Map<String, String> sent = BankServer.lastRequest("ofsOperation", "PROCESS");
        assertEquals(",BLF.AI.EXCHANGE", sent.get("version"));
        // The credit account is the to side picked for the second form.
        assertEquals("0010100001002", sent.get("fieldName:CREDIT.ACCT.NO"));
    }

    @Test
    public void beneficiaryTransferTakesTheChargesAndTheOverride() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferBeneficiaryActivity form = payments(home, R.id.transferBenefBtn, TransferBeneficiaryActivity.class);
        // Row 3 is a beneficiary that shows the charges row. Row 1, in the next test, does not.
        beneficiary(form, 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.chargesLin).getVisibility());
        Spinner charges = form.findViewById(R.id.chargesSpinner);
        List<String> options = new ArrayList<>();
        // Each row view is built from the adapter with no view to reuse, and its textItem label is
        // read. This gives what the drop-down would list without opening it.
        for (int i = 0; i < charges.getCount(); i++) options.add(((TextView) charges.getAdapter().getView(i, null, charges).findViewById(R.id.textItem)).getText().toString());
        assertEquals(Arrays.asList("OUR (charges applied on my account)", "SHA (charges applied on both accounts)"), options);
        // Row 0 is the OUR option, so BEN.OUR.CHARGES goes out as OUR.
        select(form, R.id.chargesSpinner, 0);
        type(form, R.id.purposeInput, "family support");
        TransferBeneficiaryConfirmationActivity confirm = beneficiaryConfirm(form, "100");
        // The confirmation joins the beneficiary's name, account and currency with " - ".
        assertEquals("Brother abroad - DE89370400440532013000 - EUR", text(confirm, R.id.toAccConfirm));
        Map<String, String> sent = processed(confirm);
        assertEquals("OUR", sent.get("fieldName:BEN.OUR.CHARGES"));
        assertEquals("DE89370400440532013000", sent.get("fieldName:BEN.ACCT.NO"));
        assertEquals("0010100001001", sent.get("fieldName:DEBIT.ACCT.NO"));
    }

    @Test
    public void transferToABeneficiaryAtTheBankConfirmsItsAmount() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferBeneficiaryActivity form = payments(home, R.id.transferBenefBtn, TransferBeneficiaryActivity.class);
        beneficiary(form, 1);
        assertEquals(View.GONE, form.findViewById(R.id.chargesLin).getVisibility());
        darkBox(form.findViewById(R.id.amountInput));
        fillsScreen(form, R.id.db1_root);
        readsInOrder(form, R.id.headerRel, R.id.fromTxt, R.id.fromAccSpinner, R.id.toTxt, R.id.beneficiarySpinner, R.id.currencyTxt, R.id.currencySpinner, R.id.amountInput, R.id.purposeInput, R.id.submitBtn);
        TransferBeneficiaryConfirmationActivity confirm = beneficiaryConfirm(form, "150");
        fillsScreen(confirm, R.id.mainRel);
        Map<String, String> sent = processed(confirm);
        // The override text key embeds the amount and currency from beneficiaryConfirm, 150 USD,
        // and the beneficiary's account. A value of YES marks the override as accepted.
        assertEquals("YES", sent.get("overrideText:Please confirm the transfer of 150 USD to 0020200005001:value"));
        // text() returns null here because no shown window holds a charges details row.
        assertEquals("a beneficiary at the bank: no charges line", null, text(R.id.chargesDetailsValNew));
        readsInOrder(successDialog(), R.id.headerTxt, R.id.debitAccVal, R.id.transferToVal, R.id.creditAmountVal, R.id.submitBtn);
    }

    @Test
    public void mobileTopUpBuysTheCardForTheCheckedNumber() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        MobileTopUpActivity topUp = menu(home, R.id.servicesLin, R.id.mobileTopUpBtn, MobileTopUpActivity.class);
        fillsScreen(topUp, R.id.db1_root);
        // Choosing the debit account opens the provider screen with no Submit tap. open() waits
        // for it.
        select(topUp, R.id.debitAccSpinner, 1);
        ProviderActivity provider = open(topUp, ProviderActivity.class);
        fillsScreen(provider, R.id.db1_root);
        provider.findViewById(R.id.rlAlfa).performClick();
        RechargeCardActivity cards = open(provider, RechargeCardActivity.class);
        fillsScreen(cards, R.id.db1_root);
        ListView list = cards.findViewById(R.id.lvRechargeCards);
        // The row view is built from the adapter and clicked directly. Row 1 is the card whose
        // preview shows 10.00.
        list.getAdapter().getView(1, null, list).performClick();
        PreviewRechargePhoneActivity preview = open(cards, PreviewRechargePhoneActivity.class);
        fillsScreen(preview, R.id.db1_root);
        assertEquals("10.00", text(preview, R.id.tvRechargeAmount));
        // Eight digits. topUpNeedsAnEightDigitNumber shows that seven are refused.
        type(preview, R.id.etMobileNumber, "03123456");
        preview.findViewById(R.id.submitBtn).performClick();
        MobileTopUpConfirmationActivity confirm = open(preview, MobileTopUpConfirmationActivity.class);
        fillsScreen(confirm, R.id.mainRel);
        assertEquals("03123456", text(confirm, R.id.toAccConfirm));
        slide(confirm);
        // Waits for the success alert without pressing any of its buttons.
        alert("Recharge successful.");
        Map<String, String> sent = BankServer.lastRequest("ofsOperation", "PROCESS");
        assertEquals("03123456", sent.get("fieldName:MOBILE.NUMBER"));
        assertEquals("0010100001001", sent.get("fieldName:ACCOUNT.NUMBER"));
    }

    /** Fills the car-registration form: card (car) number, plate code row, production year. */
    static void askFees(MecaniqueActivity form, String number, int code, String year) throws InterruptedException {
        // The fields go in the order the form reads them, and the plate code is chosen by spinner
        // row. The year may be empty, which the refusal test uses.
        type(form, R.id.etCardNumber, number);
        select(form, R.id.sPlateNumberCode, code);
        type(form, R.id.etProductionYear, year);
        form.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void mecaniqueShowsTheFeesOfTheVehicle() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        MecaniqueActivity form = menu(home, R.id.servicesLin, R.id.chequeMecaniqueBtn, MecaniqueActivity.class);
        // Plate code row 3 appears as "B" on the details screen and in the enquiry's value:2:1:1
        // parameter.
        askFees(form, "123456", 3, "2015");
        MecaniqueDetailsActivity details = open(form, MecaniqueDetailsActivity.class);
        assertEquals("JOHN", text(details, R.id.tvFirstName));
        assertEquals("PRIVATE CAR", text(details, R.id.tvCarType));
        assertEquals("B", text(details, R.id.tvPlateNumberCode));
        assertEquals("450,000.00", text(details, R.id.tvTotalFees));
        assertEquals("120,000.00", text(details, R.id.tvDuePenaltyAmount));
        // The enquiry request is found by its enqname, not by a PROCESS operation.
        assertEquals("B", BankServer.lastRequest("enqname", "BLF.E.MEMBER.MEC.MYBLF").get("value:2:1:1"));
    }

    @Test
    public void ogeroInvoiceIsShownAndShared() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        OgeroActivity ogero = menu(home, R.id.myProductsLin, R.id.ogeroBtn, OgeroActivity.class);
        fillsScreen(ogero, R.id.db1_root);
        select(ogero, R.id.ogeroNumbers_spinner, 1);
        select(ogero, R.id.ogeroPeriods_spinner, 1);
        readsInOrder(ogero, R.id.backBtn, R.id.periodTxt, R.id.ogeroPeriods_spinner, R.id.ogeroNumbers_spinner);
        // The check confirms that the body sits inside the swipe layout, so a pull refreshes the
        // body.
        assertTrue("a pull refreshes the body", StatementsTest.holds(ogero, R.id.swipe, R.id.bodyLin));
        int[] spinner = new int[2];
        // getLocationOnScreen fills the array as [x, y]. Index 1, the top edge, is compared with
        // half the decor view's height.
        ogero.findViewById(R.id.ogeroNumbers_spinner).getLocationOnScreen(spinner);
        assertTrue("the spinners stand near the top", spinner[1] < ogero.getWindow().getDecorView().getHeight() / 2);
        OgeroInvoiceResultsActivity invoice = open(ogero, OgeroInvoiceResultsActivity.class);
        fillsScreen(invoice, R.id.db1_root);
        List<String> shown = new ArrayList<>();
        // Collects the text of every shown TextView in all windows. containsAll ignores order and
        // any extra texts.
        for (View v : views()) if (v instanceof TextView && v.isShown()) shown.add(((TextView) v).getText().toString());
        assertTrue(shown.toString(), shown.containsAll(List.of("01 340 000", "May - 2025", "499,500.00", "150,000")));
        // The first share tap opens a window that holds its own shareBtn. After the looper idles,
        // the last shown button with that id, from the newest window, is the one tapped.
        invoice.findViewById(R.id.shareBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View share = null;
        for (View v : views()) if (v.getId() == R.id.shareBtn && v.isShown()) share = v;
        share.performClick();
        // The started intent is the chooser. Its EXTRA_INTENT holds the share intent, whose
        // EXTRA_TEXT carries the invoice lines.
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        String sharedText = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sharedText, sharedText.contains("Total Invoice") && sharedText.contains("Calls : 150,000"));
    }

    /** The tuition form with the debit account and the school picked. */
    static TransferTuitionFeesActivity tuitionForm(Menu_EbankingActivity home) throws InterruptedException {
        TransferTuitionFeesActivity form = payments(home, R.id.tuitionFeesBtn, TransferTuitionFeesActivity.class);
        // Before any pick, the account spinner shows and the school row does not.
        assertTrue("the account first, the school once it is picked", form.findViewById(R.id.debitAccSpinner).isShown() && !form.findViewById(R.id.pickSchoolIDLin).isShown());
        select(form, R.id.debitAccSpinner, 1);
        select(form, R.id.schoolIdsSpinner, 1);
        assertTrue(form.findViewById(R.id.pickSchoolIDLin).isShown());
        // The student row appears later than the school row, so it is awaited rather than
        // asserted.
        await("the student field", () -> form.findViewById(R.id.studentLin).getVisibility() == View.VISIBLE);
        return form;
    }

    /** Types into the field and presses the keyboard's done key. */
    static void enter(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        // onEditorAction(IME_ACTION_DONE) calls the field's editor-action listener the same way
        // the keyboard's done key does.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void tuitionFeesOfAStudentArePaidAfterTheOverride() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferTuitionFeesActivity form = tuitionForm(home);
        enter(form, R.id.studentIdInput, "ST1002");
        // The lookup fills the student's name and the amount due. 1800 is shown as "1,800.00" and
        // sent later as "1800.00".
        await("the student's fees", () -> "LINA SAMPLE".equals(text(form, R.id.studentNameTxt)));
        assertEquals("1,800.00", text(form, R.id.amountInput));
        darkBox(form.findViewById(R.id.amountInput));
        fillsScreen(form, R.id.db1_root);
        readsInOrder(form, R.id.headerRel, R.id.accDebitTxt, R.id.debitAccSpinner, R.id.schoolNameTxt, R.id.schoolIdsSpinner, R.id.studentNameTxt, R.id.studentIdInput, R.id.amountInput, R.id.submitBtn);
        form.findViewById(R.id.submitBtn).performClick();
        TransferTuitionFeesConfirmationActivity confirm = open(form, TransferTuitionFeesConfirmationActivity.class);
        fillsScreen(confirm, R.id.mainRel);
        assertEquals("Example High School", text(confirm, R.id.toAccConfirm));
        slide(confirm);
        toast("Tuition payment successful");
        // The progress dialog of the override payment must be closed once the success toast
        // appears.
        assertFalse("the override payment's progress is dismissed", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(confirm.isFinishing());
        // The confirmation finishes with result code 10.
        assertEquals(10, shadowOf(confirm).getResultCode());
        // The paying request is found by the student ID it carries, and must be a PROCESS
        // operation for the full amount.
        Map<String, String> paid = BankServer.lastRequest("fieldName:AT.UNIQUE.ID", "ST1002");
        assertEquals("PROCESS", paid.get("ofsOperation"));
        assertEquals("1800.00", paid.get("fieldName:CREDIT.AMOUNT"));
        assertEquals("0010100001001", paid.get("fieldName:DEBIT.ACCT.NO"));
        // The request found by its accepted override answer carries the school code in
        // REASON.ISSUE.
        assertEquals("SCH01", BankServer.lastRequest("overrideText:Please confirm the tuition payment:value", "YES").get("fieldName:REASON.ISSUE"));

        // a student whose fees may be paid in part: the amount typed is the one paid
        TransferTuitionFeesActivity partial = tuitionForm(home);
        enter(partial, R.id.studentIdInput, "ST1001");
        await("the student's fees", () -> "ADAM SAMPLE".equals(text(partial, R.id.studentNameTxt)));
        // Emptying the amount before Submit makes the confirmation show "USD " with no figure
        // after the currency.
        type(partial, R.id.amountInput, "");
        partial.findViewById(R.id.submitBtn).performClick();
        assertEquals("an emptied amount confirms nothing to pay", "USD ", text(open(partial, TransferTuitionFeesConfirmationActivity.class), R.id.transferAmount));
        enter(partial, R.id.amountInput, "1000");
        // Waits for the requests started by the done key to finish before Submit is tapped.
        settle();
        partial.findViewById(R.id.submitBtn).performClick();
        slide(open(partial, TransferTuitionFeesConfirmationActivity.class));
        // The same success toast was shown for the first student. Without a reset, the wait below
        // would pass on that old toast.
        ShadowToast.reset();
        toast("Tuition payment successful");
        // The 1000 typed is sent as 1000.00 in the accepted override request.
        assertEquals("1000.00", BankServer.lastRequest("overrideText:Please confirm the tuition payment:value", "YES").get("fieldName%3ACREDIT.AMOUNT"));

        // what was paid is no longer due
        TransferTuitionFeesActivity next = tuitionForm(home);
        enter(next, R.id.studentIdInput, "ST1001");
        await("the student's fees", () -> "ADAM SAMPLE".equals(text(next, R.id.studentNameTxt)));
        // After 1000.00 was paid, the next lookup for the same student shows 1,500.00 due.
        assertEquals("1,500.00", text(next, R.id.amountInput));
    }

    @Test
    public void taxesAreSettledFromTheChosenAccount() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // The Payments entry of settle taxes is always hidden by the fragment; its own tap handler opens the job.
        SettleTaxesOnBoardingActivity onboarding = payments(home, R.id.settleTaxesBtn, SettleTaxesOnBoardingActivity.class);
        assertEquals("Skip", text(onboarding, R.id.tvSkip));
        // Skipping the onboarding is what starts the tax form.
        onboarding.findViewById(R.id.tvSkip).performClick();
        TransferSettleTaxesActivity form = open(onboarding, TransferSettleTaxesActivity.class);
        // steps is Submit's parent. Each listed view must be a direct child of it for the order
        // check to hold.
        ViewGroup steps = (ViewGroup) form.findViewById(R.id.submitBtn).getParent();
        int last = -1;
        for (int id : new int[] {R.id.debitAccSpinner, R.id.llOtherFields, R.id.amountInput, R.id.etCurrency, R.id.etPhoneNumber, R.id.purposeInput, R.id.submitBtn}) {
            // indexOfChild returns -1 for a view that is not a direct child. Since last starts at
            // -1, even the first id fails if it sits elsewhere.
            assertTrue("the form in the order of its steps, Submit last", steps.indexOfChild(form.findViewById(id)) > last);
            last = steps.indexOfChild(form.findViewById(id));
        }
        darkBox(form.findViewById(R.id.amountInput));
        assertFalse("the tax type waits for the account", form.findViewById(R.id.llOtherFields).isShown());
        // Account row 2 is confirmed as 0010100001002. Tax type row 1 is sent as FULL.
        select(form, R.id.debitAccSpinner, 2);
        select(form, R.id.taxPaymentSpinner, 1);
        assertTrue(form.findViewById(R.id.taxPaymentSpinner).isShown());
        type(form, R.id.amountInput, "250000");
        type(form, R.id.etCurrency, "LBP");
        type(form, R.id.etPhoneNumber, "03123456");
        type(form, R.id.etTaxPayerNumber, "987654");
        form.findViewById(R.id.submitBtn).performClick();
        TransferSettleTaxesConfirmationActvity confirm = open(form, TransferSettleTaxesConfirmationActvity.class);
        assertEquals("987654", text(confirm, R.id.tvTaxPayerNumber));
        assertEquals("0010100001002", text(confirm, R.id.fromAccConfirm));
        slide(confirm);
        // This confirmation sends on the slide alone, with no confirm dialog to press.
        await("the success dialog", () -> "Your transaction has been processed".equals(text(R.id.headerTxt)));
        readsInOrder(successDialog(), R.id.headerTxt, R.id.transferFromVal, R.id.tvTaxPayerNumber, R.id.tvCommission, R.id.submitBtn);
        Map<String, String> sent = BankServer.lastRequest("ofsOperation", "PROCESS");
        assertEquals("FULL", sent.get("fieldName:MOF.TAX.TYPE"));
        assertEquals("0010100001002", sent.get("fieldName:DEBIT.ACCT"));
    }

    /** Another account picked after the tax type: Submit waits for a type from the new account's list. */
    @Test
    public void anotherAccountAfterTheTaxTypeNeedsTheTypeAgain() throws Exception {
        SettleTaxesOnBoardingActivity onboarding = payments(EbankingSessionTest.tokenLogin(), R.id.settleTaxesBtn, SettleTaxesOnBoardingActivity.class);
        onboarding.findViewById(R.id.tvSkip).performClick();
        TransferSettleTaxesActivity form = open(onboarding, TransferSettleTaxesActivity.class);
        select(form, R.id.debitAccSpinner, 2);
        select(form, R.id.taxPaymentSpinner, 1);
        type(form, R.id.amountInput, "250000");
        type(form, R.id.etCurrency, "LBP");
        type(form, R.id.etPhoneNumber, "03123456");
        // Picking another account after the tax type loads that account's type list. The earlier
        // type choice must then no longer count.
        select(form, R.id.debitAccSpinner, 1);
        // settle() before and after Submit lets the new account's requests finish and gives any
        // confirmation time to start.
        settle();
        form.findViewById(R.id.submitBtn).performClick();
        settle();
        // A null next activity means no confirmation screen was started.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    /** Waits until no request has reached the stand-in for a second and a half. */
    static void settle() throws InterruptedException {
        // last holds [request count, time it last changed]. The count starts at -1, so the first
        // check always records the current count and time.
        long[] last = {-1, 0};
        await("the requests to settle", () -> {
            int n = BankServer.requests().size();
            if (n != last[0]) {
                last[0] = n;
                last[1] = System.currentTimeMillis();
            }
            // Passes only after 1500 ms with no new request. For example, 4 requests at t=0 and a
            // fifth at t=600 ms give a first true check after t=2100 ms.
            return System.currentTimeMillis() - last[1] > 1500;
        });
    }

    /** The wedding form's side, gift, mobile and Submit rows, shown once the wedding account is found. */
    static final int[] WEDDING_STEPS = {R.id.pickWeddingSideLin, R.id.toAddLin, R.id.mobileLin, R.id.submitBtn};

    /** The wedding-gift form with the debit account, the currency and the wedding account entered. */
    static TransferWeddingGiftActivity weddingForm(Menu_EbankingActivity home, String weddingAccount) throws InterruptedException {
        TransferWeddingGiftActivity form = payments(home, R.id.weddingGiftBtn, TransferWeddingGiftActivity.class);
        for (int id : WEDDING_STEPS) assertFalse("shown before an account is picked", form.findViewById(id).isShown());
        assertFalse("the currency and wedding account wait for the account", form.findViewById(R.id.pickCurrLin).isShown() || form.findViewById(R.id.pickWeddingAccLin).isShown());
        // The amount field stays disabled until a debit account is chosen.
        assertFalse("the amount waits for the account", form.findViewById(R.id.amountInput).isEnabled());
        select(form, R.id.debitAccSpinner, 1);
        select(form, R.id.currSpinner, 2);
        assertTrue("the wedding account can be typed", form.findViewById(R.id.weddingAccInput).isShown());
        // Waits until the currency request has reached BankServer, so the wedding account is typed
        // only after it.
        await("the gift's currency", () -> BankServer.lastRequest("routineArgs", "HOT_fieldName:CURRENCY") != null);
        EditText account = form.findViewById(R.id.weddingAccInput);
        account.setText(weddingAccount);
        // The done key starts the account lookup, but this helper does not wait for it. Callers
        // call settle() or wait for a toast.
        account.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return form;
    }

    @Test
    public void weddingGiftIsPaidIntoTheWeddingList() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferWeddingGiftActivity form = weddingForm(home, "0070700001001");
        settle();
        for (int id : WEDDING_STEPS) assertTrue("shown once the wedding account is found", form.findViewById(id).isShown());
        darkBox(form.findViewById(R.id.amountInput));
        fillsScreen(form, R.id.db1_root);
        // Side row 2 is shown as "Groom" and sent as WEDDING.SIDE "G".
        select(form, R.id.weddingSideSpinner, 2);
        type(form, R.id.amountInput, "200");
        type(form, R.id.mobileNumberInput, "03123456");
        readsInOrder(form, R.id.headerRel, R.id.debitFromTxt, R.id.debitAccSpinner, R.id.currTxt, R.id.currSpinner, R.id.weddingAccTxt, R.id.weddingAccInput,
                R.id.weddingSideTxt, R.id.weddingSideSpinner, R.id.toAddLin, R.id.amountInput, R.id.mobileNumTxt, R.id.mobileNumberInput, R.id.submitBtn);
        ViewGroup givers = form.findViewById(R.id.toAddLin);
        ((EditText) givers.findViewById(R.id.giftFromInput)).setText("John Sample");
        // The add button appends a second row to toAddLin. Child 1 is that new row.
        form.findViewById(R.id.addFieldBtn).performClick();
        ((EditText) givers.getChildAt(1).findViewById(R.id.giftFromInput)).setText("Jane Sample");
        List<View> boxes = new ArrayList<>();
        // Counts giftFromInput boxes across all windows. The count must match toAddLin's children,
        // so each box belongs to a giver's row and none sits elsewhere.
        for (View v : views()) if (v.getId() == R.id.giftFromInput) boxes.add(v);
        assertEquals("each Gift from box is a giver's row", givers.getChildCount(), boxes.size());
        form.findViewById(R.id.submitBtn).performClick();
        TransferWeddingGiftConfirmationActivity confirm = open(form, TransferWeddingGiftConfirmationActivity.class);
        fillsScreen(confirm, R.id.mainRel);
        assertEquals("0010100001001", text(confirm, R.id.fromAccConfirm));
        assertEquals("RAMI AND MAYA SAMPLE", text(confirm, R.id.toAccConfirm));
        slide(confirm);
        await("the success dialog", () -> "Wedding payment successful".equals(text(R.id.headerTxt)));
        // text() keeps the last match, so with two givers valTxt reads the second giver's row.
        assertEquals("the dialog lists every giver", "Jane Sample", text(R.id.valTxt));
        assertEquals("the side and the mobile", Arrays.asList("Groom", "Groom", "03123456"), Arrays.asList(text(R.id.weddAccVal), text(R.id.toBrideGroomVal), text(R.id.mobileNumVal)));
        readsInOrder(successDialog(), R.id.headerTxt, R.id.fromAccVal, R.id.toBrideGroomVal, R.id.giftFromLin, R.id.submitBtn);
        Map<String, String> sent = BankServer.lastRequest("ofsOperation", "PROCESS");
        assertEquals("0070700001001", sent.get("fieldName:AT.UNIQUE.ID"));
        assertEquals("G", sent.get("fieldName:WEDDING.SIDE"));
        // ORDERING.CUST:1 carries the first giver.
        assertEquals("John Sample", sent.get("fieldName:ORDERING.CUST:1"));
    }

    /** Two characters typed in the wedding account, then another currency picked: the account is still looked up. */
    @Test
    public void aShortWeddingAccountTypedBeforeAnotherCurrencyIsLookedUp() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferWeddingGiftActivity form = payments(home, R.id.weddingGiftBtn, TransferWeddingGiftActivity.class);
        select(form, R.id.debitAccSpinner, 1);
        select(form, R.id.currSpinner, 2);
        // Lets the first currency's requests finish before the account is typed.
        settle();
        ((EditText) form.findViewById(R.id.weddingAccInput)).setText("00");
        // Picking another currency looks up the two-character account, which is refused with a
        // toast.
        select(form, R.id.currSpinner, 1);
        toast("Invalid Account Number.");
    }

    /** Binds one row of a list and taps the view of it that takes taps. */
    static void tapRow(RecyclerView list, int position, int clickable) {
        // A holder is created and bound outside layout. The tap therefore does not depend on the
        // list having laid out its children.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // Only the view with the given id inside the bound row is clicked.
        holder.itemView.findViewById(clickable).performClick();
    }

    static View page(ViewPager pages, int index) {
        // Returns the view of the fragment the adapter gives for that index. It is null until that
        // fragment has a view, which donate() awaits for page 0.
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    /** A gift of 50 from the first account to the first event of an NGO, confirmed and processed. */
    static TransferDonationConfirmationActivity donate(Menu_EbankingActivity home, int association) throws InterruptedException {
        // An empty action before sending leaves the session as it is.
        return donate(home, association, () -> { });
    }

    static TransferDonationConfirmationActivity donate(Menu_EbankingActivity home, int association, Runnable beforeSending) throws InterruptedException {
        NGOActivity ngo = payments(home, R.id.donationsBtn, NGOActivity.class);
        // The list and its adapter both have to exist before a row can be bound and tapped.
        await("the associations", () -> ngo.findViewById(R.id.rvNgos) != null && ((RecyclerView) ngo.findViewById(R.id.rvNgos)).getAdapter() != null);
        tapRow(ngo.findViewById(R.id.rvNgos), association, R.id.rlContent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView events = null;
        // The events list has the same id as the NGO list but lives in another window. Skipping
        // the activity's own view and keeping the last shown match finds it.
        for (View v : views()) if (v.getId() == R.id.rvNgos && v != ngo.findViewById(R.id.rvNgos) && v.isShown()) events = (RecyclerView) v;
        tapRow(events, 0, R.id.rlContent);
        DonationPagerActivity donation = open(ngo, DonationPagerActivity.class);
        ViewPager pages = donation.findViewById(R.id.pager);
        await("the donation pages", () -> pages.getAdapter() != null && page(pages, 0) != null);
        readsInOrder(page(pages, 0), R.id.tvAmount, R.id.rlCurrency, R.id.tvNext);
        ((EditText) page(pages, 0).findViewById(R.id.tvAmount)).setText("50");
        page(pages, 0).findViewById(R.id.tvNext).performClick();
        // Idling lets the pager move to the next page before its views are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        readsInOrder(page(pages, 1), R.id.fromTxt, R.id.fromAccSpinner, R.id.tvNext);
        // the profile has no account types: no type choice, and no "Transfer to" over nothing
        for (int id : new int[]{R.id.chooseTypeTxt, R.id.chooseTypeSpinner, R.id.toTxt}) assertFalse(page(pages, 1).findViewById(id).isShown());
        // choose() is used rather than select(), which only takes an Activity. The page's spinner
        // is reached through the fragment view.
        choose(page(pages, 1).findViewById(R.id.fromAccSpinner), 1);
        // Picking the account leads to transactionId being set. It starts empty thanks to
        // noDonationTabs(), so the wait is for this gift's deal.
        await("the donation deal", () -> !DonationPagerActivity.transactionId.isEmpty());
        page(pages, 1).findViewById(R.id.tvNext).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        readsInOrder(page(pages, 2), R.id.etDonorsName, R.id.etDonorsMobileNumber, R.id.tvNext);
        ((EditText) page(pages, 2).findViewById(R.id.etDonorsName)).setText("John Sample");
        ((EditText) page(pages, 2).findViewById(R.id.etDonorsMobileNumber)).setText("03123456");
        page(pages, 2).findViewById(R.id.tvNext).performClick();
        TransferDonationConfirmationActivity confirm = open(donation, TransferDonationConfirmationActivity.class);
        // Runs after the confirmation opens and before the slide, so whatever it changes affects
        // only the send.
        beforeSending.run();
        slide(confirm);
        // Pressing the dialog's positive button sends. The toast then reports the result.
        alert("Confirm your transaction").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Your transaction has been processed");
        return confirm;
    }

    @Test
    public void donationToAnNgoEventIsConfirmedAndProcessed() throws Exception {
        // Each donation test stores this banner JSON for the customer before logging in.
        BankServer.customer("session.dashboardBanner", "{\"isDonation\":true,\"isFirstLaunch\":false}");
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferDonationConfirmationActivity confirm = donate(home, 0);
        fillsScreen(confirm, R.id.mainRel);
        // The confirmation names the association picked in row 0.
        assertEquals("Example Red Cross", text(confirm, R.id.tvAssociationName));
        assertEquals(SUCCESS_LABELS, successLabels());
        readsInOrder(successDialog(), R.id.headerTxt, R.id.transferFromTxt, R.id.transferFromVal, R.id.refTxt, R.id.refVal, R.id.submitBtn);
        Map<String, String> sent = BankServer.lastRequest("overridesAccepted", "YES");
        assertEquals("0010100001001", sent.get("fieldName:DEBIT.ACCT.NO"));
        assertEquals("0090900001001", sent.get("fieldName:CREDIT.ACCT.NO"));
        assertEquals("50", sent.get("fieldName:LOCAL.AMOUNT"));

        // a gift to another NGO is credited to that NGO's own account
        noDonationTabs();
        // The first gift already showed the same success toast. The reset makes donate() wait for
        // the second one.
        ShadowToast.reset();
        // Association row 1 is credited to its own account, 0090900001002.
        assertEquals("Example Children Fund", text(donate(home, 1), R.id.tvAssociationName));
        assertEquals("0090900001002", BankServer.lastRequest("overridesAccepted", "YES").get("fieldName:CREDIT.ACCT.NO"));
    }

    /** A lone decimal point as the donation amount: Next stays on the amount page. */
    @Test
    public void aDonationAmountOfALoneDecimalPointStaysOnTheAmountPage() throws Exception {
        BankServer.customer("session.dashboardBanner", "{\"isDonation\":true,\"isFirstLaunch\":false}");
        NGOActivity ngo = payments(EbankingSessionTest.tokenLogin(), R.id.donationsBtn, NGOActivity.class);
        await("the associations", () -> ngo.findViewById(R.id.rvNgos) != null && ((RecyclerView) ngo.findViewById(R.id.rvNgos)).getAdapter() != null);
        tapRow(ngo.findViewById(R.id.rvNgos), 0, R.id.rlContent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView events = null;
        for (View v : views()) if (v.getId() == R.id.rvNgos && v != ngo.findViewById(R.id.rvNgos) && v.isShown()) events = (RecyclerView) v;
        tapRow(events, 0, R.id.rlContent);
        ViewPager pages = open(ngo, DonationPagerActivity.class).findViewById(R.id.pager);
        await("the donation pages", () -> pages.getAdapter() != null && page(pages, 0) != null);
        ((EditText) page(pages, 0).findViewById(R.id.tvAmount)).setText(".");
        page(pages, 0).findViewById(R.id.tvNext).performClick();
        // The pager's current item stays 0, so Next did not move past the amount page.
        assertEquals(0, pages.getCurrentItem());
    }

    /** The session has ended when the gift is sent: once it is renewed, the gift sent again is still taken from the donor's account. */
    @Test
    public void aDonationSentAgainAfterTheSessionIsRenewedIsTakenFromTheDonorsAccount() throws Exception {
        BankServer.customer("session.dashboardBanner", "{\"isDonation\":true,\"isFirstLaunch\":false}");
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        donate(home, 0, () -> {
            // Clears the cookies, the login token cookie and the stored access token just before
            // the slide. The send therefore finds the session ended.
            CookieStore2.cookies = new ArrayList<>();
            EbankingLoginChooser.tokenCookie = null;
            AppPreferences.getInstance(home).saveAccessToken("expired");
        });
        Map<String, String> sent = BankServer.lastRequest("overridesAccepted", "YES");
        // The request that finally carries the accepted override still debits the donor's first
        // account.
        assertEquals("0010100001001", sent.get("fieldName:DEBIT.ACCT.NO"));
        assertEquals("0090900001001", sent.get("fieldName:CREDIT.ACCT.NO"));
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void ownTransferChecksRefuseWhatTheBankWouldReject() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferOwnAccountsActivity form = payments(home, R.id.transferOwnAccBtn, TransferOwnAccountsActivity.class);
        pick(form.findViewById(R.id.fromAccTxt), "0010100001001");
        form.findViewById(R.id.submitBtn).performClick();
        // With no to side picked, Submit gives this toast.
        toast("Please select to account");
        pick(form.findViewById(R.id.toAccTxt), "0010100001002");
        form.findViewById(R.id.submitBtn).performClick();
        // With both sides picked but no amount, Submit gives a different toast.
        toast("Fill amount");
        // The request count is taken before the currency and amount checks. An equal count
        // afterwards shows the LBP decimal rule was applied on the phone.
        int requests = BankServer.requests().size();
        choose(form.findViewById(R.id.currencySpinner), 1);
        // "1000.5" has a decimal part, which currency row 1 refuses.
        type(form, R.id.amountInput, "1000.5");
        form.findViewById(R.id.submitBtn).performClick();
        toast("Decimals are not allowed in LBP");
        assertEquals("nothing is sent for a refused form", requests, BankServer.requests().size());
    }

    @Test
    public void aTransferAboveTheBalanceIsRefusedByTheBank() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferOwnAccountsActivity form = ownForm(home, "0010100001003", "0010100001001");
        // 6000 is sent from account 0010100001003. The bank's refusal becomes the toast and the
        // confirmation finishes.
        type(form, R.id.amountInput, "6000");
        form.findViewById(R.id.submitBtn).performClick();
        TransferOwnAccountsConfirmationActivity confirm = open(form, TransferOwnAccountsConfirmationActivity.class);
        slide(confirm);
        toast("Error - insufficient funds in account 0010100001003");
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void mecaniqueTellsSettledLockedAndUnknownVehiclesApart() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        MecaniqueActivity form = menu(home, R.id.servicesLin, R.id.chequeMecaniqueBtn, MecaniqueActivity.class);
        // An empty production year is refused before any request.
        askFees(form, "234567", 8, "");
        toast("Please enter all mandatory fields");
        // A four-digit number is refused with the same message that a locked vehicle gets below.
        askFees(form, "2345", 8, "2018");
        toast("Service not accessible for this vehicle");
        // The second and fourth cases share one message, and the reset clears the toast history
        // before the middle case.
        ShadowToast.reset();
        askFees(form, "234567", 8, "2018");
        toast("Mecanique fees already settled for this vehicle");
        // Plate code row 11 with this number is a vehicle the service refuses.
        askFees(form, "345678", 11, "2010");
        toast("Service not accessible for this vehicle");
        // An unknown number gives the no-fees message.
        askFees(form, "999999", 3, "2015");
        toast("No check mecanique fees found");
    }

    @Test
    public void topUpNeedsAnEightDigitNumber() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        MobileTopUpActivity topUp = menu(home, R.id.servicesLin, R.id.mobileTopUpBtn, MobileTopUpActivity.class);
        select(topUp, R.id.debitAccSpinner, 1);
        ProviderActivity provider = open(topUp, ProviderActivity.class);
        // The rlTouch provider is refused with a toast, and the test goes on with rlAlfa.
        provider.findViewById(R.id.rlTouch).performClick();
        toast("this provider is not supported");
        provider.findViewById(R.id.rlAlfa).performClick();
        RechargeCardActivity cards = open(provider, RechargeCardActivity.class);
        ListView list = cards.findViewById(R.id.lvRechargeCards);
        list.getAdapter().getView(0, null, list).performClick();
        PreviewRechargePhoneActivity preview = open(cards, PreviewRechargePhoneActivity.class);
        preview.findViewById(R.id.submitBtn).performClick();
        toast("Please enter your mobile number");
        // Seven digits give the incorrect number toast.
        type(preview, R.id.etMobileNumber, "0312345");
        preview.findViewById(R.id.submitBtn).performClick();
        toast("Incorrect mobile number");
        // No request with version ",INPUT" was recorded, so neither refused number reached the
        // bank.
        assertEquals(null, BankServer.lastRequest("version", ",INPUT"));
    }

    @Test
    public void anUnknownStudentOrWeddingListIsRefused() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        TransferTuitionFeesActivity tuition = tuitionForm(home);
        // An empty student ID is refused before any lookup.
        enter(tuition, R.id.studentIdInput, "");
        toast("Fill the student ID");
        enter(tuition, R.id.studentIdInput, "ST9999");
        toast("Error - Invalid student ID");
        // After an unknown student, Submit is GONE and the amount row is hidden.
        assertEquals(View.GONE, tuition.findViewById(R.id.submitBtn).getVisibility());
        assertFalse("an unknown student shows no amount", tuition.findViewById(R.id.amountInput).isShown());
        // The next case expects the same toast text again, so the history is cleared first.
        ShadowToast.reset();
        enter(tuition, R.id.studentIdInput, "ST2001");
        toast("Error - Invalid student ID");
        // The tuition form is closed before the wedding form opens from the same home screen.
        tuition.finish();
        TransferWeddingGiftActivity wedding = weddingForm(home, "0070700009999");
        toast("Invalid Account Number.");
        // An unknown wedding list leaves Submit hidden.
        assertFalse("an unknown list opens no Submit", wedding.findViewById(R.id.submitBtn).isShown());
    }

    /** The gift sent again with the bank's override accepted is paid, and its confirmation closes. */
    @Test
    public void aWeddingGiftSentWithTheOverrideAcceptedIsPaid() throws Exception {
        TransferWeddingGiftActivity form = weddingForm(EbankingSessionTest.tokenLogin(), "0070700001001");
        settle();
        select(form, R.id.weddingSideSpinner, 2);
        type(form, R.id.amountInput, "200");
        type(form, R.id.mobileNumberInput, "03123456");
        type(form, R.id.giftFromInput, "John Sample");
        form.findViewById(R.id.submitBtn).performClick();
        TransferWeddingGiftConfirmationActivity confirm = open(form, TransferWeddingGiftConfirmationActivity.class);
        Bundle extras = confirm.getIntent().getExtras();
        // Builds the payment task directly from the confirmation's own extras and serialized
        // WeddingBean, with "Confirm" as its third argument. Nothing here slides the bar.
        new WeddingPaymentTask2(confirm, extras, "Confirm", (WeddingBean) extras.getSerializable("weddingBean")).execute();
        // The wait ends once the confirmation is finishing.
        await("the confirmation to close", confirm::isFinishing);
        assertEquals("0070700001001", BankServer.lastRequest("ofsOperation", "PROCESS").get("fieldName:AT.UNIQUE.ID"));
    }

    // ------------------------------------------------------------------ failed wedding gift requests

    /** The wedding gift's account details asked while the bank can't be reached: the form says so. */
    @Test
    public void aWeddingGiftAccountPickedWhileTheBankCannotBeReachedSaysSo() throws Exception {
        TransferWeddingGiftActivity form = payments(EbankingSessionTest.tokenLogin(), R.id.weddingGiftBtn, TransferWeddingGiftActivity.class);
        Spinner accounts = form.findViewById(R.id.debitAccSpinner);
        // The accounts are loaded before the flag is set, so only requests made after the pick are
        // affected.
        await("the debit accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 1);
        // The flag is set after the accounts load, so only the request made by choosing an account
        // fails.
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        choose(accounts, 1);
        toast("Transaction cannot be processed");
    }

    /** The wedding gift form opened while the bank can't be reached: its debit accounts' failure is shown. */
    @Test
    public void aWeddingGiftFormThatCannotLoadItsAccountsSaysSo() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // The flag is set before the form opens, so the debit accounts' own request is the one
        // that fails.
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        payments(home, R.id.weddingGiftBtn, TransferWeddingGiftActivity.class);
        toast("An error has occured, try again later");
    }

    // ------------------------------------------------------------------ the transfer forms' currency pickers

    /** A currency picked from the full list before the accounts is taken: the form then asks for the account. */
    @Test
    public void aCurrencyPickedBeforeTheAccountsIsTaken() throws Exception {
        TransferOwnAccountsActivity form = payments(EbankingSessionTest.tokenLogin(), R.id.transferOwnAccBtn, TransferOwnAccountsActivity.class);
        // A currency chosen with no account still leaves Submit to ask for the from account.
        select(form, R.id.currencySpinner, 2);
        form.findViewById(R.id.submitBtn).performClick();
        toast("Please select from account");
    }
}
