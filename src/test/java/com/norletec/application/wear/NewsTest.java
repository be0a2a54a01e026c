/*
 * Opens the watch's News section from the launcher while backend.BankServer runs, then waits for
 * the pager to get its adapter and checks the item count and the first page's title.
 */
package com.norletec.application.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.wearable.view.WearableListView;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** News: the pager shows the items of the bank's RSS feed. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * BeforeClass runs this once, before any test of the class, so the server is up before
     * NewsActivity is created.
     */
    @BeforeClass
    public static void backend() {
        backend.BankServer.start();
    }

    @Test
    public void thePagerShowsTheFeedItems() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The call measures and lays out the launcher list so its rows exist; index 2 is the third
        // row.
        Screens.rows((WearableListView) main.findViewById(R.id.wearable_listView));
        ((WearableListView) main.findViewById(R.id.wearable_listView)).getChildAt(2).performClick();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ViewPager pager = news.findViewById(R.id.newsPager);
        // The adapter is set only after background work, so the test polls for it before reading
        // the count.
        Screens.until(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        // Measuring makes ViewPager create its pages, so that getChildAt(0) has a page to read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals("New mobile banking features", Screens.texts(pager.getChildAt(0)).get(0));
    }
}
