/*
 * Robolectric tests of what a logged-in customer holds, each logging in through
 * EbankingSessionTest.tokenLogin and walking side-menu sections to list and detail screens against
 * the BankServer back end. Helpers share the work: section opens a menu section and returns its
 * fragment's view, text, shown and row read views, and deposit and renewalEditor lead to a term
 * deposit and its edit tab for the renewal tests. Checks cover shown texts and visibility, layout
 * rules such as row widths, contrast and full-screen fit, and the requests BankServer recorded,
 * looked up by a key and value. The last two tests feed RowHandler a reply directly and call the
 * adapters' mergeRows.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static com.norletec.application.EbankingSessionTest.tokenLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.PersonalizeAccountActivity;
import com.norletec.application.ebanking_activities.PersonalizeAccountChooserActivity;
import com.norletec.application.ebanking_activities.PortfolioActivity;
import com.norletec.application.ebanking_activities.PortfolioDetailsActivity;
import com.norletec.application.ebanking_activities.SubAccountsActivity;
import com.norletec.application.ebanking_activities.TermDepositAccounts_Activity;
import com.norletec.application.ebanking_activities.TransactionPortfolioDetailsActivity;
import com.norletec.application.ebanking_activities.loans.EbankingLoansActivity;
import com.norletec.application.ebanking_activities.loans.LoansDetailsActivity;
import com.norletec.application.ebanking_activities.products.EbankingProductsActivity;
import com.norletec.application.ebanking_activities.products.ProductsDetailsActivity;
import com.norletec.application.ebanking_activities.services.BillDomiciliationActivity;
import com.norletec.application.ebanking_activities.services.StandingOrdersActivity;
import com.norletec.application.ebanking_activities.services.StandingOrdersDetails_Activity;
import com.norletec.application.ebanking_activities.services.TDARenewalAccountDetailsActivity;
import com.norletec.application.ebanking_activities.services.TDA_RenewalTypeModificationActivity;
import com.norletec.application.ebanking_activities.services.UpcomingPaymentsActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BankServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * What the customer holds, from the e-banking menu against the back-end stand-in: term deposit
 * renewal, portfolio, loans, products held, recurring payments and account names.
 */
@RunWith(RobolectricTestRunner.class)
public class HoldingsTest extends WithBackend {

