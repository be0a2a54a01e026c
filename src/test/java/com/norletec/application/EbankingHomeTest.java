/*
 * Robolectric tests of entering e-banking and of its home screens, driven against the BankServer
 * backend, whose request log lets tests count calls by path. Fingerprint login is simulated with
 * the shadow sensor and biometric prompt; SMS registration is carried out by the test itself,
 * which parses the form from the HTML given to a WebView, posts it with HttpURLConnection and
 * hands the reply to the page's HTMLOUT JavaScript bridge. Dashboard totals are worked out again
 * from the backend's data files and compared to the cards on screen. The widgets list is measured
 * and laid out by hand so that its children exist. Static state is shared between steps:
 * AccountsDashboardFragment.instance, AppPreferences, EbankingLoginChooser.tokenCookie and
 * AppConstants flags.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.currentAccountsUsd;
import static com.norletec.application.EbankingSessionTest.dashboard;
import static com.norletec.application.EbankingSessionTest.login;
import static com.norletec.application.EbankingSessionTest.open;
import static com.norletec.application.StatementsTest.card;
import static com.norletec.application.StatementsTest.dialog;
import static com.norletec.application.StatementsTest.home;
import static com.norletec.application.StatementsTest.idle;
import static com.norletec.application.StatementsTest.myAccounts;
import static com.norletec.application.StatementsTest.table;
import static com.norletec.application.StatementsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.ebanking_activities.*;
import com.norletec.application.ebanking_activities.services.TDARenewalAccountDetailsActivity;
import com.norletec.application.ebanking_activities.transfers.*;
import com.norletec.application.ebanking_activities.transfers.donations.NGOActivity;
import com.norletec.application.fragments2.*;
import com.norletec.application.utils.AppPreferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Supplier;
import java.util.regex.*;

import backend.BankServer;

/**
 * Into e-banking and its home (jobs 17, 18, 20-22): fingerprint quick login, SMS registration (the
 * test posts a page's form as the WebView would), dashboard, More sheet, my accounts by type.
 */
@RunWith(RobolectricTestRunner.class)
public class EbankingHomeTest extends WithBackend {

    /**
     * Dashboard card titles mapped to the account type codes in the accounts table; assertSums
     * requires the dashboard's titles to equal these four keys exactly.
     */
    static final Map<String, String> CARDS = Map.of("Currents", "CA", "Credit Cards", "CC", "Loans", "LN", "Savings", "TD");

    /** MenuPage's "My Accounts" tile tapped. */
    static MenuPage myAccountsTile() {
        MenuPage menu = StartTest.start();
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        grid.getAdapter().getView(StartTest.tiles(menu).indexOf("My Accounts"), null, grid).performClick();
        return menu;
    }

    /**
     * String.matches needs the whole lower-cased path to match, so ".*login" counts only the paths
     * that end in "login".
     */
    static int count(String pathPattern) {
        int n = 0;
        for (Map<String, String> r : BankServer.requests()) if (r.get("_path").toLowerCase().matches(pathPattern)) n++;
        return n;
    }

    /** A fingerprint sensor, then an SMS login (it keeps the cookie the home tile checks). */
    static Menu_EbankingActivity smsLoginWithASensor() throws Exception {
        // The sensor reports hardware and one enrolled fingerprint before the login, so the
        // settings screen is built with a sensor present.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        OTPBySMS otp = open(login(true, "1234"), OTPBySMS.class);
        otp.otpInput.setText("654321");
        otp.findViewById(R.id.proceedBtn).performClick();
        // The home is returned only once EbankingSessionTest.settled reports it ready, so callers
        // can go straight to Settings.
        return EbankingSessionTest.settled(open(otp, Menu_EbankingActivity.class));
    }

