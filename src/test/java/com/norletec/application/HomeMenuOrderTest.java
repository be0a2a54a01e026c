package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: reorder the home tiles (HomeFragment's Customize > CustomiseMenuDialog >
 * CustomiseMenuActivity), and the rules of the saved order on the home grid.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuOrderTest extends WithBackend {

    /** The view of the platform dialog fragment shown under tag, once the main looper has run. */
    static View dialog(Activity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " shows", dialog);
        return dialog.getView();
    }

    /** The intent a chooser offers (the e-mail the app hands to a mail app), or the intent itself. */
    static Intent chosen(Intent intent) {
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Long-presses row from of the list, as a user starts a drag, and drops it on row to. */
    static void drag(ListView list, int from, int to) throws Exception {
        layout(list);
        View source = list.getChildAt(from);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, source, from, from));
        // the drag's local state is held by the window, which gives it to the drop event
        Object root = source.getRootView().getParent();
        Field state = root.getClass().getDeclaredField("mLocalDragState");
        state.setAccessible(true);
        assertNotNull("the long press starts a drag", state.get(root));
        // the window tells every view that a drag started, then drops it where the finger lifts
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        list.getChildAt(to).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(state.get(root)).build());
    }

    /** Lays the list out on a tall screen, so that its rows are views a user can touch. */
    static void layout(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    static List<String> rows(ListView list) {
        layout(list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.parentTxt)).getText().toString());
        return labels;
    }

    @Test
    public void aTileDraggedInCustomiseKeepsItsNewPlaceOnTheHomeGrid() throws Exception {
        MenuPage menu = StartTest.start();
        assertEquals(Arrays.asList("My Accounts", "Products", "Loan Simulator", "Locator", "Contact Us", "More"), StartTest.tiles(menu));
        menu.findViewById(R.id.customizeBtn).performClick();
        dialog(menu, "PopupCustomize_Fragment").findViewById(R.id.customizeBtn).performClick();
        CustomiseMenuActivity screen = EbankingSessionTest.open(menu, CustomiseMenuActivity.class);
        ListView list = screen.findViewById(R.id.list1);
        drag(list, 3, 0);
        assertEquals(Arrays.asList("Locator", "My Accounts", "Products", "Loan Simulator"), rows(list).subList(0, 4));
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());

        menu.findViewById(R.id.homeLin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Locator", "My Accounts", "Products", "Loan Simulator", "Contact Us", "More"), StartTest.tiles(menu));
        // the moved tile still opens its own screen from its new place
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(LocatorsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** The saved order: More shows every tile in that order and Less folds back to five. */
    @Test
    public void moreUnfoldsTheWholeSavedOrderAndLessFoldsItBack() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveMenu("10,9,8,7,6,5,4,3,2,1,0");
        MenuPage menu = StartTest.start();
        assertEquals(Arrays.asList("Careers", "Events", "Special Offers", "Refer a Friend", "Useful Links", "More"), StartTest.tiles(menu));
        GridView grid = menu.findViewById(R.id.menuHomeGrid);
        grid.getAdapter().getView(5, null, grid).performClick();
        assertEquals(Arrays.asList("Careers", "Events", "Special Offers", "Refer a Friend", "Useful Links", "Real Estate",
                "Contact Us", "Locator", "Loan Simulator", "Products", "My Accounts", "Less"), StartTest.tiles(menu));
        grid.getAdapter().getView(11, null, grid).performClick();
        assertEquals(Arrays.asList("Careers", "Events", "Special Offers", "Refer a Friend", "Useful Links", "More"), StartTest.tiles(menu));
    }

    /** Drops: onto itself changes nothing; downwards the item lands after the target's old place. */
    @Test
    public void aDropMovesTheItemToTheTargetsPlace() throws Exception {
        StartTest.start();
        CustomiseMenuActivity screen = org.robolectric.Robolectric.buildActivity(CustomiseMenuActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list1);
        drag(list, 1, 1);
        assertEquals(Arrays.asList("My Accounts", "Products", "Loan Simulator", "Locator"), rows(list).subList(0, 4));
        drag(list, 0, 2);
        assertEquals(Arrays.asList("Products", "Loan Simulator", "My Accounts", "Locator"), rows(list).subList(0, 4));
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("1,2,0,3,4,5,6,7,8,9,10", AppPreferences.getInstance(screen).getMenu());
    }
}