    /** Opens a side-menu section and returns the view of the fragment it shows. */
    static View section(Menu_EbankingActivity home, int item) {
        // The click only queues the fragment change, so the main looper is idled before
        // getCurrentFragment is read; without it the previous section's view would come back.
        home.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getCurrentFragment().getView();
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(Activity in, int id) {
        // Looks the id up from the window's decor view, so any view in the activity's window can
        // be read.
        return text(in.getWindow().getDecorView(), id);
    }

    /** Which of the given views the screen shows, in order. */
    static List<Boolean> shown(Activity in, int... ids) {
        List<Boolean> out = new ArrayList<>();
        // isShown is false when the view or any of its ancestors is not visible, so a visible
        // field inside a hidden block counts as not shown.
        for (int id : ids) out.add(in.findViewById(id).isShown());
        return out;
    }

    /** Row i of a list once its adapter is set, as the list would show it. */
    static View row(ListView list, int i) throws InterruptedException {
        // Waits until the adapter holds more than i rows, then builds row i with no view to reuse,
        // so callers get a freshly bound row.
        await("the list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        return list.getAdapter().getView(i, null, list);
    }

    /** The rows of an enquiry as the stand-in now answers it, in the session of the last request. */
    static List<List<String>> bankRows(String enquiry) throws Exception {
        // Posts a form-encoded OFS.ENQUIRY to the servlet and cuts the XML reply apart with
        // regular expressions: each <row> becomes a list of its trimmed <cap> texts, so a reply
        // with no rows gives an empty list.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://ebanking.example/New-IB/ARC/Mobile-ARC/servlet/BrowserServlet").openConnection();
        // Reuses the cookie of the last recorded request so the enquiry runs in that session; at
        // least one request must already have been recorded.
        c.setRequestProperty("Cookie", BankServer.requests().get(BankServer.requests().size() - 1).get("_cookie"));
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("requestType=OFS.ENQUIRY&enqaction=RUN&enqname=" + enquiry).getBytes());
        String xml = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<List<String>> rows = new ArrayList<>();
        // The non-greedy group stops at the first closing tag, so neighbouring rows and cells are
        // not merged into one.
        for (Matcher row = Pattern.compile("<row>(.*?)</row>").matcher(xml); row.find(); ) {
            List<String> cells = new ArrayList<>();
            for (Matcher cap = Pattern.compile("<cap>(.*?)</cap>").matcher(row.group(1)); cap.find(); ) cells.add(cap.group(1).trim());
            rows.add(cells);
        }
        return rows;
    }

    /** Services, the first term deposit of the renewal list, its edit tab with the modes loaded. */
    static TDARenewalAccountDetailsActivity renewalEditor(Menu_EbankingActivity home) throws Exception {
        // Builds on deposit(), then checks the current mode before switching to the edit tab; the
        // spinner's six entries include the prompt at position 0, which the prompt test relies on.
        TDARenewalAccountDetailsActivity deposit = deposit(home);
        assertEquals("Renew principal and interest", text(deposit, R.id.renewalVal));
        deposit.findViewById(R.id.editModeBtn).performClick();
        Spinner modes = deposit.findViewById(R.id.renewalModeSpinner);
        await("the renewal modes", () -> modes.getAdapter() != null);
        assertEquals(6, modes.getAdapter().getCount());
        assertEquals("the edit block without the details", Arrays.asList(true, true, true, false, false),
                shown(deposit, R.id.tdaEditRenewal_title, R.id.renewalModeSpinner, R.id.submitBtn, R.id.rateVal, R.id.renewalVal));
        ViewGroup block = (ViewGroup) deposit.findViewById(R.id.submitBtn).getParent();
        // Submit must be the block's last child: its index has to equal the child count minus one.
        assertEquals("Submit last", block.getChildCount() - 1, block.indexOfChild(deposit.findViewById(R.id.submitBtn)));
        return deposit;
    }

    /** Services, the first term deposit of the renewal list: its details. */
    static TDARenewalAccountDetailsActivity deposit(Menu_EbankingActivity home) throws Exception {
        // The Services section's TDA renewal button opens the deposit list; the first row is
        // checked against the salary term deposit's number and balance before it is opened.
        section(home, R.id.servicesLin).findViewById(R.id.TDARenewalBtn).performClick();
        TDA_RenewalTypeModificationActivity list = open(home, TDA_RenewalTypeModificationActivity.class);
        StickyListHeadersListView deposits = list.findViewById(R.id.TDA_list);
        await("the deposits", () -> deposits.getAdapter() != null);
        View first = deposits.getAdapter().getView(0, null, deposits);
        assertEquals("0010100001101", text(first, R.id.accNumberVal));
        assertEquals("20,000.00", text(first, R.id.balanceVal));
        first.performClick();
        TDARenewalAccountDetailsActivity deposit = open(list, TDARenewalAccountDetailsActivity.class);
        assertEquals("4.5 %", text(deposit, R.id.rateVal));
        // Before Edit is pressed only the rate is shown, none of the edit block.
        assertEquals("the details, nothing to edit before Edit", Arrays.asList(true, false, false, false),
                shown(deposit, R.id.rateVal, R.id.tdaEditRenewal_title, R.id.renewalModeSpinner, R.id.submitBtn));
        assertTrue("the details tab stands checked", ((RadioButton) deposit.findViewById(R.id.accDetailsBtn)).isChecked());
        fillsScreen(list, R.id.db1_root);
        fillsScreen(deposit, R.id.mainRel);
        return deposit;
    }

    @Test
    public void termDepositStatementFromTheDashboardsSavings() throws Exception {
        // The Savings card on the dashboard opens the sub-account list, which must read back
        // button first, then the list.
        Menu_EbankingActivity home = tokenLogin();
        StatementsTest.card(home, "Savings").findViewById(R.id.cvAccount).performClick();
        SubAccountsActivity sub = open(home, SubAccountsActivity.class);
        ListView deposits = sub.findViewById(R.id.lvSubAccounts);
        readsInOrder(sub, R.id.backBtn, R.id.lvSubAccounts);
        // the actions behind each row share its width evenly, so none is squeezed into a letter a line that makes its row tall
        float dp = sub.getResources().getDisplayMetrics().density;
        for (int i = 0; i < deposits.getAdapter().getCount(); i++) {
            ViewGroup swipe = deposits.getChildAt(i).findViewById(R.id.swipe), actions = (ViewGroup) swipe.getChildAt(0);
            List<View> shown = new ArrayList<>();
            for (int a = 0; a < actions.getChildCount(); a++) if (actions.getChildAt(a).getVisibility() == View.VISIBLE) shown.add(actions.getChildAt(a));
            for (View action : shown)
                assertTrue("an even share of the row", action.getWidth() + 8 * dp >= swipe.getWidth() / shown.size() - 1);
        }
        View first = deposits.getAdapter().getView(0, null, deposits);
        // A down and an up at the same point 50 ms apart, sent straight to the row's touch
        // listener, act as a tap that opens the deposit's statement.
        shadowOf(first).getOnTouchListener().onTouch(first, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(first).getOnTouchListener().onTouch(first, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TermDepositAccounts_Activity deposit = open(sub, TermDepositAccounts_Activity.class);
        assertEquals("acct # 0010100001101", text(deposit, R.id.accountNumber));
        StatementsTest.setDate(deposit, 90);
        // Only the two movements of the deposit show in the statement list.
        assertEquals(Arrays.asList("DEPOSIT PLACEMENT", "INTEREST CAPITALISED"),
                StatementsTest.names(StatementsTest.list(SortableAccountFragment.instance)));
        assertFalse("no spinner once the statement shows", deposit.findViewById(R.id.progressBar).isShown());
        // the adult theme's colours, then the younger ones' (the same screen opened at 20)
        AppPreferences.getInstance(home).saveValue(AppPreferences.birthdayKey, "20");
        for (Activity screen : new Activity[] {deposit, Robolectric.buildActivity(TermDepositAccounts_Activity.class, deposit.getIntent()).setup().get()})
            for (int id : new int[] {R.id.headerTitle, R.id.myAccSegBtn, R.id.accDetailsSegBtn})
                assertTrue(text(screen, id) + " reads on its colour", contrast(screen.findViewById(id)) >= 4.5);
    }

    /**
     * setSelection only queues the selection callback, so the looper is idled for the screen to
     * react before the caller checks it.
     */
    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changingADepositsRenewalModeReachesTheBank() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        TDARenewalAccountDetailsActivity deposit = renewalEditor(home);
        // Position 2 is sent as renewal mode 2 on the first deposit's transaction id.
        choose(deposit.findViewById(R.id.renewalModeSpinner), 2);
        deposit.findViewById(R.id.submitBtn).performClick();
        await("the confirmation", () -> "Your TDA conditions have been modified.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = BankServer.lastRequest("ofsOperation", "PROCESS");
        assertEquals("0010100001101 2", sent.get("transactionId") + " " + sent.get("fieldName:RENEWAL.MODE:14"));
        // A successful change finishes the details screen.
        assertTrue(deposit.isFinishing());
        // Opening the deposit afresh shows the new mode, so the change reached the bank's data and
        // is not just held on the screen.
        assertEquals("Renew principal, pay interest", text(deposit(home), R.id.renewalVal));
    }

    @Test
    public void renewalModeNeedsAChoiceAndTheValueItsCodeAsksFor() throws Exception {
        TDARenewalAccountDetailsActivity deposit = renewalEditor(tokenLogin());
        Spinner modes = deposit.findViewById(R.id.renewalModeSpinner);
        View submit = deposit.findViewById(R.id.submitBtn);
        submit.performClick();
        // Submitting with the prompt still chosen asks for a mode.
        assertEquals("Please select Renewal Mode", ShadowToast.getTextOfLatestToast());
        choose(modes, 5);
        // Position 5 shows the account balance block and hides the amount field; position 4 does
        // the reverse.
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.renewalAccBalanceLin).getVisibility());
        assertEquals(View.GONE, deposit.findViewById(R.id.renewalAmountLin).getVisibility());
        choose(modes, 4);
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.renewalAmountLin).getVisibility());
        assertEquals(View.GONE, deposit.findViewById(R.id.renewalAccBalanceLin).getVisibility());
        submit.performClick();
        assertEquals("Enter an Amount", ShadowToast.getTextOfLatestToast());
        // A null result means no PROCESS request was recorded, so the missing amount stopped the
        // submit before it reached the bank.
        assertEquals(null, BankServer.lastRequest("ofsOperation", "PROCESS"));
        ((EditText) deposit.findViewById(R.id.renewalAmountInput)).setText("5000");
        submit.performClick();
        await("the confirmation", () -> "Your TDA conditions have been modified.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = BankServer.lastRequest("ofsOperation", "PROCESS");
        // Position 4 goes out as mode 7, so a list position is not always the code that is sent,
        // unlike position 2 in the test above.
        assertEquals("7", sent.get("fieldName:RENEWAL.MODE:14"));
        assertEquals("5000", sent.get("fieldName:NEW.PRIN.AMT:8"));
    }