    /** Settings, then the fingerprint switch ("Remember me" when asked); its label. */
    static TextView fingerprintSwitch(Menu_EbankingActivity home) {
        home.findViewById(R.id.settingsLin).performClick();
        idle();
        View settings = home.getCurrentFragment().getView();
        // The stored flag is read before the tap: when fingerprint is off, the tap is expected to
        // raise a dialog whose Remember me button must be pressed, while turning it off raises
        // none.
        boolean on = AppPreferences.getInstance(home).getBoolean(AppPreferences.fingerprintKey, false);
        settings.findViewById(R.id.fingerPrintBtn).performClick();
        if (!on) ShadowDialog.getLatestDialog().findViewById(R.id.rememberMeBtn).performClick();
        return settings.findViewById(R.id.fingerPrintTxt);
    }

    static boolean fingerprintOn() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Both preferences must be true; fingerprint alone, without Remember me, counts as off.
        return prefs.getBoolean(AppPreferences.rememberMeKey, false) && prefs.getBoolean(AppPreferences.fingerprintKey, false);
    }

    @Test
    public void fingerprintTurnedOnInSettingsReopensTheAccountsFromTheHomeTile() throws Exception {
        Menu_EbankingActivity home = smsLoginWithASensor();
        TextView label = fingerprintSwitch(home);
        // The prompt opened by the switch is completed successfully, and idling lets the label and
        // the preferences update.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("Disable Fingerprint", label.getText().toString());
        assertTrue(fingerprintOn());

        // The login count is taken before the tile is used, so the later check proves that the
        // fingerprint reopened the accounts without a new login request.
        int logins = count(".*login");
        // Cleared so the static field can only point to a dashboard built after this point, the
        // one the tile reopens.
        AccountsDashboardFragment.instance = null;
        MenuPage menu = myAccountsTile();
        // Before the fingerprint succeeds, the tile must not start any screen, the login screen
        // included.
        assertNull("no login screen", shadowOf(menu).getNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Menu_EbankingActivity again = open(menu, Menu_EbankingActivity.class);
        assertEquals(currentAccountsUsd(), dashboard(again).get("Currents"));
        assertEquals("no new login", logins, count(".*login"));

        assertEquals("Enable Fingerprint", fingerprintSwitch(again).getText().toString());
        // Default true is passed, so a false result proves that false was actually stored when the
        // switch was turned off.
        assertFalse(AppPreferences.getInstance(again).getBoolean(AppPreferences.fingerprintKey, true));
    }

    @Test
    public void threeFailedFingerprintsTurnItOffInSettingsAndACancelAtTheHomeTileLogsOut() throws Exception {
        Menu_EbankingActivity home = smsLoginWithASensor();
        TextView label = fingerprintSwitch(home);
        for (int attempt = 0; attempt < 3; attempt++) {
            // Each failure is idled separately so the screen handles every failed attempt in turn;
            // after three, the switch label and both flags show fingerprint off.
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle();
        }
        assertEquals("Enable Fingerprint", label.getText().toString());
        assertFalse(fingerprintOn());

        fingerprintSwitch(home);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(fingerprintOn());
        myAccountsTile();
        // A user cancel at the home tile's prompt triggers a logout rather than falling back to
        // another login.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        await("the logout", () -> "Logout successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The session-destroy request carries the user, and the static token cookie is cleared
        // afterwards.
        assertEquals("DEMOUSER", BankServer.lastRequest("requestType", "DESTROY.SESSION").get("user"));
        assertNull(EbankingLoginChooser.tokenCookie);
    }

    /** The action and inputs of the form a page's WebView is given. */
    static Map<String, String> form(Supplier<WebView> page) throws InterruptedException {
        // Takes a Supplier because the activity may swap in a new WebView; waits until one exists
        // and has been given HTML through loadDataWithBaseURL.
        await("the registration page", () -> page.get() != null && shadowOf(page.get()).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page.get()).getLastLoadDataWithBaseURL().data;
        Map<String, String> form = new HashMap<>();
        // Two alternatives: group 1 takes an unquoted action value up to the next whitespace,
        // stored under "_action"; otherwise groups 2 and 3 take a name="..." that is followed
        // directly by value="...". For example, name="phone" value="3456" gives phone to 3456.
        // Inputs with other attributes between name and value are not picked up, and a repeated
        // name keeps its last value.
        Matcher m = Pattern.compile("action=(\\S+)|name=\"([^\"]+)\"\\s*value=\"([^\"]*)\"").matcher(html);
        while (m.find()) form.put(m.group(1) != null ? "_action" : m.group(2), m.group(1) != null ? m.group(1) : m.group(3));
        return form;
    }

    /** The WebView's part: posts the form, gives the reply to the page's HTMLOUT bridge. */
    static void submit(WebView page, Map<String, String> form) throws Exception {
        // The action is taken out of the map, so it is used as the URL and not posted as a field;
        // setDoOutput together with writing a body turns the request into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(form.remove("_action")).openConnection();
        c.setDoOutput(true);
        StringJoiner body = new StringJoiner("&");
        // Keys are sent as they are and values URL-encoded as UTF-8; HashMap order is arbitrary,
        // so field order in the body is not fixed.
        for (Map.Entry<String, String> e : form.entrySet()) body.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), "UTF-8"));
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        // The bridge's showHTML method is called through reflection, with setAccessible so that it
        // can be invoked from here.
        Method show = bridge.getClass().getDeclaredMethod("showHTML", String.class);
        show.setAccessible(true);
        // (?s) lets the dot cross line breaks, so the two alternatives remove everything up to
        // <body> and from </body> onwards, leaving only the reply's body markup for the bridge.
        show.invoke(bridge, new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*<body>|</body>.*", ""));
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void smsRegistrationBindsTheUserThenSetsTheNewPinWhichLogsIn() throws Exception {
        MenuPage menu = myAccountsTile();
        // The login chooser is built from the intent that the My Accounts tile queued, so it
        // starts as the app itself started it.
        EbankingLoginChooser chooser = Robolectric.buildActivity(EbankingLoginChooser.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        chooser.findViewById(R.id.firstTimeRegTxt).performClick();
        dialog(chooser, "FirstTimeRegFragment").getView().findViewById(R.id.smsOtpBtn).performClick();
        FirstTimeRegActivity reg = open(chooser, FirstTimeRegActivity.class);
        fillsScreen(reg, R.id.mainRel);
        // The PIN field stays hidden on the first registration step; the PIN is only set on the
        // SMS step.
        assertEquals(View.GONE, reg.findViewById(R.id.createPin_Input).getVisibility());
        type(reg, R.id.userId_Input, "DEMOUSER");
        type(reg, R.id.phoneNumber_input, "3456");
        // a wrong memorable word is refused
        type(reg, R.id.memoWord_Input, "RED SKY");
        reg.findViewById(R.id.enterBtn).performClick();
        // The refused attempt still goes through a page form; the backend's reply, handed to the
        // bridge, produces the error toast and starts no screen.
        Map<String, String> refused = form(() -> reg.webView);
        submit(reg.webView, refused);
        assertEquals("Invalid User ID or Memorable word", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
        // The refused WebView is kept, so the next wait only accepts a different WebView instance
        // and never parses the old form again.
        WebView refusedPage = reg.webView;
        type(reg, R.id.memoWord_Input, "BLUE SKY");
        reg.findViewById(R.id.enterBtn).performClick();
        Map<String, String> bind = form(() -> reg.webView == refusedPage ? null : reg.webView);
        // The action and the three fields are joined with spaces so that one comparison checks
        // them together.
        assertEquals("https://e-banking.bank.example/ARC-OOB/unprotected/BindOobServlet? DEMOUSER BLUE SKY 3456",
                bind.get("_action") + " " + bind.get("userId") + " " + bind.get("memData") + " " + bind.get("phone"));
        submit(reg.webView, bind);

        FirstTimeReg_SMS_Activity sms = open(reg, FirstTimeReg_SMS_Activity.class);
        assertEquals("DEMOUSER", ((TextView) sms.findViewById(R.id.userId_Input)).getText().toString());
        type(sms, R.id.SMS_OTP_Input, "654321");
        type(sms, R.id.createPin_Input, "135790");
        type(sms, R.id.confirmPin_Input, "135790");
        sms.findViewById(R.id.enterBtn).performClick();
        Map<String, String> pin = form(() -> sms.webView);
        assertEquals("https://ebanking.bank.example/ARC-OOB/unprotected/BindPinServlet? DEMOUSER 654321 135790 135790",
                pin.get("_action") + " " + pin.get("userId") + " " + pin.get("otp") + " " + pin.get("pin") + " " + pin.get("confirmPin"));
        submit(sms.webView, pin);
        // The backend's last bindpinservlet request holds the PIN that the form posted.
        assertEquals("135790", BankServer.lastRequest("bindpinservlet").get("pin"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration successful \n Login to continue", shadowOf(done).getMessage().toString());
        // Confirming the success dialog, then idling, makes the SMS registration screen finish.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sms.isFinishing());
        // the new PIN now logs in: the stand-in asks for the SMS code
        open(login(true, "135790"), OTPBySMS.class);
    }

    /** An account type's balances summed in USD or LBP, converted and rounded as the stand-in does. */
    static String sum(String type, String ccy) throws Exception {
        // The LBP rate is read from the backend's data file: substring(9) skips the nine-character
        // prefix "rate.LBP|". Without such a line, lbp stays 0.
        double lbp = 0;
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/customer.txt")))
            if (line.startsWith("rate.LBP|")) lbp = Double.parseDouble(line.substring(9));
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> a : table("accounts")) {
            // Every balance is first turned into USD, with LBP balances divided by the rate, and
            // multiplied back by the rate when LBP is asked for. Each account is rounded half-even
            // to two decimals before it is added. For example, with a rate of 1,000, an LBP
            // balance of 2,500 gives 2.50 USD.
            double usd = Double.parseDouble(a.get("balance")) / (a.get("ccy").equals("LBP") ? lbp : 1);
            if (a.get("type").equals(type)) sum = sum.add(BigDecimal.valueOf(ccy.equals("USD") ? usd : usd * lbp).setScale(2, RoundingMode.HALF_EVEN));
        }
        // Locale.US gives comma grouping and a dot for decimals, so a total of 1234.5 reads
        // "1,234.50 USD".
        return String.format(Locale.US, "%,.2f %s", sum, ccy);
    }

    static void assertSums(Menu_EbankingActivity home, String ccy) throws Exception {
        Map<String, String> cards = dashboard(home);
        // The dashboard must show exactly the four card titles; then each card's text must equal
        // the total worked out for its type code.
        assertEquals(CARDS.keySet(), cards.keySet());
        for (Map.Entry<String, String> card : CARDS.entrySet()) assertEquals(card.getKey(), sum(card.getValue(), ccy), cards.get(card.getKey()));
    }

    @Test
    public void dashboardShowsTheBalancesQuickActionsAndSideMenuHubs() throws Exception {
        // Customer data is set before home() logs in, so the session is created with PFM, one
        // portfolio and the donation banner.
        BankServer.customer("session.userState", "{\"PFM\":true,\"portfolio\":true,\"portfolioIds\":[\"1001\"]}");
        BankServer.customer("session.dashboardBanner", "{\"isDonation\":true}");
        Menu_EbankingActivity home = home();
        assertSums(home, "USD");
        // the widgets in the catalogue's order; the expenses widget has the month's figures
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), new ArrayList<>(widgets().keySet()));
        // The expenses text fills in after its own request, so the test waits for it before
        // reading the widget.
        await("the month's expenses", () -> ((TextView) widgets().get(2).findViewById(R.id.tvExpenses)).length() > 0);
        View expenses = widgets().get(2);
        assertEquals("My Expenses: -190.85 USD", label(expenses, R.id.headerTitle) + " " + label(expenses, R.id.tvExpenses));
        assertEquals(View.GONE, expenses.findViewById(R.id.llContentNotPfmUser).getVisibility());
        assertTrue("the chart's percentage has room", expenses.findViewById(R.id.tvPercent).getHeight() > 0);
        assertEquals("no income this month: no share of it", "0%", label(expenses, R.id.tvPercent));
        RecyclerView actions = AccountsDashboardFragment.instance.quickActionsList;
        Map<String, View> shown = new LinkedHashMap<>();
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++) {
            // A new holder of view type 0 is created and bound for each position outside any
            // layout, and each action is keyed by its title and description.
            RecyclerView.ViewHolder holder = actions.getAdapter().createViewHolder(actions, 0);
            actions.getAdapter().bindViewHolder(holder, i);
            shown.put(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tvDesc)).getText(), holder.itemView.findViewById(R.id.cvAction));
        }
        assertEquals(Arrays.asList("Circular 151 Transfer", "Statements Download", "Helping hands Make a Donation"), new ArrayList<>(shown.keySet()));
        shown.get("Statements Download").performClick();
        assertEquals(MonthlyStatementsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shown.get("Helping hands Make a Donation").performClick();
        assertEquals(NGOActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a hub's page: the box it paints and slides in holds all of it, from its first view (the Services title above the items)
        Object[][] hubs = {{R.id.servicesLin, "Services", ServicesFragment.class, R.id.servicesLin, "Services"},
                {R.id.transfersLin, "Payments", TransfersFragment.class, R.id.transfersLin, "transferOwnAccBtn"},
                {R.id.myProductsLin, "My Products", ProductsFragment.class}, {R.id.settingsLin, "Settings", SettingsFragment.class, R.id.fraudLin, "personalizeAccBtn"},
                {R.id.myAccLinPfm, "My Dashboard", AccountsDashboardFragment.class}};
        for (Object[] hub : hubs) {
            home.findViewById((Integer) hub[0]).performClick();
            idle();
            assertEquals(hub[1], text(home, R.id.headerTitle));
            assertTrue(hub[1] + " shows " + home.getCurrentFragment(), ((Class<?>) hub[2]).isInstance(home.getCurrentFragment()));
            if (hub.length == 3) continue;
            ViewGroup page = (ViewGroup) home.getCurrentFragment().getView();
            ViewGroup box = page.findViewById((Integer) hub[3]);
            View first = box.getChildAt(0);
            // The first child's word is its text when it is a TextView, otherwise the entry name
            // of its resource id.
            String word = first instanceof TextView ? ((TextView) first).getText().toString() : home.getResources().getResourceEntryName(first.getId());
            // When the box is not the page's first child, the actual value is a fixed phrase that
            // can never equal the expected one, so the assertion fails and names the cause.
            assertEquals(hub[4], box == page.getChildAt(0) ? word : "a box inside the page");
            // StartTest.readable is then run on the whole hub page.
            StartTest.readable(page);
        }

        // the widgets: portfolio, expenses (PFM), cards
        View widgets = AccountsDashboardFragment.instance.getView();
        widgets.findViewById(R.id.tvViewPortfolio).performClick();
        PortfolioActivity portfolio = open(home, PortfolioActivity.class);
        // The portfolio screen counts as loaded only once its filter shows the portfolio's name.
        await("the portfolio", () -> "Main Portfolio".equals(text(portfolio, R.id.tvfilterPortfolio)));
        widgets.findViewById(R.id.tvViewMyExpanses).performClick();
        assertEquals(MyExpensesNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        widgets.findViewById(R.id.tvViewMyCards).performClick();
        idle();
        assertEquals("My Cards", text(home, R.id.headerTitle));
        assertTrue(home.getCurrentFragment() instanceof CardsProductsFragment);
    }

    static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dashboard's widgets laid out as the screen shows them: each section's view type, in order, and its view. */
    static Map<Integer, View> widgets() {
        // The list is measured at an exact width of 1080 with unspecified height, so it lays out
        // every item and each widget becomes a child.
        RecyclerView list = AccountsDashboardFragment.instance.widgetsList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        Map<Integer, View> shown = new LinkedHashMap<>();
        // Keyed by view type in child order; if two children had the same type, the later one
        // would replace the earlier.
        for (int i = 0; i < list.getChildCount(); i++) shown.put(list.getChildViewHolder(list.getChildAt(i)).getItemViewType(), list.getChildAt(i));
        return shown;
    }

    /** The texts a widget shows in that view, one a child of the group (a card page, a news row). */
    static List<String> texts(View widget, int group, int id) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = widget.findViewById(group);
        // Reads one label per direct child of the group, so the group's children must each contain
        // the id.
        for (int i = 0; i < rows.getChildCount(); i++) out.add(label(rows.getChildAt(i), id));
        return out;
    }

    /** After the login, the cards and news widgets once their tasks have answered. */
    static Map<Integer, View> cardsAndNewsShown() throws Exception {
        home();
        // Both widgets are filled by separate tasks, so the test polls until the cards pager and
        // the news list each have at least one row.
        await("the cards and the news", () -> texts(widgets().get(5), R.id.cards_pager, R.id.tvCardNumber).size() > 0
                && texts(widgets().get(3), R.id.lvNews, R.id.newsTitle).size() > 0);
        return widgets();
    }

    @Test
    public void widgetsShowTheFirstPortfolioTheCardsAndTheLatestNews() throws Exception {
        Map<Integer, View> shown = cardsAndNewsShown();
        await("the portfolio", () -> label(widgets().get(4), R.id.headerTitle).length() > 0);
        assertEquals("Main Portfolio", label(widgets().get(4), R.id.headerTitle));
        // its legend lists the portfolio's notes
        View portfolio = widgets().get(4);
        // The legend's percentages and titles are read from the rows of rvNotes, in the same
        // order.
        assertEquals("[60.00%, 40.00%] [Bonds, Funds]", texts(portfolio, R.id.rvNotes, R.id.tvPercentage) + " " + texts(portfolio, R.id.rvNotes, R.id.tvTitle));
        List<String> cards = new ArrayList<>(), news = new ArrayList<>();
        // Expected numbers are built from the holder's cards in the table, keeping the number from
        // its thirteenth character on behind the masked prefix.
        for (Map<String, String> card : table("cards")) if (card.get("holder").equals("JOHN SAMPLE")) cards.add("**** **** **** " + card.get("number").substring(12));
        assertEquals(cards, texts(shown.get(5), R.id.cards_pager, R.id.tvCardNumber));
        // both are credit cards: their pages hide what is available
        ViewGroup pages = shown.get(5).findViewById(R.id.cards_pager);
        for (int i = 0; i < pages.getChildCount(); i++) assertFalse(pages.getChildAt(i).findViewById(R.id.tvAvailableLabel).isShown());
        // Only the first three news items of the table are expected, in table order.
        for (Map<String, String> item : table("news").subList(0, 3)) news.add(item.get("title"));
        assertEquals(news, texts(shown.get(3), R.id.lvNews, R.id.newsTitle));
        // the accounts' rows and the news read on the dashboard's dark layer
        StartTest.readable(shown.get(1));
        StartTest.readable(shown.get(3));
    }

    @Test
    public void portfolioWidgetStaysHiddenForAUserWithoutPortfolios() throws Exception {
        BankServer.customer("session.userState", "{\"portfolio\":false,\"portfolioIds\":[]}");
        // With no portfolio ids, the portfolio widget's content stays hidden, and no request whose
        // path contains "portfolio" is made at all.
        assertEquals(View.GONE, cardsAndNewsShown().get(4).findViewById(R.id.llContent).getVisibility());
        assertEquals(0, count(".*portfolio.*"));
    }

    @Test
    public void cardsWidgetSaysSoToAUserWithoutCards() throws Exception {
        // A different customer name before login, which here yields the widget's no-cards panel.
        BankServer.customer("name", "NEW CUSTOMER");
        home();
        ViewGroup none = widgets().get(5).findViewById(R.id.llContentNoCards);
        assertTrue(none.isShown());
        assertEquals("No cards found", ((TextView) none.getChildAt(0)).getText().toString());
    }

    /** The More sheet's view: the dashboard header's options button. */
    static View moreSheet(Menu_EbankingActivity home) {
        home.findViewById(R.id.ivOptions).performClick();
        // The More sheet is the dialog fragment tagged FragmentLogout_Dialog, opened from the
        // options button.
        return dialog(home, "FragmentLogout_Dialog").getView();
    }

    /** More sheet, customise widgets: the widget labels in list order. */
    static List<String> widgets(Menu_EbankingActivity home, CustomiseWidgetsActivity[] screen) throws Exception {
        moreSheet(home).findViewById(R.id.tvCustomizeWidgets).performClick();
        // screen[0] hands the opened customise screen back to the caller, alongside the returned
        // labels.
        ListView list = (screen[0] = open(home, CustomiseWidgetsActivity.class)).findViewById(R.id.list1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.parentTxt)).getText().toString());
        return out;
    }

    @Test
    public void moreSheetShowsTheLimitsAndRateSwitchesTheCurrencyAndReordersTheWidgets() throws Exception {
        // With the limits popup enabled, the home shows the withDrawInfoDialog fragment, whose
        // fields fill in after their request.
        BankServer.customer("session.showLimitsPopup", "true");
        Menu_EbankingActivity home = home();
        View limits = home.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog").getView();
        TextView rate = limits.findViewById(R.id.tvExchangeRate);
        await("the limits", () -> rate.getText().length() > 0);
        assertEquals("Exchange rate: LBP 89,500", rate.getText().toString());
        assertEquals("Your weekly limit: USD 5,000", ((TextView) limits.findViewById(R.id.tvWeeklyLimit)).getText().toString());
        assertEquals("Under Circular 151 you can withdraw up to your weekly limit in cash.", label(limits, R.id.tvInfo));
        limits.findViewById(R.id.ivCloseBtn).performClick();

        View sheet = moreSheet(home);
        TextView exchange = sheet.findViewById(R.id.tvExchangeBtn);
        assertEquals("Change My Accounts currency to LBP", exchange.getText().toString());
        exchange.performClick();
        // After the switch, the same cards must show their totals worked out in LBP.
        assertSums(home, "LBP");

        CustomiseWidgetsActivity[] customise = new CustomiseWidgetsActivity[1];
        List<String> order = widgets(home, customise);
        ListView list = customise[0].findViewById(R.id.list1);
        // An exact height of 4000 makes room for the rows, so they exist as children for the drag.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A long press starts the drag; the system then sends the start and the drop to the row below.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Object dragState = ReflectionHelpers.getField(list.getChildAt(0).getViewRootImpl(), "mLocalDragState");
        assertNotNull(dragState);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP})
            list.getChildAt(1).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(dragState).build());
        customise[0].findViewById(R.id.saveBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(customise[0]).getResultCode());
        // The expected order moves the first label to index 1, which is what dropping the first
        // row on the second row should give.
        order.add(1, order.remove(0));
        // back on the dashboard, its sections follow the saved order
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), new ArrayList<>(widgets().keySet()));
        // Delivering RESULT_OK to the home makes it rebuild its widgets, so types 1 and 2 swap
        // places.
        shadowOf(home).receiveResult(customise[0].getIntent(), Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList(2, 1, 3, 4, 5, 6), new ArrayList<>(widgets().keySet()));
        assertEquals(order, widgets(home, customise));
    }

    @Test
    public void statementsMenuListsMyAccountsByTypeWithTheirBalances() throws Exception {
        Menu_EbankingActivity home = home();
        // a dashboard card's accounts, then a row's swipe action
        Object[][] swipes = {{"Currents", R.id.transferOwnAccSwipe, TransferOwnAccountsActivity.class},
                {"Credit Cards", R.id.llSettleCreditCardPayment, TransferCreditCardActivity.class}, {"Savings", R.id.llTermsAndDeposit, TDARenewalAccountDetailsActivity.class}};
        for (Object[] swipe : swipes) {
            // Each dashboard card opens the sub-accounts list of its type, and the first row's
            // swipe action is checked.
            card(home, (String) swipe[0]).findViewById(R.id.cvAccount).performClick();
            SubAccountsActivity sub = open(home, SubAccountsActivity.class);
            ListView rows = sub.findViewById(R.id.lvSubAccounts);
            View row = rows.getAdapter().getView(0, null, rows);
            // the action lies behind the row's surface, where a swipe reveals it
            ViewGroup swipeLayout = row.findViewById(R.id.swipe);
            // The action sits inside the first child of the swipe layout, the part that a swipe
            // reveals.
            View action = swipeLayout.getChildAt(0).findViewById((Integer) swipe[1]);
            assertEquals(View.VISIBLE, action.getVisibility());
            action.performClick();
            Activity opened = open(sub, (Class<? extends Activity>) swipe[2]);
            if (opened instanceof TransferOwnAccountsActivity)
                await("the account swiped", () -> text(opened, R.id.fromAccTxt).contains(StatementsTest.ACCOUNT));
        }
        Object[][] types = {{R.id.curentAccountsBtn, "Current Accounts", "CA"}, {R.id.creditAccountsBtn, "Credit Card Accounts", "CC"},
                {R.id.loanAccountsBtn, "Loan Accounts", "LN"}, {R.id.tdaAccountsBtn, "Term Deposit Accounts", "TD"}};
        for (Object[] type : types) {
            MyAccountsActivity mine = myAccounts(home, (Integer) type[0]);
            assertEquals(type[1], text(mine, R.id.amountInput));
            List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
            for (Map<String, String> a : table("accounts"))
                if (a.get("type").equals(type[2])) expected.add(String.format(Locale.US, "Balance: %s %,.2f", a.get("ccy"), Double.parseDouble(a.get("balance"))));
            ListView list = mine.findViewById(R.id.statsList);
            // A list without an adapter counts as showing no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.stoAmountAndCurr)).getText().toString());
            assertEquals(expected, shown);
        }
    }

    @Test
    public void cardsWhoseDetailsCannotBeFetchedSaySo() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        widgets().get(5).findViewById(R.id.tvDetails).performClick();
        CardsEbankingActivity cards = EbankingSessionTest.settled(open(home, CardsEbankingActivity.class));
        int asked = BankServer.requests().size();
        // An activity result is delivered with request and result codes both 555, and the loop
        // below waits for the request it leads to.
        shadowOf(cards).callOnActivityResult(555, 555, null);
        // the cards are listed; then the bank can't be reached for the first card's details
        for (int n = 0; n < 400 && (BankServer.requests().size() == asked || appTaskRunning()); n++) Thread.sleep(50);
        com.norletec.application.utils.AppConstants.isPinningEnabled = true;
        await("the message", () -> "An error has occured, try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A donation whose request cannot reach the bank says so and leaves the confirmation open. */
    @Test
    public void aDonationThatCannotReachTheBankSaysSo() throws Exception {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        // The confirmation screen is opened directly with its transfer extras, skipping the
        // earlier donation screens.
        android.content.Intent gift = new android.content.Intent(home, com.norletec.application.ebanking_activities.transfers.donations.TransferDonationConfirmationActivity.class)
                .putExtra("fromDebit", "0010100001001").putExtra("toCredit", "0090900001001").putExtra("amountStr", "50")
                .putExtra("selectedCurr", "USD").putExtra("debitCurr", "USD").putExtra("creditCurr", "USD").putExtra("transactionId", "FT1");
        Activity confirm = Robolectric.buildActivity(com.norletec.application.ebanking_activities.transfers.donations.TransferDonationConfirmationActivity.class, gift).setup().get();
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        // TransfersTest.slide sends the donation; the toast says it failed, and the screen must
        // stay open rather than finish.
        TransfersTest.slide(confirm);
        await("the failure", () -> "Transaction cannot be processed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
    }
}
