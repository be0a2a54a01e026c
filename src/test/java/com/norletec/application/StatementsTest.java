package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.norletec.application.ebanking_activities.AccountsStatements;
import com.norletec.application.ebanking_activities.Cheques_StatementsActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MonthlyStatementsActivity;
import com.norletec.application.ebanking_activities.MyAccountsActivity;
import com.norletec.application.ebanking_activities.POS_SWIFT_TransactionDetails;
import com.norletec.application.ebanking_activities.POS_StatementsActivity;
import com.norletec.application.ebanking_activities.SWIFT_StatementsActivity;
import com.norletec.application.ebanking_activities.SubAccountsActivity;
import com.norletec.application.ebanking_activities.TransactionDetails;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.AccountsFragment2;
import com.norletec.application.statement.AccountOverviewFragment;
import com.norletec.application.statement.DateRangeStatsFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.statement.ThreeMonthFragment2;
import com.norletec.application.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BankServer;

/**
 * An account's statements (jobs 23-27): account and term-deposit statement by month, date range and
 * sort with locked amounts and a transaction; cheques with their images; card purchases (POS);
 * SWIFT tracker and letter; the monthly e-statement PDF. Then the 20-row paging and the date-range
 * rules they rest on. Expected rows are read from the stand-in's data files.
 */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest {

    static final String ACCOUNT = "0010100001001";

    @BeforeClass
    public static void backend() {
        BankServer.start();
    }

    @Before
    public void fresh() {
        BankServer.reset();
        AppConstants.isNewsEnabled = false;
        AccountsDashboardFragment.instance = null;
        AccountsFragment2.instance = null;
        SortableAccountFragment.instance = null;
    }

    // ------------------------------------------------------------------ the stand-in's data

    /** Rows of stubs/server/data/tables/NAME.txt as field maps, "T-n" dates as yyyyMMdd the way the stand-in reads them. */
    static List<Map<String, String>> table(String name) throws Exception {
        List<String[]> lines = new ArrayList<>();
        for (String l : Files.readAllLines(Paths.get("stubs/server/data/tables/" + name + ".txt")))
            if (!l.startsWith("#") && !l.trim().isEmpty()) lines.add(l.split("\\|", -1));
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] c : lines.subList(1, lines.size())) {
            Map<String, String> m = new HashMap<>();
            for (int k = 0; k < lines.get(0).length; k++) {
                String v = k < c.length ? c[k] : "";
                m.put(lines.get(0)[k], v.matches("T[+-]\\d+") ? ymd(Integer.parseInt(v.substring(1).replace("+", ""))) : v);
            }
            rows.add(m);
        }
        return rows;
    }

    /** The date that many days from today, yyyyMMdd. */
    static String ymd(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** The statement lines of ACCOUNT of a kind ("" for all) dated from..to (yyyyMMdd), newest first. */
    static List<Map<String, String>> lines(String kind, String from, String to) throws Exception {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : table("statements"))
            if (l.get("account").equals(ACCOUNT) && (kind.isEmpty() || kind.equals(l.get("kind")))
                    && l.get("date").compareTo(from) >= 0 && l.get("date").compareTo(to) <= 0) out.add(l);
        out.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        return out;
    }

    static List<String> field(List<Map<String, String>> rows, String name) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(r.get(name));
        return out;
    }

    // ------------------------------------------------------------------ screens

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Token login, then the dashboard's accounts loaded. */
    static Menu_EbankingActivity home() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        EbankingSessionTest.dashboard(home);
        return home;
    }

    /** The dashboard card with that title, bound the way the dashboard binds it. */
    static View card(Menu_EbankingActivity home, String title) throws Exception {
        EbankingSessionTest.dashboard(home);
        RecyclerView list = AccountsDashboardFragment.instance.accountsList;
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (title.equals(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString()))
                return holder.itemView;
        }
        throw new AssertionError("no dashboard card " + title);
    }

    /** A tap, as the account rows' touch listeners read it. */
    static void tap(View row) {
        View.OnTouchListener touch = shadowOf(row).getOnTouchListener();
        touch.onTouch(row, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        touch.onTouch(row, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Dashboard card Currents, then its first account: the account statement screen. */
    static AccountsStatements statement(Menu_EbankingActivity home) throws Exception {
        card(home, "Currents").findViewById(R.id.cvAccount).performClick();
        SubAccountsActivity sub = EbankingSessionTest.open(home, SubAccountsActivity.class);
        ListView list = sub.findViewById(R.id.lvSubAccounts);
        tap(list.getAdapter().getView(0, null, list));
        return EbankingSessionTest.open(sub, AccountsStatements.class);
    }

    /** Side menu Statements (AccountsFragment2), then one account type: its accounts with statistics. */
    static MyAccountsActivity myAccounts(Menu_EbankingActivity home, int typeButton) throws Exception {
        if (!(home.getCurrentFragment() instanceof AccountsFragment2)) {
            home.findViewById(R.id.statementsLin).performClick();
            idle();
        }
        home.getCurrentFragment().getView().findViewById(typeButton).performClick();
        MyAccountsActivity mine = EbankingSessionTest.open(home, MyAccountsActivity.class);
        EbankingSessionTest.await("the account list", () -> ((ListView) mine.findViewById(R.id.statsList)).getAdapter() != null
                || mine.findViewById(R.id.noDataTxt).getVisibility() == View.VISIBLE);
        return mine;
    }

    /** An android.app dialog fragment shown by a screen under that tag. */
    static DialogFragment dialog(Activity screen, String tag) {
        idle();
        screen.getFragmentManager().executePendingTransactions();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    /** Current accounts, the first one, then a statement kind of the chooser that its row opens. */
    static <T extends Activity> T choose(Menu_EbankingActivity home, int option, Class<T> screen) throws Exception {
        MyAccountsActivity mine = myAccounts(home, R.id.curentAccountsBtn);
        ListView list = mine.findViewById(R.id.statsList);
        list.getAdapter().getView(0, null, list).performClick();
        dialog(mine, "FragmentSwiftPOS_ChooserDialog").getView().findViewById(option).performClick();
        return EbankingSessionTest.open(mine, screen);
    }

    static void tab(Activity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    /** Picks the date that many days from today in the date field's picker. */
    static void pick(View dateField, int days) {
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Tab Set Date, then the range from daysBack days ago to today in the dialog it opens. */
    static void setDate(Activity screen, int daysBack) {
        tab(screen, 2);
        View range = dialog(screen, "SetDate_Fragment").getView();
        pick(range.findViewById(R.id.fromDateInput), -daysBack);
        range.findViewById(R.id.submitBtn).performClick();
        idle();
    }

    static ListView list(Fragment page) {
        return page.getView().findViewById(R.id.statsList);
    }

    /** Waits until a statement list's pull-to-refresh spinner stops, that is its task has ended. */
    static void settled(ListView list) throws InterruptedException {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        EbankingSessionTest.await("the statement", () -> !swipe.isRefreshing());
    }

    /** The transaction names the list shows, none while it has no adapter. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.transNameTxt)).getText().toString());
        return out;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String firstOfMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyyMM01", Locale.US).format(c.getTime());
    }

    static String lastOfMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void accountStatementByMonthAndRangeSortedWithLockedAmountsAndATransaction() throws Exception {
        AccountsStatements st = statement(home());
        assertEquals(ACCOUNT, st.accountBean.getAccNumber());
        ListView month = list(AccountOverviewFragment.instance);
        settled(month);
        assertEquals(field(lines("", firstOfMonth(0), ymd(0)), "description"), names(month));
        tab(st, 1);
        ListView previous = list(ThreeMonthFragment2.instance);
        settled(previous);
        assertEquals(field(lines("", firstOfMonth(-1), lastOfMonth(-1)), "description"), names(previous));

        setDate(st, 30);
        ListView range = list(SortableAccountFragment.instance);
        settled(range);
        List<Map<String, String>> last30 = lines("", ymd(-30), ymd(0));
        assertEquals(field(last30, "description"), names(range));
        SortableAccountFragment.instance.getView().findViewById(R.id.fabSortAccount).performClick();
        settled(range);
        Collections.reverse(last30);
        assertEquals(field(last30, "description"), names(range));
        assertNotNull(BankServer.lastRequest("enqname", "BLF.ARC.CUS.STMTBOOK.MYBLF.ASC"));

        int plain = 0;
        while (!last30.get(plain).get("flag8").isEmpty() || !last30.get(plain).get("flag9").isEmpty()) plain++;
        range.getAdapter().getView(plain, null, range).performClick();
        TransactionDetails details = EbankingSessionTest.open(st, TransactionDetails.class);
        assertEquals(last30.get(plain).get("description"), text(details, R.id.transName));
        assertEquals(last30.get(plain).get("ref"), text(details, R.id.transRefTxt));
        assertEquals(String.format(Locale.US, "%,.2f", Double.parseDouble(last30.get(plain).get("amount"))), text(details, R.id.transAmountTxt));

        st.findViewById(R.id.lockedAmountBtn).performClick();
        RecyclerView locked = st.findViewById(R.id.rvLocked);
        EbankingSessionTest.await("the locked amounts", () -> locked.getAdapter() != null);
        int lockedHere = 0;
        for (Map<String, String> l : table("locked")) if (l.get("account").equals(ACCOUNT)) lockedHere++;
        assertEquals(lockedHere, locked.getAdapter().getItemCount());
        assertEquals(ACCOUNT, BankServer.lastRequest("enqname", "BLF.AI.LOCKED.AMT").get("value:1:1:1"));
    }

    @Test
    public void chequeStatementOpensTheChequeImage() throws Exception {
        Cheques_StatementsActivity st = choose(home(), R.id.chequesStat, Cheques_StatementsActivity.class);
        assertEquals("Cheques Statement", text(st, R.id.headerTitle));
        setDate(st, 90);
        ListView cheques = list(DateRangeStatsFragment.getInstance());
        EbankingSessionTest.await("the cheques", () -> cheques.getAdapter() != null);
        List<Map<String, String>> expected = lines("CHQ", ymd(-90), ymd(0));
        assertEquals(field(expected, "name"), names(cheques));

        cheques.getAdapter().getView(0, null, cheques).performClick();
        TransactionDetails details = EbankingSessionTest.open(st, TransactionDetails.class);
        assertEquals(expected.get(0).get("name"), text(details, R.id.transName));
        details.findViewById(R.id.rlCheckBookRequest).performClick();
        EbankingSessionTest.await("the cheque image", () -> dialog(details, "Check your cheques Dialog") != null);
        DialogFragment image = dialog(details, "Check your cheques Dialog");
        ImageView cheque = image.getView().findViewById(R.id.ivRecto2);
        assertEquals(View.VISIBLE, cheque.getVisibility());
        assertNotNull(((BitmapDrawable) cheque.getDrawable()).getBitmap());
        assertEquals("1_1_1", drill("BLF.ARC.CHEQUE.MYBLF").get("routineArgs"));
    }

    @Test
    public void posStatementListsTheCardPurchasesAndTheirDetails() throws Exception {
        POS_StatementsActivity st = choose(home(), R.id.POSStat, POS_StatementsActivity.class);
        assertEquals("POS Statement", text(st, R.id.headerTitle));
        setDate(st, 90);
        ListView purchases = list(DateRangeStatsFragment.getInstance());
        EbankingSessionTest.await("the purchases", () -> purchases.getAdapter() != null);
        List<Map<String, String>> expected = lines("POS", ymd(-90), ymd(0));
        assertEquals(expected.size(), purchases.getAdapter().getCount());

        purchases.getAdapter().getView(0, null, purchases).performClick();
        POS_SWIFT_TransactionDetails details = EbankingSessionTest.open(st, POS_SWIFT_TransactionDetails.class);
        assertEquals("POS Details", text(details, R.id.headerTitle));
        assertEquals(expected.get(0).get("description"), text(details, R.id.terminalNumTxt));
        assertEquals(String.format(Locale.US, "%,.2f", Double.parseDouble(expected.get(0).get("amount"))), text(details, R.id.amountTxt));
        assertEquals("USD", text(details, R.id.currencyTxt));
    }

    @Test
    public void swiftStatementTracksAnOutwardTransferAndShowsItsLetter() throws Exception {
        SWIFT_StatementsActivity st = choose(home(), R.id.swiftStat, SWIFT_StatementsActivity.class);
        setDate(st, 90);
        ListView inward = list(DateRangeStatsFragment.getInstance());
        EbankingSessionTest.await("the inward transfers", () -> inward.getAdapter() != null);
        assertEquals(field(lines("SWI", ymd(-90), ymd(0)), "description"), names(inward));

        st.findViewById(R.id.accDetailsSegBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Outwards", text(st, R.id.headerTitle));
        setDate(st, 90);
        ListView outward = list(DateRangeStatsFragment.getInstance());
        EbankingSessionTest.await("the outward transfers", () -> outward.getAdapter() != null);
        List<Map<String, String>> sent = lines("SWO", ymd(-90), ymd(0));
        assertEquals(field(sent, "description"), names(outward));

        outward.getAdapter().getView(0, null, outward).performClick();
        POS_SWIFT_TransactionDetails details = EbankingSessionTest.open(st, POS_SWIFT_TransactionDetails.class);
        EbankingSessionTest.await("the tracker", () -> ((ListView) details.findViewById(R.id.lvTracker)).getAdapter() != null);
        assertEquals("Your money transfer is completed", text(details, R.id.tvInfo));
        assertEquals("2_1_1", drill("BLF.ARC.SWIFT.STMT").get("routineArgs"));

        details.findViewById(R.id.swiftLetterBtn).performClick();
        ViewGroup letter = details.findViewById(R.id.swiftBodyLin);
        EbankingSessionTest.await("the letter", () -> letterValues(letter).contains(sent.get(0).get("ref")));
        assertTrue(letterValues(letter).contains(sent.get(0).get("name")));
        assertEquals("1_1_1", drill("BLF.ARC.SWIFT.STMT").get("routineArgs"));
    }

    /** The last drill-down into an enquiry that reached the stand-in. */
    static Map<String, String> drill(String enquiry) {
        List<Map<String, String>> sent = BankServer.requests();
        for (int k = sent.size() - 1; k >= 0; k--)
            if (enquiry.equals(sent.get(k).get("enqname")) && "DRILL".equals(sent.get(k).get("enqaction"))) return sent.get(k);
        throw new AssertionError("no drill into " + enquiry);
    }

    static List<String> letterValues(ViewGroup letter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < letter.getChildCount(); i++) {
            TextView value = letter.getChildAt(i).findViewById(R.id.valueTxt);
            if (value != null) out.add(value.getText().toString());
        }
        return out;
    }

    @Test
    public void monthlyEStatementIsSavedAsPdfAndOpened() throws Exception {
        Menu_EbankingActivity home = home();
        home.findViewById(R.id.servicesLin).performClick();
        idle();
        home.getCurrentFragment().getView().findViewById(R.id.monthlyStatementsBtn).performClick();
        MonthlyStatementsActivity st = EbankingSessionTest.open(home, MonthlyStatementsActivity.class);
        ((Spinner) st.findViewById(R.id.chooseStatementSpinner)).setSelection(1);
        Spinner accounts = st.findViewById(R.id.chooseAccountSpinner);
        EbankingSessionTest.await("the accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 1);
        Map<String, String> first = table("accounts").get(0);
        assertEquals(String.format(Locale.US, "%s (%s %,.2f)", ACCOUNT, first.get("ccy"), Double.parseDouble(first.get("balance"))),
                accounts.getAdapter().getItem(1));
        accounts.setSelection(1);
        idle();

        st.findViewById(R.id.rlChoosePeriod).performClick();
        idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        int month = ((android.widget.NumberPicker) picker.findViewById(R.id.picker_month)).getValue();
        int year = ((android.widget.NumberPicker) picker.findViewById(R.id.picker_year)).getValue();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, st.findViewById(R.id.rlOpenStatement).getVisibility());
        st.findViewById(R.id.rlOpenStatement).performClick();
        st.onRequestPermissionsResult(101, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent[] view = new Intent[1];
        EbankingSessionTest.await("the PDF viewer", () -> (view[0] = shadowOf(st).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals("application/pdf", view[0].getType());
        assertEquals("com.norletec.application.provider", view[0].getData().getAuthority());
        File saved = new File(st.getCacheDir(), view[0].getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
        JSONObject asked = new JSONObject(BankServer.lastRequest("/New-IB/monthly").get("_body"));
        assertEquals("account", asked.getString("type"));
        assertEquals(ACCOUNT, asked.getString("number"));
        assertEquals(String.valueOf(month + 1), asked.getString("month"));
        assertEquals(String.valueOf(year), asked.getString("year"));
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void statementPagesHoldTwentyRowsAndTheNextOneLoadsAtTheEnd() throws Exception {
        AccountsStatements st = statement(home());
        setDate(st, 90);
        ListView range = list(SortableAccountFragment.instance);
        settled(range);
        List<Map<String, String>> all = lines("", ymd(-90), ymd(0));
        assertTrue(all.size() > 20 && all.size() <= 40);
        assertEquals(field(all.subList(0, 20), "description"), names(range));

        shadowOf(range).getOnScrollListener().onScroll(range, 19, 1, 20);
        EbankingSessionTest.await("page 2", () -> range.getAdapter().getCount() == all.size());
        assertEquals(field(all, "description"), names(range));
        Map<String, String> page2 = BankServer.lastRequest("enqname", "BLF.ARC.CUS.STMTBOOK.MYBLF");
        assertEquals("2", page2.get("enqaction"));
        int sent = BankServer.requests().size();
        shadowOf(range).getOnScrollListener().onScroll(range, all.size() - 1, 1, all.size());
        idle();
        assertEquals("no page after the last", sent, BankServer.requests().size());

        int row = 20;
        while (!all.get(row).get("flag8").isEmpty() || !all.get(row).get("flag9").isEmpty()) row++;
        range.getAdapter().getView(row, null, range).performClick();
        Intent details = shadowOf(st).getNextStartedActivity();
        assertEquals(TransactionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("page"));
        assertEquals(String.valueOf(row - 19), details.getStringExtra("position"));
    }

    @Test
    public void dateRangeWantsAFromDateNotInTheFutureNorAfterTheToDateAndIsKept() throws Exception {
        AccountsStatements st = statement(home());
        tab(st, 2);
        DialogFragment range = dialog(st, "SetDate_Fragment");
        View form = range.getView();
        TextView from = form.findViewById(R.id.fromDateInput), to = form.findViewById(R.id.toDateInput);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime()), to.getText().toString());
        int sent = BankServer.requests().size();
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("Date is mandatory", ShadowToast.getTextOfLatestToast());

        String empty = from.getText().toString();
        pick(from, 1);
        assertEquals("From date cannot be in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(empty, from.getText().toString());

        pick(to, -30);
        pick(from, -10);
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("Choose a valid date", ShadowToast.getTextOfLatestToast());
        assertTrue(range.isAdded());
        assertEquals(sent, BankServer.requests().size());

        pick(from, -40);
        form.findViewById(R.id.submitBtn).performClick();
        settled(list(SortableAccountFragment.instance));
        assertEquals(field(lines("", ymd(-40), ymd(-30)), "description"), names(list(SortableAccountFragment.instance)));
        assertNull(dialog(st, "SetDate_Fragment"));

        tab(st, 2);
        View again = dialog(st, "SetDate_Fragment").getView();
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy", Locale.US), data = new SimpleDateFormat("yyyyMMdd", Locale.US);
        assertEquals(shown.format(data.parse(ymd(-40))), ((TextView) again.findViewById(R.id.fromDateInput)).getText().toString());
        assertEquals(shown.format(data.parse(ymd(-30))), ((TextView) again.findViewById(R.id.toDateInput)).getText().toString());
    }
}
