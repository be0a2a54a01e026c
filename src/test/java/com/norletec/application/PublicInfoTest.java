/*
 * Checks the public information screens under Robolectric with the WithBackend backend. The
 * useful-links and refer-a-friend screens are reached from the home grid through
 * PublicCatalogueTest's tile, rows and tap, and the About and Info pages through MenuPage's
 * drawer. The tests check the rows each list binds, the intents that taps and submits start, and
 * the toasts of refused input. For the guide, they also check the contrast of its laid-out rows
 * and tabs at several ages.
 */
package com.norletec.application;

import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.PublicCatalogueTest.rows;
import static com.norletec.application.PublicCatalogueTest.tap;
import static com.norletec.application.PublicCatalogueTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.fragments.AboutFragment;
import com.norletec.application.fragments.AboutFragment2;
import com.norletec.application.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The public information pages: useful links ("Your Guide"), refer a friend, About and Info. */
@RunWith(RobolectricTestRunner.class)
public class PublicInfoTest extends WithBackend {

    @Test
    public void usefulLinksShowEmergencyNumbersToCallAndPagesToJoin() throws Exception {
        // Useful Links first shows the emergency tab, whose rows pair a title with a number.
        UsefulLinksActivity links = tile("Useful Links", UsefulLinksActivity.class);
        ListView list = links.findViewById(R.id.usefulList);
        await("the emergency numbers", () -> list.getAdapter() != null);
        fillsScreen(links, R.id.mainRel);
        assertEquals(Arrays.asList("Lost or stolen card", "24/7 call center", "Red Cross"), rows(list, R.id.titleTxt));
        assertEquals(Arrays.asList("1999999", "1888888", "140"), rows(list, R.id.valTxt));
        // CALL_PHONE is granted first, so tapping a number starts ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(list, 0);
        Intent call = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:1999999"), call.getData());

        // The join-us tab rebinds the same list, and its row 0 opens an ACTION_VIEW on that page's
        // link.
        links.findViewById(R.id.joinUsTab).performClick();
        tap(list, 0);
        Intent page = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.facebook.example/bank"), page.getData());
        // The other tab lists three links for an adult profile.
        links.findViewById(R.id.otherTab).performClick();
        assertEquals(Arrays.asList("Real Estate Site", "Client's Rights and Duties", "Taxes and fees"), rows(list, R.id.titleTxt));
    }

    /** Under 25 the guide adds the young people's links to everyone's; at each age the links and tab words read on the age's colours. */
    @Test
    public void theYoungGuideAddsTheirOwnLinksAndEachAgesGuideReads() throws Exception {
        // Ages 7, 14 and 20 are under 25, so their tile reads "Your Guide" and the other tab gains
        // a fourth link; age 63 gets "Useful Links" with three.
        for (int age : new int[]{7, 14, 20, 63}) {
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveValue(AppPreferences.birthdayKey, "" + age);
            UsefulLinksActivity links = tile(age < 25 ? "Your Guide" : "Useful Links", UsefulLinksActivity.class);
            ListView list = links.findViewById(R.id.usefulList);
            await("the emergency numbers", () -> list.getAdapter() != null);
            // The contrast is checked on the first tab and again after switching to the other tab.
            reads(links, age);
            links.findViewById(R.id.otherTab).performClick();
            List<String> others = new ArrayList<>(Arrays.asList("Real Estate Site", "Client's Rights and Duties", "Taxes and fees"));
            if (age < 25) others.add("Financing your studies");
            assertEquals(others, rows(list, R.id.titleTxt));
            reads(links, age);
        }
    }

    /** The link values in the list's laid-out rows and the tab words read at 4.5:1 or more. */
    private static void reads(UsefulLinksActivity links, int age) {
        // Idling lets the list lay out its rows as children, which the loop below reads.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = links.findViewById(R.id.usefulList);
        List<TextView> words = new ArrayList<>();
        // getChildAt covers only laid-out rows, unlike rows, which binds every adapter position.
        for (int i = 0; i < list.getChildCount(); i++) words.add(list.getChildAt(i).findViewById(R.id.valTxt));
        // At least three rows must be present, so the contrast check cannot pass on an empty list.
        assertTrue("the rows are laid out", words.size() >= 3);
        for (int tab : new int[]{R.id.otherTab, R.id.joinUsTab, R.id.emergencyTab}) words.add(links.findViewById(tab));
        for (TextView word : words) {
            // contrast is an inherited helper, and 4.5 is the least ratio accepted for each row
            // value and tab word.
            double contrast = contrast(word);
            assertTrue("age " + age + ": " + word.getText() + " reads at " + contrast + ":1", contrast >= 4.5);
        }
    }

