package com.norletec.application;

import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletec.application.ebanking_activities.CustomiseWidgetsActivity;
import com.norletec.application.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AcctProbeTest {
    @Test
    public void probe() {
        AppPreferences p = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        p.saveValue(AppPreferences.headerBackgroundKey, "" + R.drawable.ph_image);
        p.saveValue(AppPreferences.birthdayKey, "30");
        CustomiseWidgetsActivity c = Robolectric.buildActivity(CustomiseWidgetsActivity.class).setup().get();
        ListView list = c.findViewById(R.id.list1);
        System.out.println("PROBE children before " + list.getChildCount() + " h=" + list.getHeight());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        System.out.println("PROBE children after " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("PROBE child " + i + " " + ((TextView) list.getChildAt(i).findViewById(R.id.parentTxt)).getText() + " root=" + list.getChildAt(i).getViewRootImpl());
        View dragged = list.getChildAt(0);
        AdapterView.OnItemLongClickListener press = list.getOnItemLongClickListener();
        boolean r = press.onItemLongClick(list, dragged, 0, 0);
        Object state = ReflectionHelpers.getField(dragged.getViewRootImpl(), "mLocalDragState");
        System.out.println("PROBE long=" + r + " state=" + state + " childcount=" + list.getChildCount() + " parent=" + dragged.getParent());
        Object li = ReflectionHelpers.getField(list.getChildAt(1), "mListenerInfo");
        System.out.println("PROBE enabled=" + list.getChildAt(1).isEnabled() + " li=" + li + " drag=" + (li == null ? null : ReflectionHelpers.getField(li, "mOnDragListener")));
        list.getChildAt(1).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(state).build());
        boolean d = list.getChildAt(1).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(state).build());
        System.out.println("PROBE drop=" + d);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("PROBE item " + i + " " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.parentTxt)).getText());
    }
}