    @Test
    public void choosingThePromptAgainClearsTheRenewalMode() throws Exception {
        TDARenewalAccountDetailsActivity deposit = renewalEditor(tokenLogin());
        Spinner modes = deposit.findViewById(R.id.renewalModeSpinner);
        choose(modes, 2);
        // Going back to the prompt after a real mode must clear the choice, so submitting asks for
        // a mode again and sends nothing.
        choose(modes, 0);
        deposit.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please select Renewal Mode", ShadowToast.getTextOfLatestToast());
        assertEquals(null, BankServer.lastRequest("ofsOperation", "PROCESS"));
    }

    /** Title, amount and share of each line of the portfolio list. */
    static List<String> lines(ViewGroup list) {
        // Each line becomes "title|amount|share", for example "Bonds|15000.00 USD|60.00%".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(text(list.getChildAt(i), R.id.tvTitle) + "|" + text(list.getChildAt(i), R.id.tvAmountCurrency)
                    + "|" + text(list.getChildAt(i), R.id.rvPercentage));
        return out;
    }

    /** The first page of a chart pager shows those texts whole. */
    static void chartShown(View charts, int... ids) {
        // Reads the pager's first child; a text whose height is at least one line height has not
        // been clipped away.
        View page = ((ViewGroup) charts).getChildAt(0);
        for (int id : ids) {
            TextView line = page.findViewById(id);
            assertTrue(line.getText() + " shown whole", line.getHeight() >= line.getLineHeight());
        }
    }

    /** The chart pager of the dashboard's widget of that view type once it has pages, else null. */
    static ViewGroup widgetCharts(int type) {
        // Returns null while the dashboard fragment or the widget is missing, or its pager has no
        // pages yet, so await can poll it without throwing.
        View widget = AccountsDashboardFragment.instance == null ? null : EbankingHomeTest.widgets().get(type);
        ViewGroup charts = widget == null ? null : widget.findViewById(R.id.vpCharts);
        return charts != null && charts.getChildCount() > 0 ? charts : null;
    }

    @Test
    public void portfolioShowsItsHoldingsAndExportsTheShownBreakdown() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        // Polls until that widget's chart pager has pages, then checks its title and amount are
        // shown whole.
        await("the portfolio widget's chart", () -> widgetCharts(4) != null);
        chartShown(widgetCharts(4), R.id.tvTitleChart, R.id.tvAmount);
        home.findViewById(R.id.myPortfolioLin).performClick();
        PortfolioActivity portfolio = open(home, PortfolioActivity.class);
        ViewGroup holdings = portfolio.findViewById(R.id.llPortfolio);
        await("the holdings", () -> holdings.getChildCount() > 0);
        assertFalse("no spinner once the holdings show", portfolio.findViewById(R.id.progressBar).isShown());
        assertEquals("Main Portfolio", text(portfolio, R.id.tvfilterPortfolio));
        // Each share is the holding over the total: 15000 / 25000 gives 60.00% and 10000 / 25000
        // gives 40.00%, with the total of 25,000 shown on the first chart page.
        assertEquals(Arrays.asList("Bonds|15000.00 USD|60.00%", "Funds|10000.00 USD|40.00%"), lines(holdings));
        chartShown(portfolio.findViewById(R.id.vpCharts), R.id.tvTitleChart, R.id.tvAmount);
        assertEquals("USD 25,000", text(((ViewGroup) portfolio.findViewById(R.id.vpCharts)).getChildAt(0), R.id.tvAmount));
        Drawable box = holdings.getChildAt(0).findViewById(R.id.tvAmountCurrency).getBackground();
        assertTrue("the amount on its dark box", box instanceof ColorDrawable && ((ColorDrawable) box).getColor() == Color.BLACK);
        holdings.getChildAt(0).findViewById(R.id.llContent).performClick();
        PortfolioDetailsActivity bonds = open(portfolio, PortfolioDetailsActivity.class);
        ListView bondList = bonds.findViewById(R.id.lvPortfolioDetails);
        assertFalse("no spinner once the bonds show", bonds.findViewById(R.id.progressBar).isShown());
        bondList.getAdapter().getView(0, null, bondList).findViewById(R.id.llContent).performClick();
        TransactionPortfolioDetailsActivity bond = open(bonds, TransactionPortfolioDetailsActivity.class);
        assertEquals("Example Bond 2030", text(bond, R.id.tvTitleHeader));
        assertEquals("15200.00 USD", text(bond, R.id.tvMarketAmountValue));
        // In the bonds list, picking entry 2 of the rating filter leaves no bonds, so the list
        // gives way to the no-data text.
        bonds.findViewById(R.id.rlAllCategories).performClick(); // the rating filter, its "BBB" entry
        ListView ratings = shadowOf(bonds.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategories);
        ratings.getAdapter().getView(2, null, ratings).findViewById(R.id.rlItem).performClick();
        assertEquals(0, bondList.getAdapter().getCount());
        assertEquals("no rows: no list, its words", Arrays.asList(false, true), shown(bonds, R.id.lvPortfolioDetails, R.id.tvNoDataFound));
        assertEquals("No data to display", text(bonds, R.id.tvNoDataFound));
        ((ViewPager) portfolio.findViewById(R.id.vpCharts)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("USD|25000.00 USD|100.00%"), lines(holdings));

        // as on a device, the public Downloads folder lies in the external storage the file provider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(portfolio.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The export follows the breakdown now shown, so the request path ends in currency/all for
        // portfolio 1001.
        portfolio.findViewById(R.id.exportBtn).performClick();
        Intent[] viewer = new Intent[1];
        // getNextStartedActivity consumes what it returns, so the array keeps the intent the wait
        // found for the checks below.
        await("the PDF viewer", () -> (viewer[0] = shadowOf(portfolio).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        assertEquals("com.norletec.application.provider", viewer[0].getData().getAuthority());
        assertEquals("/New-IB/portfolio/1001/export/currency/all", BankServer.lastRequest("/export/").get("_path"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Main Portfolio.pdf");
        // The file is named after the portfolio, and reading it as ISO-8859-1 maps each byte to
        // one character, so the PDF signature can be compared as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // the second portfolio shows its own holdings
        ((ViewPager) portfolio.findViewById(R.id.vpCharts)).setCurrentItem(0);
        portfolio.findViewById(R.id.rlAllPortfolio).performClick();
        ListView ids = shadowOf(portfolio.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategories);
        ids.getAdapter().getView(1, null, ids).findViewById(R.id.rlItem).performClick();
        // Waits for the filter label to change, then idles so the list is rebuilt from the second
        // portfolio's holdings.
        await("the second portfolio", () -> "Retirement Portfolio".equals(text(portfolio, R.id.tvfilterPortfolio)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Equities|8000.00 EUR|100.00%"), lines(holdings));
    }

    @Test
    public void loansListAndLoanDetails() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        // The same loans section view is kept, so its business loans button can be pressed later
        // in this test.
        View section = section(home, R.id.loansLin);
        section.findViewById(R.id.retailLoansBtn).performClick();
        EbankingLoansActivity loans = open(home, EbankingLoansActivity.class);
        View first = row(loans.findViewById(R.id.loansList), 0);
        // The list's no-data text is set even though rows are shown.
        assertEquals("No data found.", text(loans, R.id.noDataTxt));
        fillsScreen(loans, R.id.db1_root);
        assertEquals("PERSONAL LOAN USD", text(first, R.id.stoRefAndType));
        assertEquals("15,000.00", text(first, R.id.stoAmountAndCurr));
        first.performClick();
        LoansDetailsActivity loan = open(loans, LoansDetailsActivity.class);
        assertEquals("-8,400.00", text(loan, R.id.retailRemainingAmntVal));
        assertEquals("8.75 %", text(loan, R.id.interestVal));
        assertEquals("LD2400100001", text(loan, R.id.retailLDRefVal));
        // Of the type-specific rows, a retail loan shows only its LD reference; the corporate,
        // card, LC, LG and account rows stay hidden.
        assertEquals("a retail loan shows only its own rows", Arrays.asList(true, false, false, false, false, false),
                shown(loan, R.id.retailLDRefVal, R.id.corpLoanTypeVal, R.id.crdCardTypeVal, R.id.lcTypeVal, R.id.lgTypeVal, R.id.accNumbINCCVal));
        fillsScreen(loan, R.id.mainLin);

        section.findViewById(R.id.businessLoansBtn).performClick();
        EbankingLoansActivity business = open(home, EbankingLoansActivity.class);
        View loanRow = row(business.findViewById(R.id.loansList), 0);
        // A business loan row shows its type with the amount in parentheses, and its currency with
        // the remaining amount.
        assertEquals("BUSINESS LOAN (250,000.00)", text(loanRow, R.id.stoRefAndType));
        assertEquals("USD - 182,300.00", text(loanRow, R.id.stoAmountAndCurr));
        loanRow.performClick();
        LoansDetailsActivity businessLoan = open(business, LoansDetailsActivity.class);
        // Unpaid, remaining and interest are read from the corporate rows of the details screen.
        assertEquals(Arrays.asList("2,450.00", "-182,300.00", "7.25"), Arrays.asList(text(businessLoan, R.id.corpUnpaidAmntVal),
                text(businessLoan, R.id.corpRemainingAmntVal), text(businessLoan, R.id.corpInterestVal)));
    }

    @Test
    public void productsHeldListAndPolicyDetails() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        section(home, R.id.myProductsLin).findViewById(R.id.producsInsurancePoliciesBtn).performClick();
        EbankingProductsActivity products = open(home, EbankingProductsActivity.class);
        assertEquals("Your Active Insurance Policies", text(products, R.id.amountInput));
        assertEquals("No data found.", text(products, R.id.noDataTxt));
        // On the policies page the cards pager is laid out with zero height.
        assertEquals("the cards pager takes no room on the policies page", 0, products.findViewById(R.id.events_pager).getHeight());
        View first = row(products.findViewById(R.id.productsCardsList), 0);
        assertEquals("LIFE-0001 (LIFE INSURANCE)", text(first, R.id.stoRefAndType));
        first.performClick();
        ProductsDetailsActivity policy = open(products, ProductsDetailsActivity.class);
        assertEquals("LIFE-0001", text(policy, R.id.policyNumberVal));
        assertEquals("100,000.00", text(policy, R.id.capitalVal));
        assertEquals("01 JAN 2044", text(policy, R.id.maturityVal));
        // Of the three product blocks, only the policy block is shown.
        assertEquals("a policy shows only its block", Arrays.asList(true, false, false),
                shown(policy, R.id.policyNumberVal, R.id.cardTypeVal, R.id.safeBoxNumberVal));
        fillsScreen(policy, R.id.mainLin);
    }

    @Test
    public void recurringPaymentsStandingOrdersUpcomingAndBills() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        View products = section(home, R.id.myProductsLin);
        products.findViewById(R.id.standingOrdersBtn).performClick();
        StandingOrdersActivity orders = open(home, StandingOrdersActivity.class);
        View first = row(orders.findViewById(R.id.STOList), 0);
        assertEquals("STO0001 - STANDING ORDER", text(first, R.id.stoRefAndType));
        assertEquals("USD - 300.00", text(first, R.id.stoAmountAndCurr));
        fillsScreen(orders, R.id.db1_root);
        // The standing orders screen does not list upcoming payments, and their list is laid out
        // with zero height.
        assertEquals("the upcoming payments it doesn't list take no room", 0, orders.findViewById(R.id.upcomingPaymentsList).getHeight());
        first.performClick();
        StandingOrdersDetails_Activity order = open(orders, StandingOrdersDetails_Activity.class);
        assertEquals("MARY SAMPLE", text(order, R.id.payToVal));
        assertEquals("01-0200345-678-901", text(order, R.id.credAccVal));
        fillsScreen(order, R.id.mainLin);

        products.findViewById(R.id.upcomingPaymentsBtn).performClick();
        UpcomingPaymentsActivity upcoming = open(home, UpcomingPaymentsActivity.class);
        // Only the start of the row text is checked, so the rest of the line is free to change.
        assertTrue(text(row(upcoming.findViewById(R.id.upcomingPaymentsList), 0), R.id.transacAccNumbAndCurrAndBal)
                .startsWith("FWD0001"));
        fillsScreen(upcoming, R.id.db1_root);
        products.findViewById(R.id.billDomBtn).performClick();
        BillDomiciliationActivity bills = open(home, BillDomiciliationActivity.class);
        assertEquals("EDL-2231", text(row(bills.findViewById(R.id.billDomiList), 0), R.id.billRefVal));
        fillsScreen(bills, R.id.db1_root);
    }

    /** Settings, personalise, the first account: its rename screen with the name field enabled. */
    static PersonalizeAccountActivity renameScreen(PersonalizeAccountChooserActivity[] chooser) throws Exception {
        // Logs in itself and passes the chooser back through the one-element array, since the
        // method already returns the rename screen and the rename test needs both.
        Menu_EbankingActivity home = tokenLogin();
        section(home, R.id.settingsLin).findViewById(R.id.personalizeAccBtn).performClick();
        chooser[0] = open(home, PersonalizeAccountChooserActivity.class);
        View first = row(chooser[0].findViewById(R.id.accList), 0);
        assertEquals("Salary", text(first, R.id.stoRefAndType));
        fillsScreen(chooser[0], R.id.db1_root);
        first.performClick();
        PersonalizeAccountActivity rename = open(chooser[0], PersonalizeAccountActivity.class);
        assertEquals("acct # 0010100001001", text(rename, R.id.accountNumber));
        // The name field's isEnabled is the wait condition, so the test goes on only once the
        // field takes input.
        await("the name field", rename.findViewById(R.id.personalizedNameInput)::isEnabled);
        fillsScreen(rename, R.id.mainRel);
        readsInOrder(rename, R.id.mainHeaderRel, R.id.personalizedName, R.id.accountNumber, R.id.personalizedNameInput, R.id.submitBtn);
        return rename;
    }

    @Test
    public void renamedAccountShowsInTheNextList() throws Exception {
        PersonalizeAccountChooserActivity[] chooser = new PersonalizeAccountChooserActivity[1];
        PersonalizeAccountActivity rename = renameScreen(chooser);
        ((EditText) rename.findViewById(R.id.personalizedNameInput)).setText("Household");
        rename.findViewById(R.id.submitBtn).performClick();
        await("the confirmation", () -> "Your Account Name has been changed".equals(ShadowToast.getTextOfLatestToast()));
        // The rename request is the one sent with version ",MB.AI.SHORT.NAME", and the new name
        // travels in fieldName:AI.NAME.
        assertEquals("Household", BankServer.lastRequest("version", ",MB.AI.SHORT.NAME").get("fieldName:AI.NAME"));
        // Delivers the rename screen's result code to the chooser under request code 326, as
        // returning from the rename screen would, so the chooser can reload its list.
        shadowOf(chooser[0]).callOnActivityResult(326, shadowOf(rename).getResultCode(), null);
        ListView accounts = chooser[0].findViewById(R.id.accList);
        // Waits until the first account in the reloaded list reads the new name.
        await("the renamed account", () -> "Household".equals(text(accounts.getAdapter().getView(0, null, accounts), R.id.stoRefAndType)));
    }

    @Test
    public void renameRefusesAnEmptyNameAndSpecialCharacters() throws Exception {
        PersonalizeAccountActivity rename = renameScreen(new PersonalizeAccountChooserActivity[1]);
        EditText name = rename.findViewById(R.id.personalizedNameInput);
        name.setText("");
        rename.findViewById(R.id.submitBtn).performClick();
        assertEquals("Fill personalized name you want to change", ShadowToast.getTextOfLatestToast());
        name.setText("Home & Co");
        rename.findViewById(R.id.submitBtn).performClick();
        // The ampersand in "Home & Co" is refused with the special-characters toast.
        assertEquals("No special characters (&,_,\",!,$,#,%,etc..) are allowed", ShadowToast.getTextOfLatestToast());
        // Neither refused name sent a rename request.
        assertEquals(null, BankServer.lastRequest("version", ",MB.AI.SHORT.NAME"));
    }

    @Test
    public void rowHandlerReadsEveryRowOfAReply() throws Exception {
        // A short enquiry reply is parsed through SAX with RowHandler as the content handler.
        com.norletec.application.parser.RowHandler handler = new com.norletec.application.parser.RowHandler();
        org.xml.sax.XMLReader reader = javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new org.xml.sax.InputSource(new java.io.StringReader("<enquiry><results>1 - 2 of 2</results><caption>1 - 2 of 2</caption>"
                + "<columnheaders><columnheader>Loan</columnheader><columnheader>Currency</columnheader></columnheaders>"
                + "<row><cap>PERSONAL LOAN</cap><cap>USD</cap></row><row><cap>CAR LOAN</cap><cap>EUR</cap></row></enquiry>")));
        // The handler keeps one String array per row, with cells in <cap> order; results, caption
        // and column headers add no rows.
        assertEquals(Arrays.asList("PERSONAL LOAN", "USD", "CAR LOAN", "EUR"), Arrays.asList(
                handler.rows.get(0)[0], handler.rows.get(0)[1], handler.rows.get(1)[0], handler.rows.get(1)[1]));
    }

    @Test
    public void rowsMergedIntoTheLoansOrProductsShowAfterTheirRows() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        section(home, R.id.loansLin).findViewById(R.id.retailLoansBtn).performClick();
        ListView list = open(home, EbankingLoansActivity.class).findViewById(R.id.loansList);
        // Waiting for row 0 first means the count taken next includes every loaded loan.
        row(list, 0);
        int shown = list.getAdapter().getCount();
        ((com.norletec.application.adapters.LoansAdapter) list.getAdapter()).mergeRows(new String[][]{{"CAR LOAN", "EUR", "9,000.00"}}, home);
        assertEquals("CAR LOAN EUR", text(row(list, shown), R.id.stoRefAndType));
        // the same for the products held
        section(home, R.id.myProductsLin).findViewById(R.id.producsInsurancePoliciesBtn).performClick();
        ListView policies = open(home, EbankingProductsActivity.class).findViewById(R.id.productsCardsList);
        row(policies, 0);
        int held = policies.getAdapter().getCount();
        ((com.norletec.application.adapters.ProductsAdapter) policies.getAdapter()).mergeRows(new String[][]{{"LIFE-0002", "LIFE INSURANCE", "5,000.00", "USD"}}, home);
        // A merged policy shows as "number (type)", like a loaded one.
        assertEquals("LIFE-0002 (LIFE INSURANCE)", text(row(policies, held), R.id.stoRefAndType));
    }
}
