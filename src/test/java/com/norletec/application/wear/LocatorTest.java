package com.norletec.application.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.view.WearableListView;

import com.google.android.gms.maps.model.LatLng;
import com.norletec.application.wear.beans.BranchesBean;
import com.norletec.application.wear.utils.SortPlaces;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The locator list: the bank's branches and ATMs, nearest first from where the watch is. */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    @BeforeClass
    public static void backend() {
        backend.BankServer.start();
    }

    @Test
    public void theListIsSortedByDistanceFromTheGivenLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);

        LocatorsActivityList screen = Robolectric.buildActivity(LocatorsActivityList.class).setup().get();
        // the watch's location (Saida) arrives while the list downloads
        Location saida = new Location(LocationManager.GPS_PROVIDER);
        saida.setLatitude(33.5600);
        saida.setLongitude(35.3750);
        shadowOf(locationManager).simulateLocation(saida);
        shadowOf(Looper.getMainLooper()).idle();
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Saida Branch | Branches and deposit ATMs", "Achrafieh Branch | Branches and deposit ATMs", "Hamra Branch | Branches and deposit ATMs",
                        "Downtown ATM | ATM", "Jounieh Branch | Branches and deposit ATMs", "Jbeil Deposit ATM | Deposit ATM", "Tripoli Branch | Branches and deposit ATMs"),
                Screens.rows((WearableListView) screen.findViewById(R.id.branchesList)));
    }

    @Test
    public void distanceCountsLatitudeAndLongitudeAlike() {
        SortPlaces sort = new SortPlaces(new LatLng(33.56, 35.375));
        BranchesBean north10km = branch("33.65", "35.375");
        BranchesBean east12km = branch("33.56", "35.5045");
        assertTrue(sort.compare(north10km, east12km) < 0);
    }

    static BranchesBean branch(String lat, String lng) {
        BranchesBean bean = new BranchesBean();
        bean.setBranch_latitude(lat);
        bean.setBranch_longitude(lng);
        return bean;
    }
}
