package com.norletec.application.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.view.WearableListView;

import com.norletec.application.LocatorsTest;
import com.norletec.application.wear.async.GetBranchesAsync;
import com.norletec.application.wear.utils.Prefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The locator: the launcher's Locator, then Nearest ATM or Nearest Branch, pins the bank's ones near the watch. */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    @BeforeClass
    public static void backend() {
        backend.BankServer.start();
    }

    /** Launcher → Locator → the button, the watch located in Kaslik; the names pinned on the map. */
    static List<String> pins(int button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.rows((WearableListView) main.findViewById(R.id.wearable_listView));
        ((WearableListView) main.findViewById(R.id.wearable_listView)).getChildAt(1).performClick();
        PreLocatorsActivity pre = Robolectric.buildActivity(PreLocatorsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Location kaslik = new Location(LocationManager.GPS_PROVIDER);
        kaslik.setLatitude(34.02);
        kaslik.setLongitude(35.63);
        shadowOf(location).simulateLocation(kaslik);
        shadowOf(Looper.getMainLooper()).idle();
        pre.findViewById(button).performClick();
        LocatorsActivity screen = Robolectric.buildActivity(LocatorsActivity.class, shadowOf(pre).getNextStartedActivity()).setup().get();

        // Play services' map, which the JVM can't load: the phone tests' double, handed on as the map fragment would
        LocatorsTest.MapDouble map = new LocatorsTest.MapDouble();
        screen.onMapReady(map.map());
        Screens.until(() -> !map.pins.isEmpty());
        return map.titles();
    }

    /** Deposit ATMs count as ATMs; ATMs are kept within 15 km (Downtown ATM, 18 km, is not), branches within 25 km. */
    @Test
    public void nearestAtmAndNearestBranchPinTheOnesNearTheWatch() throws Exception {
        // location refused: the buttons still open the locator
        PreLocatorsActivity refused = Robolectric.buildActivity(PreLocatorsActivity.class).setup().get();
        refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You have to Enable Location Permission", ShadowToast.getTextOfLatestToast());
        refused.findViewById(R.id.nearestATMBtn).performClick();
        assertEquals("ATM", shadowOf(refused).getNextStartedActivity().getStringExtra("type"));

        assertEquals(Arrays.asList("Jbeil Deposit ATM"), pins(R.id.nearestATMBtn));
        assertEquals(Arrays.asList("Hamra Branch", "Achrafieh Branch", "Jounieh Branch"), pins(R.id.nearestBranchBtn));
    }

    /** A watch in Tripoli, with no ATM within 15 km, is told that none was found. */
    @Test
    public void nearestAtmWithNoneNearTheWatchSaysNoneWasFound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).setLat("34.4367");
        Prefs.getInstance(RuntimeEnvironment.getApplication()).setLong("35.8497");
        LocatorsActivity screen = Robolectric.buildActivity(LocatorsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocatorsActivity.class).putExtra("type", "ATM")).setup().get();

        LocatorsTest.MapDouble map = new LocatorsTest.MapDouble();
        screen.onMapReady(map.map());
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Branches found", ShadowToast.getTextOfLatestToast());
    }

    /** Once the watch has granted the location it was asked for, the locator doesn't ask for it again. */
    @Test
    public void grantedLocationIsNotAskedForAgain() throws Exception {
        PreLocatorsActivity first = Robolectric.buildActivity(PreLocatorsActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(first).getLastRequestedPermission().requestedPermissions);

        PreLocatorsActivity again = Robolectric.buildActivity(PreLocatorsActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /** In list mode (the pull-to-refresh screen), the ATMs near the watch are still pinned. */
    @Test
    public void nearestAtmInListModePinsTheOnesNearTheWatch() throws Exception {
        LocatorsActivityList list = Robolectric.buildActivity(LocatorsActivityList.class).setup().get();
        LocatorsTest.MapDouble map = new LocatorsTest.MapDouble();
        new GetBranchesAsync(list, false, false, map.map(), "ATM", 34.02, 35.63).execute();
        Screens.until(() -> !map.pins.isEmpty());
        assertEquals(Arrays.asList("Jbeil Deposit ATM"), map.titles());
    }

    /** Once the watch is located, the locator stops asking for location updates. */
    @Test
    public void locatingTheWatchStopsTheLocationUpdates() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(PreLocatorsActivity.class).setup();
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
        shadowOf(location).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
    }
}
