package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.norletec.application.fragments2.AccountsDashboardFragment;
import com.norletec.application.fragments2.AccountsFragment2;
import com.norletec.application.fragments2.LoansFragment;
import com.norletec.application.fragments2.MessagesFragment;
import com.norletec.application.fragments2.ProductsFragment;
import com.norletec.application.fragments2.ServicesFragment;
import com.norletec.application.fragments2.TransfersFragment;
import com.norletec.application.statement.SortableAccountFragment;
import com.norletec.application.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.util.Map;

import backend.BankServer;

/**
 * Tests against the back-end stand-in: the server up, its data as the files give it, the app's
 * non-pinned TLS branch, and the screens the app keeps in statics forgotten, as after a new start.
 */
public abstract class WithBackend {

    @BeforeClass
    public static void backend() {
        BankServer.start();
    }

    @Before
    public void fresh() {
        BankServer.reset();
        AppConstants.isPinningEnabled = false;
        AccountsDashboardFragment.instance = null;
        AccountsFragment2.instance = null;
        TransfersFragment.instance = null;
        ServicesFragment.instance = null;
        ProductsFragment.instance = null;
        LoansFragment.instance = null;
        MessagesFragment.instance = null;
        SortableAccountFragment.instance = null;
    }

    /**
     * Lets the app's tasks still running end, so that none of their replies reaches the next test
     * (other libraries' tasks, such as the Facebook SDK's wait for a service, are not waited for).
     */
    @After
    public void tasksEnded() throws InterruptedException {
        for (int quiet = 0, n = 0; quiet < 2 && n < 400; n++, Thread.sleep(50)) quiet = appTaskRunning() ? 0 : quiet + 1;
    }

    /** The layer the screen paints its themed background on stands behind the whole screen. */
    static void fillsScreen(Activity screen, int layerId) {
        fillsPage(screen.findViewById(android.R.id.content), layerId);
    }

    /** The same for a page (a fragment's view) shown inside a screen. */
    static void fillsPage(View page, int layerId) {
        assertTrue("the themed background fills the page", page.getHeight() > 0 && page.findViewById(layerId).getHeight() == page.getHeight());
    }

    /** A box the code types white in stands on the dark input background. */
    static void darkBox(View box) {
        assertEquals("the box is dark", R.drawable.input_dark_bg, shadowOf(box.getBackground()).getCreatedFromResId());
    }

    /** The views stand top to bottom in this order on the laid-out screen, as a user reads and fills them: the sending button last. */
    static void readsInOrder(Activity screen, int... ids) {
        readsInOrder(screen.getWindow().getDecorView(), ids);
    }

    /** The same inside one view, such as a dialog's window or a pager's page. */
    static void readsInOrder(View form, int... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        int last = Integer.MIN_VALUE;
        for (int id : ids) {
            form.findViewById(id).getLocationOnScreen(at);
            assertTrue(form.getResources().getResourceEntryName(id) + " comes next", at[1] > last);
            last = at[1];
        }
    }

    /** A text's contrast against the nearest solid colour behind it (a layer mostly see-through lets the next show). */
    static double contrast(TextView text) {
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
            int c = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                    : d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null ? ((GradientDrawable) d).getColor().getDefaultColor() : 0;
            if (Color.alpha(c) > 200) return ColorUtils.calculateContrast(text.getCurrentTextColor(), ColorUtils.setAlphaComponent(c, 255));
        }
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), Color.WHITE);
    }

    static boolean appTaskRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey().getName().startsWith("AsyncTask"))
                for (StackTraceElement frame : t.getValue())
                    if (frame.getClassName().startsWith("com.norletec.")) return true;
        return false;
    }
}
