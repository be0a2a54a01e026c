package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.DragEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.ebanking_activities.AccountsStatements;
import com.norletec.application.ebanking_activities.CustomiseWidgetsActivity;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.MonthlyStatementsActivity;
import com.norletec.application.ebanking_activities.MyAccountsActivity;
import com.norletec.application.ebanking_activities.SubAccountsActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.AccountsFragment2;
import com.norletec.application.fragments2.ProductsFragment;
import com.norletec.application.fragments2.ServicesFragment;
import com.norletec.application.fragments2.SettingsFragment;
import com.norletec.application.fragments2.TransfersFragment;
import com.norletec.application.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BankServer;

/**
 * The e-banking dashboard (jobs 20-22): balances by account type, quick actions, recents and the
 * side-menu hubs; adjusting it from the More sheet (display currency, widget order, Circular 151
 * limits and rate); browsing my accounts by type. Card amounts are checked against the sums of the
 * stand-in's accounts table, in USD and, after the switch, in LBP.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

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
    }

    /** Dashboard card title to the account type it sums, in the stand-in's accounts table. */
    static final Map<String, String> CARDS = new LinkedHashMap<>();

    static {
        CARDS.put("Currents", "CA");
        CARDS.put("Credit Cards", "CC");
        CARDS.put("Loans", "LN");
        CARDS.put("Savings", "TD");
    }

    /** The sum of one account type's balances in USD or LBP, each converted at customer.txt's rate and rounded as the stand-in rounds it. */
    static String sum(String type, String ccy) throws Exception {
        double lbpRate = 0;
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/data/customer.txt")))
            if (line.startsWith("rate.LBP|")) lbpRate = Double.parseDouble(line.substring(9));
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> a : StatementsTest.table("accounts")) {
            if (!a.get("type").equals(type)) continue;
            double balance = Double.parseDouble(a.get("balance"));
            double usd = a.get("ccy").equals("LBP") ? balance / lbpRate : balance;
            sum = sum.add(BigDecimal.valueOf(ccy.equals("USD") ? usd : usd * lbpRate).setScale(2, RoundingMode.HALF_EVEN));
        }
        return String.format(Locale.US, "%,.2f %s", sum, ccy);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheBalancesQuickActionsRecentsAndSideMenuHubs() throws Exception {
        Menu_EbankingActivity home = StatementsTest.home();
        Map<String, String> cards = EbankingSessionTest.dashboard(home);
        assertEquals(CARDS.keySet(), cards.keySet());
        for (Map.Entry<String, String> card : CARDS.entrySet())
            assertEquals(card.getKey(), sum(card.getValue(), "USD"), cards.get(card.getKey()));

        RecyclerView actions = AccountsDashboardFragment.instance.quickActionsList;
        List<String> labels = new ArrayList<>();
        View statements = null;
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = actions.getAdapter().createViewHolder(actions, 0);
            actions.getAdapter().bindViewHolder(holder, i);
            String label = ((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tvDesc)).getText();
            labels.add(label);
            if (label.equals("Statements Download")) statements = holder.itemView.findViewById(R.id.cvAction);
        }
        assertEquals(Arrays.asList("Circular 151 Transfer", "Statements Download"), labels);
        statements.performClick();
        assertEquals(MonthlyStatementsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        StatementsTest.card(home, "Currents").findViewById(R.id.cvAccount).performClick();
        SubAccountsActivity currents = EbankingSessionTest.open(home, SubAccountsActivity.class);
        assertEquals("Currents", text(currents, R.id.headerTitle));
        int currentAccounts = 0;
        for (Map<String, String> a : StatementsTest.table("accounts")) if (a.get("type").equals("CA")) currentAccounts++;
        assertEquals(currentAccounts, ((ListView) currents.findViewById(R.id.lvSubAccounts)).getAdapter().getCount());

        Object[][] hubs = {{R.id.servicesLin, "Services", ServicesFragment.class}, {R.id.transfersLin, "Payments", TransfersFragment.class},
                {R.id.myProductsLin, "My Products", ProductsFragment.class}, {R.id.settingsLin, "Settings", SettingsFragment.class},
                {R.id.myAccLinPfm, "My Dashboard", AccountsDashboardFragment.class}};
        for (Object[] hub : hubs) {
            home.findViewById((Integer) hub[0]).performClick();
            StatementsTest.idle();
            assertEquals(hub[1], text(home, R.id.headerTitle));
            assertTrue(hub[1] + " shows " + home.getCurrentFragment(), ((Class<?>) hub[2]).isInstance(home.getCurrentFragment()));
        }
    }

    /** The widget labels of the customise screen, in list order. */
    static List<String> widgets(CustomiseWidgetsActivity screen) {
        ListView list = screen.findViewById(R.id.list1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.parentTxt)).getText().toString());
        return out;
    }

    static DialogFragment moreSheet(Menu_EbankingActivity home) {
        home.findViewById(R.id.ivOptions).performClick();
        return StatementsTest.dialog(home, "FragmentLogout_Dialog");
    }

    @Test
    public void moreSheetShowsTheLimitsAndRateSwitchesTheCurrencyAndReordersTheWidgets() throws Exception {
        BankServer.customer("session.showLimitsPopup", "true");
        Menu_EbankingActivity home = StatementsTest.home();
        Fragment limits = home.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog");
        TextView rate = limits.getView().findViewById(R.id.tvExchangeRate);
        EbankingSessionTest.await("the limits", () -> rate.getText().length() > 0);
        assertEquals("Exchange rate: LBP 89,500", rate.getText().toString());
        assertEquals("Your weekly limit: USD 5,000", ((TextView) limits.getView().findViewById(R.id.tvWeeklyLimit)).getText().toString());
        assertEquals("Available limit: USD 4,200", ((TextView) limits.getView().findViewById(R.id.tvAvailableWeeklyLimit)).getText().toString());
        limits.getView().findViewById(R.id.ivCloseBtn).performClick();

        View sheet = moreSheet(home).getView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tvCardLimit).getVisibility());
        TextView exchange = sheet.findViewById(R.id.tvExchangeBtn);
        assertEquals("Change My Accounts currency to LBP", exchange.getText().toString());
        exchange.performClick();
        Map<String, String> cards = EbankingSessionTest.dashboard(home);
        for (Map.Entry<String, String> card : CARDS.entrySet())
            assertEquals(card.getKey(), sum(card.getValue(), "LBP"), cards.get(card.getKey()));
        assertEquals("Change My Accounts currency to USD", ((TextView) moreSheet(home).getView().findViewById(R.id.tvExchangeBtn)).getText().toString());

        moreSheet(home).getView().findViewById(R.id.tvCustomizeWidgets).performClick();
        CustomiseWidgetsActivity customise = EbankingSessionTest.open(home, CustomiseWidgetsActivity.class);
        List<String> order = widgets(customise);
        ListView list = customise.findViewById(R.id.list1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View dragged = list.getChildAt(0);
        AdapterView.OnItemLongClickListener press = list.getOnItemLongClickListener();
        press.onItemLongClick(list, dragged, 0, 0);
        Object dragState = ReflectionHelpers.getField(dragged.getViewRootImpl(), "mLocalDragState");
        assertNotNull(dragState);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP})
            list.getChildAt(1).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(dragState).build());
        List<String> moved = new ArrayList<>(order);
        moved.add(1, moved.remove(0));
        assertEquals(moved, widgets(customise));
        customise.findViewById(R.id.saveBtn).performClick();
        assertTrue(customise.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(customise).getResultCode());

        moreSheet(home).getView().findViewById(R.id.tvCustomizeWidgets).performClick();
        assertEquals(moved, widgets(EbankingSessionTest.open(home, CustomiseWidgetsActivity.class)));
    }

    @Test
    public void statementsMenuListsMyAccountsByTypeAndOpensTheStatementKinds() throws Exception {
        Menu_EbankingActivity home = StatementsTest.home();
        Object[][] types = {{R.id.curentAccountsBtn, "Current Accounts", "CA"}, {R.id.creditAccountsBtn, "Credit Card Accounts", "CC"},
                {R.id.loanAccountsBtn, "Loan Accounts", "LN"}, {R.id.tdaAccountsBtn, "Term Deposit Accounts", "TD"}};
        for (Object[] type : types) {
            MyAccountsActivity mine = StatementsTest.myAccounts(home, (Integer) type[0]);
            assertEquals(type[1], text(mine, R.id.amountInput));
            List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
            for (Map<String, String> a : StatementsTest.table("accounts"))
                if (a.get("type").equals(type[2]))
                    expected.add(String.format(Locale.US, "acct# %s Balance: %s %,.2f", a.get("number"), a.get("ccy"), Double.parseDouble(a.get("balance"))));
            ListView list = mine.findViewById(R.id.statsList);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                String holder = ((TextView) row.findViewById(R.id.stoRefAndType)).getText().toString();
                shown.add(holder.substring(holder.indexOf('\n') + 1) + " " + ((TextView) row.findViewById(R.id.stoAmountAndCurr)).getText());
            }
            assertEquals(expected, shown);
        }

        MyAccountsActivity currents = StatementsTest.myAccounts(home, R.id.curentAccountsBtn);
        ListView list = currents.findViewById(R.id.statsList);
        list.getAdapter().getView(0, null, list).performClick();
        View chooser = StatementsTest.dialog(currents, "FragmentSwiftPOS_ChooserDialog").getView();
        for (int option : new int[]{R.id.accStat, R.id.POSStat, R.id.swiftStat, R.id.chequesStat})
            assertEquals(View.VISIBLE, chooser.findViewById(option).getVisibility());
        chooser.findViewById(R.id.accStat).performClick();
        AccountsStatements statement = EbankingSessionTest.open(currents, AccountsStatements.class);
        assertEquals(StatementsTest.ACCOUNT, statement.accountBean.getAccNumber());
        assertEquals(View.VISIBLE, statement.findViewById(R.id.lockedAmountBtn).getVisibility());
    }
}
