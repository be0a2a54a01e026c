package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BankServer;

/**
 * Getting into e-banking other than by the login form (jobs 17, 18): the fingerprint quick login
 * turned on in Settings and used from the home tile, and the first-time registration by SMS. The
 * fingerprint sensor is Robolectric's; a registration page's form is the WebView's to post, which
 * the test does for it before handing the reply to the app's page bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EbankingAccessTest {

    @BeforeClass
    public static void backend() {
        BankServer.start();
    }

    @Before
    public void fresh() {
        BankServer.reset();
        AppConstants.isNewsEnabled = false;
        AccountsDashboardFragment.instance = null;
    }

    /** MenuPage's "My Accounts" tile tapped; returns the home screen. */
    static MenuPage myAccountsTile() {
        MenuPage menu = StartTest.start();
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        grid.getAdapter().getView(StartTest.tiles(menu).indexOf("My Accounts"), null, grid).performClick();
        return menu;
    }

    /** How many requests went to paths matching the pattern (lower case). */
    static int count(String pattern) {
        int n = 0;
        for (Map<String, String> r : BankServer.requests()) if (r.get("_path").toLowerCase().matches(pattern)) n++;
        return n;
    }

    /** Robolectric's fingerprint sensor with a finger enrolled, then an SMS login (the one that keeps the session cookie the home tile checks). */
    static Menu_EbankingActivity smsLoginWithASensor() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        OTPBySMS otp = EbankingSessionTest.open(EbankingSessionTest.login(true, "1234"), OTPBySMS.class);
        otp.otpInput.setText("654321");
        otp.findViewById(R.id.proceedBtn).performClick();
        return EbankingSessionTest.open(otp, Menu_EbankingActivity.class);
    }

    /** Side menu Settings, then the fingerprint switch; returns its label. "Remember me" is chosen when the switch asks. */
    static TextView fingerprintSwitch(Menu_EbankingActivity home) {
        home.findViewById(R.id.settingsLin).performClick();
        StatementsTest.idle();
        View settings = home.getCurrentFragment().getView();
        boolean on = AppPreferences.getInstance(home).getBoolean(AppPreferences.fingerprintKey, false);
        settings.findViewById(R.id.fingerPrintBtn).performClick();
        if (!on) ShadowDialog.getLatestDialog().findViewById(R.id.rememberMeBtn).performClick();
        return settings.findViewById(R.id.fingerPrintTxt);
    }

    static boolean fingerprintOn(android.content.Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        return prefs.getBoolean(AppPreferences.rememberMeKey, false) && prefs.getBoolean(AppPreferences.fingerprintKey, false);
    }

    @Test
    public void fingerprintTurnedOnInSettingsReopensTheAccountsFromTheHomeTile() throws Exception {
        Menu_EbankingActivity home = smsLoginWithASensor();
        TextView label = fingerprintSwitch(home);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        StatementsTest.idle();
        assertEquals("Disable Fingerprint", label.getText().toString());
        assertTrue(fingerprintOn(home));

        int logins = count(".*(login|/arc/auth)");
        int loads = count(".*servlet.*");
        AccountsDashboardFragment.instance = null;
        MenuPage menu = myAccountsTile();
        assertNull("no login screen", shadowOf(menu).getNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Menu_EbankingActivity again = EbankingSessionTest.open(menu, Menu_EbankingActivity.class);
        assertEquals(EbankingSessionTest.currentAccountsUsd(), EbankingSessionTest.dashboard(again).get("Currents"));
        assertEquals("no new login", logins, count(".*(login|/arc/auth)"));
        assertTrue(count(".*servlet.*") > loads);

        assertEquals("Enable Fingerprint", fingerprintSwitch(again).getText().toString());
        assertFalse(AppPreferences.getInstance(again).getBoolean(AppPreferences.fingerprintKey, true)
                || AppPreferences.getInstance(again).getBoolean(AppPreferences.rememberMeKey, true));
    }

    @Test
    public void threeFailedFingerprintsTurnItOffInSettingsAndACancelAtTheHomeTileLogsOut() throws Exception {
        Menu_EbankingActivity home = smsLoginWithASensor();
        TextView label = fingerprintSwitch(home);
        for (int attempt = 0; attempt < 3; attempt++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
            StatementsTest.idle();
        }
        assertEquals("Enable Fingerprint", label.getText().toString());
        assertFalse(fingerprintOn(home));
        assertNull(BankServer.lastRequest("requestType", "DESTROY.SESSION"));

        fingerprintSwitch(home);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        StatementsTest.idle();
        assertTrue(fingerprintOn(home));
        MenuPage menu = myAccountsTile();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        EbankingSessionTest.open(menu, MenuPage.class);
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("DEMOUSER", BankServer.lastRequest("requestType", "DESTROY.SESSION").get("user"));
        assertNull(EbankingLoginChooser.tokenCookie);
    }

    /** The form the page's WebView is given: its action and its input values. */
    static Map<String, String> form(java.util.function.Supplier<WebView> page) throws InterruptedException {
        EbankingSessionTest.await("the registration page", () -> page.get() != null && shadowOf(page.get()).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page.get()).getLastLoadDataWithBaseURL().data;
        Map<String, String> form = new LinkedHashMap<>();
        Matcher action = Pattern.compile("action=(\\S+)").matcher(html);
        assertTrue(html, action.find());
        form.put("_action", action.group(1));
        Matcher input = Pattern.compile("name=\"([^\"]+)\"\\s*value=\"([^\"]*)\"").matcher(html);
        while (input.find()) form.put(input.group(1), input.group(2));
        return form;
    }

    /** What the WebView does with the form: posts it, then gives the reply's body to the page's HTMLOUT bridge. */
    static void submit(WebView page, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet())
            if (!e.getKey().startsWith("_")) body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(form.get("_action")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method show = bridge.getClass().getDeclaredMethod("showHTML", String.class);
        show.setAccessible(true);
        show.invoke(bridge, reply.replaceAll("(?s).*<body>|</body>.*", ""));
        StatementsTest.idle();
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void smsRegistrationBindsTheUserThenSendsTheSmsCodeAndTheNewPin() throws Exception {
        MenuPage menu = myAccountsTile();
        Intent login = shadowOf(menu).getNextStartedActivity();
        EbankingLoginChooser chooser = Robolectric.buildActivity(EbankingLoginChooser.class, login).setup().get();
        chooser.findViewById(R.id.firstTimeRegTxt).performClick();
        StatementsTest.dialog(chooser, "FirstTimeRegFragment").getView().findViewById(R.id.smsOtpBtn).performClick();
        FirstTimeRegActivity reg = EbankingSessionTest.open(chooser, FirstTimeRegActivity.class);
        assertEquals(View.GONE, reg.findViewById(R.id.createPin_Input).getVisibility());
        type(reg, R.id.userId_Input, "DEMOUSER");
        type(reg, R.id.memoWord_Input, "BLUE SKY");
        type(reg, R.id.phoneNumber_input, "3456");
        reg.findViewById(R.id.enterBtn).performClick();
        StatementsTest.idle();
        Map<String, String> bind = form(() -> reg.webView);
        assertEquals("https://e-banking.bank.example/ARC-OOB/unprotected/BindOobServlet?", bind.get("_action"));
        assertEquals("DEMOUSER", bind.get("userId"));
        assertEquals("BLUE SKY", bind.get("memData"));
        assertEquals("3456", bind.get("phone"));
        submit(reg.webView, bind);

        FirstTimeReg_SMS_Activity sms = EbankingSessionTest.open(reg, FirstTimeReg_SMS_Activity.class);
        assertEquals("DEMOUSER", ((TextView) sms.findViewById(R.id.userId_Input)).getText().toString());
        type(sms, R.id.SMS_OTP_Input, "654321");
        type(sms, R.id.createPin_Input, "135790");
        type(sms, R.id.confirmPin_Input, "135790");
        sms.findViewById(R.id.enterBtn).performClick();
        StatementsTest.idle();
        Map<String, String> pin = form(() -> sms.webView);
        assertEquals("https://ebanking.bank.example/ARC-OOB/unprotected/BindPinServlet?", pin.get("_action"));
        assertEquals("654321", pin.get("otp"));
        assertEquals("135790", pin.get("pin"));
        assertEquals("135790", pin.get("confirmPin"));
    }
}
