package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.fragments.LogoutDialogFragment;
import com.norletec.application.fragments.MoreDialogFragment;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BankServer;

/**
 * The e-banking session jobs against the back-end stand-in: token login, SMS login, a wrong PIN,
 * and logout (side menu, More sheet, on return from the background), each from MenuPage's
 * "My Accounts" tile through the app's own tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class EbankingSessionTest extends WithBackend {

    /** Idles the main looper until done holds, at most 20 s, while the tasks' threads run. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        StringBuilder paths = new StringBuilder();
        for (Map<String, String> r : BankServer.requests()) paths.append(' ').append(r.get("_path")).append(r.getOrDefault("enqname", ""));
        throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast() + "; requests:" + paths);
    }


    /** Waits until from starts a screen, checks it is the given one, and opens it. */
    static <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(screen.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** MenuPage's "My Accounts" tile, then the login form filled and sent. */
    static EbankingLoginChooser login(boolean sms, String pin) {
        MenuPage menu = StartTest.start();
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        grid.getAdapter().getView(StartTest.tiles(menu).indexOf("My Accounts"), null, grid).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(EbankingLoginChooser.class.getName(), next.getComponent().getClassName());
        EbankingLoginChooser screen = Robolectric.buildActivity(EbankingLoginChooser.class, next).setup().get();
        screen.findViewById(sms ? R.id.smsTab : R.id.tokenTab).performClick();
        ((EditText) screen.findViewById(R.id.userId_Input)).setText("DEMOUSER");
        ((EditText) screen.findViewById(R.id.tokenCode_Input)).setText("123456");
        ((EditText) screen.findViewById(R.id.pin_Input)).setText(pin);
        screen.findViewById(R.id.loginBtn).performClick();
        return screen;
    }

    static Menu_EbankingActivity tokenLogin() throws InterruptedException {
        return settled(open(login(false, "1234"), Menu_EbankingActivity.class));
    }

    /**
     * The screen once the app's tasks have rested for three looks in a row (after a login: the
     * dashboard's accounts, its widgets and each card's details), so that a job's own requests
     * don't meet them at the bank.
     */
    static <T> T settled(T screen) throws InterruptedException {
        int[] quiet = {0};
        await("the app's tasks to end", () -> (quiet[0] = appTaskRunning() ? 0 : quiet[0] + 1) > 2);
        return screen;
    }

    /** Title to amount of each dashboard card, as the adapter binds them. */
    static Map<String, String> dashboard(Menu_EbankingActivity home) throws InterruptedException {
        await("dashboard cards", () -> home.getCurrentFragment() instanceof AccountsDashboardFragment
                && AccountsDashboardFragment.instance.accountsList != null
                && AccountsDashboardFragment.instance.accountsList.getAdapter() != null);
        RecyclerView list = AccountsDashboardFragment.instance.accountsList;
        RecyclerView.Adapter adapter = list.getAdapter();
        Map<String, String> cards = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView amount = holder.itemView.findViewById(R.id.tvAmount);
            cards.put(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString(),
                    amount.getVisibility() == View.VISIBLE ? amount.getText().toString() : "");
        }
        return cards;
    }

    /** The USD total of the stand-in's current accounts (type CA), each converted at customer.txt's rate. */
    static String currentAccountsUsd() throws Exception {
        double lbpRate = 0;
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/customer.txt")))
            if (line.startsWith("rate.LBP|")) lbpRate = Double.parseDouble(line.substring(9));
        List<String> rows = Files.readAllLines(Paths.get("stubs/server/data/tables/accounts.txt"), StandardCharsets.UTF_8);
        List<String> head = Arrays.asList(rows.get(1).split("\\|"));
        BigDecimal sum = BigDecimal.ZERO;
        for (String row : rows.subList(2, rows.size())) {
            String[] c = row.split("\\|", -1);
            if (!c[head.indexOf("type")].equals("CA")) continue;
            double balance = Double.parseDouble(c[head.indexOf("balance")]);
            if (c[head.indexOf("ccy")].equals("LBP")) balance /= lbpRate;
            sum = sum.add(BigDecimal.valueOf(balance).setScale(2, RoundingMode.HALF_EVEN));
        }
        return String.format(Locale.US, "%,.2f USD", sum);
    }

    @Test
    public void tokenLoginOpensTheDashboardWithTheAccountSums() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        assertEquals("123456|1234", BankServer.lastRequest("TokenAuthLogin").get("password"));
        assertEquals("My Dashboard", ((TextView) home.findViewById(R.id.headerTitle)).getText().toString());
        Map<String, String> cards = dashboard(home);
        assertEquals(currentAccountsUsd(), cards.get("Currents"));
        assertTrue(cards.toString(), cards.containsKey("Loans") && cards.containsKey("Credit Cards"));
    }

    /** A login reply whose quick actions are null still gives the session its access token. */
    @Test
    public void aLoginWhoseQuickActionsAreNullKeepsTheAccessToken() throws Exception {
        BankServer.customer("session.quickActions", "null");
        Menu_EbankingActivity home = tokenLogin();
        assertFalse(AppPreferences.getInstance(home).getAccessToken().isEmpty());
    }

    @Test
    public void smsLoginSendsTheCodeAndOpensTheDashboard() throws Exception {
        OTPBySMS otp = open(login(true, "1234"), OTPBySMS.class);
        fillsScreen(otp, R.id.container);
        readsInOrder(otp, R.id.ivLogo, R.id.otpInput, R.id.proceedBtn, R.id.resendOtpBtn);
        assertEquals("1234", BankServer.lastRequest("PinLogin").get("UserPin"));
        otp.findViewById(R.id.resendOtpBtn).performClick();
        await("the code sent again", () -> BankServer.requests().stream().filter(r -> r.get("_path").endsWith("PinLogin")).count() == 2);
        assertEquals("DEMOUSER 1234", BankServer.lastRequest("PinLogin").get("UserId") + " " + BankServer.lastRequest("PinLogin").get("UserPin"));
        otp.otpInput.setText("654321");
        otp.findViewById(R.id.proceedBtn).performClick();
        Menu_EbankingActivity home = open(otp, Menu_EbankingActivity.class);
        assertEquals("654321", BankServer.lastRequest("OtpLogin").get("otp"));
        assertNotNull(BankServer.lastRequest("/ARC/Auth"));
        assertEquals(currentAccountsUsd(), dashboard(home).get("Currents"));
    }

    @Test
    public void aWrongPinShowsTheErrorAndStaysOnTheLoginScreen() throws Exception {
        EbankingLoginChooser screen = login(true, "9999");
        await("the error toast", () -> "Invalid user or PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9999", BankServer.lastRequest("PinLogin").get("UserPin"));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        fillsScreen(screen, R.id.mainRel);
    }

    /** A wrong PIN on the token login: the error shows and no spinner is left over the login screen. */
    @Test
    public void aWrongPinOnTheTokenLoginShowsTheErrorWithNoSpinnerLeft() throws Exception {
        EbankingLoginChooser screen = login(false, "9999");
        await("the error toast", () -> "Could not log in...Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456|9999", BankServer.lastRequest("TokenAuthLogin").get("password"));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing());
    }

    /** Terms on every login: declining ends the session and goes back; accepting signs the user in and opens the dashboard. */
    @Test
    public void termsOnEveryLoginDeclineEndsTheSessionAcceptOpensTheDashboard() throws Exception {
        BankServer.customer("termsMode", "EVERY.LOGIN");
        TermsAndConditionsActivity terms = open(login(false, "1234"), TermsAndConditionsActivity.class);
        fillsScreen(terms, R.id.mainLin);
        String cookie = CookieStore2.cookies.get(0);
        assertEquals(200, enquiryStatus(cookie));
        terms.findViewById(R.id.declineBtn).performClick();
        open(terms, MenuPage.class);
        assertEquals("Unable to log in, you must agree on terms and conditions", ShadowToast.getTextOfLatestToast());
        assertEquals(401, enquiryStatus(cookie));
        terms = open(login(false, "1234"), TermsAndConditionsActivity.class);
        terms.findViewById(R.id.acceptBtn).performClick();
        Menu_EbankingActivity home = open(terms, Menu_EbankingActivity.class);
        assertEquals("EVERY.LOGIN", BankServer.lastRequest("routineName", "OS.NEXT.WORK.FLOW").get("routineArgs"));
        assertEquals(currentAccountsUsd(), dashboard(home).get("Currents"));
        // a first login (terms not yet signed): the terms page profile, then once accepted the user's own
        BankServer.customer("termsMode", "NONE");
        BankServer.customer("terms", "unsigned");
        terms = open(login(false, "1234"), TermsAndConditionsActivity.class);
        terms.findViewById(R.id.acceptBtn).performClick();
        open(terms, Menu_EbankingActivity.class);
    }

    /** The status the stand-in gives this form sent with this cookie. */
    static int post(String cookie, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://ebanking.example/New-IB/ARC/Mobile-ARC/servlet/BrowserServlet").openConnection();
        c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes());
        return c.getResponseCode();
    }

    /** The status the stand-in gives an accounts enquiry sent with this cookie. */
    static int enquiryStatus(String cookie) throws Exception {
        return post(cookie, "requestType=OFS.ENQUIRY&enqname=BLF.AI.INCC.MYBLF&enqaction=SELECTION");
    }

    /** The cookie of the app's session, live once the dashboard's cards enquiry has gone. */
    static String sessionCookie() throws Exception {
        await("the cards enquiry", () -> BankServer.lastRequest("enqname", "BLF.AI.INCC.MYBLF") != null);
        String cookie = BankServer.lastRequest("enqname", "BLF.AI.INCC.MYBLF").get("_cookie");
        assertEquals(200, enquiryStatus(cookie));
        return cookie;
    }

    /** MenuPage opens from the screen, and the stand-in has ended the session. */
    static void assertLoggedOut(Activity from, String cookie) throws Exception {
        open(from, MenuPage.class);
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("DEMOUSER", BankServer.lastRequest("requestType", "DESTROY.SESSION").get("user"));
        assertEquals(401, enquiryStatus(cookie));
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToMenuPage() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        String cookie = sessionCookie();
        home.findViewById(R.id.llLogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut(home, cookie);
    }

    /** The sheet the header's More button or its Log out entry has opened. */
    static DialogFragment sheet(Activity screen, Class<? extends DialogFragment> type) throws InterruptedException {
        await(type.getSimpleName(), () -> type.isInstance(screen.getFragmentManager().findFragmentByTag("FragmentLogout_Dialog")));
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("FragmentLogout_Dialog");
    }

    /** A fingerprint user logs out from the header's More sheet, then the logout sheet. */
    @Test
    public void theMoreSheetsLogOutOpensTheLogoutSheetWhichEndsTheSession() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        String cookie = sessionCookie();
        AppPreferences.getInstance(home).saveBoolean(AppPreferences.fingerprintKey, true);
        home.findViewById(R.id.ivOptions).performClick();
        sheet(home, MoreDialogFragment.class).getView().findViewById(R.id.logoutBtn).performClick();
        sheet(home, LogoutDialogFragment.class).getView().findViewById(R.id.logoutBtn).performClick();
        assertLoggedOut(home, cookie);
    }

    /** Back from the background with remember-me (no fingerprint) the session goes on; without it, it is ended. */
    @Test
    public void returningFromTheBackgroundLogsOutOnlyWithoutRememberMe() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        String cookie = sessionCookie();
        AppPreferences.getInstance(home).saveBoolean(AppPreferences.rememberMeKey, true);
        backgroundAndBack(home);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BankServer.lastRequest("requestType", "DESTROY.SESSION"));
        assertEquals(200, enquiryStatus(cookie));
        AppPreferences.getInstance(home).saveBoolean(AppPreferences.rememberMeKey, false);
        backgroundAndBack(home);
        assertLoggedOut(home, cookie);
    }

    static void backgroundAndBack(Activity home) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = home.getPackageName();
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(app));
        Instrumentation os = ShadowInstrumentation.getInstrumentation();
        os.callActivityOnPause(home);
        os.callActivityOnStop(home);
        os.callActivityOnRestart(home);
        os.callActivityOnStart(home);
        os.callActivityOnResume(home);
    }

    /** The bank never answers a form: its own page alone loads and reaches the HTMLOUT bridge, then 10 s pass. */
    static void onlyTheFormPageLoads(WebView page) throws Exception {
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method show = bridge.getClass().getDeclaredMethod("showHTML", String.class);
        show.setAccessible(true);
        show.invoke(bridge, shadowOf(page).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*<body>|</body>.*", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** A first-time registration the bank never answers reports the connection error and closes. */
    @Test
    public void aRegistrationTheBankNeverAnswersReportsTheConnectionError() throws Exception {
        MenuPage menu = StartTest.start();
        FirstTimeRegActivity reg = Robolectric.buildActivity(FirstTimeRegActivity.class,
                new Intent(menu, FirstTimeRegActivity.class).putExtra("isRegisteredSms", true)).setup().get();
        ((EditText) reg.findViewById(R.id.userId_Input)).setText("DEMOUSER");
        ((EditText) reg.findViewById(R.id.memoWord_Input)).setText("BLUE SKY");
        ((EditText) reg.findViewById(R.id.phoneNumber_input)).setText("3456");
        reg.findViewById(R.id.enterBtn).performClick();
        await("the form page", () -> reg.webView != null);
        onlyTheFormPageLoads(reg.webView);
        assertEquals("Connection error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());
    }

    /** Setting the PIN after the SMS code: a bank that never answers gives the connection error and closes the screen. */
    @Test
    public void aNewPinTheBankNeverAnswersReportsTheConnectionError() throws Exception {
        MenuPage menu = StartTest.start();
        CookieStore2.initCookieStore(); // as the registration screen before it does
        FirstTimeReg_SMS_Activity sms = Robolectric.buildActivity(FirstTimeReg_SMS_Activity.class,
                new Intent(menu, FirstTimeReg_SMS_Activity.class).putExtra("userIdStr", "DEMOUSER")).setup().get();
        ((EditText) sms.findViewById(R.id.SMS_OTP_Input)).setText("654321");
        ((EditText) sms.findViewById(R.id.createPin_Input)).setText("135790");
        ((EditText) sms.findViewById(R.id.confirmPin_Input)).setText("135790");
        sms.findViewById(R.id.enterBtn).performClick();
        await("the form page", () -> sms.webView != null);
        onlyTheFormPageLoads(sms.webView);
        assertEquals("Connection error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());
    }

    /** A logout request that fails reports its error once, on the main thread. */
    @Test
    public void aLogoutRequestThatFailsReportsItsErrorOnce() throws Exception {
        Menu_EbankingActivity home = tokenLogin();
        List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        com.norletec.application.ebanking_activities.enrollement.tasks.LogoutTask logout = new com.norletec.application.ebanking_activities.enrollement.tasks.LogoutTask(home, true,
                new com.norletec.application.ebanking_activities.enrollement.tasks.LogoutTask.Callback() {
                    public void onError(Object data) { reports.add((Looper.myLooper() == Looper.getMainLooper()) + " error " + data); }
                    public void onSuccess(Object data) { reports.add((Looper.myLooper() == Looper.getMainLooper()) + " success " + data); }
                });
        logout.execute();
        await("the logout's end", () -> logout.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(Arrays.asList("true error An error has occured, try again later"), reports);
    }

    /** The code of a retrieved SMS is sent without the message's other digits (its app hash). */
    @Test
    public void aRetrievedSmsSendsItsCodeAlone() throws Exception {
        OTPBySMS otp = open(login(true, "1234"), OTPBySMS.class);
        otp.onSmsRetrieved("<#> Your code is 654321\nFA+9qCX9VSu");
        await("the code sent", () -> BankServer.lastRequest("OtpLogin") != null);
        assertEquals("654321", BankServer.lastRequest("OtpLogin").get("otp"));
        open(otp, Menu_EbankingActivity.class);
    }
}
