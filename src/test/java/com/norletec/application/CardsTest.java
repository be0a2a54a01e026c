package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static com.norletec.application.EbankingSessionTest.tokenLogin;
import static com.norletec.application.HoldingsTest.bankRows;
import static com.norletec.application.HoldingsTest.row;
import static com.norletec.application.HoldingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.adapters.TabsPagerAdapter;
import com.norletec.application.ebanking_activities.BlockCountryActivity;
import com.norletec.application.ebanking_activities.CardUsageLimitsActivity;
import com.norletec.application.ebanking_activities.Card_Management_StatementsActivity;
import com.norletec.application.ebanking_activities.CardsEbankingActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MonthlyStatementsActivity;
import com.norletec.application.ebanking_activities.ReactivateMyCardActivity;
import com.norletec.application.ebanking_activities.UnBlockCountryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BIC_SwiftActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardActivity;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardConfirmationActivity;
import com.norletec.application.fragments2.CardsProductsFragment;
import com.norletec.application.fragments2.TransfersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BankServer;

/**
 * The card jobs from the e-banking menu against the back-end stand-in: the cards with their
 * statements and limits, suspending a card, blocking a country and paying a credit card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends WithBackend {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** "My Cards" (from the side menu unless shown); the page of the first card once every card's details came. */
    static View firstCard(Menu_EbankingActivity home) throws InterruptedException {
        return card(home, 0);
    }

    /** The page of card i once every card's details came. */
    static View card(Menu_EbankingActivity home, int i) throws InterruptedException {
        if (!(home.getCurrentFragment() instanceof CardsProductsFragment)) home.findViewById(R.id.cardsLin).performClick();
        ViewPager[] pager = new ViewPager[1];
        await("the cards", () -> {
            idle(50);
            View cards = CardsProductsFragment.instance.getView();
            pager[0] = cards == null ? null : cards.findViewById(R.id.events_pager);
            return pager[0] != null && pager[0].getChildCount() == 2
                    && !text(pager[0].getChildAt(0), R.id.tvValidDate).isEmpty()
                    && !text(pager[0].getChildAt(1), R.id.tvValidDate).isEmpty();
        });
        return pager[0].getChildAt(i);
    }

    /** The card's action sheet, opened from its page. */
    static View manage(Menu_EbankingActivity home, View card) {
        card.findViewById(R.id.rlManageCard).performClick();
        idle(10);
        return ((DialogFragment) home.getFragmentManager().findFragmentByTag("FragmentCardManagementDialog")).getView();
    }

    /** The first line shown by the statement tab that is open. */
    static String firstLine(Card_Management_StatementsActivity screen) throws InterruptedException {
        ViewPager pager = screen.findViewById(R.id.pager);
        ListView[] list = new ListView[1];
        await("the statement lines", () -> {
            idle(100);
            Fragment tab = ((TabsPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            list[0] = tab.getView() == null ? null : tab.getView().findViewById(R.id.statsList);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        return text(list[0].getAdapter().getView(0, null, list[0]), R.id.transNameTxt);
    }

    /** A caption stands directly above its field, in the same group. */
    static void above(View screen, int caption, int field) {
        View label = screen.findViewById(caption);
        ViewGroup group = (ViewGroup) label.getParent();
        assertEquals(group.indexOfChild(label) + 1, group.indexOfChild(screen.findViewById(field)));
    }

    /** The solid colour a view's background paints, 0 for none. */
    static int colour(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void cardsWithTheirStatementsAndLimits() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        // the dashboard's cards widget: each page's texts have room, and the cards it opens read their account
        View widget = EbankingHomeTest.widgets().get(5);
        ViewGroup pages = widget.findViewById(R.id.cards_pager);
        for (int i = 0; i < pages.getChildCount(); i++) assertTrue(pages.getChildAt(i).findViewById(R.id.tvUsageLabel).getHeight() > 0);
        widget.findViewById(R.id.tvDetails).performClick();
        ViewPager cards = open(home, CardsEbankingActivity.class).findViewById(R.id.vpCards);
        assertEquals("Acct #0010100001301", text(cards.getChildAt(0), R.id.tvAccNumber));

        View card = firstCard(home);
        assertEquals("4111 2222 3333 4444", text(card, R.id.tvCardNumber));
        assertEquals("Active", text(card, R.id.tvStatusCard));
        assertEquals("Acct #0010100001301", text(card, R.id.tvAccNumber));
        assertEquals("08/28", text(card, R.id.tvValidDate));
        // the labels read, the loaded page spins no more, and the themed bar stands behind its actions
        assertEquals("Available Usage Settlement", text(card, R.id.tvLabelAvailable) + " " + text(card, R.id.tvLabelUsage)
                + " " + text(card, R.id.tvSettlementLabel));
        assertEquals(View.GONE, card.findViewById(R.id.rlProgress).getVisibility());
        assertEquals(card.findViewById(R.id.llBottom), card.findViewById(R.id.rlTransactions).getParent());
        // a credit card: its settlement percentage, "Settlement" on one line; its card limit and usage, each under its label, and no POS label
        assertEquals(" 100%", text(card, R.id.tvSettlementType));
        // the word stands under the percentage, so it has its box's whole width (the test's fonts can't show the break)
        int[] percent = new int[2], word = new int[2];
        card.findViewById(R.id.tvSettlementType).getLocationOnScreen(percent);
        card.findViewById(R.id.tvSettlementLabel).getLocationOnScreen(word);
        assertEquals(percent[0], word[0]);
        assertTrue(word[1] >= percent[1] + card.findViewById(R.id.tvSettlementType).getHeight());
        assertEquals("Card Limit USD 3,000.00", shownAbove(card, R.id.tvCardLimitLabel, R.id.tvCardLimit));
        assertEquals("Usage USD  350.00", shownAbove(card, R.id.tvLabelUsage, R.id.tvUsage));
        assertEquals("", text(card, R.id.tvPosLimitLabel));
        // the card box is light, so the status colour and the holder read on it
        assertEquals(Color.WHITE, colour(card.findViewById(R.id.rlCard)));
        TextView settle = manage(home, card).findViewById(R.id.tvSettlePayment);
        assertEquals("Settle payment", settle.getText().toString());
        settle.performClick();
        assertEquals("0010100001301", shadowOf(home).getNextStartedActivity().getStringExtra("AccountNumber"));

        card.findViewById(R.id.rlTransactions).performClick();
        Card_Management_StatementsActivity statements = open(home, Card_Management_StatementsActivity.class);
        assertEquals("ONLINE STORE", firstLine(statements));
        assertEquals(View.GONE, statements.findViewById(R.id.progressBar).getVisibility());
        // the statement has the room, as an account's has: its list shows
        ListView list = ((TabsPagerAdapter) ((ViewPager) statements.findViewById(R.id.pager)).getAdapter()).getItem(0).getView().findViewById(R.id.statsList);
        assertTrue("the statement has the room", statements.findViewById(R.id.pager).getHeight() > 2 * statements.findViewById(R.id.segmentedGroup).getHeight()
                && list.getHeight() > 0);
        statements.findViewById(R.id.pendingBtn).performClick();
        assertEquals("HOTEL RESERVATION", firstLine(statements));
        // no pending line last month: the tab hides its list (and shows its no-data text)
        StatementsTest.tab(statements, 1);
        TabsPagerAdapter tabs = (TabsPagerAdapter) ((ViewPager) statements.findViewById(R.id.pager)).getAdapter();
        await("the empty month", () -> tabs.getItem(1).getView() != null
                && tabs.getItem(1).getView().findViewById(R.id.statsList).getVisibility() == View.GONE);
        statements.findViewById(R.id.rejectedBtn).performClick();
        StatementsTest.setDate(statements, 10);
        assertEquals("ONLINE SUBSCRIPTION", firstLine(statements));

        card.findViewById(R.id.rlCardUsage).performClick();
        CardUsageLimitsActivity limits = open(home, CardUsageLimitsActivity.class);
        await("the limits", () -> text(limits, R.id.tvPurchasesLimit).length() > 0);
        assertEquals("USD 3,000.00", text(limits, R.id.tvPurchasesLimit));
        assertEquals("Purchases Limit Purchases Limit", text(limits, R.id.tvPurchasesLimitLabel) + " " + text(limits, R.id.tvPurchasesLimitLabelInt));
        above(limits.getWindow().getDecorView(), R.id.tvPurchasesLimitLabel, R.id.tvPurchasesLimit);
        above(limits.getWindow().getDecorView(), R.id.tvPurchasesLimitLabelInt, R.id.tvPurchasesLimitInt);
        assertEquals("JOHN SAMPLE", text(limits, R.id.tvCardName));
        // the period buttons' white words stand on a dark bar
        assertEquals(limits.getColor(R.color.primary), colour(limits.findViewById(R.id.segmentedGroup)));
        assertEquals("USD 1,000.00 USD 500.00 USD 1,500.00", text(limits, R.id.tvCashWithdrawalLimits)
                + " " + text(limits, R.id.tvCashWithdrawalLimitsInt) + " " + text(limits, R.id.tvPurchasesLimitInt));

        card(home, 1).findViewById(R.id.rlCardUsage).performClick();
        CardUsageLimitsActivity second = open(home, CardUsageLimitsActivity.class);
        await("the second card's limits", () -> text(second, R.id.tvPurchasesLimit).length() > 0);
        assertEquals("USD 2,000.00 USD 1,000.00 USD 5,000.00", text(second, R.id.tvCashWithdrawalLimits)
                + " " + text(second, R.id.tvCashWithdrawalLimitsInt) + " " + text(second, R.id.tvPurchasesLimitInt));
        // nothing withdrawn: no minus
        assertEquals("USD 0", text(second, R.id.tvUsage));
    }

    @Test
    public void cardsScreenRefreshedWithNoCardLeftClosesItsProgressDialog() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        EbankingHomeTest.widgets().get(5).findViewById(R.id.tvDetails).performClick();
        CardsEbankingActivity cards = open(home, CardsEbankingActivity.class);
        BankServer.customer("name", "NEW CUSTOMER");
        shadowOf(cards).callOnActivityResult(555, 555, null);
        // the first load may still be running on a slow line: wait for both to end
        await("the no-data text, the progress dialog closed", () -> cards.findViewById(R.id.noDataTxt).isShown()
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The label stands shown directly above its shown value on the laid-out page; both their texts. */
    private static String shownAbove(View page, int label, int value) {
        View top = page.findViewById(label), below = page.findViewById(value);
        assertTrue(top.isShown() && below.isShown());
        int[] a = new int[2], b = new int[2];
        top.getLocationOnScreen(a);
        below.getLocationOnScreen(b);
        assertEquals(a[1] + top.getHeight(), b[1]);
        return text(page, label) + " " + text(page, value);
    }

    @Test
    public void debitAndInternetCardsShowTheirLimits() throws Exception {
        BankServer.customer("name", "SARA SAMPLE");
        Menu_EbankingActivity home = StatementsTest.home();
        // a debit card: its card limit, usage and POS limit, each label over its figure
        View debit = card(home, 0);
        assertEquals("Card Limit USD 2,250.00", shownAbove(debit, R.id.tvCardLimitLabel, R.id.tvCardLimit));
        assertEquals("Usage USD  250.00", shownAbove(debit, R.id.tvLabelUsage, R.id.tvUsage));
        assertEquals("POS Limit  USD 2,250.00", shownAbove(debit, R.id.tvPosLimitLabel, R.id.tvPosLimit));
        // its usage figures read on the dark bar of its Usage limits button
        for (int id : new int[]{R.id.tvUsage2, R.id.tvUsageDebit}) assertTrue(contrast(debit.findViewById(id)) >= 4.5);
        // an internet card: its card limit, usage and online limit
        View internet = card(home, 1);
        assertEquals("Card Limit USD 1,500.00", shownAbove(internet, R.id.tvCardLimitLabel, R.id.tvCardLimit));
        assertEquals("Usage USD  120.00", shownAbove(internet, R.id.tvLabelUsage, R.id.tvUsage));
        assertEquals("Online Limit  USD 1,500.00", shownAbove(internet, R.id.tvPosLimitLabel, R.id.tvPosLimit));
    }

    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle(10);
    }

    /** The first card's status changed from its action sheet with a reason; its page afterwards. */
    static View changeStatus(Menu_EbankingActivity home, String action, int reason, String message) throws Exception {
        View sheet = manage(home, firstCard(home));
        assertEquals(action, text(sheet, R.id.reactivateMyCard));
        sheet.findViewById(R.id.reactivateMyCard).performClick();
        ReactivateMyCardActivity screen = open(home, ReactivateMyCardActivity.class);
        Spinner reasons = screen.findViewById(R.id.reasonSpinner);
        await("the reasons", () -> reasons.getAdapter() != null);
        assertEquals(action, text(screen, R.id.headerTitle));
        readsInOrder(screen, R.id.headerRel, R.id.ivCard, R.id.tvCardName, R.id.tvCardNumber, R.id.tvValidDate, R.id.reasonSpinner, R.id.submitBtn);
        above(screen.getWindow().getDecorView(), R.id.tvlabelOther, R.id.etOtherReason);
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        choose(reasons, reason);
        screen.findViewById(R.id.submitBtn).performClick();
        await("the confirmation", () -> dialogMessage().startsWith(message));
        assertEquals("CT000123", BankServer.lastRequest("version", ",BLF.AI.SUS.ACTIVE").get("fieldName:CONTRACT.NO"));
        shadowOf(home).callOnActivityResult(555, shadowOf(screen).getResultCode(), null);
        return firstCard(home);
    }

    @Test
    public void aSuspendedCardIsInactiveAndOfferedReactivation() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        View card = changeStatus(home, "Suspend My Card", 2, "Your card will be suspended temporarily.");
        assertEquals("Inactive", text(card, R.id.tvStatusCard));
        card = changeStatus(home, "Reactivate My Card", 1, "Card Reactivated Successfully");
        assertEquals("Active", text(card, R.id.tvStatusCard));
    }

    /** The block screen of the first card, its reasons loaded. */
    static BlockCountryActivity blockScreen(Menu_EbankingActivity home, View card) throws Exception {
        manage(home, card).findViewById(R.id.blockACountry).performClick();
        BlockCountryActivity block = open(home, BlockCountryActivity.class);
        await("the reasons", () -> ((Spinner) block.findViewById(R.id.reasonSpinner)).getAdapter() != null);
        return block;
    }

    /** A country picked in the country list the block screen opens. */
    static void pickCountry(BlockCountryActivity block, String name) throws Exception {
        block.findViewById(R.id.tvCountryChosen).performClick();
        BIC_SwiftActivity picker = open(block, BIC_SwiftActivity.class);
        ListView countries = picker.findViewById(R.id.swiftListView);
        row(countries, 0);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            View country = countries.getAdapter().getView(i, null, countries);
            if (text(country, R.id.bankCountry).equals(name)) country.performClick();
        }
        shadowOf(block).callOnActivityResult(327, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(name, text(block, R.id.tvCountryChosen));
    }

    /** A card blocked in a country from its action sheet, with the third reason. */
    static void block(Menu_EbankingActivity home, View card, String country) throws Exception {
        BlockCountryActivity block = blockScreen(home, card);
        pickCountry(block, country);
        choose(block.findViewById(R.id.reasonSpinner), 2);
        block.findViewById(R.id.submitBtn).performClick();
        await("the confirmation", () -> dialogMessage().startsWith("Your card is blocked in " + country + "."));
    }

    /** The unblock screen of a card, with the countries it lists (after its empty first entry). */
    static UnBlockCountryActivity unblockScreen(Menu_EbankingActivity home, View card, List<Object> blocked) throws Exception {
        manage(home, card).findViewById(R.id.unblockACountry).performClick();
        UnBlockCountryActivity unblock = open(home, UnBlockCountryActivity.class);
        Spinner countries = unblock.findViewById(R.id.countriesSpinner);
        await("the blocked countries", () -> countries.getAdapter() != null);
        for (int i = 1; i < countries.getAdapter().getCount(); i++) blocked.add(countries.getAdapter().getItem(i));
        return unblock;
    }

    @Test
    public void blockingACountryReachesTheBankAndCanBeUndone() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        View card = firstCard(home);
        block(home, card, "France");
        assertEquals("FR", BankServer.lastRequest("version", ",BLF.AI.BLOCKED.COUNTRY").get("fieldName:BLF.BLOCK.CNT:1"));
        block(home, card, "Germany");

        List<Object> blocked = new ArrayList<>();
        UnBlockCountryActivity unblock = unblockScreen(home, card, blocked);
        assertEquals(Arrays.asList("FR", "DE"), blocked);
        choose(unblock.findViewById(R.id.countriesSpinner), 1);
        unblock.findViewById(R.id.submitBtn).performClick();
        await("the confirmation", () -> dialogMessage().equals("Country/Region Unblocked Successfully"));
        assertEquals("DE", BankServer.lastRequest("version", ",BLF.AI.UNBLOCKED.COUNTRY").get("fieldName:BLF.BLOCK.CNT:1"));
        blocked.clear();
        unblockScreen(home, card, blocked);
        assertEquals(Arrays.asList("DE"), blocked);
    }

    @Test
    public void aThirdBlockedCountryKeepsTheReasonOfEachEarlierOne() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        View card = firstCard(home);
        BlockCountryActivity block = blockScreen(home, card);
        pickCountry(block, "France");
        choose(block.findViewById(R.id.reasonSpinner), 1);
        block.findViewById(R.id.submitBtn).performClick();
        await("the confirmation", () -> dialogMessage().startsWith("Your card is blocked in France."));
        block(home, card, "Germany");
        block(home, card, "United States");
        java.util.Map<String, String> sent = BankServer.lastRequest("version", ",BLF.AI.BLOCKED.COUNTRY");
        assertEquals(Arrays.asList("FR", "Card+Captured+by+an+ATM", "DE", "Suspicious+Country/Region"),
                Arrays.asList(sent.get("fieldName:BLF.BLOCK.CNT:1"), sent.get("fieldName:BLF.BLK.REASON:1"),
                        sent.get("fieldName:BLF.BLOCK.CNT:2"), sent.get("fieldName:BLF.BLK.REASON:2")));
    }

    @Test
    public void blockingNeedsACountryAndAReason() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        BlockCountryActivity block = blockScreen(home, firstCard(home));
        block.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        pickCountry(block, "Germany");
        readsInOrder(block, R.id.headerRel, R.id.ivCard, R.id.tvCardName, R.id.tvCardNumber, R.id.tvValidDate, R.id.tvCountryChosen,
                R.id.reasonSpinner, R.id.submitBtn);
        above(block.getWindow().getDecorView(), R.id.tvlabelOther, R.id.etOtherReason);
        block.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertEquals(null, BankServer.lastRequest("version", ",BLF.AI.BLOCKED.COUNTRY"));
    }

    /** The balance of an account as the stand-in now holds it. */
    static String balance(String account) throws Exception {
        for (List<String> row : bankRows("BLF.AI.ACCTBAL.MYBLF"))
            if (row.get(2).equals(account)) return row.get(6);
        return null;
    }

    /** Payments, credit card payment, the first card chosen: its payment form. */
    static TransferCreditCardActivity paymentForm(Menu_EbankingActivity home) throws Exception {
        home.findViewById(R.id.transfersLin).performClick();
        idle(10);
        TransfersFragment.instance.getView().findViewById(R.id.crdtCardPaymentsBtn).performClick();
        TransferCreditCardActivity pay = open(home, TransferCreditCardActivity.class);
        Spinner cards = pay.findViewById(R.id.creditCardsSpinner);
        await("the cards", () -> cards.getAdapter() != null);
        assertEquals("(USD 35.00) (USD 60.00)", minimumDue(cards, 1) + " " + minimumDue(cards, 2));
        // told once, when laid out, as on a device: choose() tells the listener twice, and the
        // submit button goes to the second detail task, which may not have loaded yet
        cards.setSelection(1, false);
        await("the card's payment form", () -> text(pay, R.id.cardAccTxt).length() > 0);
        assertEquals("0010100001301", text(pay, R.id.cardAccTxt));
        assertEquals("0010100001001", text(pay, R.id.debitAccTxt));
        return pay;
    }

    /** The minimum due a card of the payment form's list shows after its number. */
    static String minimumDue(Spinner cards, int i) {
        String label = ((TextView) cards.getAdapter().getView(i, null, cards).findViewById(R.id.textItem)).getText().toString();
        return label.substring(label.indexOf('('));
    }

    /** The amount entered, confirmed and slid; the toast the payment ends with. */
    static String pay(TransferCreditCardActivity form, String amount) throws Exception {
        EditText box = form.findViewById(R.id.amountInput);
        darkBox(box);
        fillsScreen(form, R.id.db1_root);
        box.setText(amount);
        form.findViewById(R.id.submitBtn).performClick();
        TransferCreditCardConfirmationActivity confirm = open(form, TransferCreditCardConfirmationActivity.class);
        fillsScreen(confirm, R.id.mainRel);
        SeekBar slider = confirm.findViewById(R.id.myseek);
        slider.setProgress(slider.getMax());
        await("the payment", confirm::isFinishing);
        assertEquals(amount, BankServer.lastRequest("version", ",AI.MINDUE.FT").get("fieldName:DEBIT.AMT").replace(",", ""));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payingACreditCardMovesTheAmount() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        assertEquals("Credit Card Payment Successful", pay(paymentForm(home), "100"));
        assertEquals("12,400.00", balance("0010100001001"));
        assertEquals("-250.00", balance("0010100001301"));
        // the card paid owes less (USD 350 used before), the other card is as it was
        assertEquals("USD  250.00 USD  2,750.00", text(card(home, 0), R.id.tvUsage) + " " + text(card(home, 0), R.id.tvAvailable));
        assertEquals("USD  600.00", text(card(home, 1), R.id.tvUsage));
    }

    @Test
    public void cardPaymentNeedsAnAmountAndEnoughFunds() throws Exception {
        TransferCreditCardActivity form = paymentForm(tokenLogin());
        readsInOrder(form, R.id.headerRel, R.id.debitTxt, R.id.debitAccTxt, R.id.cardAccTxtt, R.id.cardAccTxt, R.id.cardHolderTxtt,
                R.id.cardHolderTxt, R.id.cardBalanceTxt, R.id.cardAccountBalTxt, R.id.unpaidAmountTxt, R.id.unpaidAmountvalTxt, R.id.amountInput, R.id.submitBtn);
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("Fill the amount field", ShadowToast.getTextOfLatestToast());
        assertEquals("Insufficient Funds", pay(form, "20000"));
        assertEquals("12,500.00", balance("0010100001001"));
    }

    @Test
    public void aCustomerOfAnotherNameIsOfferedNoneOfTheCards() throws Exception {
        BankServer.customer("name", "KARIM HADDAD");
        Menu_EbankingActivity home = StatementsTest.home();
        // no card: the dashboard's cards widget says so on its light box, and the Cards page too
        assertEquals(Color.WHITE, colour(EbankingHomeTest.widgets().get(5).findViewById(R.id.llContentNoCards)));
        home.findViewById(R.id.cardsLin).performClick();
        await("the cards", () -> "No data found.".equals(ShadowToast.getTextOfLatestToast()));
        TextView none = CardsProductsFragment.instance.getView().findViewById(R.id.noDataTxt);
        assertEquals("No data found.", none.getText().toString());
        View page = CardsProductsFragment.instance.getView();
        assertEquals("no empty list or pager takes room", 0, page.findViewById(R.id.swipe).getHeight() + page.findViewById(R.id.events_pager).getHeight());
        // the monthly e-statement's card statement: only the list's empty first line
        MonthlyStatementsActivity monthly = StatementsTest.monthly(home);
        ((Spinner) monthly.findViewById(R.id.chooseStatementSpinner)).setSelection(2, false);
        Spinner cards = EbankingSessionTest.settled(monthly).findViewById(R.id.chooseAccountSpinner);
        assertEquals(1, cards.getAdapter().getCount());
        // credit card payment: no card, the form closes
        home.findViewById(R.id.transfersLin).performClick();
        idle(10);
        TransfersFragment.instance.getView().findViewById(R.id.crdtCardPaymentsBtn).performClick();
        TransferCreditCardActivity pay = open(home, TransferCreditCardActivity.class);
        await("the form to close", pay::isFinishing);
        assertEquals("No Credit Cards Found", ShadowToast.getTextOfLatestToast());
    }

    /** The Cards page whose first card's details can't be fetched says so. */
    @Test
    public void cardDetailsThatCannotBeFetchedSaySo() throws Exception {
        Menu_EbankingActivity home = StatementsTest.home();
        int asked = BankServer.requests().size();
        home.findViewById(R.id.cardsLin).performClick();
        idle(10);
        // the cards are listed; then the bank can't be reached for the first card's details
        for (int n = 0; n < 400 && (BankServer.requests().size() == asked || appTaskRunning()); n++) Thread.sleep(50);
        com.norletec.application.utils.AppConstants.isPinningEnabled = true;
        await("the message", () -> { idle(50); return "An error has occured, try again later.".equals(ShadowToast.getTextOfLatestToast()); });
    }
}
