/*
 * Drives each loan simulator form under Robolectric and compares what it sends and shows. Each
 * test builds a form with screen and fills fields with type, then clicks submit. It then reads the
 * recorded request from BankServer under the service name, and the figures on the result screen
 * through row, keys or a view id. Case tables of Object arrays feed a loop in most tests: each row
 * gives the form class, the typed price, a second typed value, the service name and the expected
 * output. A null in a value column leaves that field as the form set it.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.simulators.CarSimulatorDetails;
import com.norletec.application.simulators.CarsLoans;
import com.norletec.application.simulators.EducationalLoan;
import com.norletec.application.simulators.HousingLoan;
import com.norletec.application.simulators.HousingSimulatorDetails;
import com.norletec.application.simulators.I_Loan;
import com.norletec.application.simulators.LoanRequestEmail;
import com.norletec.application.simulators.MotorLoan;
import com.norletec.application.simulators.OtherSimulatorDetails;
import com.norletec.application.simulators.PersonalLoan;
import com.norletec.application.simulators.SolarHeatSimulatorDetails;
import com.norletec.application.simulators.SolarLoan;
import com.norletec.application.simulators.TravelLoan;
import com.norletec.application.simulators.WeddingLoan;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.BankServer;

/**
 * Loan simulation: each simulator sends its inputs to the web service, whose stand-in computes the
 * level monthly payment at the rate of stubs/server/data/asmx/loans.txt; the result screen shows it
 * and e-mails a loan request. Also each simulator's input bounds. The expected payments are those
 * of the inputs given at the rates loans.txt holds, worked out once.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanSimulatorTest extends WithBackend {

    /**
     * Builds the form with the extra isFromProducts set to false, and runs setup so create, start
     * and resume have happened. It then idles the main looper so work the form posted while
     * starting has run before any field is read.
     */
    static <T extends Activity> T screen(Class<T> cls) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("isFromProducts", false);
        T a = Robolectric.buildActivity(cls, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * A null text is skipped so case tables can leave the second field untouched. Every other text
     * replaces the field's contents through setText, which fires the view's text listeners.
     */
    static void type(Activity a, int id, String text) {
        if (text != null) ((TextView) a.findViewById(id)).setText(text);
    }

    /** The value shown beside key in a result screen's rows. */
    static String row(Activity result, String key) {
        // Scans the rows in order and returns the first whose key matches exactly. Rows without a
        // keyTxt view are skipped rather than failing the cast.
        LinearLayout rows = result.findViewById(R.id.simLin);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            TextView k = r.findViewById(R.id.keyTxt);
            if (k != null && k.getText().toString().equals(key))
                return ((TextView) r.findViewById(R.id.valueTxt)).getText().toString();
        }
        // A missing key fails the test with the key named instead of returning null into an
        // assertEquals.
        throw new AssertionError("no row " + key);
    }

    /** Before the arc is moved, its months label already shows what the code writes for the arc's starting place. */
    static void showsStartingMonths(Activity form) {
        TextView months = form.findViewById(R.id.seekArcProgress);
        String before = months.getText().toString();
        CircularSeekBar arc = form.findViewById(R.id.seekArc);
        float start = arc.getProgress();
        // Moving the arc up one step and back makes its listener write the label for the starting
        // position. If the label held anything else before the arc was touched, the comparison
        // below fails.
        arc.setProgress(start + 1);
        arc.setProgress(start);
        assertEquals(form.getClass().getSimpleName() + " months before the arc moves", months.getText().toString(), before);
    }

    /** The keys of the rows a result screen shows. */
    static List<String> keys(Activity result) {
        LinearLayout rows = result.findViewById(R.id.simLin);
        List<String> keys = new ArrayList<>();
        // Only visible rows count, in layout order, so rows a result screen hides do not appear in
        // the list compared later.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE)
                keys.add(((TextView) rows.getChildAt(i).findViewById(R.id.keyTxt)).getText().toString());
        return keys;
    }

    @Test
    public void aCarLoanSimulationShowsTheMonthlyPaymentAndEmailsARequest() throws Exception {
        LoanSimulatorsActivity simulators = PublicCatalogueTest.tile("Loan Simulator", LoanSimulatorsActivity.class);
        fillsScreen(simulators, R.id.mainRel);
        // The car tile must sit directly in the panel that slides, or it would stay put while the
        // panel moved.
        assertSame("the tiles slide in with their panel", simulators.findViewById(R.id.simulatorsLin), simulators.findViewById(R.id.carLoanSim).getParent());
        assertSame("the house icon stands in its own tile", simulators.findViewById(R.id.housingLoanSim), simulators.findViewById(R.id.ivHouseLoan).getParent());
        LinearLayout solarTile = simulators.findViewById(R.id.solarLoanSim);
        View solarIcon = solarTile.getChildAt(solarTile.getChildCount() - 1);
        // The last child of the solar tile must be an ImageView with a drawable and a laid-out
        // width above zero; an image with no size would pass a drawable check alone.
        assertTrue("the solar heater tile shows a picture", solarIcon instanceof ImageView && ((ImageView) solarIcon).getDrawable() != null && solarIcon.getWidth() > 0);
        simulators.findViewById(R.id.carLoanSim).performClick();
        CarsLoans car = open(simulators, CarsLoans.class);
        darkBox(car.findViewById(R.id.price));
        darkBox(car.findViewById(R.id.segmentedGroup));
        readsInOrder(car, R.id.headerRel, R.id.carStatusSpinner, R.id.price, R.id.selfFinanceInput, R.id.seekArc, R.id.seekArcProgress, R.id.segmentedGroup, R.id.submitBtn);
        showsStartingMonths(car);
        type(car, R.id.price, "20000");
        type(car, R.id.selfFinanceInput, "6000");
        car.findViewById(R.id.submitBtn).performClick();
        CarSimulatorDetails result = open(car, CarSimulatorDetails.class);
        JSONObject sent = new JSONObject(BankServer.lastRequest("GetNewCarLoanJSON").get("_body"));
        // The arc is never touched, so LoanPeriod is the starting period of 12 months, and price
        // and self financing go out as typed.
        assertEquals("20000|6000|12", sent.get("CarPrice") + "|" + sent.get("SelfFinancing") + "|" + sent.get("LoanPeriod"));
        assertEquals("USD 1208.15", PublicCatalogueTest.text(result, R.id.monthInstTxt));
        // The loan amount is the price less the down payment, 20000 − 6000 = 14000, shown with two
        // decimals and no grouping. Twelve payments of 1208.15 come to 14497.80.
        assertEquals("USD 14000.00", PublicCatalogueTest.text(result, R.id.totalLoanAmntTxt));
        readsInOrder(result, R.id.headerRel, R.id.title, R.id.totalLoanAmntTxt, R.id.selfFinRatioTxt, R.id.monthInstTxt, R.id.inusranceTxt, R.id.submitBtn);

        result.findViewById(R.id.submitBtn).performClick();
        LoanRequestEmail request = open(result, LoanRequestEmail.class);
        type(request, R.id.fullNameInput, "Rita Haddad");
        type(request, R.id.phoneNumberInput, "70123456");
        type(request, R.id.emailInput, "rita@mail.example");
        request.findViewById(R.id.submitBtn).performClick();
        // The started activity is the chooser; the ACTION_SEND mail it wraps is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(request).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"callcenter@bank.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Car Loan Simulator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the three contact lines and a blank line before the loan figures, in
        // the order the form asks for them.
        assertTrue(body, body.startsWith("- Full Name: Rita Haddad\n- Phone: 70123456\n- Email: rita@mail.example\n\n"));
        // The mail groups thousands (20,000 and 1,208.15) while the result screen above shows
        // 1208.15 ungrouped.
        assertTrue(body, body.contains("- Initial Loan Amount: 20,000 USD"));
        assertTrue(body, body.contains("- Monthly Installement: 1,208.15 USD"));
        assertEquals("Our call center agent will be calling you within 48 working hours", ShadowToast.getTextOfLatestToast());
        // After sending, the request form must finish so back does not return to a filled form.
        assertTrue(request.isFinishing());
    }

    /** Every other kind: what it sends, and the monthly (solar: yearly) payment its result screen shows. */
    @Test
    public void eachKindOfLoanShowsTheMonthlyPaymentOfWhatItSends() throws Exception {
        StartTest.start();
        HousingLoan housing = screen(HousingLoan.class);
        darkBox(housing.findViewById(R.id.price));
        readsInOrder(housing, R.id.price, R.id.selfFinanceInput, R.id.graceOnInterestsSpinner, R.id.graceOnPrincipalSpinner, R.id.seekArc, R.id.submitBtn);
        showsStartingMonths(housing);
        // The grace-on-interests spinner lists "6 months" at position 1, behind whatever sits at
        // position 0.
        assertEquals("6 months", ((Spinner) housing.findViewById(R.id.graceOnInterestsSpinner)).getAdapter().getItem(1));
        type(housing, R.id.price, "200000");
        type(housing, R.id.selfFinanceInput, "50000");
        housing.findViewById(R.id.submitBtn).performClick();
        HousingSimulatorDetails house = open(housing, HousingSimulatorDetails.class);
        assertEquals("USD 2,120.09", row(house, "Monthly installment"));
        // The amount lent is 200000 − 50000 = 150000, shown grouped and without decimals, unlike
        // the car screen.
        assertEquals("USD 150,000", PublicCatalogueTest.text(house, R.id.loanAmountTxt));
        readsInOrder(house, R.id.title, R.id.simLin, R.id.loanAmountTxt, R.id.totalPeriodTxt, R.id.requestBtn);

        int header = R.id.headerRel, price = R.id.price, self = R.id.selfFinanceInput, arc = R.id.seekArc, months = R.id.seekArcProgress, send = R.id.submitBtn;
        // Columns are the form class, price, second value, service name, expected monthly
        // installment, and the ids the form must read in order. The second value is self
        // financing, except for the educational loan, where it is the grace period in months.
        // Personal and wedding loans of 10000 both give 874.51.
        Object[][] others = {
                {PersonalLoan.class, "10000", null, "GetPersonalLoanJSON", "USD 874.51", new int[]{header, price, arc, months, send}},
                {MotorLoan.class, "10000", "3000", "GetMotoLoanJSON", "USD 608.92", new int[]{header, price, self, arc, months, send}},
                {TravelLoan.class, "1600", null, "GetTravelLoanJSON", "USD 274.10", new int[]{header, price, self, R.id.gracePeriodsSpinner, arc, months, send}},
                {WeddingLoan.class, "10000", null, "GetWeddingLoanJSON", "USD 874.51", new int[]{header, price, R.id.gracePeriodSpinner, arc, months, send}},
                {I_Loan.class, "3000", null, "GetILoanJSON", "USD 514.68", new int[]{header, price, arc, months, send}},
                {EducationalLoan.class, "20000", "24", "GetEducationalLoanJSON", "USD 1,707.57", new int[]{header, price, self, R.id.gracePeriodsSpinner, arc, months, send}}};
        for (Object[] c : others) {
            Activity form = screen((Class<? extends Activity>) c[0]);
            darkBox(form.findViewById(R.id.price));
            readsInOrder(form, (int[]) c[5]);
            showsStartingMonths(form);
            if (c[0] == MotorLoan.class)
                assertEquals("no car status for a motorcycle", View.GONE, form.findViewById(R.id.carStatusSpinner).getVisibility());
            type(form, R.id.price, (String) c[1]);
            // The educational form's second value goes to the view with id gracePeriodsSpinner,
            // cast to TextView, since that form takes its grace period there instead of self
            // financing.
            type(form, c[0] == EducationalLoan.class ? R.id.gracePeriodsSpinner : R.id.selfFinanceInput, (String) c[2]);
            form.findViewById(R.id.submitBtn).performClick();
            OtherSimulatorDetails result = open(form, OtherSimulatorDetails.class);
            // The price must appear in the body as a quoted JSON string, exactly as typed.
            assertTrue(c[3] + " sent", BankServer.lastRequest((String) c[3]).get("_body").contains("\"" + c[1] + "\""));
            assertEquals((String) c[3], c[4], row(result, "Monthly Installment"));
            readsInOrder(result, R.id.headerRel, R.id.title, R.id.simLin, R.id.requestBtn);
            // The motorcycle result is left out of the key check; the mail test below shows it
            // also carries a self-financing amount.
            if (c[0] != MotorLoan.class)
                assertEquals((String) c[3], Arrays.asList("Loan Amount", "Loan Period", "Monthly Installment"), keys(result));
        }

        SolarLoan solar = screen(SolarLoan.class);
        darkBox(solar.findViewById(R.id.price));
        readsInOrder(solar, R.id.price, R.id.seekArc, R.id.submitBtn);
        showsStartingMonths(solar);
        type(solar, R.id.price, "3000");
        solar.findViewById(R.id.submitBtn).performClick();
        SolarHeatSimulatorDetails heater = open(solar, SolarHeatSimulatorDetails.class);
        // The solar result is a single key and value pair: a yearly figure in LBP, 3,048.97 for a
        // price of 3000.
        assertEquals("the solar heater loan is lent in LBP", "Yearly payment: LBP 3,048.97", PublicCatalogueTest.text(heater, R.id.valueTxt));
        readsInOrder(heater, R.id.title, R.id.keyTxt, R.id.valueTxt, R.id.requestBtn);
    }

    /** An amount with decimals, which the amount fields take, is sent as typed and its result shown. */
    @Test
    public void eachSimulatorSendsAnAmountWithDecimals() throws Exception {
        StartTest.start();
        // Each down payment clears its form's minimum share of the decimal price: housing needs
        // 25% of 200000.5 = 50000.125, and 60000 passes. The motorcycle needs 30% of 10000.5 =
        // 3000.15, and 3500 passes.
        Object[][] cases = {
                {CarsLoans.class, "20000.5", "6000", "GetNewCarLoanJSON", CarSimulatorDetails.class},
                {HousingLoan.class, "200000.5", "60000", "GetHousingLoanJSON", HousingSimulatorDetails.class},
                {MotorLoan.class, "10000.5", "3500", "GetMotoLoanJSON", OtherSimulatorDetails.class},
                {TravelLoan.class, "1600.5", null, "GetTravelLoanJSON", OtherSimulatorDetails.class},
                {WeddingLoan.class, "10000.5", null, "GetWeddingLoanJSON", OtherSimulatorDetails.class},
                {I_Loan.class, "3000.5", null, "GetILoanJSON", OtherSimulatorDetails.class},
                {EducationalLoan.class, "20000.5", "24", "GetEducationalLoanJSON", OtherSimulatorDetails.class}};
        for (Object[] c : cases) {
            Activity form = screen((Class<? extends Activity>) c[0]);
            type(form, R.id.price, (String) c[1]);
            type(form, c[0] == EducationalLoan.class ? R.id.gracePeriodsSpinner : R.id.selfFinanceInput, (String) c[2]);
            form.findViewById(R.id.submitBtn).performClick();
            open(form, (Class<? extends Activity>) c[4]);
            // The price with its decimal part, such as "20000.5", must reach the server as typed,
            // not rounded or reformatted.
            assertTrue(c[3] + " sent", BankServer.lastRequest((String) c[3]).get("_body").contains("\"" + c[1] + "\""));
        }
    }

    /** A motorcycle loan's request mail carries its price and down payment, once each, however often it is asked. */
    @Test
    public void aMotorLoanRequestMailsItsPriceAndDownPaymentOnce() throws Exception {
        StartTest.start();
        MotorLoan form = screen(MotorLoan.class);
        type(form, R.id.price, "10000");
        type(form, R.id.selfFinanceInput, "3000");
        form.findViewById(R.id.submitBtn).performClick();
        OtherSimulatorDetails result = open(form, OtherSimulatorDetails.class);
        result.findViewById(R.id.requestBtn).performClick();
        result.findViewById(R.id.requestBtn).performClick();
        // Each getNextStartedActivity call takes the next started intent in order, so these are
        // the two requests.
        Intent first = shadowOf(result).getNextStartedActivity(), second = shadowOf(result).getNextStartedActivity();
        // Two requests carrying the same body shows the amounts are not appended again on a second
        // click.
        assertEquals(first.getStringExtra("emailBody"), second.getStringExtra("emailBody"));
        String body = second.getStringExtra("emailBody");
        assertTrue(body, body.startsWith("\n- Initial Loan Amount: 10,000 USD \n- Self Financing Amount: 3,000 USD "));
    }

    /** Each simulator refuses what its rules forbid, with the message a user sees, and asks the server nothing. */
    @Test
    public void eachSimulatorRefusesInputsOutsideItsBounds() throws Exception {
        StartTest.start();
        // Columns are the form class, price, second value and the toast text expected. Several
        // cases sit just past a bound: 49999 is one short of 25% of 200000, 1999 and 30001 fall
        // just outside 2,000 to 30,000, and grace periods 17 and 97 fall just outside 18 to 96.
        // Empty fields give "Fill Fields" on the housing form and "Fill all fields" on the others.
        Object[][] cases = {
                {CarsLoans.class, "", "4000", "Fill all fields"},
                {CarsLoans.class, "20000", "20001", "The price is less than the Down payment"},
                {CarsLoans.class, "20000", "20000", "The price is equal to the Down payment"},
                {CarsLoans.class, "20000", "3999", "The minimum required self financing is 25%"},
                {HousingLoan.class, "", "", "Fill Fields"},
                {HousingLoan.class, "200000", "49999", "The minimum required self-financing is 25%"},
                {HousingLoan.class, "200000", "200000", "The price is equal to the Down payment"},
                {MotorLoan.class, "1999", "1000", "Price should be between 2,000$ and 30,000$"},
                {MotorLoan.class, "30001", "10000", "Price should be between 2,000$ and 30,000$"},
                {MotorLoan.class, "10000", "2999", "The minimum required self financing is 30%"},
                {I_Loan.class, "399", null, "Price should be between $400 and $6,000"},
                {I_Loan.class, "6001", null, "Price should be between $400 and $6,000"},
                {TravelLoan.class, "499", null, "Loans should be between $500 & $6,000"},
                {TravelLoan.class, "6001", null, "Loans should be between $500 & $6,000"},
                {WeddingLoan.class, "999", null, "Loans should be between $1,000 & $30,000"},
                {WeddingLoan.class, "30001", null, "Loans should be between $1,000 & $30,000"},
                {EducationalLoan.class, "20000", "17", "Grace period should be between 18 & 96 months"},
                {EducationalLoan.class, "20000", "97", "Grace period should be between 18 & 96 months"},
                {PersonalLoan.class, "", null, "Fill all fields"},
                {SolarLoan.class, "", null, "Fill all fields"}};
        for (Object[] c : cases) {
            // The toast record is cleared each time so a case cannot pass on a message left by the
            // one before.
            ShadowToast.reset();
            Activity form = screen((Class<? extends Activity>) c[0]);
            type(form, R.id.price, (String) c[1]);
            type(form, c[0] == EducationalLoan.class ? R.id.gracePeriodsSpinner : R.id.selfFinanceInput, (String) c[2]);
            form.findViewById(R.id.submitBtn).performClick();
            assertEquals(((Class<?>) c[0]).getSimpleName() + " " + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        // Idling the looper first lets any request a submit posted be recorded before the check
        // that none was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BankServer.lastRequest("LoanJSON"));
    }

    @Test
    public void aUsedCarMustBeAtMostNineYearsOld() throws Exception {
        StartTest.start();
        // The age limit is counted back from the current year, so the test holds in any year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        CarsLoans car = screen(CarsLoans.class);
        ((Spinner) car.findViewById(R.id.carStatusSpinner)).setSelection(1);
        // Position 1 of the status spinner selects a used car; the idle lets the selection
        // listener run, which shows the production-year input the next steps type into.
        shadowOf(Looper.getMainLooper()).idle();
        type(car, R.id.price, "20000");
        type(car, R.id.selfFinanceInput, "6000");
        readsInOrder(car, R.id.segmentedGroup, R.id.carProdInput, R.id.submitBtn);
        type(car, R.id.carProdInput, String.valueOf(year - 10));
        car.findViewById(R.id.submitBtn).performClick();
        assertEquals("Production Date should be maximum 9 years old from current date", ShadowToast.getTextOfLatestToast());

        // Taking the current year as Y, Y − 10 is refused and Y − 9 accepted, so a car exactly
        // nine years old is allowed. The request then goes to the used-car service, not the
        // new-car one.
        type(car, R.id.carProdInput, String.valueOf(year - 9));
        car.findViewById(R.id.submitBtn).performClick();
        open(car, CarSimulatorDetails.class);
        assertEquals("20000", new JSONObject(BankServer.lastRequest("GetUsedCarLoanJSON").get("_body")).get("CarPrice"));
    }

    /** A used car is told what is missing when its production year is empty, and needs 30% self financing. */
    @Test
    public void aUsedCarNeedsItsYearAndThirtyPercentSelfFinancing() throws Exception {
        StartTest.start();
        CarsLoans car = screen(CarsLoans.class);
        ((Spinner) car.findViewById(R.id.carStatusSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(car, R.id.price, "20000");
        type(car, R.id.selfFinanceInput, "5000");
        car.findViewById(R.id.submitBtn).performClick();
        // With the production year still empty the form asks for all fields before it checks the
        // share.
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast());

        type(car, R.id.carProdInput, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        car.findViewById(R.id.submitBtn).performClick();
        // 5000 of 20000 is 25%, enough for a new car but under the 30% a used car needs; 6000 in
        // the test above is exactly 30% and passes.
        assertEquals("The minimum required self financing is 30%", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BankServer.lastRequest("GetUsedCarLoanJSON"));
    }
}
