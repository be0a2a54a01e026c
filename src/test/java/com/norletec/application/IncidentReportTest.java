/*
 * Checks the report flow for a stolen card or cheque. report() grants the call permission, starts
 * the app, opens the drawer's report panel, taps one choice and returns the StolenChequeCard2
 * screen it opens. Each choice hides the other route: the card screen hides e-mail and calls
 * support, while the cheque screen hides the support button and sends a filled form by e-mail. The
 * static page reference is cleared before each test so that every test builds its page anew.
 */
package com.norletec.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norletec.application.fragments.FraudFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * Job: report a lost or stolen card or cheque from the drawer's report item (FraudFragment >
 * StolenChequeCard2 > call card support / SendEmailActivity), and the rules of the report.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentReportTest extends WithBackend {

    /** Each run starts as a fresh app does, without the report page kept from an earlier screen. */
    @Before
    public void noFraudFragment() throws Exception {
        // FraudFragment keeps its page in a static field that outlives one test's activity, so it
        // is set to null by reflection.
        java.lang.reflect.Field kept = FraudFragment.class.getDeclaredField("instance");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    /** The drawer's report item, then the stolen card or stolen cheque choice. */
    static StolenChequeCard2 report(int choice) throws InterruptedException {
        // The card test expects an ACTION_CALL intent, which needs CALL_PHONE, so the permission
        // is granted for every report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MenuPage menu = StartTest.start();
        menu.findViewById(R.id.fraudLin).performClick();
        // Running the main looper lets the panel opened by the report item show before its choice
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(choice).performClick();
        return EbankingSessionTest.open(menu, StolenChequeCard2.class);
    }

    @Test
    public void aStolenCardIsReportedByCallingCardSupport() throws Exception {
        StolenChequeCard2 card = report(R.id.stolenCardBtn);
        ViewGroup panel = FraudFragment.getInstance().getView().findViewById(R.id.fraudLin);
        readsInOrder(panel, R.id.stolenCardBtn, R.id.stolenChequeBtn, R.id.otherIncidentReportBtn);
        // Every child of the panel is checked, so a text label added beside the three buttons
        // fails here.
        for (int i = 0; i < panel.getChildCount(); i++) assertFalse("the panel holds no word of its own", panel.getChildAt(i) instanceof TextView);
        fillsScreen(card, R.id.mainRel);
        assertEquals(View.GONE, card.findViewById(R.id.sendEmailBtn).getVisibility());
        card.findViewById(R.id.mgtTeamBtn).performClick();
        // The support button shows a dialog under this tag, and its landline button places the
        // call.
        HomeMenuOrderTest.dialog(card, "PopupLandOrLandDialog_Fragment").findViewById(R.id.landLineBtn).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The comma is a dialer pause, so the 3421 extension is dialed after the main number
        // answers.
        assertEquals("tel:01000000,3421", call.getDataString());
    }

    /** A stolen cheque goes by e-mail once the CIF, the cheque number and the date of loss are given. */
    @Test
    public void aStolenChequeIsEmailedOnceEveryFieldIsFilled() throws Exception {
        StolenChequeCard2 cheque = report(R.id.stolenChequeBtn);
        assertEquals(View.GONE, cheque.findViewById(R.id.mgtTeamBtn).getVisibility());
        cheque.findViewById(R.id.sendEmailBtn).performClick();
        SendEmailActivity form = EbankingSessionTest.open(cheque, SendEmailActivity.class);
        readsInOrder(form, R.id.backBtn, R.id.chooseBranchLin, R.id.CIF_Input, R.id.chequeNumberInput, R.id.dateOfLossInput, R.id.sendBtn);
        ((EditText) form.findViewById(R.id.CIF_Input)).setText("1002003");
        ((EditText) form.findViewById(R.id.chequeNumberInput)).setText("55501");
        // The date of loss is still empty, so sending is refused with this toast and no mail
        // starts.
        form.findViewById(R.id.sendBtn).performClick();
        assertEquals("Fill Fields", ShadowToast.getTextOfLatestToast());

        // The check below uses Calendar.MARCH, so pick takes 3 to mean March.
        EventsTest.pick(form.findViewById(R.id.dateOfLossInput), 2025, 3, 14);
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.MARCH, 14);
        // The weekday comes from %ta for that day, so it is computed rather than written out.
        assertEquals(String.format(Locale.US, "%ta 14 Mar 2025", day), ((TextView) form.findViewById(R.id.dateOfLossInput)).getText().toString());
        form.findViewById(R.id.sendBtn).performClick();
        // chosen unwraps the mail intent if the form sent it through a chooser.
        Intent mail = HomeMenuOrderTest.chosen(shadowOf(form).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"callcenter@bank.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body writes the date as day/month/year, not in the field's weekday form.
        assertEquals("- CIF Number: 1002003\n- Cheque Number: 55501\n- Date of Loss: 14/03/2025", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(form.isFinishing());
    }
}
