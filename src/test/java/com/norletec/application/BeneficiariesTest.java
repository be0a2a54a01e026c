/*
 * Robolectric tests of the beneficiary screens. Each test starts from a logged-in session and
 * drives taps, typing and activity results, then checks what the screens show and what reached
 * BankServer. The test data holds two saved beneficiaries at this bank, one at another bank and
 * the pending BEN0004, and noSavedBeneficiary removes the saved local ones through the server when
 * a test needs the empty case. Under the test runner a started screen hands nothing back by
 * itself, so each test passes a finished screen's result to the screen below with receiveResult,
 * in the order the platform would.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.beneficiary.NonBeneficiaryLoader;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.AddNonBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BIC_SwiftActivity;
import com.norletec.application.ebanking_activities.beneficiaries.ConfirmDeleteBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.EditPendingBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.BeneficiaryDetails2;
import com.norletec.application.ebanking_activities.services.BenefActivity;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryActivity;
import com.norletec.application.fragments2.BeneficiariesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BankServer;

/**
 * The beneficiary jobs: the three lists and a beneficiary's details, which Menu_EbankingActivity
 * shows when a customer with no saved beneficiary takes the transfer screen's offer to create one
 * (the side menu's own Beneficiaries item is hidden for every profile); then, from the side menu's
 * Services > Beneficiaries, adding one at this bank, adding one at another bank, editing and
 * deleting a pending one; then the form rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BeneficiariesTest extends WithBackend {

    /** Logs in, opens Services from the side menu and taps Beneficiaries. */
    static BenefActivity beneficiaries() throws InterruptedException {
        // tokenLogin leaves the customer on the e-banking home screen.
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        home.findViewById(R.id.servicesLin).performClick();
        // The services page attaches asynchronously, so its Beneficiaries button is polled for
        // before the click.
        await("the services", () -> home.findViewById(R.id.BenfBtn) != null);
        home.findViewById(R.id.BenfBtn).performClick();
        // open returns the BenefActivity that the click started.
        return open(home, BenefActivity.class);
    }

    /** The two texts of each row of a beneficiary list, once it has its adapter. */
    static List<String> rows(ListView list) throws InterruptedException {
        // Rows are read straight from the adapter, which stays null until the list has loaded.
        await("the list", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView builds a fresh row each time, so no row on screen is
            // reused or changed.
            View row = adapter.getView(i, null, list);
            // Each entry joins the two row texts with '|', for example "Mom|MARY SAMPLE - USD".
            rows.add(((TextView) row.findViewById(R.id.stoRefAndType)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.stoAmountAndCurr)).getText());
        }
        return rows;
    }

    /** A short tap on a list row, as its touch listener reads one. */
    static void tap(View row) {
        // Down and up lie 2 pixels and 50 ms apart, close enough for the row's touch listener to
        // take them as a tap and not as a swipe.
        long t = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 12, 0));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Has the stand-in drop the customer's saved beneficiaries (the pending one stays). */
    static void noSavedBeneficiary() throws Exception {
        // The posts carry the logged-in customer's session cookie. Each names one saved reference
        // under the ,BLF.AI.NEW.LOCAL.DEL version and must get status 200.
        String cookie = EbankingSessionTest.sessionCookie();
        for (String ref : new String[]{"BEN0001", "BEN0002", "BEN0003"})
            assertEquals(200, EbankingSessionTest.post(cookie, "requestType=OFS.APPLICATION&ofsOperation=PROCESS"
                    + "&ofsFunction=R&version=,BLF.AI.NEW.LOCAL.DEL&transactionId=" + ref));
    }

    /**
     * With no saved beneficiary, Payments > Transfer to a beneficiary offers to create one; Go
     * shows the beneficiary lists (BeneficiariesFragment), and a tap shows a beneficiary's details.
     */
    @Test
    public void theListsShowOwnBankOtherBanksAndPendingAndATapShowsTheDetails() throws Exception {
        // The login comes first, because noSavedBeneficiary needs the session's cookie.
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        noSavedBeneficiary();
        View lists = lists(home);
        assertEquals("My Beneficiaries", text(home, R.id.headerTitle));
        // The own-bank tab shows first; both tabs use the same noDataLin id for their empty view.
        await("no beneficiary at this bank", () -> lists.findViewById(R.id.noDataLin).getVisibility() == View.VISIBLE);
        lists.findViewById(R.id.nonBlfBtn).performClick();
        await("none at other banks", () -> lists.findViewById(R.id.noDataLin).getVisibility() == View.VISIBLE);
        lists.findViewById(R.id.pendingBtn).performClick();
        ListView pending = lists.findViewById(R.id.pendingBenefList);
        // The pending beneficiary was not among the deleted references, so it is the only row
        // left.
        assertEquals(Arrays.asList("New tenant|SARA TENANT - USD"), rows(pending));

        // tap, not performClick, because the row acts on touch events.
        tap(pending.getAdapter().getView(0, null, pending));
        BeneficiaryDetails2 details = open(home, BeneficiaryDetails2.class);
        await("the details", () -> text(details, R.id.benefAccName).equals("New tenant"));
        fillsScreen(details, R.id.mainLin);
        assertTrue("the nickname stands above the details",
                details.findViewById(R.id.benefAccName).getBottom() <= details.findViewById(R.id.benefDetailsViewScroll).getTop());
        assertEquals("SARA", text(details, R.id.firstNameVal));
        assertEquals("0040400009003", text(details, R.id.accNumberVal));
        // A beneficiary at this bank shows the local account box and hides the other bank's one;
        // the other-bank test checks the reverse.
        assertTrue(details.findViewById(R.id.accNumberVal).isShown());
        assertFalse(details.findViewById(R.id.nonBenefAccNumberVal).isShown());
        // The details come from a DRILL enquiry with this enquiry name.
        assertEquals("BLF.AI.BEN.LCL.OVERVIEW.NAU", BankServer.lastRequest("enqaction", "DRILL").get("enqname"));
    }

    @Test
    public void aBeneficiaryAddedAtThisBankShowsInThePendingList() throws Exception {
        BenefActivity screen = beneficiaries();
        // The two saved beneficiaries at this bank, in the server's order.
        assertEquals(Arrays.asList("Mom|MARY SAMPLE - USD", "Landlord|RAMI LANDLORD - LBP"), rows(screen.findViewById(R.id.benefList)));
        fillsScreen(screen, R.id.db1_root);
        // The main looper's clock moves on one second, so posts delayed up to then run before the
        // hint is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View hint = PfmTest.byWord(screen.getWindow().getDecorView(), "Swipe to delete or edit a beneficiary");
        // 0xCC000000 is black at alpha 0xCC, about 80% opaque.
        assertEquals("the hint's white words stand on the dark mask", 0xCC000000, ((ColorDrawable) ((View) hint.getParent()).getBackground()).getColor());
        screen.findViewById(R.id.addBenefBtn).performClick();
        AddBeneficiaryActivity add = open(screen, AddBeneficiaryActivity.class);
        await("the form", () -> add.findViewById(R.id.bodyScroll).getVisibility() == View.VISIBLE);
        darkBox(add.findViewById(R.id.nameInput));
        // The ids are listed in the order the form should be read, from back button to submit.
        readsInOrder(add, R.id.backBtn, R.id.nameInput, R.id.accNumberTxt, R.id.accNumberInput, R.id.firstNameTxt, R.id.firstNameInput,
                R.id.lastNameTxt, R.id.lastNameInput, R.id.relationTxt, R.id.relationInput, R.id.transfDescTxt, R.id.transfDescInput,
                R.id.benefContactTxt, R.id.benefContactInput, R.id.submitBtn);
        type(add, R.id.nameInput, "Sister");
        type(add, R.id.accNumberInput, "0050500001004");
        type(add, R.id.firstNameInput, "LINA");
        type(add, R.id.lastNameInput, "SAMPLE");
        type(add, R.id.relationInput, "FAMILY");
        type(add, R.id.transfDescInput, "Gift");
        type(add, R.id.benefContactInput, "96170999888");
        add.findViewById(R.id.submitBtn).performClick();
        // The confirm dialog opens only after the server replies, and its account number must
        // match the typed one.
        assertEquals("0050500001004", dialog(add, "EditBenefDialog_Fragment"));
        // The request's NAME.1 field carries the first name, not the nickname.
        assertEquals("LINA", BankServer.lastRequest("version", ",BLF.AI.NEW.LOCAL").get("fieldName:NAME.1:1"));

        screen.findViewById(R.id.pendingBtn).performClick();
        List<String> pending = rows(screen.findViewById(R.id.pendingBenefList));
        // With no currency on the new beneficiary, its row has no " - currency" ending, unlike the
        // saved rows.
        assertEquals("no currency given: no dash", "Sister|LINA SAMPLE", pending.get(0));
    }

    /** The account number the beneficiary dialog shows, once the reply has opened it. */
    static String dialog(Activity screen, String tag) throws InterruptedException {
        // The dialog is a fragment on the platform FragmentManager, added after the reply, so it
        // is polled for by tag.
        await(tag, () -> screen.getFragmentManager().findFragmentByTag(tag) != null);
        return ((TextView) screen.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.accNumberTxt)).getText().toString();
    }

    /** Taps a picker field of the form, then the given row of the list BIC_SwiftActivity loads. */
    static BIC_SwiftActivity pick(Activity form, int field, int row) throws InterruptedException {
        // Looks the field up by id; the other overload takes a view, such as an option on a sheet.
        return pick(form, form.findViewById(field), row);
    }

    static BIC_SwiftActivity pick(Activity form, View field, int row) throws InterruptedException {
        field.performClick();
        BIC_SwiftActivity picker = open(form, BIC_SwiftActivity.class);
        ListView list = picker.findViewById(R.id.swiftListView);
        // The list must hold more than row items before that row can be clicked.
        await("the picker's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.getAdapter().getView(row, null, list).performClick();
        // Clicking a row finishes the picker, so its result code and data are set by now.
        assertTrue(picker.isFinishing());
        // The picker's result goes to the form by hand; without it the form never shows the chosen
        // value.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void anExternalBeneficiaryWithItsCountryAndSwiftCodeShowsInThePendingList() throws Exception {
        BenefActivity screen = beneficiaries();
        screen.findViewById(R.id.nonBlfBtn).performClick();
        ListView others = screen.findViewById(R.id.nonBenefList);
        // The one saved beneficiary at another bank.
        assertEquals(Arrays.asList("Brother abroad|PAUL SAMPLE - EUR"), rows(others));

        // an other bank's beneficiary: its details show only their own block, its delete screen its own address 2 and relation
        tap(others.getAdapter().getView(0, null, others));
        BeneficiaryDetails2 details = open(screen, BeneficiaryDetails2.class);
        // Polls for the IBAN, which only the other bank's block shows.
        await("the details", () -> text(details, R.id.nonBenefAccNumberVal).equals("DE89370400440532013000"));
        assertTrue(details.findViewById(R.id.nonBenefAccNumberVal).isShown());
        assertFalse(details.findViewById(R.id.accNumberVal).isShown());
        others.getAdapter().getView(0, null, others).findViewById(R.id.deleteBenef).performClick();
        ConfirmDeleteBeneficiaryActivity delete = open(screen, ConfirmDeleteBeneficiaryActivity.class);
        await("the beneficiary to delete", () -> text(delete, R.id.personNameNonVal).equals("Brother abroad"));
        assertEquals("UNTER DEN LINDEN 5 FAMILY", text(delete, R.id.fullAddress2Val) + " " + text(delete, R.id.relationNonVal));
        // The delete screen is closed without deleting, so the add flow below starts from the
        // list.
        delete.finish();

        screen.findViewById(R.id.addBenefBtn).performClick();
        AddNonBeneficiaryActivity add = open(screen, AddNonBeneficiaryActivity.class);
        // pick returns the picker, whose search box is checked; row 1 of the country list is
        // France.
        darkBox(pick(add, R.id.bankCountryTxt, 1).findViewById(R.id.searchInput));
        assertEquals("France", text(add, R.id.bankCountryChosen));
        add.findViewById(R.id.BICTxt).performClick();
        BIC_SwiftActivity bic = open(add, BIC_SwiftActivity.class);
        ListView found = bic.findViewById(R.id.swiftListSearchView);
        // The search results list stays GONE until a search runs, so it takes no room.
        assertEquals("no search yet: its list takes no room", View.GONE, found.getVisibility());
        assertEquals("the white title stands on the dark header colour", bic.getColor(R.color.primary), ((ColorDrawable) bic.findViewById(R.id.headerTitle).getBackground()).getColor());
        // The full BIC list must have loaded before the search.
        await("the BIC list", () -> ((ListView) bic.findViewById(R.id.swiftListView)).getAdapter() != null);
        EditText search = bic.findViewById(R.id.searchInput);
        search.setText("BNP");
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key, which fills the
        // results list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the BICs found", () -> found.getAdapter() != null);
        // Only one BIC in the test data starts with BNP.
        assertEquals("only the BICs that start as typed", 1, found.getAdapter().getCount());
        View bnp = found.getAdapter().getView(0, null, found);
        assertEquals("BNPAFRPPXXX", ((TextView) bnp.findViewById(R.id.BIC_Code)).getText().toString());
        bnp.performClick();
        // This picker was opened without pick, so its result goes back to the form by hand here.
        shadowOf(add).receiveResult(bic.getIntent(), shadowOf(bic).getResultCode(), shadowOf(bic).getResultIntent());
        assertEquals("BNPAFRPPXXX", text(add, R.id.BICChoosenTxt));
        darkBox(add.findViewById(R.id.nameInput));
        readsInOrder(add, R.id.backBtn, R.id.nameInput, R.id.accNumberTxt, R.id.accNumberInput, R.id.bankCountryTxt, R.id.bankCountryChosen,
                R.id.BICTxt, R.id.BICChoosenTxt, R.id.transfDescTxt, R.id.transfDescInput, R.id.submitBtn);
        type(add, R.id.nameInput, "Jean");
        type(add, R.id.accNumberInput, "FR7630006000011234567890189");
        type(add, R.id.firstNameInput, "JEAN");
        type(add, R.id.lastNameInput, "MARTIN");
        type(add, R.id.address1Input, "PARIS");
        type(add, R.id.address2Input, "RUE DE RIVOLI");
        type(add, R.id.relationInput, "FRIEND");
        type(add, R.id.bankName1Input, "BNP PARIBAS");
        type(add, R.id.transfDescInput, "Rent share");
        add.findViewById(R.id.submitBtn).performClick();
        // An other bank's confirm dialog uses the tag EditDialog_Fragment, the local one
        // EditBenefDialog_Fragment.
        assertEquals("FR7630006000011234567890189", dialog(add, "EditDialog_Fragment"));
        Map<String, String> sent = BankServer.lastRequest("version", ",BLF.AI.NEW.NONBLF");
        // The BIC is sent as chosen and the country as its two-letter code.
        assertEquals("BNPAFRPPXXX", sent.get("fieldName:BIC"));
        assertEquals("FR", sent.get("fieldName:BK.COUNTRY:1"));

        screen.findViewById(R.id.pendingBtn).performClick();
        List<String> pending = rows(screen.findViewById(R.id.pendingBenefList));
        // The new beneficiary heads the pending list; with no currency its row has no dash.
        assertEquals("Jean|JEAN MARTIN", pending.get(0));

        // its edit form has the names and address in their own boxes, and none of a local one's; a line cleared there stays cleared
        EditPendingBeneficiaryActivity edit = edit(screen);
        assertFalse(edit.findViewById(R.id.BLFAccVal).isShown());
        assertEquals("JEAN MARTIN PARIS RUE DE RIVOLI", names(edit));
        assertEquals("FR7630006000011234567890189 FRIEND", text(edit, R.id.accNumberInput) + " " + text(edit, R.id.relationInput));
        // Address 2 is cleared and the edit committed; reopening the form must not bring the old
        // line back.
        type(edit, R.id.address2Input, "");
        edit.findViewById(R.id.commitBtn).performClick();
        dialog(edit, "EditDialog_Fragment");
        // The first edit screen is closed so edit() opens a fresh one that loads the saved values.
        edit.finish();
        // names joins the four fields with spaces, so the empty address 2 leaves a trailing space:
        // "JEAN MARTIN PARIS ".
        assertEquals("JEAN MARTIN PARIS ", names(edit(screen)));

        // its delete screen, in the local layout, shows its account (the IBAN) in the account box
        ListView pendingList = screen.findViewById(R.id.pendingBenefList);
        pendingList.getAdapter().getView(0, null, pendingList).findViewById(R.id.deleteBenef).performClick();
        ConfirmDeleteBeneficiaryActivity delete2 = open(screen, ConfirmDeleteBeneficiaryActivity.class);
        await("the beneficiary to delete", () -> text(delete2, R.id.personNameVal).equals("Jean"));
        // The delete screen shows the IBAN in BLFAccVal, the local layout's account box.
        assertEquals("FR7630006000011234567890189", text(delete2, R.id.BLFAccVal));
    }

    /**
     * The two names and two address lines joined by single spaces; an empty field leaves its
     * space.
     */
    static String names(Activity edit) {
        return text(edit, R.id.firstNameInput) + " " + text(edit, R.id.lastNameInput) + " "
                + text(edit, R.id.address1Input) + " " + text(edit, R.id.address2Input);
    }

    /** The edit form of the first pending beneficiary, once its values are in. */
    static EditPendingBeneficiaryActivity edit(BenefActivity screen) throws InterruptedException {
        ListView pending = screen.findViewById(R.id.pendingBenefList);
        // rows is called only to wait for the adapter.
        rows(pending);
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.editBenef).performClick();
        EditPendingBeneficiaryActivity edit = open(screen, EditPendingBeneficiaryActivity.class);
        // personName fills once the screen has loaded the beneficiary, so empty text means not
        // loaded yet.
        await("the beneficiary's values", () -> !text(edit, R.id.personName).isEmpty());
        return edit;
    }

    @Test
    public void aPendingBeneficiaryIsEditedThenDeleted() throws Exception {
        BenefActivity screen = beneficiaries();
        screen.findViewById(R.id.pendingBtn).performClick();
        ListView pending = screen.findViewById(R.id.pendingBenefList);
        EditPendingBeneficiaryActivity edit = edit(screen);
        // The pending beneficiary's saved account, nickname and contact number fill the form.
        assertEquals("0040400009003", text(edit, R.id.BLFAccVal));
        assertEquals("New tenant", text(edit, R.id.personName));
        assertEquals("96176333444", text(edit, R.id.benefContactNumVal));
        darkBox(edit.findViewById(R.id.personName));
        type(edit, R.id.personName, "Tenant refund");
        edit.findViewById(R.id.commitBtn).performClick();
        // A successful edit finishes the form; the request must name the pending reference BEN0004
        // under the LOCAL version.
        await("the edit to go through", edit::isFinishing);
        assertEquals("BEN0004", BankServer.lastRequest("version", ",BLF.AI.NEW.LOCAL").get("transactionId"));
        // The result carries no data; the list reloads on its result code.
        shadowOf(screen).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        // The wait ends only when the single row shows the new nickname, so the old list cannot
        // pass.
        await("the edited row", () -> pending.getAdapter().getCount() == 1
                && ((TextView) pending.getAdapter().getView(0, null, pending).findViewById(R.id.stoRefAndType)).getText().toString().equals("Tenant refund"));
        assertEquals(Arrays.asList("Tenant refund|SARA TENANT - USD"), rows(pending));

        pending.getAdapter().getView(0, null, pending).findViewById(R.id.deleteBenef).performClick();
        ConfirmDeleteBeneficiaryActivity delete = open(screen, ConfirmDeleteBeneficiaryActivity.class);
        await("the beneficiary to delete", () -> text(delete, R.id.personNameVal).equals("Tenant refund"));
        assertEquals("0040400009003", text(delete, R.id.BLFAccVal));
        // A local beneficiary's delete screen hides the other bank's account box.
        assertFalse(delete.findViewById(R.id.BLFAccNonVal).isShown());
        delete.findViewById(R.id.commitBtn).performClick();
        await("the deletion", delete::isFinishing);
        // The deletion is the request whose ofsFunction is D, for the same reference.
        assertEquals("BEN0004", BankServer.lastRequest("ofsFunction", "D").get("transactionId"));
        shadowOf(screen).receiveResult(delete.getIntent(), shadowOf(delete).getResultCode(), null);
        // With its last row gone, the pending list shows its empty view and toasts "No data
        // found.".
        await("the empty pending list", () -> screen.findViewById(R.id.noDataLin).getVisibility() == View.VISIBLE);
        assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
    }

    /** What each add form refuses before anything is sent. */
    @Test
    public void theAddFormsRefuseMissingFieldsAndSpecialCharacters() throws Exception {
        BenefActivity screen = beneficiaries();
        rows(screen.findViewById(R.id.benefList));
        screen.findViewById(R.id.addBenefBtn).performClick();
        AddBeneficiaryActivity add = open(screen, AddBeneficiaryActivity.class);
        await("the form", () -> add.findViewById(R.id.bodyScroll).getVisibility() == View.VISIBLE);
        // Only the account number is typed, so the first submit fails the mandatory check.
        type(add, R.id.accNumberInput, "0050500001004");
        add.findViewById(R.id.submitBtn).performClick();
        assertEquals("Fill Mandatory Fields", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.firstNameInput, R.id.lastNameInput, R.id.relationInput, R.id.transfDescInput, R.id.benefContactInput})
            type(add, id, "X");
        // With every field filled, a space inside the account number fails the character check
        // instead.
        type(add, R.id.accNumberInput, "00505 00001004");
        add.findViewById(R.id.submitBtn).performClick();
        assertEquals("No special characters (&,_,\",!,$,#,%,etc..) and spaces are allowed", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.nonBlfBtn).performClick();
        rows(screen.findViewById(R.id.nonBenefList));
        screen.findViewById(R.id.addBenefBtn).performClick();
        AddNonBeneficiaryActivity other = open(screen, AddNonBeneficiaryActivity.class);
        // Row 3 of the country list is the United States, for which the BIC field opens a sheet.
        pick(other, R.id.bankCountryTxt, 3);
        assertEquals("United States", text(other, R.id.bankCountryChosen));
        for (int id : new int[]{R.id.accNumberInput, R.id.firstNameInput, R.id.lastNameInput, R.id.address1Input,
                R.id.relationInput, R.id.bankName1Input, R.id.transfDescInput})
            type(other, id, "X");
        other.findViewById(R.id.BICTxt).performClick(); // for the US, a sheet: clear the code or choose it from the list
        // Running the main looper shows the sheet fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's option to choose from the list carries the id logoutBtn.
        TextView choose = other.getFragmentManager().findFragmentByTag("FragmentBICSortOptions").getView().findViewById(R.id.logoutBtn);
        assertEquals("Choose from the list", choose.getText().toString());
        // The view overload of pick taps the sheet option and picks row 2 of the BIC list.
        pick(other, choose, 2);
        assertEquals("CHASUS33XXX", text(other, R.id.BICChoosenTxt));
        other.findViewById(R.id.submitBtn).performClick();
        // For the United States the form also needs a sort code, so the submit is refused without
        // one.
        assertEquals("Fill all mandatory fields", ShadowToast.getTextOfLatestToast());
        pick(other, R.id.sortCodeTxt, 0);
        assertEquals("200000", text(other, R.id.sortCodeChosenTxt));
        // With the sort code chosen, a hyphen in the account number fails the other-bank rule,
        // whose message, unlike the local one, does not mention spaces.
        type(other, R.id.accNumberInput, "1234-5678");
        other.findViewById(R.id.submitBtn).performClick();
        assertEquals("No special characters (&,_,\",!,$,#,%,etc..) are allowed", ShadowToast.getTextOfLatestToast());
        // Running the looper lets any request started by the submits go out before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the other-bank routine call nor any OFS application request reached the server,
        // so each refusal came before sending.
        assertNull(BankServer.lastRequest("routineArgs", "BENEFICIARY,BLF.AI.NEW.NONBLF I F3"));
        assertNull(BankServer.lastRequest("requestType", "OFS.APPLICATION"));
    }

    /** An other bank's beneficiary, once sent, shows its bank's second name in the dialog that confirms it. */
    @Test
    public void anExternalBeneficiarySentShowsItsBanksSecondName() throws Exception {
        BenefActivity screen = beneficiaries();
        screen.findViewById(R.id.nonBlfBtn).performClick();
        screen.findViewById(R.id.addBenefBtn).performClick();
        AddNonBeneficiaryActivity add = open(screen, AddNonBeneficiaryActivity.class);
        pick(add, R.id.bankCountryTxt, 1);
        // Row 0 of the BIC list for France is picked; the second bank name below is what the
        // dialog must show.
        pick(add, R.id.BICTxt, 0);
        type(add, R.id.accNumberInput, "FR7630006000011234567890189");
        type(add, R.id.firstNameInput, "JEAN");
        type(add, R.id.lastNameInput, "MARTIN");
        type(add, R.id.address1Input, "PARIS");
        type(add, R.id.relationInput, "FRIEND");
        type(add, R.id.bankName1Input, "BNP PARIBAS");
        type(add, R.id.bankName2Input, "AGENCE RIVOLI");
        type(add, R.id.transfDescInput, "Rent share");
        add.findViewById(R.id.submitBtn).performClick();
        dialog(add, "EditDialog_Fragment");
        // The dialog's GBNameTxt holds the bank's second name as typed.
        assertEquals("AGENCE RIVOLI", ((TextView) add.getFragmentManager().findFragmentByTag("EditDialog_Fragment").getView().findViewById(R.id.GBNameTxt)).getText().toString());
    }

    /** A delete whose connection fails says so and leaves the screen open. */
    @Test
    public void aDeleteThatCannotReachTheBankSaysSo() throws Exception {
        BenefActivity screen = beneficiaries();
        screen.findViewById(R.id.pendingBtn).performClick();
        ListView pending = screen.findViewById(R.id.pendingBenefList);
        rows(pending);
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.deleteBenef).performClick();
        ConfirmDeleteBeneficiaryActivity delete = open(screen, ConfirmDeleteBeneficiaryActivity.class);
        await("the beneficiary to delete", () -> text(delete, R.id.personNameVal).equals("New tenant"));
        com.norletec.application.utils.AppConstants.isPinningEnabled = true; // the stand-in's certificate is refused
        delete.findViewById(R.id.commitBtn).performClick();
        await("the failure", () -> "Unable to complete your request. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open, so the customer can try again.
        assertFalse(delete.isFinishing());
    }

    /** A further page of the other banks' list asks the bank for that page: no row shows twice. */
    @Test
    public void aFurtherPageOfOtherBanksBeneficiariesAddsNoRowTwice() throws Exception {
        BenefActivity screen = beneficiaries();
        screen.findViewById(R.id.nonBlfBtn).performClick();
        ListView others = screen.findViewById(R.id.nonBenefList);
        rows(others);
        // A second-page loader for the other banks' list is built by hand with page number 2,
        // against the screen's root view.
        NonBeneficiaryLoader page2 = new NonBeneficiaryLoader(screen, screen.getWindow().getDecorView().getRootView(), true, 2);
        page2.execute();
        // refreshing turns false once the loader has run.
        await("page 2", () -> !page2.refreshing);
        // The list still holds its one row, so page 2 added nothing twice.
        assertEquals(Arrays.asList("Brother abroad|PAUL SAMPLE - EUR"), rows(others));
    }

    /** Shown again after the screen is rebuilt (the phone turned), the lists are the new screen's own. */
    @Test
    public void theListsShownAfterTheScreenIsRebuiltAreItsOwn() throws Exception {
        // The home screen is built through an ActivityController so recreate can rebuild it as a
        // turn of the phone would.
        EbankingLoginChooser login = EbankingSessionTest.login(false, "1234");
        Intent[] next = new Intent[1];
        // The one-element array keeps the intent the polling lambda takes off the queue.
        await("the login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        ActivityController<Menu_EbankingActivity> home = Robolectric.buildActivity(Menu_EbankingActivity.class, next[0]).setup();
        EbankingSessionTest.settled(home);
        noSavedBeneficiary();
        lists(home.get());
        // recreate destroys the activity and builds a new one in its place.
        home.recreate();
        EbankingSessionTest.settled(home);
        // The lists' view must belong to the rebuilt activity, not to the destroyed one.
        assertSame(home.get(), lists(home.get()).getContext());
    }

    /** Payments > Transfer to a beneficiary, then Go on the offer to create one: the lists' page. */
    static View lists(Menu_EbankingActivity home) throws InterruptedException {
        home.findViewById(R.id.transfersLin).performClick();
        // The payments page attaches asynchronously, so its button is polled for.
        await("the payments", () -> home.findViewById(R.id.transferBenefBtn) != null);
        home.findViewById(R.id.transferBenefBtn).performClick();
        TransferBeneficiaryActivity transfer = open(home, TransferBeneficiaryActivity.class);
        await("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("You don\u2019t have any saved beneficiary. Start by creating your first one."));
        // The positive button is Go, which finishes the transfer screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("Go", transfer::isFinishing);
        // The transfer screen's result goes back to home, which then shows BeneficiariesFragment.
        shadowOf(home).receiveResult(transfer.getIntent(), shadowOf(transfer).getResultCode(), null);
        await("the lists", () -> home.getCurrentFragment() instanceof BeneficiariesFragment);
        // The view of the fragment now shown holds the three lists and their tabs.
        return home.getCurrentFragment().getView();
    }
}
