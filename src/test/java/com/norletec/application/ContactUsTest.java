/*
 * Robolectric tests that reach the contact screens, either through Get In Touch on MenuPage or
 * through the Contact Us tile on the home grid, against the backend that WithBackend sets up. Each
 * test clicks through popups, which are looked up by their fragment tag, and then checks what the
 * screens leave behind: the intents queued on the activity's shadow (phone call, map, e-mail,
 * web-call screen), toasts, alert dialogs and visible text. The helpers getInTouch, callUs, rating
 * and webCall hold the click paths the tests share. Each getNextStartedActivity call takes the
 * oldest queued intent off the queue, so the checks must read intents in the order the clicks
 * started them. AppConstants.isTestMode is static and is put back after every test.
 */
package com.norletec.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletec.application.jabber.JabberCallActivity;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Jobs: call the bank (landline with extension, web call, branch list) and send feedback or rate
 * the experience by e-mail, from the drawer's Get In Touch (ContactUsFragment) and the home tile
 * Contact Us (ContactUsActivity), up to the web call's screen and call bar; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest extends WithBackend {

    /**
     * Runs after every test because AppConstants.isTestMode is a static flag: the demo-mode case
     * in webCallsHandTheAddressToTheCallService sets it to true, and without this reset every
     * later test would run in demo mode.
     */
    @After
    public void liveMode() {
        AppConstants.isTestMode = false;
    }

    static MenuPage getInTouch() {
        // The CALL_PHONE permission is granted before StartTest.start, so the app already holds it
        // by the time any call option is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MenuPage menu = StartTest.start();
        menu.findViewById(R.id.GetInTouchLin).performClick();
        // Runs the work queued on the paused main looper by the click, so the Get In Touch page is
        // in place before callers look up its views.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return menu;
    }

    /** Call us, then landline or web call, then the department in the options dialog. */
    static void callUs(Activity host, int lineOrWeb, int department) {
        // The order matters: the landline-or-web popup has to be showing before it is found by
        // tag, and the department popup only exists once that first choice is made.
        host.findViewById(R.id.callUs).performClick();
        HomeMenuOrderTest.dialog(host, "PopupLandOrLandDialog_Fragment").findViewById(lineOrWeb).performClick();
        HomeMenuOrderTest.dialog(host, "PopupDialog_Fragment").findViewById(department).performClick();
    }

    @Test
    public void theCallCentreByLandlineAndABranchFromTheBranchList() throws Exception {
        MenuPage menu = getInTouch();
        callUs(menu, R.id.landLineBtn, R.id.callCenterBtn);
        // The tel URI joins the centre's number and its extension with a comma, which dialers read
        // as a pause before dialling the rest.
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000,3996", call.getDataString());

        callUs(menu, R.id.landLineBtn, R.id.callBranches);
        // The branch list screen is opened from the intent the popup's click queued on the menu.
        BranchesActivity branches = EbankingSessionTest.open(menu, BranchesActivity.class);
        fillsScreen(branches, R.id.mainRel);
        assertEquals("Contact Us", ((TextView) branches.findViewById(R.id.headerTitle)).getText().toString());
        // 4.5:1 is the WCAG AA contrast threshold for normal-size text, checked here against the
        // header's painted background.
        assertTrue("the title reads on the painted header", contrast(branches.findViewById(R.id.headerTitle)) >= 4.5);
        StickyListHeadersListView list = branches.findViewById(R.id.branchesList);
        // The branch adapter is set later, after the branches have loaded, so the test polls for
        // it before reading rows.
        EbankingSessionTest.await("the branches", () -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Each row is inflated fresh (null convertView) only to read its title, so the list is
        // compared to the names in adapter order, with no ATM entries between them.
        for (int i = 0; i < rows.getCount(); i++)
            names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.branch_title)).getText().toString());
        assertEquals("no ATMs in the branch list",
                Arrays.asList("Hamra Branch", "Achrafieh Branch", "Jounieh Branch", "Tripoli Branch", "Saida Branch"), names);
        // Position 2 is the Jounieh row in the order asserted just above; this row is reused for
        // the tap checks below.
        View row = rows.getView(2, null, list);
        assertFalse("the details wait for the row's tap", shown(row, R.id.phoneVal));
        row.performClick();
        assertTrue("the tap shows the address and phone", shown(row, R.id.addressVal) && shown(row, R.id.phoneVal));
        assertEquals("Main Road, Jounieh", ((TextView) row.findViewById(R.id.addressVal)).getText().toString());
        // The extension shown here, 201, is the digits that follow the comma in the branch's call
        // URI below.
        assertEquals("201", ((TextView) row.findViewById(R.id.extVal)).getText().toString());
        tap(row, R.id.phoneVal);
        Intent branchCall = shadowOf(branches).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, branchCall.getAction());
        assertEquals("tel:01000000,201", branchCall.getDataString());
        // The geo URI puts the coordinates in its path and repeats them in q with the branch name
        // as a label: "%2C" is the encoded comma, "%20" the encoded space, and z=13 is the zoom
        // level.
        tap(row, R.id.addressVal);
        assertEquals("geo:33.9808,35.6178?q=33.9808%2C35.6178(Jounieh%20Branch)&z=13",
                shadowOf(branches).getNextStartedActivity().getDataString());
    }

    /** The view and every view above it up to the row are visible. */
    static boolean shown(View row, int id) {
        // Walks from the view up through its parents and stops before the row itself, so one
        // hidden wrapper hides a view whose own visibility is VISIBLE. The id must lie inside the
        // row: findViewById would otherwise return null and the loop would fail on it.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent())
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** A finger's tap on the view: the nearest view from it up to the row that takes taps gets it. */
    static void tap(View row, int id) {
        // Climbs parent by parent until it reaches a view with a click listener; if nothing below
        // the row has one, the row itself gets the click, as a real touch would bubble.
        View v = row.findViewById(id);
        while (v != row && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** A web call hands the department's or branch's address to the call service; not in test mode. */
    @Test
    public void webCallsHandTheAddressToTheCallService() throws Exception {
        MenuPage menu = getInTouch();
        callUs(menu, R.id.webCallBtn, R.id.customerExpBtn);
        // The web call's department is passed to JabberCallActivity as the addressJabber extra, in
        // lower case and without spaces.
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(JabberCallActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("customerexperience", web.getStringExtra("addressJabber"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The call screen is built from the captured intent, so it gets the same extras. The
        // phone-state, audio and camera permissions are granted first so that setup finds them
        // already held.
        JabberCallActivity call = Robolectric.buildActivity(JabberCallActivity.class, web).setup().get();
        fillsScreen(call, R.id.mainLin);
        // Advancing the paused main looper's clock by ten seconds runs the delayed work posted
        // during setup, including the toast checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Call link ready.", ShadowToast.getTextOfLatestToast());
        // Views inside callBarView2 are found by plain numeric ids rather than R ids; this one
        // must be visible once the link is ready.
        assertEquals(View.VISIBLE, call.findViewById(R.id.callBarView2).findViewById(16).getVisibility());
        call.findViewById(R.id.callBarView2).findViewById(8).performClick();
        // A digit key press shows up in the entered-digits field; the latest alert dialog after
        // the press is the failure message checked next.
        call.findViewById(R.id.jgsdk_dial5).performClick();
        assertEquals("5", ((TextView) call.findViewById(R.id.jabber_digits_entered)).getText().toString());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We're sorry, your call cannot be completed.", shadowOf(failed).getMessage().toString());
        // The neutral button dismisses the failure dialog; idling then lets the queued work close
        // the call screen.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());

        callUs(menu, R.id.webCallBtn, R.id.callBranches);
        ContactBranchesListCalls list = EbankingSessionTest.open(menu, ContactBranchesListCalls.class);
        fillsScreen(list, R.id.mainRel);
        LinearLayout rows = list.findViewById(R.id.brancheNumbersLin);
        // Children of brancheNumbersLin are indexed directly: child 29 is checked by name first,
        // while child 7 is checked only by the extra its click sends.
        View kousba = rows.getChildAt(29);
        assertEquals("Kousba", ((TextView) kousba.findViewById(R.id.branchNameTxt)).getText().toString());
        kousba.performClick();
        assertEquals("kosba", shadowOf(list).getNextStartedActivity().getStringExtra("addressJabber"));
        rows.getChildAt(7).performClick();
        assertEquals("dahrelainkoura", shadowOf(list).getNextStartedActivity().getStringExtra("addressJabber"));

        // With demo mode on, the web call is refused with a dialog, and the null check below
        // proves no activity was started.
        AppConstants.isTestMode = true;
        callUs(menu, R.id.webCallBtn, R.id.callCenterBtn);
        assertEquals("This option is not available for demo account",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    /** On a phone held sideways the keypad has no room beside the call bar: its button stays off and the call screen stays. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void theKeypadButtonOfAWebCallOnALandscapePhone() throws Exception {
        // Uses the shared webCall path, so this screen is created under the landscape
        // w640dp-h360dp qualifiers of this test's @Config.
        JabberCallActivity call = webCall(JabberCallActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View keypad = call.findViewById(R.id.callBarView2).findViewById(8);
        keypad.performClick();
        // In landscape the button must stay unactivated after the click, and the call screen must
        // not begin finishing.
        assertFalse(keypad.isActivated());
        assertFalse(call.isFinishing());
    }

    @Test
    public void aClaimIsEmailedWithItsExpectedSolution() throws Exception {
        MenuPage menu = getInTouch();
        menu.findViewById(R.id.shareFeedback).performClick();
        ShareFeedbackActivity form = EbankingSessionTest.open(menu, ShareFeedbackActivity.class);
        fillsScreen(form, R.id.mainRel);
        // All three views of the expected-solution block start out GONE, before any subject is
        // picked.
        for (int id : new int[]{R.id.expectedTxt, R.id.expectedSolutionInput, R.id.counterExpectedTxt})
            assertEquals("the expected solution waits for a claim", View.GONE, form.findViewById(id).getVisibility());
        form.findViewById(R.id.subjectSpinner).performClick();
        // The subject is picked from the ShareFeedbackPopup_Fragment dialog; choosing the claim
        // option both sets the subject text and shows the hidden block.
        HomeMenuOrderTest.dialog(form, "ShareFeedbackPopup_Fragment").findViewById(R.id.claimBtn).performClick();
        assertEquals("File a claim", ((TextView) form.findViewById(R.id.subjectSpinner)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.expectedSolutionInput).getVisibility());
        TextView label = form.findViewById(R.id.expectedTxt);
        ViewGroup fields = (ViewGroup) label.getParent();
        assertEquals("Expected solution", label.getText().toString());
        // The label and its input share a parent, and the input's index is the label's index plus
        // one, so the label sits directly before its box.
        assertEquals("the label stands above its box", fields.indexOfChild(label) + 1, fields.indexOfChild(form.findViewById(R.id.expectedSolutionInput)));
        ((EditText) form.findViewById(R.id.fullNameInput)).setText("Rami Example");
        ((EditText) form.findViewById(R.id.mobileInput)).setText("70123456");
        ((EditText) form.findViewById(R.id.feedbackInput)).setText("My card was charged twice.");
        ((EditText) form.findViewById(R.id.expectedSolutionInput)).setText("Refund one charge.");
        // The counter follows the feedback text: "My card was charged twice." is 26 characters,
        // counted against a limit of 460.
        assertEquals("26/460 characters", ((TextView) form.findViewById(R.id.counterTxt)).getText().toString());
        // The background is cast to ColorDrawable, so the check also requires that the counter's
        // background is a plain colour.
        assertEquals("the red count stands on a white box", Color.WHITE, ((ColorDrawable) form.findViewById(R.id.counterTxt).getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending layout and focus work finish before readsInOrder checks the
        // order these views are read in.
        readsInOrder(form, R.id.headerRel, R.id.subjectSpinner, R.id.feedbackInput, R.id.expectedSolutionInput,
                R.id.fullNameInput, R.id.mobileInput, R.id.submitFeedback);
        form.findViewById(R.id.submitFeedback).performClick();

        // The started intent passes through HomeMenuOrderTest.chosen to get the ACTION_SEND intent
        // that the mail app would receive.
        Intent mail = HomeMenuOrderTest.chosen(shadowOf(form).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"customer.experience@bank.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("My Bank feedback submission", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists the fields separated by blank lines, and the Expected Solution line is
        // present for a claim; the compliment test below shows a body without it.
        assertEquals("Full Name: Rami Example\n\nMobile Number: 70123456\n\nFeedback: My card was charged twice."
                + "\n\nExpected Solution: Refund one charge.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(form.isFinishing());
    }

    /** Feedback needs a subject and a name; a compliment carries no expected solution. */
    @Test
    public void feedbackNeedsASubjectAndAName() throws Exception {
        MenuPage menu = getInTouch();
        menu.findViewById(R.id.shareFeedback).performClick();
        ShareFeedbackActivity form = EbankingSessionTest.open(menu, ShareFeedbackActivity.class);
        // Submitting an empty form stops at the subject check first, before any name check.
        form.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Subject is mandatory", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.subjectSpinner).performClick();
        HomeMenuOrderTest.dialog(form, "ShareFeedbackPopup_Fragment").findViewById(R.id.complimentBtn).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.expectedSolutionInput).getVisibility());
        form.findViewById(R.id.submitFeedback).performClick();
        // The name is checked only once a subject is set; the mobile number is not required, and
        // its line is sent empty, as the body below shows.
        assertEquals("Enter your Full Name", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.fullNameInput)).setText("Rami Example");
        ((EditText) form.findViewById(R.id.feedbackInput)).setText("Friendly staff.");
        form.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Full Name: Rami Example\n\nMobile Number: \n\nFeedback: Friendly staff.",
                HomeMenuOrderTest.chosen(shadowOf(form).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** From the home tile Contact Us: the rating needs a phone number, then goes by e-mail. */
    @Test
    public void anExperienceRatingIsEmailedWithThePhoneNumber() throws Exception {
        // Goes through the Contact Us tile; without a stored birthday, the stars layout is the one
        // expected on this path.
        AssessExperienceActivity rate = rating("Contact Us");
        fillsScreen(rate, R.id.mainRel);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.llStarsRating).getVisibility());
        RatingBar stars = rate.findViewById(R.id.assessmentRating);
        // The bar's width is five times one star's intrinsic width, so it holds exactly the five
        // stars it rates, with no stretching.
        assertEquals("the bar shows the 5 stars it rates", 5 * stars.getProgressDrawable().getIntrinsicWidth(), stars.getWidth());
        readsInOrder(rate, R.id.headerRel, R.id.assessmentRating, R.id.phoneNumberInput, R.id.rateBtn);
        stars.setRating(4);
        // Setting four stars changes the status line straight away, before anything is sent.
        assertEquals("Very Good", ((TextView) rate.findViewById(R.id.statusTxt)).getText().toString());
        rate.findViewById(R.id.rateBtn).performClick();
        // Rating without a phone number is refused with a toast, and no mail is started.
        assertEquals("Fill all Fields", ShadowToast.getTextOfLatestToast());
        ((EditText) rate.findViewById(R.id.phoneNumberInput)).setText("70123456");
        rate.findViewById(R.id.rateBtn).performClick();
        // The rating mail is read directly as an ACTION_SEND intent with a CC list, without
        // passing through a chooser as the feedback mail does.
        Intent mail = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"customer.experience@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"marketing@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Mobile Number: 70123456\n\nRatings: 4/5", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The home tile Contact Us or Get In Touch, then "Assess your experience". */
    static AssessExperienceActivity rating(String tile) throws Exception {
        // A fresh start that skips getInTouch, so CALL_PHONE is not granted on this path.
        MenuPage menu = StartTest.start();
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        // The tile's position comes from StartTest.tiles, and its view is built from the grid
        // adapter and clicked in the same way as the My Accounts tile.
        grid.getAdapter().getView(StartTest.tiles(menu).indexOf(tile), null, grid).performClick();
        ContactUsActivity contact = EbankingSessionTest.open(menu, ContactUsActivity.class);
        fillsScreen(contact, R.id.mainRel);
        readsInOrder(contact, R.id.backBtn, R.id.tvContactUsTitle, R.id.contactUsLin);
        View rate = contact.findViewById(R.id.assessExp);
        // The rate button must sit directly in the contactUsLin panel, and the experience text
        // view directly inside the rate button.
        assertEquals("the sliding panel holds the buttons", contact.findViewById(R.id.contactUsLin), rate.getParent());
        assertEquals("the rate button holds the line the screen writes", rate, contact.findViewById(R.id.tvExperience).getParent());
        rate.performClick();
        return EbankingSessionTest.open(contact, AssessExperienceActivity.class);
    }

    /** Under 25 the faces rate: face 5 starts alone lit, each face reads its word, a tapped face is the rating. */
    @Test
    public void aYoungUserRatesWithTheFaces() throws Exception {
        // The birthday preference is written before the rating screen is opened, so the screen
        // sees it when it builds its layout.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveValue(AppPreferences.birthdayKey, "16");
        AssessExperienceActivity rate = rating("Get In Touch");
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rlFacesRating).getVisibility());
        assertEquals("Excellent", ((TextView) rate.findViewById(R.id.statusFacesTxt)).getText().toString());
        assertEquals("Terrible", ((TextView) ((ViewGroup) rate.findViewById(R.id.llFace1)).getChildAt(0)).getText().toString());
        // Parallel arrays: lit[i] and unlit[i] are the two images of face i+1, and exactly one of
        // each pair is expected to be visible.
        int[] lit = {R.id.ivFace1, R.id.ivFace2, R.id.ivFace3, R.id.ivFace4, R.id.ivFace5};
        int[] unlit = {R.id.ivFace1Not, R.id.ivFace2Not, R.id.ivFace3Not, R.id.ivFace4Not, R.id.ivFace5Not};
        for (int face = 0; face < 5; face++) {
            // At face index 4 (face 5) the lit image must be VISIBLE and the unlit one GONE; for
            // indexes 0 to 3 it is the other way round.
            assertEquals("face " + (face + 1), face == 4 ? View.VISIBLE : View.GONE, rate.findViewById(lit[face]).getVisibility());
            assertEquals("face " + (face + 1), face == 4 ? View.GONE : View.VISIBLE, rate.findViewById(unlit[face]).getVisibility());
        }
        // Tapping face 1 makes it the rating: the status reads its word, face 5 is no longer lit,
        // and the mail reports 1/5.
        rate.findViewById(R.id.llFace1).performClick();
        assertEquals("Terrible", ((TextView) rate.findViewById(R.id.statusFacesTxt)).getText().toString());
        assertEquals(View.GONE, rate.findViewById(R.id.ivFace5).getVisibility());
        ((EditText) rate.findViewById(R.id.phoneNumberInput)).setText("70123456");
        rate.findViewById(R.id.rateBtn).performClick();
        assertEquals("Mobile Number: 70123456\n\nRatings: 1/5", shadowOf(rate).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A web call's screen, from Get In Touch, with the call permissions granted. */
    static <T extends JabberCallActivity> ActivityController<T> webCall(Class<T> screen) {
        // Each call runs its own getInTouch start and web-call choice; the permissions are granted
        // before the screen is built, so setup finds them held.
        MenuPage menu = getInTouch();
        callUs(menu, R.id.webCallBtn, R.id.customerExpBtn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // setClass keeps the captured intent's extras but swaps in the requested class, so a
        // subclass such as Heard runs with the same department; setup drives it through create,
        // start and resume.
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity().setClass(menu, screen)).setup();
    }

    /** A web call left with back before its link is ready starts no call once its screen is gone. */
    @Test
    public void aWebCallLeftBeforeItsLinkIsReadyStartsNoCall() throws Exception {
        ActivityController<JabberCallActivity> call = webCall(JabberCallActivity.class);
        // Back is pressed before the ten seconds that the link needs, then the whole lifecycle
        // runs down to destroy before the clock is advanced.
        call.get().onBackPressed();
        call.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A null latest toast means no toast at all was shown during this test, so the delayed
        // link work did not run after the screen was gone.
        assertNull("no \"Call link ready.\"", ShadowToast.getTextOfLatestToast());
    }

    /** The screen of a web call left with back hears no more of the call once it is gone. */
    @Test
    public void aWebCallScreenLeftWithBackHearsNoMoreOfTheCall() throws Exception {
        ActivityController<Heard> call = webCall(Heard.class);
        call.get().onBackPressed();
        call.pause().stop().destroy();
        // The call-state broadcast goes out through LocalBroadcastManager only after destroy, and
        // the idle delivers it if any receiver is still registered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("jgsdkCallStateChanged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, call.get().states);
    }

    /** The call screen, counting the call states it hears. */
    public static class Heard extends JabberCallActivity {
        /**
         * Counts every onCallStateChanged call; the super call keeps the screen's own handling, so
         * only the counting is added.
         */
        int states;

        @Override
        protected void onCallStateChanged(Intent intent) {
            states++;
            super.onCallStateChanged(intent);
        }
    }
}