    /**
     * The user id and mobile number are fixed, and the name and email vary per test; the form is
     * submitted before returning.
     */
    static ReferAFriendActivity fill(ReferAFriendActivity refer, String name, String email) {
        ((TextView) refer.findViewById(R.id.edtUserId)).setText("DEMOUSER");
        ((TextView) refer.findViewById(R.id.edtRFullName)).setText(name);
        ((TextView) refer.findViewById(R.id.edtRMobileNb)).setText("70123456");
        ((TextView) refer.findViewById(R.id.edtUREmailAddress)).setText(email);
        refer.findViewById(R.id.submitBtn).performClick();
        return refer;
    }

    @Test
    public void referringAFriendSharesTheirDetailsByEmail() throws Exception {
        // The filled form is submitted on the screen reached from the home tile.
        ReferAFriendActivity refer = fill(tile("Refer a Friend", ReferAFriendActivity.class), "Karim Nassar", "karim@mail.example");
        fillsScreen(refer, R.id.mainLin);
        Intent mail = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The form's details go to one fixed recipient in EXTRA_EMAIL.
        assertArrayEquals(new String[]{"info@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("New Referral from Example Bank", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The proposed product reads "Current account" though fill never sets it, so it comes from
        // the form's initial choice.
        assertEquals("Your Identification : DEMOUSER\nFriend's Full Name : Karim Nassar\nFriend's Mobile Number : 70123456"
                + "\nFriend's E-mail Address : karim@mail.example\nProposed Product : Current account", mail.getStringExtra(Intent.EXTRA_TEXT));
        // After handing off the mail, the screen finishes.
        assertTrue(refer.isFinishing());
    }

    /** The referral form's checks, in their order, and the e-mail app it prefers. */
    @Test
    public void aReferralNeedsAllFieldsAValidEmailAndALettersOnlyName() {
        StartTest.start();
        // Each case breaks one rule, in the order the form checks them: an empty name, then an
        // email without a domain, then a digit in the name; each is paired with its expected
        // toast.
        String[][] cases = {{"", "karim@mail.example", "All fields are mandatory"},
                {"Karim Nassar", "karim@", "Enter a valid email address"},
                {"Karim N4ssar", "karim@mail.example", "Name should only contains letters"}};
        for (String[] c : cases) {
            // Resetting the toasts stops a toast from an earlier case from satisfying the check.
            ShadowToast.reset();
            ReferAFriendActivity refer = fill(Robolectric.buildActivity(ReferAFriendActivity.class).setup().get(), c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A refused form starts no activity.
            assertNull(shadowOf(refer).getNextStartedActivity());
        }

        // A resolver for ACTION_SEND with text/plain is registered, and the started intent must
        // then name that component.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.mail.gm";
        gmail.activityInfo.name = "com.mail.gm.ComposeActivity";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, gmail);
        ReferAFriendActivity refer = fill(Robolectric.buildActivity(ReferAFriendActivity.class).setup().get(), "Karim Nassar", "karim@mail.example");
        assertEquals("com.mail.gm.ComposeActivity", shadowOf(refer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensTheAboutAndInfoPages() throws Exception {
        MenuPage menu = StartTest.start();
        menu.findViewById(R.id.aboutLin).performClick();
        // The drawer items swap MenuPage's current fragment, and the await waits on that swap.
        await("the About page", () -> menu.getCurrentFragment() instanceof AboutFragment);
        assertEquals("About", ((TextView) menu.findViewById(R.id.headerTitle)).getText().toString());
        // About loads a bundled asset by URL, and the asset itself is then read to check its
        // heading.
        String url = shadowOf((WebView) menu.findViewById(R.id.aboutWebview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about_blf.html", url);
        fillsPage(AboutFragment.getInstance().getView(), R.id.headerRel);
        // try-with-resources closes the asset stream, and its bytes are decoded as UTF-8.
        try (InputStream page = menu.getAssets().open("about_blf.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("About Example Bank"));
        }

        menu.findViewById(R.id.infoLin).performClick();
        await("the Info page", () -> menu.getCurrentFragment() instanceof AboutFragment2);
        assertEquals("Info", ((TextView) menu.findViewById(R.id.headerTitle)).getText().toString());
        // The expected version comes from the package info, so the check follows whatever
        // versionName the build sets.
        String version = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName;
        assertEquals("Version: " + version, ((TextView) menu.findViewById(R.id.versionTxt)).getText().toString());
        // Info's text is passed to its web view as data rather than as a URL.
        String info = shadowOf((WebView) AboutFragment2.getInstance().getView().findViewById(R.id.aboutWebview)).getLastLoadData().data;
        assertTrue(info.contains("Loan simulator (simulate a loan and apply for it)"));
        fillsPage(AboutFragment2.getInstance().getView(), R.id.headerRel);
    }
}
