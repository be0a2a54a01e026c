/*
 * Robolectric tests of the personal-finance screens: My Expenses with its expenses, budget,
 * statistics and categories tabs, sub-categories, budgets, cash transactions with a receipt photo,
 * splits, re-categorising, the PFM settings, enrolment and unenrolment. Before each test pfmOn
 * marks the customer as enrolled; the enrolment test sets the flag back to false before it logs
 * in. Each test clicks through the screens and waits with EbankingSessionTest.await for background
 * loads, then checks both what is shown and what BankServer recorded. Child screens' results are
 * handed back by hand with back or receiveResult, so a parent reloads only after that call.
 * Helpers such as myExpenses, groceries and newCashTransaction build on one another.
 */
package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.ebanking_activities.ChangePFMAccounts;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.UpdateKYCActivity;
import com.norletec.application.ebanking_activities.SplitTransactionNewActivity;
import com.norletec.application.ebanking_activities.TransactionDetails;
import com.norletec.application.ebanking_activities.enrollement.AddNewSplitActivity;
import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.EnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.FirstEnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.SecondEnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.ThirdEnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.ExpensesDetailsActivity;
import com.norletec.application.ebanking_activities.enrollement.TransactionsListActivity;
import com.norletec.application.ebanking_activities.enrollement.MCCSpendingActivity;
import com.norletec.application.ebanking_activities.enrollement.NewBudgetActivity;
import com.norletec.application.ebanking_activities.enrollement.MyCommonCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.MyCategoryBudgetActivity;
import com.norletec.application.ebanking_activities.enrollement.MyExpensesActivity;
import com.norletec.application.ebanking_activities.enrollement.SettingsEnrollementActivity;
import com.norletec.application.ebanking_activities.enrollement.NewCashTransactionActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.ExpensesFragment;
import com.norletec.application.ebanking_activities.enrollement.fragments.MyBudgetFragment;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.SettingsFragment;
import com.norletec.application.model.CategoryChild;
import com.norletec.application.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BankServer;

/**
 * Personal finance (jobs 58-63): expenses by category, categories, budgets, cash transactions,
 * splits and unenrolling, from the e-banking side menu, against the stand-in's New-IB REST data.
 */
@RunWith(RobolectricTestRunner.class)
public class PfmTest extends WithBackend {

    /**
     * Runs before every test, so every login starts with PFM on unless a test changes the customer
     * flag before logging in.
     */
    @Before
    public void pfmOn() {
        BankServer.customer("pfm", "true");
    }

    /**
     * Logs in with a token and taps My Expenses in the side menu. It does not wait for any data,
     * so callers wait for the rows they need.
     */
    static MyExpensesActivity myExpenses() throws InterruptedException {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        home.findViewById(R.id.myExpensesLin).performClick();
        return EbankingSessionTest.open(home, MyExpensesActivity.class);
    }

