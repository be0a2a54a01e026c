/*
 * Starts the wear launcher, checks the order of its three section rows, and checks that tapping
 * the second row starts PreLocatorsActivity.
 */
package com.norletec.application.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.wearable.view.WearableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The wear app's start: its launcher lists the sections, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class WearStartTest {

    /** Launches wear.MainActivity and prints its main list. */
    @Test
    public void theLauncherListsTheSections() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screens.rows measures and lays out the list first, so every row has a view whose texts
        // can be read.
        List<String> rows = Screens.rows((WearableListView) main.findViewById(R.id.wearable_listView));
        System.out.println("Wear app main list: " + rows);
        assertEquals(Arrays.asList("My Accounts", "Locator", "BLF News"), rows);

        ((WearableListView) main.findViewById(R.id.wearable_listView)).getChildAt(1).performClick();
        // Robolectric records the activity started by the click instead of launching it, and the
        // test compares only that intent's target class.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreLocatorsActivity.class.getName(), next.getComponent().getClassName());
    }
}
