/*
 * Tests the branch and ATM locator, both the home-tile screen and the side-menu fragment, against
 * a GoogleMap built on Java proxies whose handler records the markers added. Each test grants
 * location and call permissions and stores the user's age through located. It then opens the
 * locator, simulates a position and hands the proxied map to onMapReady, after which pins are
 * compared by title in the order added. The filter helper drives the dialog that picks pin types
 * and a distance. onInfoWindowClick opens the pin's sheet, whose buttons start the call and
 * directions intents.
 */
package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norletec.application.fragments.LocatorsFragment;
import com.norletec.application.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: find a branch or ATM from the home tile Locator (LocatorsActivity): the pins of the
 * branch feed, the type and distance filter, the search, and the call / directions hand-offs.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorsTest extends WithBackend {

    /**
     * The map of Play services, which the JVM can't load: the screen gets it as the map fragment
     * would give it, and the pins the screen puts on it are kept.
     */
    public static class MapDouble implements InvocationHandler {
        /**
         * Markers in the order the screen added them; clear on the map empties the list, so it
         * always holds the pins currently shown.
         */
        public final List<MarkerOptions> pins = new ArrayList<>();

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            // The recording works at the delegate interface level: GoogleMap forwards addMarker
            // and clear to this proxy with the same MarkerOptions.
            if (m.getName().equals("addMarker")) pins.add((MarkerOptions) a[0]);
            if (m.getName().equals("clear")) pins.clear();
            // equals and hashCode follow identity, so proxies can be used as map keys and
            // compared.
            if (m.getName().equals("equals")) return proxy == a[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
            Class<?> t = m.getReturnType();
            // A method returning an interface gets a fresh proxy on this same handler, so objects
            // reached through the map keep recording into the same list.
            if (t.isInterface()) return proxy(t);
            // Other primitive returns get the type's default value, read from a new one-element
            // array: 0, 0.0 or false. void and object returns give null.
            return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
        }

        Object proxy(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        public GoogleMap map() throws Exception {
            // Calls each public method of the two factories that takes one interface, passing a
            // proxy of it. This gives the factories a delegate before the screen asks them for
            // camera updates or marker icons.
            for (Class<?> factory : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class})
                for (Method init : factory.getMethods())
                    if (init.getParameterTypes().length == 1 && init.getParameterTypes()[0].isInterface())
                        init.invoke(null, proxy(init.getParameterTypes()[0]));
            return new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class));
        }

        public List<String> titles() {
            List<String> titles = new ArrayList<>();
            // Titles follow the order of pins, which is the order the screen added them.
            for (MarkerOptions pin : pins) titles.add(pin.getTitle());
            return titles;
        }
    }

    /** A user of this age who lets the app locate the phone, on MenuPage. */
    static MenuPage located(String age) {
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted along with location, so the call button can start ACTION_CALL
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The age string is stored under the birthday key before start, so the menu is built for
        // that age from the first screen.
        AppPreferences.getInstance(app).saveValue(AppPreferences.birthdayKey, age);
        return StartTest.start();
    }

    /** Home tile Locator for a user of this age, the phone in downtown Beirut, the map ready with its pins. */
    static LocatorsActivity locator(MapDouble map, String age, int pins) throws Exception {
        MenuPage menu = located(age);
        LocationManager location = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        // Builds the Locator tile's view at its index in the grid and clicks it, the same path a
        // tap on the home grid takes.
        grid.getAdapter().getView(StartTest.tiles(menu).indexOf("Locator"), null, grid).performClick();
        LocatorsActivity screen = EbankingSessionTest.open(menu, LocatorsActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.8938);
        here.setLongitude(35.5018);
        // The position is simulated after the screen is open, and the map is handed over only
        // after that, so the pins are laid out around this position.
        shadowOf(location).simulateLocation(here);
        screen.onMapReady(map.map());
        // Waits until exactly the expected number of pins exist, since the feed arrives
        // asynchronously.
        EbankingSessionTest.await("the pins", () -> map.pins.size() == pins);
        return screen;
    }

    static View filter(LocatorsActivity screen, int... types) {
        screen.findViewById(R.id.filterBtn).performClick();
        View filter = HomeMenuOrderTest.dialog(screen, "FilterDialog Fragment");
        // The dialog has one row of types per age group, and exactly one must be visible; equal
        // visibilities would mean both or neither.
        assertNotEquals("one row of types", filter.findViewById(R.id.llFilter).getVisibility(),
                filter.findViewById(R.id.llFilter1825).getVisibility());
        for (int type : types) {
            // Each type clicked must sit in the visible row, so a button from the hidden row
            // cannot pass by being clicked unseen.
            assertEquals("the type is on the row shown", View.VISIBLE, ((View) filter.findViewById(type).getParent()).getVisibility());
            filter.findViewById(type).performClick();
        }
        ((SeekBar) filter.findViewById(R.id.distanceSeekbar)).setProgress(2);
        assertEquals("10 Km", ((TextView) filter.findViewById(R.id.distanceTxt)).getText().toString());
        filter.findViewById(R.id.submitBtn).performClick();
        return filter;
    }

    @Test
    public void theAtmsNearbyAndTheWayToOne() throws Exception {
        MapDouble map = new MapDouble();
        // Age 19 gets eight pins, the eighth being the campus, while the side-menu test at age 16
        // and the adult test at 30 get seven.
        LocatorsActivity screen = locator(map, "19", 8);
        fillsScreen(screen, R.id.mainRel);
        assertEquals(Arrays.asList("Hamra Branch", "Achrafieh Branch", "Downtown ATM", "Jounieh Branch", "Jbeil Deposit ATM",
                "Tripoli Branch", "Saida Branch", "Main campus"), map.titles());

        filter(screen, R.id.filterATMBtn1825);
        assertEquals(Arrays.asList("Downtown ATM"), map.titles());
        // After the ATM filter one pin remains on the map, and the first key of markerBranches is
        // taken as that pin.
        screen.onInfoWindowClick(screen.markerBranches.keySet().iterator().next());
        View sheet = HomeMenuOrderTest.dialog(screen, "LocatorsDialog Fragment");
        assertEquals("an ATM has no phone to call", View.GONE, sheet.findViewById(R.id.callBranchBtn).getVisibility());
        sheet.findViewById(R.id.navigateToBranchBtn).performClick();
        Intent way = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        // The directions intent is ACTION_VIEW, and its data carries the pin's latitude and
        // longitude as the destination.
        assertEquals("http://maps.google.com/maps?daddr=33.8959,35.5018", way.getDataString());
    }

    /** The search keeps the names and places that match; types add up; no type is refused; a branch pin's sheet offers its call and way, and calls the branch. */
    @Test
    public void searchAndTypeFiltersPickThePinsAndABranchPinCallsIt() throws Exception {
        MapDouble map = new MapDouble();
        LocatorsActivity screen = locator(map, "19", 8);
        EditText search = screen.findViewById(R.id.searchInput);
        // "mount lebanon" names no pin, yet keeps Jounieh and Jbeil, so the search matches place
        // as well as name.
        search.setText("mount lebanon");
        assertEquals(Arrays.asList("Jounieh Branch", "Jbeil Deposit ATM"), map.titles());
        search.setText("");
        // Clearing the search brings back all eight pins.
        assertEquals(8, map.pins.size());

        View dialog = filter(screen);
        // Submitting with no type picked is refused with a toast and the dialog stays open, so it
        // is closed by hand before the next filter.
        assertEquals("Pick at least one filter", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.closeDialogBtn).performClick();
        filter(screen, R.id.filterBranchesBtn1825, R.id.filterUniBtn1825);
        // Branches and university add up: the two near branches plus the campus. The farther
        // branches are dropped by the 10 Km distance.
        assertEquals(Arrays.asList("Hamra Branch", "Achrafieh Branch", "Main campus"), map.titles());

        for (com.google.android.gms.maps.model.Marker pin : screen.markerBranches.keySet())
            if (screen.markerBranches.get(pin).getName().equals("Hamra Branch")) screen.onInfoWindowClick(pin);
        View sheet = HomeMenuOrderTest.dialog(screen, "LocatorsDialog Fragment");
        assertEquals("Call", ((TextView) sheet.findViewById(R.id.callBranchBtn).findViewById(R.id.tvCall)).getText().toString());
        assertEquals("Navigate to branch",
                ((TextView) sheet.findViewById(R.id.navigateToBranchBtn).findViewById(R.id.tvGetThere)).getText().toString());
        sheet.findViewById(R.id.callBranchBtn).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes out as ACTION_CALL with a tel URI holding the branch's number.
        assertEquals("tel:01000000,101", call.getDataString());
    }

    /** From 25 on, the filter offers everyone's row of types, and Branches keeps the branches near by. */
    @Test
    public void anAdultFiltersTheBranches() throws Exception {
        MapDouble map = new MapDouble();
        // At 30 the filter shows the adult row, whose Branches button lacks the 1825 suffix, and
        // only the two branches within range remain.
        filter(locator(map, "30", 7), R.id.filterBranchesBtn);
        assertEquals(Arrays.asList("Hamra Branch", "Achrafieh Branch"), map.titles());
    }

    /** The side menu's Locators (shown under 18): LocatorsFragment in MenuPage pins the feed where the phone was last seen; the search narrows them. */
    @Test
    public void theSideMenuLocatorsPinsTheFeedAndSearches() throws Exception {
        MenuPage menu = located("16");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.LocatorLin).getVisibility());
        // The position is stored in preferences before the fragment opens, since the fragment pins
        // around the last saved place, not a simulated fix.
        AppPreferences.getInstance(menu).saveLat("33.8938");
        AppPreferences.getInstance(menu).saveLong("35.5018");
        menu.findViewById(R.id.LocatorLin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The header title confirms the side-menu click put the locator fragment in place before
        // the map is handed to it.
        assertEquals("Locators", ((TextView) menu.findViewById(R.id.headerTitle)).getText().toString());
        MapDouble map = new MapDouble();
        ((LocatorsFragment) menu.getCurrentFragment()).onMapReady(map.map());
        EbankingSessionTest.await("the pins", () -> map.pins.size() == 7);
        assertEquals(Arrays.asList("Hamra Branch", "Achrafieh Branch", "Downtown ATM", "Jounieh Branch", "Jbeil Deposit ATM",
                "Tripoli Branch", "Saida Branch"), map.titles());
        ((EditText) menu.findViewById(R.id.searchInput)).setText("jounieh");
        // The fragment's search narrows the pins as the home-tile screen's does.
        assertEquals(Arrays.asList("Jounieh Branch"), map.titles());
    }
}
