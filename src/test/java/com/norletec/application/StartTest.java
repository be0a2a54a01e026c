/*
 * Drives the app's launch path under Robolectric and checks what the first screens show. start
 * waits out SplashActivity's delay and opens MenuPage from the intent the splash fired; every test
 * but the rooted-device one builds on it. tiles reads the home grid's labels, and readable checks
 * text contrast across a laid-out view tree. Tests that need a customer, an age or a date set
 * shared state first: backend customer values, AppPreferences entries, the default time zone or
 * locale, and the static session token. The zone and locale are restored in finally blocks.
 */
package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DateUtils2;
import com.norletec.application.utils.DrawableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The start: the launcher runs under Robolectric (the host), the splash delay passes, and MenuPage
 * opens with HomeFragment's tiles, which are printed. Also the start's rules: the theme images the
 * splash picks and the rooted-device stop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {

    /** Launches SplashActivity, lets the 2.5 s pass and opens the activity it starts. */
    static MenuPage start() {
        // setup() runs create, start, resume and visible, so the splash has already scheduled its
        // delayed hand-off before the looper is advanced.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 2600 ms is the 2.5 s delay plus a 100 ms margin, so the posted hand-off has surely run;
        // with less, the next line would find no started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // getNextStartedActivity pops the intent the splash passed to startActivity; null means
        // the delay had not passed or the splash never moved on.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash opens a screen", next);
        assertEquals(MenuPage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Building MenuPage from that same intent carries any extras the splash set; the idle
        // after it runs work MenuPage posted during setup, such as filling its adapters.
        MenuPage menu = Robolectric.buildActivity(MenuPage.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Labels come out in adapter order, which is the order the tiles appear; each item must be a
     * DrawableItem or the cast throws, and an empty adapter gives an empty list.
     */
    static List<String> tiles(MenuPage menu) {
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        ListAdapter adapter = grid.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((DrawableItem) adapter.getItem(i)).label);
        }
        return labels;
    }

    /** Every shown text with words stands at 3:1 or more against the nearest solid colour behind it (a layer mostly see-through lets the next show). */
    static void readable(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so texts inside hidden
        // containers are never checked.
        if (view.getVisibility() != View.VISIBLE) return;
        // Children are checked before the view itself.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) readable(((ViewGroup) view).getChildAt(i));
        // Buttons and EditTexts count too, as they extend TextView; text that is blank after trim
        // is skipped.
        if (!(view instanceof TextView) || ((TextView) view).getText().toString().trim().isEmpty()) return;
        double contrast = contrast((TextView) view);
        assertTrue(((TextView) view).getText() + " reads at " + contrast + ":1", contrast >= 3);
    }

    /**
     * Opens the home screen, prints its tile labels, and checks both the labels and the contrast
     * of everything visible once the first hint has had time to appear.
     */
    @Test
    public void splashOpensMenuPageWithTheHomeTiles() {
        MenuPage menu = start();
        List<String> labels = tiles(menu);
        System.out.println("MenuPage home tiles: " + labels);
        assertTrue(labels.contains("My Accounts"));
        // The last tile must be More, where the extra tiles fold away (see the teenager test).
        assertEquals("More", labels.get(labels.size() - 1));
        // laid out with its first hint over it, the home screen's tiles and the hint read
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The decor view is measured at an exact 1080 by 2220 and laid out to those bounds, so
        // every child has a real size and position before its contrast is read.
        View screen = menu.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2220);
        readable(screen);
    }

    /** A youth package's card shows on the home screen once a login has stored it. */
    @Test
    public void aYouthPackageShowsItsCardAfterALogin() throws Exception {
        // The package value is set on the backend before tokenLogin so the login response carries
        // it; start comes after the login so MenuPage reads what the login stored.
        backend.BankServer.customer("package", "LTBYB3");
        EbankingSessionTest.tokenLogin();
        MenuPage youth = start();
        assertEquals(View.VISIBLE, youth.findViewById(R.id.ivCard).getVisibility());
        // The click shows a DialogFragment; the idle lets its transaction commit so
        // findFragmentByTag("Card Dialog") finds it.
        youth.findViewById(R.id.ivCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View card = ((DialogFragment) youth.getSupportFragmentManager().findFragmentByTag("Card Dialog")).getView();
        assertEquals("JOHN SAMPLE", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        assertEquals("31 DEC 2030", ((TextView) card.findViewById(R.id.tvExpiryDate)).getText().toString().trim());
        // the name and date are all the card picture holds, and read on it
        ViewGroup picture = card.findViewById(R.id.rlCard);
        // Exactly two children: any other view added to the card picture fails this.
        assertEquals(2, picture.getChildCount());
        for (int id : new int[]{R.id.tvName, R.id.tvExpiryDate}) {
            assertEquals(picture, card.findViewById(id).getParent());
            // 4.5 is a stricter bar than readable's 3, as these texts sit on the card picture.
            assertTrue(contrast(card.findViewById(id)) >= 4.5);
        }
        backend.BankServer.reset();
    }

    /** A day with no splash holiday (December, 14/2, 9/3, 21/3, 22/4, 21/6) near today, as a time zone that is that day now. */
    static TimeZone plainDay() {
        // day is 86,400,000 ms; the 1000L makes the product a long.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // The loop always ends: only December and five single days are excluded, so a plain day
        // lies within 16 days of any date.
        for (int d = 0; ; d++) {
            // d = 0, 1, 2, 3, 4 gives shift = 0, -1, 1, -2, 2, so the nearest plain day wins, and
            // a past day beats a future one at the same distance.
            int shift = d % 2 == 0 ? d / 2 : -(d + 1) / 2;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now + shift * day);
            // Built as day/month without padding, e.g. 9 March gives "9/3", matching the holiday
            // strings; MONTH is zero-based, hence the +1.
            String date = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1);
            // The zone's raw offset is today's default offset plus shift whole days, so clocks in
            // it read the chosen date: shift -1 subtracts 86,400,000 ms. The largest shift, 16
            // days from mid-December, is about 1.38e9 ms and still fits the int cast.
            if (c.get(Calendar.MONTH) != Calendar.DECEMBER && !Arrays.asList("14/2", "9/3", "21/3", "22/4", "21/6").contains(date))
                return new SimpleTimeZone(TimeZone.getDefault().getOffset(now) + (int) (shift * day), "plain day");
        }
    }

    /** On a plain day a child's splash keeps one picture of the 0-14 set: its background, blurred background and headers; the entry screen's buttons read white on the child's yellow-orange. */
    @Test
    public void splashSavesTheThemeImagesOfTheDay() {
        // The JVM-wide default zone is kept so the finally block can put it back; later tests
        // would otherwise see a shifted calendar.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(plainDay());
            AppPreferences prefs = AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            // The birthday is stored before start so the splash reads it when it picks its image
            // set.
            prefs.saveValue(AppPreferences.birthdayKey, "10");
            MenuPage menu = start();
            String[] keys = {AppPreferences.backgroundImgKey, AppPreferences.blurredBackgroundKey,
                    AppPreferences.headerBackgroundKey, AppPreferences.headerDashboardBackgroundKey};
            List<String> images = new ArrayList<>();
            // Each preference holds a drawable resource id as a decimal string; it is parsed and
            // turned into its entry name, so the comparison is by name rather than by generated
            // id.
            for (String key : keys) images.add(menu.getResources().getResourceEntryName(Integer.parseInt(prefs.getPref(key))));
            // Example: "bg_0_14_7" leaves "7", which must lie in 1..13; the other three keys must
            // then hold "blurred_bg_0_14_7", "header_bg_0_14_7" and "nheader_bg_0_14_7", in key
            // order.
            String picture = images.get(0).replace("bg_0_14_", "");
            assertTrue(images.toString(), Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13").contains(picture));
            assertEquals(Arrays.asList("bg_0_14_" + picture, "blurred_bg_0_14_" + picture, "header_bg_0_14_" + picture,
                    "nheader_bg_0_14_" + picture), images);
            // MainActivity is built with no intent, after the splash has saved its choices.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int button : new int[]{R.id.client_main, R.id.notclient_main}) {
                double contrast = contrast(main.findViewById(button));
                assertTrue(main.getResources().getResourceEntryName(button) + " reads at " + contrast + ":1", contrast >= 4.5);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A teenager's home grid: More unfolds the seven tiles, Anghami opens the playlist, Less folds them back. */
    @Test
    public void aTeenagersTilesUnfoldToAnghami() {
        // The birthday is stored before start so MenuPage builds its grid from it.
        AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveValue(AppPreferences.birthdayKey, "16");
        MenuPage menu = start();
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        // Position 5 is More, the sixth and last folded tile; getView with a null convertView
        // builds a fresh tile, and performClick on it reaches only a listener set on the tile
        // itself.
        grid.getAdapter().getView(5, null, grid).performClick();
        assertEquals(Arrays.asList("My Accounts", "Products", "Get In Touch", "Your Guide", "Special Offers", "Events", "Anghami", "Less"), tiles(menu));
        // Once unfolded, index 6 is the playlist tile and index 7 is Less, as the eight labels
        // above show.
        grid.getAdapter().getView(6, null, grid).performClick();
        Intent playlist = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, playlist.getAction());
        // The intent is an ACTION_VIEW on the playlist URL; Robolectric records it without
        // resolving it.
        assertEquals("https://play.anghami.com/profile/12345678?bid=example", playlist.getDataString());
        grid.getAdapter().getView(7, null, grid).performClick();
        assertEquals(Arrays.asList("My Accounts", "Products", "Get In Touch", "Your Guide", "Special Offers", "More"), tiles(menu));
    }

    /**
     * A config flag turns the landing promo on; the test checks it appears, stores the day, leads
     * to the first-login chooser, and stays away on a second launch the same day.
     */
    @Test
    public void theLandingPromoShowsWhenTheConfigAsksAndOnceADay() throws Exception {
        backend.BankServer.customer("landingPopup.isDonation", "true");
        MenuPage menu = start();
        // The promo follows a backend call, hence await rather than a single idle.
        EbankingSessionTest.await("the promo", () -> menu.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog") != null);
        AppPreferences prefs = AppPreferences.getInstance(menu);
        // The day shown is stored under SHOW_LIMIT_FREQUENCY_DONATION_DATE, in DateUtils2's
        // current-date format.
        assertEquals(DateUtils2.getCurrentDate(), prefs.getPref("SHOW_LIMIT_FREQUENCY_DONATION_DATE"));
        ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog")).getView().findViewById(R.id.tvDonate).performClick();
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(EbankingLoginChooser.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("forFirstLogin", false));
        // Clearing the static token lets the await below tell when the second launch's config
        // request has completed and set it again.
        AppConstants.sessionToken = null;
        MenuPage again = start();
        EbankingSessionTest.await("the second config", () -> AppConstants.sessionToken != null);
        // Once the second config is back, no promo dialog is attached, because the stored day
        // matches today.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog"));
        backend.BankServer.reset();
    }

    /** On a Turkish-language phone the promo's upper-case DONATION type still opens the login. */
    @Test
    public void theDonationPromoOpensTheLoginOnATurkishPhone() throws Exception {
        backend.BankServer.customer("landingPopup.isDonation", "true");
        // The value is quoted so it reaches the JSON as a string.
        backend.BankServer.customer("landingPopup.type", "\"DONATION\"");
        MenuPage menu = start();
        EbankingSessionTest.await("the promo", () -> menu.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog") != null);
        java.util.Locale locale = java.util.Locale.getDefault();
        // In a Turkish locale "DONATION".toLowerCase() gives a dotless ı, so the type must still
        // be recognised there. The locale is switched only around the click and restored in
        // finally.
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("withDrawInfoDialog")).getView().findViewById(R.id.tvDonate).performClick();
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals(EbankingLoginChooser.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Build.TAGS reading test-keys marks the device as rooted: the splash must finish at once with
     * a toast and never start another screen.
     */
    @Test
    public void aRootedDeviceClosesTheSplash() {
        ShadowBuild.setTags("test-keys");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(splash.get().isFinishing());
        assertEquals("This app does not run on rooted devices", ShadowToast.getTextOfLatestToast());
        // Advancing past the 2.5 s delay shows that the scheduled hand-off does not fire after
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
