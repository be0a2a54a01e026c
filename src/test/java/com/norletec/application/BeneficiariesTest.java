package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BeneficiaryDetails2;
import com.norletec.application.ebanking_activities.services.BenefActivity;
import com.norletec.application.fragments2.ServicesFragment;
import com.norletec.application.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BankServer;

/**
 * The beneficiary jobs, from the e-banking side menu's Services > Beneficiaries (the menu's own
 * Beneficiaries item is hidden by Menu_EbankingActivity for every profile): the three lists and a
 * beneficiary's details, adding one at this bank, adding one at another bank, editing and deleting
 * a pending one; then the form rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BeneficiariesTest {

    @BeforeClass
    public static void backend() {
        BankServer.start();
    }

    @Before
    public void fresh() {
        BankServer.reset();
        AppConstants.isNewsEnabled = false;
        ServicesFragment.instance = null;
    }

    /** Logs in, opens Services from the side menu and taps Beneficiaries. */
    static BenefActivity beneficiaries() throws InterruptedException {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        home.findViewById(R.id.servicesLin).performClick();
        await("the services", () -> home.findViewById(R.id.BenfBtn) != null);
        home.findViewById(R.id.BenfBtn).performClick();
        return open(home, BenefActivity.class);
    }

    /** The two texts of each row of a beneficiary list, once it has its adapter. */
    static List<String> rows(ListView list) throws InterruptedException {
        await("the list", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.stoRefAndType)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.stoAmountAndCurr)).getText());
        }
        return rows;
    }

    /** A short tap on a list row, as its touch listener reads one. */
    static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 12, 0));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void theListsShowOwnBankOtherBanksAndPendingAndATapShowsTheDetails() throws Exception {
        BenefActivity screen = beneficiaries();
        ListView own = screen.findViewById(R.id.benefList);
        assertEquals(Arrays.asList("Mom|MARY SAMPLE - USD", "Landlord|RAMI LANDLORD - LBP"), rows(own));
        screen.findViewById(R.id.nonBlfBtn).performClick();
        assertEquals(Arrays.asList("Brother abroad|PAUL SAMPLE - EUR"), rows(screen.findViewById(R.id.nonBenefList)));
        screen.findViewById(R.id.pendingBtn).performClick();
        assertEquals(Arrays.asList("New tenant|SARA TENANT - USD"), rows(screen.findViewById(R.id.pendingBenefList)));

        tap(own.getAdapter().getView(1, null, own));
        BeneficiaryDetails2 details = open(screen, BeneficiaryDetails2.class);
        await("the details", () -> text(details, R.id.benefAccName).equals("Landlord"));
        assertEquals("RAMI", text(details, R.id.firstNameVal));
        assertEquals("0030300007002", text(details, R.id.accNumberVal));
        assertEquals("96171222333", text(details, R.id.benefContactNumb));
        assertEquals("1_1_2", BankServer.lastRequest("enqaction", "DRILL").get("routineArgs"));
    }

    @Test
    public void aBeneficiaryAddedAtThisBankShowsInThePendingList() throws Exception {
        BenefActivity screen = beneficiaries();
        rows(screen.findViewById(R.id.benefList));
        screen.findViewById(R.id.addBenefBtn).performClick();
        AddBeneficiaryActivity add = open(screen, AddBeneficiaryActivity.class);
        await("the form", () -> add.findViewById(R.id.bodyScroll).getVisibility() == View.VISIBLE);
        type(add, R.id.nameInput, "Sister");
        type(add, R.id.accNumberInput, "0050500001004");
        type(add, R.id.firstNameInput, "LINA");
        type(add, R.id.lastNameInput, "SAMPLE");
        type(add, R.id.relationInput, "FAMILY");
        type(add, R.id.transfDescInput, "Gift");
        type(add, R.id.benefContactInput, "96170999888");
        add.findViewById(R.id.submitBtn).performClick();
        await("the new beneficiary's dialog", () -> add.getFragmentManager().findFragmentByTag("EditBenefDialog_Fragment") != null);
        assertEquals("0050500001004", BankServer.lastRequest("version", ",BLF.AI.NEW.LOCAL").get("fieldName:BEN.ACCT.NO"));

        screen.findViewById(R.id.pendingBtn).performClick();
        assertTrue(rows(screen.findViewById(R.id.pendingBenefList)).contains("Sister|LINA SAMPLE - USD"));
    }
}