    /** The month picked in the month dialog that the screen's picker row opens. */
    static void pickMonth(Activity screen, View row, YearMonth month) {
        // The row's click shows the picker as a dialog fragment; executePendingTransactions makes
        // it show now, so getLatestDialog returns it and not an older dialog.
        row.performClick();
        screen.getFragmentManager().executePendingTransactions();
        // The month NumberPicker counts from 0, so March (month value 3) is set as 2; the year is
        // set as is.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(month.getYear());
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(month.getMonthValue() - 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myExpensesShowsTheMonthByCategoryAndOpensACategory() throws Exception {
        MyExpensesActivity screen = myExpenses();
        LinearLayout rows = screen.findViewById(R.id.llExpensesCategories);
        // This month is expected to have two spending categories, Food first.
        EbankingSessionTest.await("expense categories", () -> rows.getChildCount() == 2);
        // it opens on the expenses tab, titled as that tab is
        assertTrue(byWord(screen.findViewById(R.id.mainRel), "My Expenses").getWidth() > 0);
        // At least one expenses request must have reached the server for the tab.
        assertTrue(BankServer.lastRequest("transactions/expenses") != null);
        // each tab's header layer stands behind its picker
        assertTrue(StatementsTest.holds(screen, R.id.mainHeaderRel, R.id.rlMonthPicker));
        ViewGroup food = (ViewGroup) rows.getChildAt(0);
        assertEquals("Food", ((TextView) food.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) food.findViewById(R.id.tvAmountCurrency)).getText().toString().contains("145.75"));
        // the month's total is the sum of its categories, and their shares add up to 100%
        double shares = 0;
        // Each share is parsed from its percentage text without the % sign. The 0.02 tolerance
        // allows for the rounding of the shown percentages.
        for (int i = 0; i < rows.getChildCount(); i++)
            shares += Double.parseDouble(((TextView) rows.getChildAt(i).findViewById(R.id.rvPercentage)).getText().toString().replace("%", ""));
        assertEquals(100, shares, 0.02);
        // The total is Food's 145.75 plus Transport's 45.10, which gives 190.85.
        assertTrue(((TextView) screen.findViewById(R.id.tvExpenses)).getText().toString().contains("190.85"));
        // the totals, shares and charts have room, no spinner turns, and the title reads on its header
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.tvIncome).getHeight() > 0 && rows.getChildAt(0).findViewById(R.id.rvPercentage).getHeight() > 0
                && screen.findViewById(R.id.vpCharts).getHeight() >= 200 * screen.getResources().getDisplayMetrics().density);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // 4.5 is the WCAG contrast minimum for normal-size text.
        assertTrue(contrast(screen.findViewById(R.id.headerTitle)) >= 4.5);
        // a month with no expenses: the no-data line, and none of this month's totals or charts
        pickMonth(screen, screen.findViewById(R.id.rlMonthPicker), YearMonth.now().minusMonths(3));
        TextView noData = screen.findViewById(R.id.tvNoDataFound);
        EbankingSessionTest.await("the empty month", noData::isShown);
        assertEquals("No data found.", noData.getText().toString());
        // The old month's rows must be removed, not left under the no-data line.
        assertEquals(0, rows.getChildCount());
        assertTrue(!screen.findViewById(R.id.tvExpenses).isShown() && !screen.findViewById(R.id.tvIncome).isShown());
        assertTrue(!screen.findViewById(R.id.vpCharts).isShown());
        // last month, picked in the month dialog: groceries alone
        YearMonth last = YearMonth.now().minusMonths(1);
        pickMonth(screen, screen.findViewById(R.id.rlMonthPicker), last);
        // Last month has only one category, Food, with 120 spent, so its total is also 120.
        EbankingSessionTest.await("last month's expenses", () -> rows.getChildCount() == 1);
        assertTrue(screen.findViewById(R.id.tvExpenses).isShown() && !noData.isShown());
        // The month goes out as a plain number with no leading zero: String.valueOf of a month
        // value of 3 is "3".
        assertEquals(String.valueOf(last.getMonthValue()), BankServer.lastRequest("transactions/expenses").get("month"));
        food = (ViewGroup) rows.getChildAt(0);
        assertTrue(((TextView) food.findViewById(R.id.tvAmountCurrency)).getText().toString().contains("120"));
        assertTrue(((TextView) screen.findViewById(R.id.tvExpenses)).getText().toString().contains("120"));
        food.findViewById(R.id.llContent).performClick();
        // getNextStartedActivity removes the intent from the queue; the details screen is built
        // from it by hand below.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpensesDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The category's name travels to the details screen in the MCC_NAME extra.
        assertEquals("Food", next.getStringExtra("MCC_NAME"));
        // its details two months back, spent without a budget
        ExpensesDetailsActivity details = Robolectric.buildActivity(ExpensesDetailsActivity.class, next).setup().get();
        TextView all = details.findViewById(R.id.tvAllExpenses);
        // A hidden label is turned into the word "hidden", so a failure shows why the text did not
        // match.
        assertEquals("All expenses", all.isShown() ? all.getText().toString() : "hidden");
        assertEquals(View.GONE, details.findViewById(R.id.progressBar).getVisibility());
        assertTrue(contrast(details.findViewById(R.id.headerTitle)) >= 4.5);
        // Back, then the month, chart and totals down to the budget, which scrolls with what a pull refreshes; the unused header layer takes no room
        readsInOrder(details, R.id.backBtn, R.id.rlMonthPicker, R.id.rlDetails, R.id.tvSetBudget);
        View scroll = details.findViewById(R.id.tvSetBudget);
        while (!(scroll instanceof NestedScrollView) && scroll.getParent() instanceof View) scroll = (View) scroll.getParent();
        // The scroll view must sit directly in swipeRefresh, so a pull to refresh moves the budget
        // line along with the content.
        assertTrue("the budget scrolls", scroll instanceof NestedScrollView && scroll.getParent() == details.findViewById(R.id.swipeRefresh));
        // A zero height shows the unused header layer is laid out with no room.
        assertEquals(0, details.findViewById(R.id.headerRel).getHeight());
        YearMonth noBudget = YearMonth.now().minusMonths(2);
        pickMonth(details, details.findViewById(R.id.rlMonthPicker), noBudget);
        // The details screen has no rows to count for this month, so the wait is on the month sent
        // in the last expenses request.
        EbankingSessionTest.await("Food two months back", () -> String.valueOf(noBudget.getMonthValue()).equals(BankServer.lastRequest("transactions/expenses").get("month")));
        EbankingSessionTest.settled(details);
        assertEquals("No Budget Set", ((TextView) details.findViewById(R.id.tvSetBudget)).getText().toString());
        // that month's budgets: Food's 500, 120 spent
        screen.findViewById(R.id.llMyBudget).performClick();
        EbankingSessionTest.await("last month's budgets", () -> screen.findViewById(R.id.lvBudget) != null
                && ((ListView) screen.findViewById(R.id.lvBudget)).getAdapter() != null);
        ListView budgets = screen.findViewById(R.id.lvBudget);
        EbankingSessionTest.await("one budget", () -> budgets.getAdapter().getCount() == 1);
        // The budget tab's fragment is reached through its static getInstance, because its views
        // are not under the activity's own ids.
        assertEquals(View.GONE, MyBudgetFragment.getInstance().getView().findViewById(R.id.progressBar).getVisibility());
        assertEquals("USD 380 Available", ((TextView) budgets.getAdapter().getView(0, null, budgets).findViewById(R.id.tvExceedAmount)).getText().toString());
        // a month without budgets: the no-data line
        pickMonth(screen, MyBudgetFragment.getInstance().getView().findViewById(R.id.rlMonthPicker), YearMonth.now().minusMonths(3));
        TextView noBudgets = MyBudgetFragment.getInstance().getView().findViewById(R.id.tvNoDataFound);
        EbankingSessionTest.await("a month without budgets", noBudgets::isShown);
        assertEquals("No data found.", noBudgets.getText().toString());
        // the statistics tab: the six months before this one (enrolled long ago), then the top categories
        screen.findViewById(R.id.llMyStatics).performClick();
        RecyclerView stats = statistics(screen);
        // the chart's title reads under it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(byWord(stats.getChildAt(0), "Spending").getHeight() > 0);
        // the category filter on the header layer; the period spinner, never filled, not shown
        assertTrue(StatementsTest.holds(screen, R.id.mainHeaderRel, R.id.rlAllCategories) && !screen.findViewById(R.id.sStatistics).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // The start date goes out as year and month in yyyy-MM form.
        assertEquals(YearMonth.now().minusMonths(6).format(DateTimeFormatter.ofPattern("yyyy-MM")), BankServer.lastRequest("/transactions/statistics").get("startDate"));
        // The adapter builds and binds position 1 directly, since the RecyclerView may not have
        // laid that item out. Position 1 holds the top categories card.
        RecyclerView.ViewHolder top = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(1));
        stats.getAdapter().bindViewHolder(top, 1);
        assertEquals("USD -160.00", ((TextView) top.itemView.findViewById(R.id.tvAmountCurrency)).getText().toString());
        // the merchants card has its title
        View merchants = stats.getAdapter().createViewHolder(stats, 2).itemView;
        assertEquals("Top Merchants", ((TextView) merchants.findViewById(R.id.tvTitle)).getText().toString());
        // Food picked from the categories drop-down: its top sub-category
        category(screen, stats, 1, "c1");
        // A new adapter replaces the old one after the category is picked, so the holder is built
        // again from the current adapter.
        RecyclerView.ViewHolder subs = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(1));
        stats.getAdapter().bindViewHolder(subs, 1);
        View first = ((ViewGroup) subs.itemView.findViewById(R.id.lvCategories)).getChildAt(0);
        assertEquals("Groceries", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("USD -120.00", ((TextView) first.findViewById(R.id.tvAmountCurrency)).getText().toString());
    }

    static RecyclerView statistics(MyExpensesActivity screen) throws InterruptedException {
        // The statistics list exists only once its tab is shown, and it gets its adapter only
        // after the data arrives.
        EbankingSessionTest.await("statistics", () -> screen.findViewById(R.id.lvStatistics) != null
                && ((RecyclerView) screen.findViewById(R.id.lvStatistics)).getAdapter() != null);
        return screen.findViewById(R.id.lvStatistics);
    }

    /** Category i of the statistics' drop-down (id code), once its statistics are shown. */
    static void category(MyExpensesActivity screen, RecyclerView stats, int i, String code) throws InterruptedException {
        // Keeps the current adapter so the wait can tell when the category's data has replaced it.
        RecyclerView.Adapter all = stats.getAdapter();
        screen.findViewById(R.id.rlAllCategories).performClick();
        // The categories drop-down is a popup window, reached as the application's latest popup.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategories);
        choices.getAdapter().getView(i, null, choices).findViewById(R.id.rlItem).performClick();
        // Both conditions are needed: the request can be recorded before the list swaps in its new
        // adapter.
        EbankingSessionTest.await("the category's statistics", () -> code.equals(BankServer.lastRequest("/transactions/statistics").get("category"))
                && stats.getAdapter() != all);
    }

    /** Enrolled this month: the statistics cover last month alone. */
    @Test
    public void statisticsCoverLastMonthForANewEnrolment() throws Exception {
        // The value is a quoted JSON date on the first day of the current month, so the customer
        // counts as enrolled this month.
        BankServer.customer("session.enrollementStartDate", "\"" + YearMonth.now() + "-01T00:00:00.000+0000\"");
        MyExpensesActivity screen = myExpenses();
        screen.findViewById(R.id.llMyStatics).performClick();
        RecyclerView stats = statistics(screen);
        String last = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM"));
        // Start and end are both last month, in yyyy-MM form, because a month is counted only once
        // it has ended since enrolment.
        assertEquals(last + " " + last, BankServer.lastRequest("/transactions/statistics").get("startDate") + " "
                + BankServer.lastRequest("/transactions/statistics").get("endDate"));
        RecyclerView.ViewHolder top = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(1));
        stats.getAdapter().bindViewHolder(top, 1);
        assertEquals("USD -120.00", ((TextView) top.itemView.findViewById(R.id.tvAmountCurrency)).getText().toString());
        // the period picker offers last month alone (already shown, so nothing is fetched again)
        RecyclerView.ViewHolder header = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(0));
        stats.getAdapter().bindViewHolder(header, 0);
        header.itemView.findViewById(R.id.rlMonthPicker).performClick();
        // The period choices are in a popup; byWord finds the shown "Last Month" entry in it.
        byWord(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Last Month").performClick();
        assertEquals("Last Month", ((TextView) header.itemView.findViewById(R.id.tvMonth)).getText().toString());
        // Transport spent nothing last month: the no-data line
        category(screen, stats, 2, "c2");
        header = stats.getAdapter().createViewHolder(stats, stats.getAdapter().getItemViewType(0));
        stats.getAdapter().bindViewHolder(header, 0);
        TextView noData = header.itemView.findViewById(R.id.tvNoData);
        // A hidden no-data line reads "hidden", so a failure names the missing line rather than an
        // empty text.
        assertEquals("No data found.", noData.getVisibility() == View.VISIBLE ? noData.getText().toString() : "hidden");
    }

    /** The category already shown, picked again: nothing is fetched, and no spinner is left turning. */
    @Test
    public void theShownCategoryPickedAgainLeavesNoSpinnerTurning() throws Exception {
        // Row 0 of the drop-down is the choice already shown, so picking it must not start a fetch
        // or turn on the refresh indicator.
        MyExpensesActivity screen = myExpenses();
        screen.findViewById(R.id.llMyStatics).performClick();
        statistics(screen);
        screen.findViewById(R.id.rlAllCategories).performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategories);
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.rlItem).performClick();
        // The check comes straight after the tap: a refresh started with no request behind it
        // would stay on.
        assertTrue(!((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) screen.findViewById(R.id.srlStatistics)).isRefreshing());
    }

    static List<String> titles(ListView list) {
        // Like MessagesTest.texts, but for the tvTitle view and building every row from the
        // adapter.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
        return out;
    }

    /** Opens the menu of the sub-category at position and taps its item (edit or delete). */
    static void subCategoryMenu(android.app.Activity spending, ListView subs, int position, int item) {
        // The row's click shows a dialog fragment tagged fragmentSubCategoryEdit;
        // executePendingTransactions makes it show now, so findFragmentByTag finds it and its view
        // is ready to click.
        subs.getAdapter().getView(position, null, subs).findViewById(R.id.llContent).performClick();
        spending.getFragmentManager().executePendingTransactions();
        ((android.app.DialogFragment) spending.getFragmentManager().findFragmentByTag("fragmentSubCategoryEdit")).getView()
                .findViewById(item).performClick();
    }

    @Test
    public void categoriesListAndANewSubCategoryReachesTheServer() throws Exception {
        // The categories tab must list exactly three categories: Food, Transport and one more.
        MyExpensesActivity screen = myExpenses();
        screen.findViewById(R.id.llCategories).performClick();
        EbankingSessionTest.await("categories", () -> screen.findViewById(R.id.lvCategories) != null
                && ((ListView) screen.findViewById(R.id.lvCategories)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.lvCategories)).getAdapter().getCount() == 3);
        ListView list = screen.findViewById(R.id.lvCategories);
        assertTrue(StatementsTest.holds(screen, R.id.mainHeaderRel, R.id.searchInput));
        View food = list.getAdapter().getView(0, null, list);
        assertEquals("Food", ((TextView) food.findViewById(R.id.tvTitle)).getText().toString());
        food.findViewById(R.id.llContent).performClick();
        MCCSpendingActivity spending = EbankingSessionTest.open(screen, MCCSpendingActivity.class);
        // the title reads on the category's colour
        assertTrue(contrast(spending.findViewById(R.id.headerTitle)) >= 4.5);
        ListView subs = spending.findViewById(R.id.lvCategories);
        EbankingSessionTest.await("sub-categories", () -> subs.getAdapter() != null && subs.getAdapter().getCount() > 0);
        // Food's sub-categories come in this order; the new one is expected at the end.
        assertEquals(Arrays.asList("Groceries", "Restaurants", "Coffee"), titles(subs));
        spending.findViewById(R.id.fab).performClick();
        AddSubCategoryActivity add = EbankingSessionTest.open(spending, AddSubCategoryActivity.class);
        assertTrue(contrast(add.findViewById(R.id.headerTitle)) >= 4.5);
        ((EditText) add.findViewById(R.id.etSubCategoryName)).setText("Tea");
        add.findViewById(R.id.saveBtn).performClick();
        // A name alone is refused: without a colour, no request is sent.
        assertEquals("Please choose a color", ShadowToast.getTextOfLatestToast());
        add.selectColor(0);
        add.selectIcon("icons/food.png");
        add.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("sub-category created", add::isFinishing);
        // The body of the last request to /New-IB/MCC carries the new name and Food's code c1 as
        // its parent category.
        JSONObject sent = new JSONObject(BankServer.lastRequest("/New-IB/MCC").get("_body"));
        assertEquals("Tea", sent.getString("name"));
        assertEquals("c1", sent.getString("MCCCategory"));
        // The sub-category list reloads only once the add screen's result is handed back.
        back(add, spending);
        EbankingSessionTest.await("new sub-category listed", () -> titles(subs).equals(Arrays.asList("Groceries", "Restaurants", "Coffee", "Tea")));
        // a sub-category of the user's own (not read-only): its menu renames it
        subCategoryMenu(spending, subs, 2, R.id.tvEditSubCategory);
        AddSubCategoryActivity edit = EbankingSessionTest.open(spending, AddSubCategoryActivity.class);
        ((EditText) edit.findViewById(R.id.etSubCategoryName)).setText("Espresso");
        edit.selectColor(0);
        edit.selectIcon("icons/food.png");
        edit.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("sub-category renamed", edit::isFinishing);
        back(edit, spending);
        EbankingSessionTest.await("renamed sub-category listed", () -> titles(subs).equals(Arrays.asList("Groceries", "Restaurants", "Espresso", "Tea")));
        // and deletes it
        subCategoryMenu(spending, subs, 2, R.id.tvDeleteSubCategory);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count goes back to three: Groceries, Restaurants and Tea.
        EbankingSessionTest.await("sub-category deleted", () -> subs.getAdapter().getCount() == 3);
        assertNotNull(BankServer.lastRequest("/New-IB/MCC/s13/delete"));
        // another category, its own sub-categories
        list.getAdapter().getView(1, null, list).findViewById(R.id.llContent).performClick();
        ListView transport = EbankingSessionTest.open(screen, MCCSpendingActivity.class).findViewById(R.id.lvCategories);
        EbankingSessionTest.await("Transport's sub-categories", () -> transport.getAdapter() != null && transport.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Fuel"), titles(transport));
    }

    @Test
    public void budgetsShowTheMonthlyUsageAndANewBudgetIsSavedAndListed() throws Exception {
        MyExpensesActivity screen = myExpenses();
        screen.findViewById(R.id.llMyBudget).performClick();
        // This month has two budgets, Food and Transport.
        EbankingSessionTest.await("budgets", () -> screen.findViewById(R.id.lvBudget) != null
                && ((ListView) screen.findViewById(R.id.lvBudget)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.lvBudget)).getAdapter().getCount() == 2);
        ListView list = screen.findViewById(R.id.lvBudget);
        assertTrue(StatementsTest.holds(screen, R.id.mainHeaderRel, R.id.rlMonthPicker));
        View food = list.getAdapter().getView(0, null, list);
        assertEquals("Food", ((TextView) food.findViewById(R.id.budgetTitle)).getText().toString());
        // 145.75 spent of 600
        assertEquals("USD 454.25 Available", ((TextView) food.findViewById(R.id.tvExceedAmount)).getText().toString());
        // 145.75 / 600 is about 24.29%; the progress bar holds a whole number, 24.
        assertEquals(24, ((ProgressBar) food.findViewById(R.id.mf_progress_bar)).getProgress());
        // 45.10 spent of 40
        View transport = list.getAdapter().getView(1, null, list);
        // Transport spent 45.10 of 40: 5.10 over, and 45.10 / 40 = 112.75%.
        assertEquals("USD 5.10 Over Budget", ((TextView) transport.findViewById(R.id.tvExceedAmount)).getText().toString());
        assertEquals("112.75%", ((TextView) transport.findViewById(R.id.tvPourcentage)).getText().toString());
        // editing Food's budget shows the budget's month
        food.findViewById(R.id.editSwipe).performClick();
        NewBudgetActivity edit = EbankingSessionTest.open(screen, NewBudgetActivity.class);
        // The date box reads the month in US English form, such as "Mar, 2025" style, with the
        // month abbreviated, a comma and the year.
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("MMM, yyyy", Locale.US)), ((TextView) edit.findViewById(R.id.tvPickDate)).getText().toString());
        // the locked month and category read on their boxes, and no spinner turns
        assertTrue(contrast(edit.findViewById(R.id.tvPickDate)) >= 4.5 && contrast(edit.findViewById(R.id.tvSelectCategory)) >= 4.5);
        assertEquals(View.GONE, edit.findViewById(R.id.progressBar).getVisibility());
        MyBudgetFragment.getInstance().getView().findViewById(R.id.fab).performClick();
        // peek leaves the intent in the queue for open to use, and keeps it so the result can be
        // handed back later.
        Intent next = shadowOf(screen).peekNextStartedActivity();
        NewBudgetActivity add = EbankingSessionTest.open(screen, NewBudgetActivity.class);
        // The new budget has no category yet, so only the hint shows.
        assertEquals("Choose a category", String.valueOf(((TextView) add.findViewById(R.id.tvSelectCategory)).getHint()));
        readsInOrder(add, R.id.rlMonthPicker, R.id.rlCategory, R.id.etAmountBudget, R.id.saveBtn);
        // The third category is Income, code c3.
        pickThirdCategory(add);
        EditText amount = add.findViewById(R.id.etAmountBudget);
        // typed white on the dark box behind it (the screen makes the box itself transparent)
        darkBox((View) amount.getParent());
        amount.setText("1250");
        add.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("budget saved", add::isFinishing);
        assertEquals("Successfully Created", ShadowToast.getTextOfLatestToast());
        // The last POST recorded is the new budget, with its category code and monthly amount.
        JSONObject sent = new JSONObject(BankServer.lastRequest("_method", "POST").get("_body"));
        assertEquals("c3 1250", sent.getString("category") + " " + sent.getString("monthlyBudget"));
        // the budgets list comes back with the new one, nothing spent yet
        shadowOf(screen).receiveResult(next, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        EbankingSessionTest.await("new budget listed", () -> list.getAdapter().getCount() == 3);
        View added = list.getAdapter().getView(2, null, list);
        assertEquals("Income", ((TextView) added.findViewById(R.id.budgetTitle)).getText().toString());
        // The new budget shows the full 1250 with a thousands separator, because nothing is spent
        // on it yet.
        assertEquals("USD 1,250 Available", ((TextView) added.findViewById(R.id.tvExceedAmount)).getText().toString());
        // deleting Food's budget leaves the others
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteSwipe).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EbankingSessionTest.await("Food's budget deleted", () -> list.getAdapter().getCount() == 2);
        // The two left keep their order: Transport, then Income.
        assertEquals("Transport Income", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.budgetTitle)).getText()
                + " " + ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.budgetTitle)).getText());
        // repeated monthly (the default), the new budget is there two months on, alone
        YearMonth later = YearMonth.now().plusMonths(2);
        pickMonth(screen, MyBudgetFragment.getInstance().getView().findViewById(R.id.rlMonthPicker), later);
        // The month goes out as a plain number in the budget request.
        EbankingSessionTest.await("budgets two months on", () -> String.valueOf(later.getMonthValue()).equals(BankServer.lastRequest("/New-IB/budget").get("month"))
                && list.getAdapter().getCount() == 1);
        assertEquals("Income USD 1,250 Available", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.budgetTitle)).getText()
                + " " + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvExceedAmount)).getText());
    }

    /** The session's token has run out when the budgets are asked: it is renewed and the budgets come. */
    @Test
    public void budgetsLoadOnceAnExpiredSessionIsRenewed() throws Exception {
        // settled lets the screen's first loads finish, so the session is cleared only afterwards.
        MyExpensesActivity screen = EbankingSessionTest.settled(myExpenses());
        // Drops the stored cookies and the token cookie and stores the token "expired", so the
        // next request goes out with a session the server no longer accepts.
        com.norletec.application.utils.CookieStore2.cookies = new ArrayList<>();
        EbankingLoginChooser.tokenCookie = null;
        AppPreferences.getInstance(screen).saveAccessToken("expired");
        screen.findViewById(R.id.llMyBudget).performClick();
        // The wait passes only if the two budgets still arrive after the session is renewed.
        EbankingSessionTest.await("budgets", () -> screen.findViewById(R.id.lvBudget) != null
                && ((ListView) screen.findViewById(R.id.lvBudget)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.lvBudget)).getAdapter().getCount() == 2);
    }

    /** A budget added from a past month's list: a category is asked for, and it goes to this month. */
    @Test
    public void aNewBudgetFromAPastMonthIsSetForThisMonth() throws Exception {
        MyExpensesActivity screen = myExpenses();
        screen.findViewById(R.id.llMyBudget).performClick();
        // The budget tab's fragment and view exist only after the tab opens.
        EbankingSessionTest.await("budgets", () -> MyBudgetFragment.getInstance() != null && MyBudgetFragment.getInstance().getView() != null);
        YearMonth last = YearMonth.now().minusMonths(1);
        pickMonth(screen, MyBudgetFragment.getInstance().getView().findViewById(R.id.rlMonthPicker), last);
        // Waits until last month's budgets were asked for, so the add button is pressed on the
        // past month's list.
        EbankingSessionTest.await("last month's budgets", () -> BankServer.lastRequest("/New-IB/budget") != null
                && String.valueOf(last.getMonthValue()).equals(BankServer.lastRequest("/New-IB/budget").get("month")));
        MyBudgetFragment.getInstance().getView().findViewById(R.id.fab).performClick();
        NewBudgetActivity add = EbankingSessionTest.open(screen, NewBudgetActivity.class);
        // The date box reads the current month although last month is shown on the tab.
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("MMM, yyyy", Locale.US)), ((TextView) add.findViewById(R.id.tvPickDate)).getText().toString());
        ((EditText) add.findViewById(R.id.etAmountBudget)).setText("300");
        add.findViewById(R.id.saveBtn).performClick();
        // An amount without a category is refused before any request.
        assertEquals("Please choose a category", ShadowToast.getTextOfLatestToast());
        pickThirdCategory(add);
        add.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("budget saved", add::isFinishing);
        Map<String, String> sent = BankServer.lastRequest("_method", "POST");
        // The month query parameter of the saved budget is the current month number, not the one
        // picked on the tab.
        assertEquals("c3 " + YearMonth.now().getMonthValue(), new JSONObject(sent.get("_body")).getString("category") + " " + sent.get("month"));
    }

    /** The side menu's settings, once its view is up. */
    static void openSettings(Menu_EbankingActivity home) throws Exception {
        // The settings fragment replaces the current fragment; its view exists only after it is
        // created.
        home.findViewById(R.id.settingsLin).performClick();
        EbankingSessionTest.await("settings", () -> home.getCurrentFragment() instanceof SettingsFragment
                && home.getCurrentFragment().getView() != null);
    }

    /** The PFM settings from the side menu's settings: tracked accounts (by list position), the
     *  basic salary, civil status and first child's age read back from the stand-in. */
    static PersonalInfoActivity assertPfmSettings(Menu_EbankingActivity home, int tracked, String salary, String status, String age) throws Exception {
        // Opens the PFM settings from the side menu's settings and then checks each of its screens
        // in turn: accounts, income, family.
        openSettings(home);
        home.getCurrentFragment().getView().findViewById(R.id.changePfmAccounts).performClick();
        SettingsEnrollementActivity pfm = EbankingSessionTest.open(home, SettingsEnrollementActivity.class);
        // the themed background behind the screen, the accent panel behind the settings rows
        fillsScreen(pfm, R.id.mainRel);
        assertTrue(StatementsTest.holds(pfm, R.id.retailLoansLin, R.id.llEditIncome));
        pfm.findViewById(R.id.llEditMyAccounts).performClick();
        ListView accounts = EbankingSessionTest.open(pfm, ChangePFMAccounts.class).findViewById(R.id.lvCurrentAccounts);
        // The account at list position tracked must be ticked; its state comes from the server
        // after the screen opens.
        EbankingSessionTest.await("tracked account", () -> ((android.widget.CheckBox) accounts.getAdapter().getView(tracked, null, accounts)
                .findViewById(R.id.checkAccount)).isChecked());
        pfm.findViewById(R.id.llEditIncome).performClick();
        UpdateKYCActivity income = EbankingSessionTest.open(pfm, UpdateKYCActivity.class);
        // The salary is shown with a thousands separator, for example "3,250".
        EbankingSessionTest.await("income", () -> salary.equals(((EditText) income.findViewById(R.id.etBasicSalary)).getText().toString()));
        pfm.findViewById(R.id.llEditInfo).performClick();
        PersonalInfoActivity family = EbankingSessionTest.open(pfm, PersonalInfoActivity.class);
        // one child, then the add and submit rows
        RecyclerView children = family.findViewById(R.id.rvChildren);
        // Three items: one child row, then the add row and the submit row.
        EbankingSessionTest.await("family", () -> status.equals(family.selectedName) && children.getAdapter().getItemCount() == 3);
        // Measures and lays out the list at 480 by 800 pixels so it creates its view holders;
        // findViewHolderForAdapterPosition finds only holders that are laid out.
        children.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        children.layout(0, 0, 480, 800);
        assertEquals(age, ((EditText) children.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.etAge)).getText().toString());
        return family;
    }

    @Test
    public void pfmSettingsShowTheKycAnswersAndUnenrollHidesMyExpenses() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // the PFM settings: the tracked account is ticked, income and family come from the KYC answers
        PersonalInfoActivity family = assertPfmSettings(home, 1, "3,250", "Widowed", "8");
        // the child's age changed and submitted: the settings read the new one
        RecyclerView children = family.findViewById(R.id.rvChildren);
        ((EditText) children.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.etAge)).setText("9");
        // Position 2 is the submit row, after the child and the add row.
        children.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlSubmit).performClick();
        EbankingSessionTest.await("family saved", family::isFinishing);
        // The settings are opened again from the side menu, so the age is read fresh from the
        // server.
        assertPfmSettings(home, 1, "3,250", "Widowed", "9");
        // The settings fragment from the last assertPfmSettings call is still current, so its
        // unenroll button is used.
        home.getCurrentFragment().getView().findViewById(R.id.unenrollBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EbankingSessionTest.await("unenrolled", () -> "Successfully Unenrolled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("POST", BankServer.lastRequest("/user/PFM/unenroll").get("_method"));
        // With PFM off, the side menu hides My Expenses.
        assertEquals(View.GONE, home.findViewById(R.id.myExpensesLin).getVisibility());
    }

    /** The session has run out when the income is asked: it is renewed and the income shows. */
    @Test
    public void theIncomeOfAnExpiredSessionShowsOnceItIsRenewed() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        openSettings(home);
        home.getCurrentFragment().getView().findViewById(R.id.changePfmAccounts).performClick();
        // settled lets the settings screen finish its loads before the session is cleared.
        SettingsEnrollementActivity pfm = EbankingSessionTest.settled(EbankingSessionTest.open(home, SettingsEnrollementActivity.class));
        // Clears the cookies and token cookie and stores the token "expired", so the income
        // request goes out on an ended session.
        com.norletec.application.utils.CookieStore2.cookies = new ArrayList<>();
        EbankingLoginChooser.tokenCookie = null;
        AppPreferences.getInstance(pfm).saveAccessToken("expired");
        pfm.findViewById(R.id.llEditIncome).performClick();
        UpdateKYCActivity income = EbankingSessionTest.open(pfm, UpdateKYCActivity.class);
        // The wait passes only if the salary shows after the session is renewed.
        EbankingSessionTest.await("income", () -> "3,250".equals(((EditText) income.findViewById(R.id.etBasicSalary)).getText().toString()));
    }

    /** An unenroll the bank refuses (the session has ended) is shown as an error and PFM stays on. */
    @Test
    public void anUnenrollTheBankRefusesKeepsPfmOn() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        openSettings(home);
        // Same session reset as above, done before unenrolling.
        com.norletec.application.utils.CookieStore2.cookies = new ArrayList<>();
        EbankingLoginChooser.tokenCookie = null;
        AppPreferences.getInstance(home).saveAccessToken("expired");
        home.getCurrentFragment().getView().findViewById(R.id.unenrollBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused unenroll shows this error toast.
        EbankingSessionTest.await("refused", () -> "Error, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The stored is_pfm flag stays true, so PFM stays on for the app.
        assertTrue(AppPreferences.getInstance(home).getBoolean("is_pfm", false));
    }

    /** Food > Groceries from My Expenses: that sub-category's transactions (t1 alone). */
    static TransactionsListActivity groceries() throws InterruptedException {
        // One transaction is expected under Groceries this month: t1.
        return groceries(myExpenses(), 1);
    }

    /** Food > Groceries from screen, once it lists count transactions. */
    static TransactionsListActivity groceries(MyExpensesActivity screen, int count) throws InterruptedException {
        // Taps Food, row 0 of the expenses, then Groceries, row 0 of Food's two sub-categories,
        // and waits until count transactions are listed.
        LinearLayout rows = screen.findViewById(R.id.llExpensesCategories);
        EbankingSessionTest.await("expense categories", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.llContent).performClick();
        ExpensesDetailsActivity food = EbankingSessionTest.open(screen, ExpensesDetailsActivity.class);
        LinearLayout subs = food.findViewById(R.id.llExpensesCategories);
        EbankingSessionTest.await("sub-categories", () -> subs.getChildCount() == 2);
        subs.getChildAt(0).findViewById(R.id.llContent).performClick();
        TransactionsListActivity groceries = EbankingSessionTest.open(food, TransactionsListActivity.class);
        ListView list = groceries.findViewById(R.id.lvTransactions);
        EbankingSessionTest.await("transactions", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // The month goes out as month-year, the month with one or two digits and the year with
        // four.
        assertTrue("month=MM-YYYY", BankServer.lastRequest("/transactions/filter").get("month").matches("\\d{1,2}-\\d{4}"));
        return groceries;
    }

    /** The list's row tapped: that transaction's details. */
    static TransactionDetails details(TransactionsListActivity groceries) throws InterruptedException {
        ListView list = groceries.findViewById(R.id.lvTransactions);
        // Opens row 0, the first listed transaction.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mainLayout).performClick();
        return EbankingSessionTest.open(groceries, TransactionDetails.class);
    }

    /** The category picker from opened: Food's sub-category at child (0 Groceries, 1 Restaurants) tapped. */
    static MyCommonCategoryActivity pick(Activity from, int child) throws InterruptedException {
        // The picker lists categories as groups; group 0 is Food.
        MyCommonCategoryActivity pick = EbankingSessionTest.open(from, MyCommonCategoryActivity.class);
        ExpandableListView groups = pick.findViewById(R.id.lvSubCategories);
        EbankingSessionTest.await("sub-category choices", () -> groups.getExpandableListAdapter() != null);
        // getChildView builds the sub-category's row on its own, and its click hands the choice
        // back to the picker.
        groups.getExpandableListAdapter().getChildView(0, child, false, null, groups).performClick();
        return pick;
    }

    /** Hands done's result to the screen that started it. */
    static void back(Activity done, Activity to) {
        // The result is delivered with done's own starting intent, so the parent sees the request
        // it started.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** One part added on AddNewSplitActivity: amount, description and sub-category. */
    static void addSplit(SplitTransactionNewActivity screen, String amount, int subCategory) throws InterruptedException {
        // The add button opens the screen for one part.
        screen.findViewById(R.id.fab).performClick();
        AddNewSplitActivity add = EbankingSessionTest.open(screen, AddNewSplitActivity.class);
        assertTrue(contrast(add.findViewById(R.id.headerTitle)) >= 4.5);
        ((EditText) add.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) add.findViewById(R.id.etDescription)).setText("Part");
        add.findViewById(R.id.tvChooseSubCategory).performClick();
        // The sub-category picker is opened from the add screen and its result handed back before
        // Done is pressed.
        back(pick(add, subCategory), add);
        add.findViewById(R.id.doneBtn).performClick();
        // The split screen lists the new part only once the add screen's result reaches it.
        back(add, screen);
    }

    /** A split is sent only once its parts add up to the transaction's amount (84.35). */
    @Test
    public void splitAmountsMustAddUpBeforeTheSplitIsSent() throws Exception {
        TransactionsListActivity groceries = groceries();
        TransactionDetails details = details(groceries);
        details.findViewById(R.id.rlSplitTransaction).performClick();
        SplitTransactionNewActivity screen = EbankingSessionTest.open(details, SplitTransactionNewActivity.class);
        // no split yet: the no-split line, and no list
        assertTrue(screen.findViewById(R.id.rlNoTransaction).isShown() && !screen.findViewById(R.id.rlData).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertTrue(contrast(screen.findViewById(R.id.headerTitle)) >= 4.5);
        // 50 to Restaurants (child 1) alone does not make up 84.35, so saving must be refused.
        addSplit(screen, "50", 1);
        screen.findViewById(R.id.saveBtn).performClick();
        // Idling the looper and sleeping half a second gives a wrongly started send time to arrive
        // before the check that none did.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertNull(BankServer.lastRequest("/split"));
        // 34.35 to Groceries (child 0): 50 + 34.35 = 84.35, so this save goes through.
        addSplit(screen, "34.35", 0);
        screen.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("split sent", () -> "Transaction was successfully split".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray parts = new JSONObject(BankServer.lastRequest("/transactions/t1/split").get("_body")).getJSONArray("splits");
        assertEquals(2, parts.length());
        // The parts keep their order of entry: Restaurants is s12 and Groceries is s11.
        assertEquals("50 s12", parts.getJSONObject(0).getString("amount") + " " + parts.getJSONObject(0).getString("subCategoryID"));
        assertEquals("34.35 s11", parts.getJSONObject(1).getString("amount") + " " + parts.getJSONObject(1).getString("subCategoryID"));
        // the split is kept: Groceries now lists its own part alone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Results go back up the chain, split screen to details to Groceries, which then reloads.
        back(screen, details);
        back(details, groceries);
        ListView list = groceries.findViewById(R.id.lvTransactions);
        // Groceries now shows its own part of t1, 34.35, rather than the full amount.
        EbankingSessionTest.await("Groceries' part", () -> ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvAmountCurrency)).getText().toString().contains("34.35"));
    }

    @Test
    public void aCashTransactionIsSentWithItsReceiptPhoto() throws Exception {
        MyExpensesActivity screen = myExpenses();
        // The amount box is checked before typing; its parent is the dark box the text sits on.
        NewCashTransactionActivity cash = newCashTransaction(screen);
        EditText amount = cash.findViewById(R.id.etAmountBudget);
        darkBox((View) amount.getParent());
        readsInOrder(cash, R.id.rlDatePicker, R.id.rlSubCategory, R.id.etAmountBudget, R.id.etRemark, R.id.saveBtn);
        assertEquals(View.GONE, cash.findViewById(R.id.progressBar).getVisibility());
        amount.setText("25.50");
        ((EditText) cash.findViewById(R.id.etRemark)).setText("Market");
        // no sub-category yet: refused
        cash.findViewById(R.id.saveBtn).performClick();
        // Amount and remark alone are refused until a sub-category is chosen.
        assertEquals("Select a category", ShadowToast.getTextOfLatestToast());
        // The sub-category row is found by its label as shown, because it has no id in this test.
        byWord(cash.getWindow().getDecorView(), "Select Sub-Category").performClick();
        Intent picker = shadowOf(cash).getNextStartedActivity();
        assertEquals(MyCommonCategoryActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is answered with result code 200 and the chosen Groceries, s11, in the MCC_ID
        // extra.
        shadowOf(cash).receiveResult(picker, 200, new Intent().putExtra("MCC_ID",
                CategoryChild.fromJson(new JSONObject("{\"_id\":\"s11\",\"name\":\"Groceries\"}"))));
        // the receipt photo: the camera app gets the file to write, which the provider shares
        // as on a device, the public pictures folder lies in external storage (the provider's root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Granting the permissions up front keeps the attach flow from asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cash.findViewById(R.id.rlAttachReceipt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvTakePicture).performClick();
        // Other screens may have been started before the camera; this skips them until the
        // image-capture intent, or null when none is left.
        Intent camera = shadowOf(cash).getNextStartedActivity();
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
            camera = shadowOf(cash).getNextStartedActivity();
        assertNotNull(camera);
        // The camera intent must name a file Uri in EXTRA_OUTPUT; the app reads the photo from
        // there, not from the result data.
        Uri shared = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(shared);
        // the receipt shows in place of the attach row (the photo is written after the result: on
        // this JVM, decoding a file fails while java.io is not opened to Robolectric)
        shadowOf(cash).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(cash.findViewById(R.id.ivReceipt).isShown());
        assertEquals(View.GONE, cash.findViewById(R.id.rlAttachReceipt).getVisibility());
        // The receipt file lies in Pictures/CashReceipts under the name at the end of the shared
        // Uri.
        File photo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CashReceipts"), shared.getLastPathSegment());
        // A small 64 by 48 image, saved as PNG at full quality, stands in for the taken photo.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A tap on the receipt opens a popup with a preview entry.
        cash.findViewById(R.id.ivReceipt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvPreview).performClick();
        Intent preview = shadowOf(cash).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), preview.getComponent().getClassName());
        // The viewer gets the receipt's file Uri as a string in image_viewer_uri.
        assertEquals(Uri.fromFile(photo).toString(), preview.getStringExtra("image_viewer_uri"));
        cash.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("cash transaction sent", () -> BankServer.lastRequest("_method", "POST") != null
                && BankServer.lastRequest("_method", "POST").get("_path").endsWith("/transactions"));
        JSONObject sent = new JSONObject(BankServer.lastRequest("_method", "POST").get("_body"));
        assertEquals("s11", sent.getString("subCategoryID"));
        // The amount goes out with the typed two decimals, and the currency separately.
        assertEquals("25.50 USD", sent.getString("transactionAmount") + " " + sent.getString("transactionCurrency"));
        assertEquals("Market", sent.getString("transactionDescription"));
        // the photo goes up with the transaction
        assertTrue(sent.getJSONObject("transactionImage").getString("data").length() > 100);
        // and the month's expenses count it: Food 145.75 + 25.50
        EbankingSessionTest.await("cash transaction saved", cash::isFinishing);
        back(cash, screen);
        LinearLayout rows = screen.findViewById(R.id.llExpensesCategories);
        // Food grows by the cash amount: 145.75 + 25.50 = 171.25.
        EbankingSessionTest.await("Food with the cash", () -> rows.getChildCount() == 2 && ((TextView) rows.getChildAt(0)
                .findViewById(R.id.tvAmountCurrency)).getText().toString().contains("171.25"));
        // And the month's total: 190.85 + 25.50 = 216.35.
        assertTrue(((TextView) screen.findViewById(R.id.tvExpenses)).getText().toString().contains("216.35"));
        // in Groceries after t1, a cash transaction: its details offer Edit, Delete and the receipt
        TransactionsListActivity groceries = groceries(screen, 2);
        ListView list = groceries.findViewById(R.id.lvTransactions);
        list.getAdapter().getView(1, null, list).findViewById(R.id.mainLayout).performClick();
        TransactionDetails details = EbankingSessionTest.open(groceries, TransactionDetails.class);
        // A cash transaction's details offer editing, deleting and the receipt; an account's
        // transaction hides Edit.
        for (int row : new int[]{R.id.rlEditTransaction, R.id.rlDeleteTransaction, R.id.rlPreviewReceipt})
            assertEquals(View.VISIBLE, details.findViewById(row).getVisibility());
        // edited, the list reads the new amount back
        details.findViewById(R.id.rlEditTransaction).performClick();
        NewCashTransactionActivity edit = EbankingSessionTest.open(details, NewCashTransactionActivity.class);
        ((EditText) edit.findViewById(R.id.etAmountBudget)).setText("30.75");
        // Saving the edit closes the screen; the list reloads only once the results go back up.
        edit.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("edit saved", edit::isFinishing);
        back(edit, details);
        back(details, groceries);
        EbankingSessionTest.await("edited amount listed", () -> ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tvAmountCurrency)).getText().toString().contains("30.75"));
    }

    /** A future date is refused: the date shown, today's, is the one sent. */
    @Test
    public void aRefusedDateIsNotSentWithACashTransaction() throws Exception {
        NewCashTransactionActivity cash = newCashTransaction(myExpenses());
        // The date chosen is in the future, so it is refused with a toast and the box keeps
        // today's date.
        StatementsTest.pick(cash.findViewById(R.id.rlDatePicker), 400);
        assertEquals("You can't choose a future date. Please choose a prior date.", ShadowToast.getTextOfLatestToast());
        // The cash transaction is then saved with whatever date the screen kept.
        saveBusFare(cash);
        String date = new JSONObject(BankServer.lastRequest("_method", "POST").get("_body")).getString("transactionDate");
        // Only the first ten characters, yyyy-MM-dd, are compared, so the time part does not
        // matter.
        assertEquals(java.time.LocalDate.now().toString(), date.substring(0, 10));
    }

    /** A cash transaction deleted from its details: the screen closes, and its progress dialog with it. */
    @Test
    public void aDeletedCashTransactionClosesItsProgressDialog() throws Exception {
        MyExpensesActivity screen = myExpenses();
        NewCashTransactionActivity cash = newCashTransaction(screen);
        // A 12 Bus cash transaction under Groceries is saved first, so there is one to delete.
        saveBusFare(cash);
        back(cash, screen);
        TransactionsListActivity groceries = groceries(screen, 2);
        ListView list = groceries.findViewById(R.id.lvTransactions);
        // Row 1 is the cash transaction, after t1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.mainLayout).performClick();
        TransactionDetails details = EbankingSessionTest.open(groceries, TransactionDetails.class);
        details.findViewById(R.id.rlDeleteTransaction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EbankingSessionTest.await("deleted", details::isFinishing);
        assertEquals("Successfully deleted", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the progress dialog shown for the delete; it must have been
        // dismissed when the screen closed.
        assertTrue("the progress dialog closed", !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recategoriseATransactionFromItsDetails() throws Exception {
        TransactionsListActivity groceries = groceries();
        // the sub-category's title reads on its colour
        assertTrue(contrast(groceries.findViewById(R.id.headerTitle)) >= 4.5);
        TransactionDetails details = details(groceries);
        // t1 is dated the 10th of the current month, shown as day, short month and year, with the
        // amount -84.35.
        assertEquals("10 " + YearMonth.now().format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)) + " -84.35", ((TextView) details.findViewById(R.id.transDateTxt)).getText() + " "
                + ((TextView) details.findViewById(R.id.transAmountTxt)).getText());
        // an account's transaction, not a cash one: no Edit
        assertEquals(View.GONE, details.findViewById(R.id.rlEditTransaction).getVisibility());
        // Opens the category picker from the details.
        details.findViewById(R.id.rlRecategorize).performClick();
        // Food > Restaurants
        MyCommonCategoryActivity pick = pick(details, 1);
        EbankingSessionTest.await("categorised", () -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        // The categorize request's path carries t1's id.
        assertEquals("/New-IB/transactions/t1/categorize", BankServer.lastRequest("/categorize").get("_path"));
        assertEquals("s12", new JSONObject(BankServer.lastRequest("/categorize").get("_body")).getString("subCategoryID"));
        // the picker, then the details close; Groceries reloads with nothing left, so its list closes too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        back(pick, details);
        back(details, groceries);
        // t1 was the only Groceries transaction, so once it moves the list is empty and the screen
        // closes itself.
        EbankingSessionTest.await("Groceries emptied", groceries::isFinishing);
    }

    /** Picks the third category of the new budget's category list, as its picker hands it back. */
    static void pickThirdCategory(NewBudgetActivity add) throws Exception {
        // The category row starts the budget category picker; the intent is taken from the queue
        // and the picker built from it.
        add.findViewById(R.id.rlCategory).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        MyCategoryBudgetActivity picker = Robolectric.buildActivity(MyCategoryBudgetActivity.class, pick).setup().get();
        ListView categories = picker.findViewById(R.id.lvCategories);
        // The categories arrive after the picker opens.
        EbankingSessionTest.await("budget categories", () -> categories.getAdapter() != null);
        // Row 2 is Income, code c3.
        categories.getAdapter().getView(2, null, categories).findViewById(R.id.llContent).performClick();
        // The picker's result goes back to the budget screen with the intent that started it.
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Saves a 12 "Bus" cash transaction under Groceries and waits for its screen to close. */
    static void saveBusFare(NewCashTransactionActivity cash) throws Exception {
        ((EditText) cash.findViewById(R.id.etAmountBudget)).setText("12");
        ((EditText) cash.findViewById(R.id.etRemark)).setText("Bus");
        // Tapping the label starts the sub-category picker; the intent taken next is answered with
        // code 200 and Groceries, s11.
        byWord(cash.getWindow().getDecorView(), "Select Sub-Category").performClick();
        shadowOf(cash).receiveResult(shadowOf(cash).getNextStartedActivity(), 200, new Intent().putExtra("MCC_ID",
                CategoryChild.fromJson(new JSONObject("{\"_id\":\"s11\",\"name\":\"Groceries\"}"))));
        // Saving closes the screen once the server accepts the transaction.
        cash.findViewById(R.id.saveBtn).performClick();
        EbankingSessionTest.await("cash transaction saved", cash::isFinishing);
    }

    /** The new cash transaction screen, opened from My Expenses' add button. */
    static NewCashTransactionActivity newCashTransaction(MyExpensesActivity screen) throws Exception {
        // The expenses tab is ready once it has rows, and only then is its fragment's view there
        // to click.
        EbankingSessionTest.await("expenses tab", () -> ((LinearLayout) screen.findViewById(R.id.llExpensesCategories)).getChildCount() > 0);
        ExpensesFragment.getInstance().getView().findViewById(R.id.fab).performClick();
        // The add button shows a dialog fragment tagged FragmentAddNew; executePendingTransactions
        // makes it show now so its view can be clicked.
        screen.getFragmentManager().executePendingTransactions();
        ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("FragmentAddNew")).getView()
                .findViewById(R.id.tvCashTransaction).performClick();
        NewCashTransactionActivity cash = EbankingSessionTest.open(screen, NewCashTransactionActivity.class);
        return cash;
    }

    /** The shown view under root that reads word (its text, or its hint while it has none), as a person finds it. */
    static View byWord(View root, String word) {
        // All views under root are gathered and searched in that order; the first shown TextView
        // whose text, or its hint when the text is empty, equals word wins.
        List<View> all = new ArrayList<>();
        TransfersTest.collect(root, all);
        for (View v : all)
            if (v instanceof TextView && v.isShown() && word.equals(String.valueOf(((TextView) v).length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint())))
                return v;
        // Nothing matched: the test fails with the word in the message.
        throw new AssertionError("no view reads " + word);
    }

    /** Enrolling from the dashboard: the intro, income, family (KYC lists), one account, then PFM is on. */
    @Test
    public void enrollFromTheDashboardSendsTheAnswersAndTurnsPfmOn() throws Exception {
        // The customer starts unenrolled, so the dashboard offers the enrolment.
        BankServer.customer("pfm", "false");
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        EbankingSessionTest.dashboard(home);
        AccountsDashboardFragment.instance.getView().findViewById(R.id.tvViewMyExpanses).performClick();
        EnrollementActivity intro = EbankingSessionTest.open(home, EnrollementActivity.class);
        // Four Next taps page through the intro; only then is the Enroll button shown.
        for (int page = 0; page < 4; page++) byWord(intro.getWindow().getDecorView(), "Next").performClick();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.tvEnroll).getVisibility());
        intro.findViewById(R.id.tvEnroll).performClick();
        FirstEnrollementActivity income = EbankingSessionTest.open(intro, FirstEnrollementActivity.class);
        // The field read by reflection is set once the KYC lists arrive; until then the family
        // choices have no entries.
        EbankingSessionTest.await("KYC lists", () -> ReflectionHelpers.getField(income, "kycBean") != null);
        ((EditText) income.findViewById(R.id.etmonthlyIncome)).setText("1500");
        byWord(income.getWindow().getDecorView(), "Next").performClick();
        SecondEnrollementActivity family = EbankingSessionTest.open(income, SecondEnrollementActivity.class);
        // Select, Single, Married, Divorced, Widowed / Select, None, 1 to 3, 4 or more;
        // the two-argument form lays the spinner out as a tap does (the shadowed one calls the listener without a view)
        ((Spinner) family.findViewById(R.id.Smaritalstatus)).setSelection(2, false);
        ((Spinner) family.findViewById(R.id.SNumberChildren)).setSelection(2, false);
        // Index 2 selects Married and "1 to 3" children; idling the looper lets the spinners'
        // listeners run so the add-child row shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contrast(family.findViewById(R.id.tvAddNewChild)) >= 4.5);
        family.findViewById(R.id.tvAddNewChild).performClick();
        ((EditText) family.findViewById(R.id.etChildAge)).setText("11");
        byWord(family.getWindow().getDecorView(), "Next").performClick();
        ThirdEnrollementActivity accounts = EbankingSessionTest.open(family, ThirdEnrollementActivity.class);
        ListView list = accounts.findViewById(R.id.lvCurrentAccounts);
        // Account row 2 is the one ticked; its number is the only one sent.
        list.getAdapter().getView(2, null, list).findViewById(R.id.checkAccount).performClick();
        accounts.findViewById(R.id.tvDone).performClick();
        // Done returns to the side-menu screen, started anew.
        Menu_EbankingActivity reopened = EbankingSessionTest.open(accounts, Menu_EbankingActivity.class);
        JSONObject sent = new JSONObject(BankServer.lastRequest("/user/PFM/enroll").get("_body"));
        // The accounts array holds only the ticked account's number.
        assertEquals("[\"0010100001002\"]", sent.getJSONArray("accounts").toString());
        // The answers go out as question and answer pairs, grouped into personal and income.
        assertTrue(sent.getJSONArray("personal").toString().contains("{\"question\":\"Civil Status\",\"answer\":\"Married\"}"));
        assertTrue(sent.toString(), sent.getJSONArray("personal").toString().contains("{\"question\":\"Age of child 1\",\"answer\":\"11\"}"));
        assertTrue(sent.getJSONArray("income").toString().contains("{\"question\":\"Basic Salary\",\"answer\":\"1500\"}"));
        assertTrue(AppPreferences.getInstance(reopened).isPfm());
        // With PFM on, My Expenses shows in the side menu.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.myExpensesLin).getVisibility());
        // the answers and the account are kept: the PFM settings read them back
        assertPfmSettings(reopened, 2, "1,500", "Married", "11");
    }
}
