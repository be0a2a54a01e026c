/*
 * Drives the account, cheque, POS, SWIFT and monthly e-statement screens through their real UI
 * under Robolectric against BankServer. It compares what they list with rows computed from the
 * table files under stubs/server/data/tables. table reads a file and turns relative "T±n" dates
 * into concrete days; lines filters ACCOUNT's statement rows by kind and an inclusive date range;
 * ymd builds the yyyyMMdd bounds. Navigation helpers (home, statement, myAccounts, choose, tab,
 * setDate, pick) tap through the screens and idle the main looper. names, transfers and letter
 * wait for a screen's background work to fill its list before reading it.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.dashboard;
import static com.norletec.application.EbankingSessionTest.open;
import static com.norletec.application.EbankingSessionTest.tokenLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.norletec.application.ebanking_activities.*;
import com.norletec.application.ebanking_activities.enrollement.TransactionChildrenDetails;
import com.norletec.application.fragments2.*;
import com.norletec.application.statement.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import backend.BankServer;
import cc.cloudist.acplibrary.ACProgressFlower;

/**
 * An account's statements (jobs 23-27), then the 20-row paging and the date-range rules; expected
 * rows come from the stand-in's data files.
 */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest extends WithBackend {

    /**
     * Every statement, locked amount and monthly request below is filtered on, or checked against,
     * this account number.
     */
    static final String ACCOUNT = "0010100001001";

    /** Rows of the stand-in's table NAME, "T-n" dates as yyyyMMdd as the stand-in reads them. */
    static List<Map<String, String>> table(String name) throws Exception {
        // Lines starting with # and blank lines are dropped before the header is taken, so
        // comments may sit anywhere; at least a header line must remain, or subList(1, 0) throws.
        List<String[]> lines = new ArrayList<>();
        // The path is relative, so the file is found only when the working directory holds stubs/.
        // Splitting with limit -1 keeps trailing empty fields: "a|b|" gives three columns.
        for (String l : Files.readAllLines(Paths.get("stubs/server/data/tables/" + name + ".txt")))
            if (!l.startsWith("#") && !l.trim().isEmpty()) lines.add(l.split("\\|", -1));
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] c : lines.subList(1, lines.size())) {
            Map<String, String> m = new HashMap<>();
            for (int k = 0; k < lines.get(0).length; k++) {
                // A row shorter than the header gets "" for its missing columns, so get never
                // returns null for a header column.
                String v = k < c.length ? c[k] : "";
                // "T-30" becomes ymd(-30), the day 30 days back, and "T+3" becomes ymd(3); any
                // other value, such as "T" alone, is kept as written.
                m.put(lines.get(0)[k], v.matches("T[+-]\\d+") ? ymd(Integer.parseInt(v.substring(1).replace("+", ""))) : v);
            }
            rows.add(m);
        }
        return rows;
    }

    /** yyyyMMdd days from today; with a month offset, its first (0) or last (-1) day. */
    static String ymd(int days, int... month) {
        Calendar c = Calendar.getInstance();
        // With a month offset, days only picks the end of that month: 0 gives the 1st, any other
        // value the last day. So ymd(0, -1) and ymd(-1, -1) bound the whole previous month, and
        // ymd(0, 0) is the 1st of this one.
        if (month.length > 0) {
            c.add(Calendar.MONTH, month[0]);
            c.set(Calendar.DAY_OF_MONTH, days == 0 ? 1 : c.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else c.add(Calendar.DATE, days);
        // Locale.US keeps ASCII digits, so these strings compare and sort in date order.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** ACCOUNT's statement lines of a kind ("" for all) dated from..to, newest first. */
    static List<Map<String, String>> lines(String kind, String from, String to) throws Exception {
        List<Map<String, String>> out = new ArrayList<>();
        // String comparison of yyyyMMdd values follows the calendar, so both bounds are inclusive:
        // from ymd(-30) to ymd(0) keeps a line dated today and one exactly 30 days back.
        for (Map<String, String> l : table("statements"))
            if (l.get("account").equals(ACCOUNT) && (kind.isEmpty() || kind.equals(l.get("kind")))
                    && l.get("date").compareTo(from) >= 0 && l.get("date").compareTo(to) <= 0) out.add(l);
        // List.sort is stable, so lines sharing a date keep the table's order.
        out.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        return out;
    }

    /**
     * Takes one column from each row, in row order; a column missing from a row gives a null
     * entry.
     */
    static List<String> field(List<Map<String, String>> rows, String name) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(r.get(name));
        return out;
    }

    /**
     * Formats with grouping and two decimals in US style: "-3000" becomes "-3,000.00".
     */
    static String amount(Map<String, String> line) {
        return String.format(Locale.US, "%,.2f", Double.parseDouble(line.get("amount")));
    }

    /**
     * Runs everything queued on the main looper now, without moving the clock, so delayed posts
     * stay pending.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Token login, then the dashboard's accounts loaded. */
    static Menu_EbankingActivity home() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        dashboard(home);
        return home;
    }

    /** The dashboard card with that title, bound the way the dashboard binds it. */
    static View card(Menu_EbankingActivity home, String title) throws Exception {
        // dashboard is called first so the fragment's list is filled; the card is then found by
        // its title, not by its position.
        dashboard(home);
        RecyclerView list = AccountsDashboardFragment.instance.accountsList;
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a freshly created and bound holder, the same binding the
            // RecyclerView uses, so cards off screen are reachable too. The first matching title
            // wins, and no match returns null.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (title.equals(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString())) return holder.itemView;
        }
        return null;
    }

    /** Dashboard card Currents, then a tap (touch listener) on its first account. */
    static AccountsStatements statement(Menu_EbankingActivity home) throws Exception {
        card(home, "Currents").findViewById(R.id.cvAccount).performClick();
        SubAccountsActivity sub = open(home, SubAccountsActivity.class);
        ListView list = sub.findViewById(R.id.lvSubAccounts);
        View row = list.getAdapter().getView(0, null, list);
        // The row answers a touch listener rather than a click, so a DOWN at (5,5) and an UP 50 ms
        // later at the same point are fed to it as a tap; both events share downTime 0.
        shadowOf(row).getOnTouchListener().onTouch(row, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(row).getOnTouchListener().onTouch(row, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return open(sub, AccountsStatements.class);
    }

    /** Side menu Statements, then an account type: its accounts with statistics. */
    static MyAccountsActivity myAccounts(Menu_EbankingActivity home, int typeButton) throws Exception {
        // The side menu is tapped only when AccountsFragment2 is not already current, so a second
        // call reuses the open fragment.
        if (!(home.getCurrentFragment() instanceof AccountsFragment2)) {
            home.findViewById(R.id.statementsLin).performClick();
            idle();
        }
        home.getCurrentFragment().getView().findViewById(typeButton).performClick();
        MyAccountsActivity mine = open(home, MyAccountsActivity.class);
        // Either outcome ends the wait: an adapter set on the list, or the no-data text shown for
        // an empty account type.
        await("the account list", () -> ((ListView) mine.findViewById(R.id.statsList)).getAdapter() != null
                || mine.findViewById(R.id.noDataTxt).getVisibility() == View.VISIBLE);
        return mine;
    }

    /** The android.app dialog fragment a screen shows under that tag. */
    static DialogFragment dialog(Activity screen, String tag) {
        // This uses the platform android.app FragmentManager, not androidx; idle plus
        // executePendingTransactions commit a show that was just requested, and the result is null
        // when no dialog has that tag.
        idle();
        screen.getFragmentManager().executePendingTransactions();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    /** The first current account, then a statement kind of its chooser, once its first tab (this month) has loaded. */
    static <T extends Activity> T choose(Menu_EbankingActivity home, int option, Class<T> screen) throws Exception {
        MyAccountsActivity mine = myAccounts(home, R.id.curentAccountsBtn);
        ListView list = mine.findViewById(R.id.statsList);
        // The first current account's row opens the statement chooser dialog, whose option id
        // picks the screen.
        list.getAdapter().getView(0, null, list).performClick();
        dialog(mine, "FragmentSwiftPOS_ChooserDialog").getView().findViewById(option).performClick();
        T opened = open(mine, screen);
        // One second on the clock lets the first tab's delayed loading run; settled is then
        // applied to the opened screen before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return EbankingSessionTest.settled(opened);
    }

    /**
     * Tabs are 0-based: 0 is this month, 1 the previous month, and 2 Set Date, which opens a
     * dialog.
     */
    static void tab(Activity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    /** Picks the day that many days from today in the date field's picker. */
    static void pick(View dateField, int days) {
        // Tapping the field opens a DatePickerDialog, taken as the latest dialog shown.
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Calendar months are 0-based like DatePicker's, so the fields pass straight through; days
        // -30 gives the date 30 calendar days back.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // OK hands the date to the field's listener; the idle runs whatever that posts, such as a
        // rejection toast.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Tab Set Date, then from daysBack days ago to today (or daysTo[0] days ago) in the dialog it opens. */
    static void setDate(Activity screen, int daysBack, int... daysTo) {
        tab(screen, 2);
        View range = dialog(screen, "SetDate_Fragment").getView();
        pick(range.findViewById(R.id.fromDateInput), -daysBack);
        // With no daysTo the range ends today; setDate(st, 90, 24) picks 90 days back to 24 days
        // back.
        pick(range.findViewById(R.id.toDateInput), daysTo.length > 0 ? -daysTo[0] : 0);
        // When the range is valid, submit closes the dialog and the range tab's list loads.
        range.findViewById(R.id.submitBtn).performClick();
        idle();
    }

    static ListView list(Fragment page) {
        return page.getView().findViewById(R.id.statsList);
    }

    /** Once the list's task has ended (its spinner stopped, an adapter or the list hidden), the transaction names it shows. */
    static List<String> names(ListView list) throws InterruptedException {
        // The list's direct parent is cast to SwipeRefreshLayout, so only lists wrapped that way
        // can be read here. The wait ends once refreshing stops and either an adapter is set or
        // the list is hidden, the latter for empty results.
        await("the list", () -> !((SwipeRefreshLayout) list.getParent()).isRefreshing() && (list.getAdapter() != null || list.getVisibility() != View.VISIBLE));
        return shown(list);
    }

    /** Once the SWIFT list's task has ended (its progress dialog gone), the transfer names it shows. */
    static List<String> transfers(ListView list) throws InterruptedException {
        // SWIFT lists show an ACProgressFlower dialog instead of a refresh spinner; the wait ends
        // only once the latest dialog is that flower and it has closed.
        await("the transfers", () -> ShadowDialog.getLatestDialog() instanceof ACProgressFlower && !ShadowDialog.getLatestDialog().isShowing());
        return shown(list);
    }

    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row is built afresh through getView with no recycled view, and its transNameTxt is
        // read; a null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.transNameTxt)).getText().toString());
        return out;
    }

    /** Whether the view with id view stands inside the one with id layer (a header's layer behind its views). */
    static boolean holds(Activity screen, int layer, int view) {
        // Only ancestors count, so a view is not inside itself; reaching the root without meeting
        // layer gives false.
        for (ViewParent p = screen.findViewById(view).getParent(); p != null; p = p.getParent())
            if (p == screen.findViewById(layer)) return true;
        return false;
    }

    static int plain(List<Map<String, String>> lines, int from) {
        while (!lines.get(from).get("flag8").isEmpty() || !lines.get(from).get("flag9").isEmpty()) from++;
        return from;
    }

    @Test
    public void accountStatementByMonthAndRangeSortedWithLockedAmountsAndATransaction() throws Exception {
        AccountsStatements st = statement(home());
        // The statement draws its own header, so no support action bar is set.
        assertNull(st.getSupportActionBar());
        assertEquals(android.graphics.Color.WHITE, ((TextView) st.findViewById(R.id.headerTitle)).getCurrentTextColor());
        ListView month = list(AccountOverviewFragment.instance);
        // The month tab covers the 1st of this month to today.
        assertEquals(field(lines("", ymd(0, 0), ymd(0)), "description"), names(month));
        // The pager must be more than twice the segmented control's height.
        assertTrue("the statement has the room", st.findViewById(R.id.pager).getHeight() > 2 * st.findViewById(R.id.segmentedGroup).getHeight());
        tab(st, 1);
        ListView previous = list(ThreeMonthFragment2.instance);
        // The previous-month tab spans that whole month, from its 1st to its last day.
        assertEquals(field(lines("", ymd(0, -1), ymd(-1, -1)), "description"), names(previous));

        setDate(st, 30);
        ListView range = list(SortableAccountFragment.instance);
        List<Map<String, String>> last30 = lines("", ymd(-30), ymd(0));
        assertEquals(field(last30, "description"), names(range));
        Map<String, String> asked = BankServer.lastRequest("enqname", "BLF.ARC.CUS.STMTBOOK.MYBLF");
        // The enquiry's two criteria are read as field and value pairs: the first, START.DATE,
        // carries today, and the second, END.DATE, carries the day 30 back.
        assertEquals("START.DATE " + ymd(0) + " END.DATE " + ymd(-30), asked.get("fieldName:1:1:1") + " " + asked.get("value:1:1:1")
                + " " + asked.get("fieldName:2:1:1") + " " + asked.get("value:2:1:1"));
        // The sort button flips the list to oldest first, so the expected list is reversed in
        // place, and later indexes into last30 follow that order.
        SortableAccountFragment.instance.getView().findViewById(R.id.fabSortAccount).performClick();
        Collections.reverse(last30);
        assertEquals(field(last30, "description"), names(range));

        // The row opened is the first unflagged line in oldest-first order.
        int row = plain(last30, 0);
        range.getAdapter().getView(row, null, range).performClick();
        TransactionDetails details = open(st, TransactionDetails.class);
        assertTrue(details.findViewById(R.id.transName).isShown());
        assertEquals(last30.get(row).get("description"), text(details, R.id.transName));
        assertEquals(amount(last30.get(row)), text(details, R.id.transAmountTxt));
        // All seven detail texts must be white.
        for (int id : new int[]{R.id.accountNumber, R.id.transName, R.id.transDateTxt, R.id.transValueDateTxt, R.id.transDescTxt, R.id.transAmountTxt, R.id.transCurrencyTxt})
            assertEquals("white on the account colour", Color.WHITE, ((TextView) details.findViewById(id)).getCurrentTextColor());
        // the header image stands behind the title, the account colour behind the transaction
        assertTrue(holds(details, R.id.mainRelHeader, R.id.headerTitle) && holds(details, R.id.transDetailsHeader, R.id.transName));
        // Back at the top, then the transaction's box, then its reference
        readsInOrder(details, R.id.backBtn, R.id.transDetailsHeader, R.id.llTransactionReference);
        // PFM off, no split: no category row, no split title
        assertFalse(details.findViewById(R.id.llCategory).isShown() || details.findViewById(R.id.rlSplitTitle).isShown());

        st.findViewById(R.id.lockedAmountBtn).performClick();
        RecyclerView locked = st.findViewById(R.id.rvLocked);
        await("the locked amounts", () -> locked.getAdapter() != null);
        int lockedHere = 0;
        // The expected count is the number of rows in the locked table for ACCOUNT.
        for (Map<String, String> l : table("locked")) if (l.get("account").equals(ACCOUNT)) lockedHere++;
        assertEquals(lockedHere, locked.getAdapter().getItemCount());
        // each locked row's texts stand in its body, readable
        idle();
        // The idle just before lets the RecyclerView attach its rows, so getChildAt(0) is the
        // first row.
        View lockedBody = locked.getChildAt(0).findViewById(R.id.bodyLin);
        readsInOrder(lockedBody, R.id.dayDateTxt, R.id.monthYearDateTxt, R.id.transNameTxt, R.id.currencyTxt, R.id.transAmountTxt);
        assertTrue(contrast(lockedBody.findViewById(R.id.transNameTxt)) >= 4.5);
    }

    @Test
    public void chequeStatementOpensTheChequeImage() throws Exception {
        Cheques_StatementsActivity st = choose(home(), R.id.chequesStat, Cheques_StatementsActivity.class);
        fillsScreen(st, R.id.mainRel);
        setDate(st, 90);
        // The range list is taken from DateRangeStatsFragment's static instance once setDate has
        // loaded it.
        ListView cheques = list(DateRangeStatsFragment.getInstance());
        List<Map<String, String>> expected = lines("CHQ", ymd(-90), ymd(0));
        // Cheque rows show the table's name column, not its description.
        assertEquals(field(expected, "name"), names(cheques));

        TransactionDetails details = chequeDetails(st, cheques, 0);
        assertTrue(details.findViewById(R.id.transName).isShown());
        assertEquals(expected.get(0).get("name"), text(details, R.id.transName));
        assertEquals(expected.get(0).get("ref"), text(details, R.id.transRefTxt));
        // The first cheque's image string is kept and must differ from the second's, so each
        // cheque opens its own image.
        String first = chequeImage(details);
        // The latest request whose routineArgs is 1_1_1 must name the cheque enquiry.
        assertEquals("BLF.ARC.CHEQUE.MYBLF", BankServer.lastRequest("routineArgs", "1_1_1").get("enqname"));
        String second = chequeImage(chequeDetails(st, cheques, 1));
        assertNotEquals(first, second);

        // a range that doesn't end today: its first row is the second cheque above, and opens that cheque's image
        setDate(st, 90, 20);
        // This narrower range's first row is the cheque at index 1 above, and it must give the
        // same image string.
        ListView older = list(DateRangeStatsFragment.getInstance());
        assertEquals(field(lines("CHQ", ymd(-90), ymd(-20)), "name"), names(older));
        assertEquals(second, chequeImage(chequeDetails(st, older, 0)));
    }

    /**
     * Taps row i of the list and returns the TransactionDetails screen it opens.
     */
    static TransactionDetails chequeDetails(Activity st, ListView cheques, int i) throws InterruptedException {
        cheques.getAdapter().getView(i, null, cheques).performClick();
        return open(st, TransactionDetails.class);
    }

    /** The image (base64 PNG) the cheque dialog shows for the cheque whose details are open, from its cheque book request button. */
    static String chequeImage(TransactionDetails details) throws InterruptedException {
        details.findViewById(R.id.rlCheckBookRequest).performClick();
        await("the cheque image", () -> dialog(details, "Check your cheques Dialog") != null);
        DialogFragment shown = dialog(details, "Check your cheques Dialog");
        ImageView cheque = shown.getView().findViewById(R.id.ivRecto2);
        // The ImageView must hold a decoded bitmap, not just a placeholder drawable.
        assertNotNull(((BitmapDrawable) cheque.getDrawable()).getBitmap());
        // The string returned is the response of the first UserResponse in the dialog's "array"
        // argument (an unchecked cast).
        return ((List<com.norletec.application.model.UserResponse>) shown.getArguments().get("array")).get(0).getResponse();
    }

    @Test
    public void posStatementListsTheCardPurchasesAndTheirDetails() throws Exception {
        POS_StatementsActivity st = choose(home(), R.id.POSStat, POS_StatementsActivity.class);
        fillsScreen(st, R.id.mainRel);
        setDate(st, 90);
        ListView purchases = list(DateRangeStatsFragment.getInstance());
        List<Map<String, String>> expected = lines("POS", ymd(-90), ymd(0));
        // Only the count is compared here; POS rows are then checked by day and amount, not by
        // name.
        assertEquals(expected.size(), names(purchases).size());
        List<String> wanted = new ArrayList<>(), shown = new ArrayList<>();
        for (int i = 0; i < expected.size(); i++) {
            View row = purchases.getAdapter().getView(i, null, purchases);
            // The day is the last two digits of the yyyyMMdd date: a line dated on the 7th gives
            // "07", and the row must read like "07 USD -12.50".
            wanted.add(expected.get(i).get("date").substring(6) + " USD " + amount(expected.get(i)));
            shown.add(((TextView) row.findViewById(R.id.dayDateTxt)).getText() + " " + ((TextView) row.findViewById(R.id.transAmountTxt)).getText());
        }
        assertEquals(wanted, shown);

        purchases.getAdapter().getView(0, null, purchases).performClick();
        POS_SWIFT_TransactionDetails details = open(st, POS_SWIFT_TransactionDetails.class);
        assertEquals("POS Details", text(details, R.id.headerTitle));
        assertTrue(holds(details, R.id.mainRelHeader, R.id.headerTitle));
        // Back at the top, then the box with the posting date, readable on it, then the purchase's details
        readsInOrder(details, R.id.backBtn, R.id.transDetailsHeader, R.id.posBodyLin);
        // The posting date must sit inside the detail box and read at 4.5:1 or more.
        assertTrue(holds(details, R.id.transDetailsHeader, R.id.tvPostingDate) && contrast(details.findViewById(R.id.tvPostingDate)) >= 4.5);
        // The terminal number field shows the line's description.
        assertEquals(expected.get(0).get("description"), text(details, R.id.terminalNumTxt));
        assertEquals(amount(expected.get(0)), text(details, R.id.amountTxt));
    }

    @Test
    public void swiftStatementTracksAnOutwardTransferAndShowsItsLetter() throws Exception {
        SWIFT_StatementsActivity st = choose(home(), R.id.swiftStat, SWIFT_StatementsActivity.class);
        fillsScreen(st, R.id.mainRel);
        // The arrow opens the account details screen.
        st.findViewById(R.id.ivArrow).performClick();
        SWIFT_Statements_AccountDetailsActivity account = open(st, SWIFT_Statements_AccountDetailsActivity.class);
        fillsScreen(account, R.id.mainRel);
        // Dashes are stripped from the shown account number before it is compared with ACCOUNT.
        assertEquals("Account Details " + ACCOUNT, text(account, R.id.headerTitle) + " " + text(account, R.id.accNumberVal).replace("-", ""));
        // a range that doesn't end today: its row opens its own letter
        setDate(st, 90, 24);
        ListView inward = list(DateRangeStatsFragment.getInstance());
        // Inward transfers are kind SWI and outward ones SWO; this range runs from 90 days back to
        // 24 days back.
        List<Map<String, String>> received = lines("SWI", ymd(-90), ymd(-24));
        assertEquals(field(received, "description"), names(inward));
        inward.getAdapter().getView(0, null, inward).performClick();
        POS_SWIFT_TransactionDetails in = open(st, POS_SWIFT_TransactionDetails.class);
        // The first inward row's letter must carry that line's ref from the table.
        assertTrue(letter(in).contains("Reference: " + received.get(0).get("ref")));
        // Back at the top, then the transfer's name, amount and account, then its letter
        readsInOrder(in, R.id.backBtn, R.id.transName, R.id.tvAmount, R.id.accountNumber, R.id.swiftBodyLin);

        // This switches the screen to outward transfers; the one-second advance lets its first
        // month tab load.
        st.findViewById(R.id.accDetailsSegBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the month tabs list their month's transfers (the one of 20 days ago is in either)
        assertEquals(field(lines("SWO", ymd(0, 0), ymd(-1, 0)), "description"), transfers(list(CurrentMonthFragment.instance)));
        tab(st, 1);
        // The previous-month tab runs from the 1st to the last day of last month.
        assertEquals(field(lines("SWO", ymd(0, -1), ymd(-1, -1)), "description"), transfers(list(OneMonthFragment.instance)));
        // an empty period: no rows, the no-data text
        setDate(st, 19);
        // From 19 days back to today there is no outward line, so the list is empty and the
        // no-data text shows.
        assertEquals(List.of(), transfers(list(DateRangeStatsFragment.getInstance())));
        assertTrue(DateRangeStatsFragment.getInstance().getView().findViewById(R.id.noDataTxt).isShown());

        setDate(st, 90);
        ListView outward = list(DateRangeStatsFragment.getInstance());
        List<Map<String, String>> sent = lines("SWO", ymd(-90), ymd(0));
        assertEquals(field(sent, "description"), names(outward));

        outward.getAdapter().getView(0, null, outward).performClick();
        POS_SWIFT_TransactionDetails details = open(st, POS_SWIFT_TransactionDetails.class);
        // The tracker fills after its own request, hence the await.
        await("the tracker", () -> ((ListView) details.findViewById(R.id.lvTracker)).getAdapter() != null);
        assertEquals("Your money transfer is in progress", text(details, R.id.tvInfo));
        ListView tracker = details.findViewById(R.id.lvTracker);
        // The tracker has three steps; the middle one is the correspondent bank.
        assertEquals(3, tracker.getAdapter().getCount());
        View via = tracker.getAdapter().getView(1, null, tracker);
        assertEquals("CORRESPONDENT BANK", ((TextView) via.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) via.findViewById(R.id.tvDate)).getText().toString().endsWith("12:00 PM"));
        // The tracker's request is found under routineArgs 2_1_1 and the letter's under 1_1_1;
        // both name the SWIFT statement enquiry.
        assertEquals("BLF.ARC.SWIFT.STMT", BankServer.lastRequest("routineArgs", "2_1_1").get("enqname"));

        assertTrue(letter(details).contains(sent.get(0).get("ref")));
        assertEquals("BLF.ARC.SWIFT.STMT", BankServer.lastRequest("routineArgs", "1_1_1").get("enqname"));
        // back to the tracker: the letter leaves
        details.findViewById(R.id.trackerBtn).performClick();
        // Once the tracker tab is chosen, the letter body is no longer shown.
        assertFalse(details.findViewById(R.id.swiftBodyLin).isShown());
        // back to the inward transfers
        st.findViewById(R.id.statsBtn).performClick();
        // The stats button returns the header to the inward list.
        assertEquals("Inwards", text(st, R.id.headerTitle));
    }

    @Test
    public void aSwiftLetterOpenedAgainSharesItsLinesOnce() throws Exception {
        SWIFT_StatementsActivity st = choose(home(), R.id.swiftStat, SWIFT_StatementsActivity.class);
        setDate(st, 90, 24);
        ListView inward = list(DateRangeStatsFragment.getInstance());
        String ref = "Reference: " + lines("SWI", ymd(-90), ymd(-24)).get(0).get("ref");
        await("the transfers", () -> inward.getAdapter() != null);
        inward.getAdapter().getView(0, null, inward).performClick();
        // The first opening only has to load the letter; the same row is then opened a second
        // time.
        letter(open(st, POS_SWIFT_TransactionDetails.class));
        inward.getAdapter().getView(0, null, inward).performClick();
        POS_SWIFT_TransactionDetails again = open(st, POS_SWIFT_TransactionDetails.class);
        letter(again);
        again.findViewById(R.id.rlShareDetails).performClick();
        // Sharing goes through a chooser, so the text is read from the chooser's EXTRA_INTENT; the
        // class-typed getParcelableExtra is the platform's typed form.
        String shared = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(ref));
        // contains, plus equal first and last indexes, means the reference appears exactly once,
        // so opening the letter twice must not duplicate its lines.
        assertEquals("the letter's lines once", shared.indexOf(ref), shared.lastIndexOf(ref));
    }

    /** The values of the SWIFT letter the details screen opens (its letter tab where it shows one), once it has lines. */
    static List<String> letter(POS_SWIFT_TransactionDetails details) throws InterruptedException {
        // The letter tab is clicked only where its button is shown; otherwise the letter body is
        // read as it is.
        if (details.findViewById(R.id.swiftLetterBtn).isShown()) details.findViewById(R.id.swiftLetterBtn).performClick();
        ViewGroup letter = details.findViewById(R.id.swiftBodyLin);
        List<String> values = new ArrayList<>();
        await("the letter", () -> {
            // Values are cleared on each poll, so a read made while lines are still arriving is
            // not added twice.
            values.clear();
            // Children without a valueTxt are skipped.
            for (int i = 0; i < letter.getChildCount(); i++)
                if (letter.getChildAt(i).findViewById(R.id.valueTxt) != null)
                    values.add(((TextView) letter.getChildAt(i).findViewById(R.id.valueTxt)).getText().toString());
            // More than three value rows counts as a loaded letter.
            return values.size() > 3;
        });
        return values;
    }

    /** Services, monthly e-statements. */
    static MonthlyStatementsActivity monthly(Menu_EbankingActivity home) throws Exception {
        // Opens the Services side menu, then its monthly statements button.
        home.findViewById(R.id.servicesLin).performClick();
        idle();
        home.getCurrentFragment().getView().findViewById(R.id.monthlyStatementsBtn).performClick();
        return open(home, MonthlyStatementsActivity.class);
    }

    @Test
    public void monthlyEStatementIsSavedAsPdfAndOpened() throws Exception {
        BankServer.customer("name", "SARA SAMPLE"); // a debit card and an internet card
        MonthlyStatementsActivity st = monthly(home());
        assertEquals("Choose a period", text(st, R.id.tvChoosePeriod));
        assertFalse("no spinner", st.findViewById(R.id.progressBar).isShown());
        // an account's statement, then a card's (its label: masked card number - card account)
        for (String[] wanted : new String[][]{{"account " + ACCOUNT, ACCOUNT}, {"card 0010100001001 CT000126", "4455 - 0010100001001"}}) {
            ((Spinner) st.findViewById(R.id.chooseStatementSpinner)).setSelection(wanted[0].startsWith("card") ? 2 : 1, false);
            Spinner accounts = st.findViewById(R.id.chooseAccountSpinner);
            // The wait ends only when row 1 holds the wanted account or card label, so a list left
            // over from the previous type does not pass.
            await("the accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 1
                    && accounts.getAdapter().getItem(1).toString().contains(wanted[1]));
            assertFalse("the default line left with the type picked", st.findViewById(R.id.tvDefault).isShown());
            assertEquals("a blank first row", "", accounts.getAdapter().getItem(0).toString());
            // For cards, only one card follows the blank row, giving a count of 2.
            if (wanted[0].startsWith("card")) assertEquals("the internet card alone, not the debit card", 2, accounts.getAdapter().getCount());
            assertTrue("the caption above its field", holds(st, R.id.rlChooseAccount, R.id.tvChooseAccount));
            accounts.setSelection(1);
            idle();

            st.findViewById(R.id.rlChoosePeriod).performClick();
            idle();
            android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The picker's month and year are read before OK; the request must then carry the
            // month as that value plus one, so 2 gives "3".
            int month = ((NumberPicker) picker.findViewById(R.id.picker_month)).getValue();
            int year = ((NumberPicker) picker.findViewById(R.id.picker_year)).getValue();
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(Color.WHITE, ((TextView) st.findViewById(R.id.tvPeriod)).getCurrentTextColor());
            readsInOrder(st, R.id.chooseStatementSpinner, R.id.chooseAccountSpinner, R.id.rlChoosePeriod, R.id.rlOpenStatement);
            st.findViewById(R.id.rlOpenStatement).performClick();
            // The permission callback is called directly with code 101 and two grants; the
            // permission names are left null.
            st.onRequestPermissionsResult(101, new String[2], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Intent[] view = new Intent[1];
            // Each poll pops one started intent, so intents that are not ACTION_VIEW are discarded
            // until the viewer's arrives; the one-slot array keeps the match for use after the
            // lambda.
            await("the PDF viewer", () -> (view[0] = shadowOf(st).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(view[0].getAction()));
            assertEquals("application/pdf", view[0].getType());
            // The saved file is found in the cache directory by the URI's last path segment.
            File saved = new File(st.getCacheDir(), view[0].getData().getLastPathSegment());
            // ISO-8859-1 maps each byte to one char, so binary content decodes without loss and
            // the %PDF header can be checked.
            assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
            JSONObject asked = new JSONObject(BankServer.lastRequest("/New-IB/monthly").get("_body"));
            // contract is joined in only when the body has it: the account line reads "account
            // <number> <month> <year>", and the card line adds its contract after the number.
            assertEquals(wanted[0] + " " + (month + 1) + " " + year, asked.getString("type") + " " + asked.getString("number") + " "
                    + (asked.has("contract") ? asked.getString("contract") + " " : "") + asked.getString("month") + " " + asked.getString("year"));
        }
    }

    @Test
    public void monthlyEStatementAccountsAndCardsShowWhenTheDeviceReportsNoNetwork() throws Exception {
        BankServer.customer("name", "SARA SAMPLE");
        Menu_EbankingActivity home = home();
        // With no active network set, ConnectivityManager reports none, yet the account and card
        // lists must still load.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        MonthlyStatementsActivity st = monthly(home);
        // Here the statement type is given as the spinner position: "1" for accounts, "2" for
        // cards.
        for (String[] wanted : new String[][]{{"1", ACCOUNT}, {"2", "4455 - 0010100001001"}}) {
            ((Spinner) st.findViewById(R.id.chooseStatementSpinner)).setSelection(Integer.parseInt(wanted[0]), false);
            Spinner accounts = st.findViewById(R.id.chooseAccountSpinner);
            await("the accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 1
                    && accounts.getAdapter().getItem(1).toString().contains(wanted[1]));
        }
    }

    @Test
    public void subCategoryTransactionsListShowsNoSpinnerOnceListed() throws Exception {
        // The screen PfmTest.groceries returns must not show its progress bar.
        assertFalse(PfmTest.groceries().findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void statementPagesHoldTwentyRowsAndTheNextOneLoadsAtTheEnd() throws Exception {
        // With the customer's pfm flag set, the dashboard shows an expenses chart and transaction
        // details show a category.
        BankServer.customer("pfm", "true");
        Menu_EbankingActivity home = home();
        // the dashboard's expenses chart shows its share
        await("the expenses chart", () -> HoldingsTest.widgetCharts(2) != null);
        HoldingsTest.chartShown(HoldingsTest.widgetCharts(2), R.id.tvPercent);
        AccountsStatements st = statement(home);
        // This 90-day range must hold more than 20 lines and at most 40, as the first page shows
        // 20 and page 2 completes the list.
        setDate(st, 90);
        ListView range = list(SortableAccountFragment.instance);
        List<Map<String, String>> all = lines("", ymd(-90), ymd(0));
        assertEquals(field(all.subList(0, 20), "description"), names(range));

        // onScroll with first 19, visible 1 and total 20 reports the last row as visible, which
        // asks for page 2.
        shadowOf(range).getOnScrollListener().onScroll(range, 19, 1, 20);
        await("page 2", () -> range.getAdapter().getCount() == all.size());
        assertEquals(field(all, "description"), names(range));
        // enqaction "2" marks the page 2 request.
        assertEquals("2", BankServer.lastRequest("enqname", "BLF.ARC.CUS.STMTBOOK.MYBLF").get("enqaction"));
        int sent = BankServer.requests().size();
        // Scrolling to the last row again, once every line is listed, must send no request.
        shadowOf(range).getOnScrollListener().onScroll(range, all.size() - 1, 1, all.size());
        idle();
        assertEquals("no page after the last", sent, BankServer.requests().size());

        // a salary transfer of page 2: this PFM customer's details of it show its category
        int row = field(all, "description").lastIndexOf("SALARY TRANSFER");
        // lastIndexOf picks the oldest salary transfer in the newest-first list; it must sit at
        // index 20 or later, on page 2.
        range.getAdapter().getView(row, null, range).performClick();
        Intent details = shadowOf(st).getNextStartedActivity();
        assertEquals("2", details.getStringExtra("page"));
        // Both extras are strings, and position counts from 1 within page 2: overall row 20 gives
        // "1", and row 25 gives "6".
        assertEquals(String.valueOf(row - 19), details.getStringExtra("position"));
        // The details screen is built from the captured intent, so its extras drive what it shows.
        TransactionDetails salary = Robolectric.buildActivity(TransactionDetails.class, details).setup().get();
        // When the category row is hidden, "no category" is compared instead, so a failure says
        // which case occurred.
        assertEquals("Income", salary.findViewById(R.id.llCategory).isShown() ? text(salary, R.id.tvCategory) : "no category");
        // Split opens from it as from My expenses, its header on the category's colour
        salary.findViewById(R.id.rlSplitTransaction).performClick();
        SplitTransactionNewActivity split = Robolectric.buildActivity(SplitTransactionNewActivity.class, shadowOf(salary).getNextStartedActivity()).setup().get();
        // Both backgrounds must be ColorDrawables for the casts; the split header takes the
        // transaction header's colour.
        assertEquals(((ColorDrawable) salary.findViewById(R.id.transDetailsHeader).getBackground()).getColor(),
                ((ColorDrawable) split.findViewById(R.id.mainHeaderRel).getBackground()).getColor());
        // split in two, it is kept: the row, read again from the statement, shows its parts
        PfmTest.addSplit(split, "3000", 0);
        PfmTest.addSplit(split, "250", 1);
        split.findViewById(R.id.saveBtn).performClick();
        await("split sent", () -> "Transaction was successfully split".equals(ShadowToast.getTextOfLatestToast()));
        // The range is set again and page 2 reloaded, so the row is read anew after the split.
        setDate(st, 90);
        names(range);
        shadowOf(range).getOnScrollListener().onScroll(range, 19, 1, 20);
        await("page 2 again", () -> range.getAdapter().getCount() == all.size());
        range.getAdapter().getView(row, null, range).performClick();
        TransactionDetails again = Robolectric.buildActivity(TransactionDetails.class, shadowOf(st).getNextStartedActivity()).setup().get();
        RecyclerView parts = again.findViewById(R.id.rvSplitChildren);
        await("its parts", () -> parts.getAdapter() != null && parts.getAdapter().getItemCount() == 2);
        idle();
        // no longer offered to split, the split title over its parts, the first one read on the screen
        assertTrue(again.findViewById(R.id.rlSplitTitle).isShown() && !again.findViewById(R.id.rlSplitTransaction).isShown());
        // Back stays at the top, then the transaction's box, its category, its parts and its reference
        readsInOrder(again, R.id.backBtn, R.id.transDetailsHeader, R.id.llCategory, R.id.rvSplitChildren, R.id.llTransactionReference);
        TextView part = parts.getChildAt(0).findViewById(R.id.transAmountTxt);
        // The first part must show "USD -3,000.00", the 3000 part, and it must be visible with a
        // height.
        assertEquals("USD -3,000.00", part.isShown() && part.getHeight() > 0 ? part.getText().toString() : "not shown");
        // the part's row holds its date, name, amount and icon, readable; tapping it opens the part
        View partBody = parts.getChildAt(0).findViewById(R.id.bodyLin);
        readsInOrder(partBody, R.id.tvDate, R.id.transNameTxt, R.id.transAmountTxt, R.id.ivIcon);
        TextView partName = partBody.findViewById(R.id.transNameTxt);
        assertTrue(contrast(partName) >= 4.5);
        partBody.performClick();
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(TransactionChildrenDetails.class.getName(), opened.getComponent().getClassName());
        // The part's name travels as the card_title extra.
        assertEquals(partName.getText().toString(), opened.getStringExtra("card_title"));

        // a range after a paged one: its end asks its own page 2
        setDate(st, 80, 5);
        // This range runs 80 days back to 5 days back; after the earlier paging, scrolling to its
        // 20th row must send its own page 2 request and complete this range's list.
        List<Map<String, String>> next = lines("", ymd(-80), ymd(-5));
        names(range);
        shadowOf(range).getOnScrollListener().onScroll(range, 19, 1, 20);
        EbankingSessionTest.settled(st);
        assertEquals("2", BankServer.lastRequest("enqname", "BLF.ARC.CUS.STMTBOOK.MYBLF").get("enqaction"));
        assertEquals(field(next, "description"), names(range));

        // then a range without lines: none shown, and its end asks no page 2
        setDate(st, 1);
        // From yesterday to today there are no lines.
        List<String> left = names(range);
        // A hidden list counts as empty too.
        assertEquals(List.of(), range.isShown() ? left : List.of());
        sent = BankServer.requests().size();
        // With no rows, onScroll gets first -1 and total 0, and no request may follow.
        shadowOf(range).getOnScrollListener().onScroll(range, left.size() - 1, 1, left.size());
        EbankingSessionTest.settled(st);
        assertEquals("no page 2 of an empty range", sent, BankServer.requests().size());
    }

    @Test
    public void dateRangeWantsAFromDateNotInTheFutureNorAfterTheToDateAndIsKept() throws Exception {
        AccountsStatements st = statement(home());
        tab(st, 2);
        DialogFragment range = dialog(st, "SetDate_Fragment");
        View form = range.getView();
        TextView from = form.findViewById(R.id.fromDateInput), to = form.findViewById(R.id.toDateInput);
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy", Locale.US), data = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // The to field starts at today, shown as dd-MM-yyyy; ymd's yyyyMMdd value is reparsed into
        // that format for the comparison.
        assertEquals(shown.format(data.parse(ymd(0))), to.getText().toString());
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("Date is mandatory", ShadowToast.getTextOfLatestToast());

        String empty = from.getText().toString();
        // Tomorrow is refused with a toast, and the from field keeps its earlier text.
        pick(from, 1);
        assertEquals("From date cannot be in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(empty, from.getText().toString());

        pick(to, -30);
        pick(from, -10);
        form.findViewById(R.id.submitBtn).performClick();
        // A from date after the to date is refused, and the dialog stays open.
        assertEquals("Choose a valid date", ShadowToast.getTextOfLatestToast());
        assertTrue(range.isAdded());

        pick(from, -40);
        form.findViewById(R.id.submitBtn).performClick();
        // 40 back to 30 back is valid: the range tab lists those lines, and the dialog closes.
        assertEquals(field(lines("", ymd(-40), ymd(-30)), "description"), names(list(SortableAccountFragment.instance)));
        assertNull(dialog(st, "SetDate_Fragment"));

        tab(st, 2);
        View again = dialog(st, "SetDate_Fragment").getView();
        // Reopening the dialog shows the range that was applied.
        assertEquals(shown.format(data.parse(ymd(-40))), ((TextView) again.findViewById(R.id.fromDateInput)).getText().toString());
        assertEquals(shown.format(data.parse(ymd(-30))), ((TextView) again.findViewById(R.id.toDateInput)).getText().toString());
    }

    @Test
    public void aRangePickedOnTheAccountStatementOfTheChooserIsKept() throws Exception {
        // The chooser's account statement option opens the same AccountsStatements screen, and its
        // range must be kept as well.
        AccountsStatements st = choose(home(), R.id.accStat, AccountsStatements.class);
        setDate(st, 40, 30);
        tab(st, 2);
        View again = dialog(st, "SetDate_Fragment").getView();
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy", Locale.US), data = new SimpleDateFormat("yyyyMMdd", Locale.US);
        assertEquals(shown.format(data.parse(ymd(-40))), ((TextView) again.findViewById(R.id.fromDateInput)).getText().toString());
        assertEquals(shown.format(data.parse(ymd(-30))), ((TextView) again.findViewById(R.id.toDateInput)).getText().toString());
    }

    /** A statement page loaded while the bank can't be reached says so. */
    @Test
    public void aStatementPageThatCannotReachTheBankSaysSo() throws Exception {
        Menu_EbankingActivity home = home();
        // The one-month page layout is inflated with no parent, enough for the task to find its
        // views.
        View page = LayoutInflater.from(home).inflate(R.layout.fragment_one_month, null);
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        // The task is built and run directly rather than through a fragment; its constructor
        // arguments are passed as they stand.
        new com.norletec.application.fundtransfer.AccountStatementTask(home, page, new com.norletec.common.beans.AccountBean(), false, "this month", ACCOUNT, 1, false).execute();
        // The latest toast must be the connection error string from the resources.
        await("the failure", () -> home.getString(R.string.message_error_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void monthlyListsThatCannotBeFetchedSaySo() throws Exception {
        MonthlyStatementsActivity st = monthly(home());
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        for (int type = 1; type <= 2; type++) { // the accounts, then the cards
            // The toast record is cleared before each type, so the previous type's message cannot
            // satisfy the wait.
            ShadowToast.reset();
            ((Spinner) st.findViewById(R.id.chooseStatementSpinner)).setSelection(type, false);
            await("the message", () -> "An error has occured, try again later".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
