/*
 * Call control bar that builds up to four buttons from a bit mask and drives the active call
 * through JabberGuestCall. Each button's view id equals its mask bit (1 audio, 2 video, 8 keypad,
 * 16 end call), so the layout rules, onClick and refreshButtonStates all dispatch on those
 * numbers. While the view is attached, a broadcast receiver refreshes the mute states whenever the
 * call changes. The keypad is a separate KeypadView2 that is added to the root FrameLayout, scaled
 * to fit above or below the bar, and re-laid out after configuration changes.
 */
package com.norletec.application.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.cisco.jabber.guest.sdk.JabberGuestCall;
import com.cisco.jabber.guest.sdk.util.Log;

public class CallBarView2 extends RelativeLayout implements View.OnClickListener {

    /**
     * Bit set of buttons to build; a button exists only if the bit equal to its id is set.
     */
    private int buttonMask;
    private KeypadView2 keypadView;

    /**
     * Pixels free above (index 0) and below (index 1) the bar; layoutKeypad refreshes it before
     * pickPosition reads it.
     */
    private float[] spaceAvailable;
    /**
     * Also the default button mask: 255 has bits 1, 2, 8 and 16 set, so all four buttons are built
     * when no attribute value is given.
     */
    public static final int fullAlpha = 255;
    /**
     * Margin in dp, subtracted twice on each side in getAvailableSpace and converted to pixels for
     * the current density.
     */
    private int marginDp = 9;
    private boolean visible = false;
    Context context;

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; each broadcast
     * re-syncs the audio and video button states.
     */
    protected BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshButtonStates();
        }
    };

    /**
     * Inflates one button into this layout and takes it as the last child, then sets its icon, its
     * id and this view as its click listener. Ids other than 1, 2, 8 and 16 get no icon.
     */
    private void addButton(int buttonId) {
        int iconId = 0;

        switch (buttonId) {
            case 1: // audio toggle
                iconId = R.drawable.mic_on_img;
                break;

            case 2: // video toggle
                iconId = R.drawable.camera_on_img;
                break;

            case 16: // end call
                iconId = R.drawable.end_call_img;
                break;

            case 8: // keypad
                iconId = R.drawable.dial_pad_btn;
                break;
        }

        RelativeLayout.inflate(getContext(), R.layout.button_jabber2, this);

        View newButton = getChildAt(getChildCount() - 1);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) newButton.getLayoutParams();

        // The rules lay out the row as keypad, then video to its right, then audio to the right of
        // video, with end call centred below video. The keypad button gets no rule and stays at
        // the top-left.
        switch (buttonId) {
            case 1:
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
                break;

            case 2:
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 8);
                break;

            case 16:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.BELOW, 2);
                break;
        }

        Button b = (Button) newButton;
        b.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        // The id must match the numeric anchors used by the RIGHT_OF and BELOW rules and the cases
        // in onClick.
        newButton.setId(buttonId);
        newButton.setOnClickListener(this);
    }

    /**
     * Clears every child and rebuilds only the buttons present in buttonMask, then applies the
     * current mute states. The keypad view is not a child of this layout, so it is unaffected.
     */
    private void rebuildButtons() {
        removeAllViews();

        if (hasButton(8)) {
            addButton(8);
        }

        if (hasButton(2)) {
            addButton(2);
        }
        if (hasButton(1)) {
            addButton(1);
        }

        if (hasButton(16)) {
            addButton(16);
        }

        refreshButtonStates();
    }

    /**
     * Returns the space available above (index 0) and below (index 1) this view
     * within the visible window frame, minus the margins.
     */
    private float[] getAvailableSpace() {
        float[] space = new float[2];
        int[] viewCoords = new int[2];
        getLocationInWindow(viewCoords);
        // use the inset visible frame to check
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int viewportTop = r.top;
        float marginPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics());
        // adjust the available height by the margins
        space[0] = viewCoords[1] - viewportTop - marginPixels - marginPixels;

        // Example: bar top at 800 px, visible frame from 50 to 1900, bar height 200, and 9 dp at
        // density 2 giving 18 px. Above = 800 - 50 - 36 = 714, and below = 1900 - 800 - 200 - 36 =
        // 864.
        space[1] = r.bottom - viewCoords[1] - getHeight() - marginPixels - marginPixels;

        return space;
    }

    /**
     * return 0 for top, 1 for bottom -1 for no fit
     */
    private int pickPosition(int height) {
        int where = -1;
        float topSpaceAnchor = spaceAvailable[0] / height;
        float bottomSpaceAnchor = spaceAvailable[1] / height;
        // A full fit above wins, then a full fit below. Otherwise the side with the larger
        // space-to-height ratio wins if that ratio is at least 0.6, so the keypad is never shrunk
        // below 60%. With spaces 714 and 864 and a 1000 px keypad, the ratios are 0.714 and 0.864,
        // so bottom (1) is chosen.
        if (spaceAvailable[0] >= height) {
            where = 0;
        } else if (spaceAvailable[1] >= height) {
            where = 1;
        } else if (topSpaceAnchor >= bottomSpaceAnchor && topSpaceAnchor >= 0.6f) {
            where = 0;
        } else if (bottomSpaceAnchor >= topSpaceAnchor && bottomSpaceAnchor >= 0.6f) {
            where = 1;
        } else {
            Log.e("JabberGuestSDK", "There is no space available to display the keypadview");
        }
        Log.d("JabberGuestSDK", "Keypad will be display in position " + where);
        return where;
    }

    /**
     * Requires the keypad to be attached, since getParent() is null otherwise; callers check
     * isKeypadAttached first.
     */
    private void removeKeypad() {
        ViewManager parent = (ViewManager) keypadView.getParent();
        parent.removeView(keypadView);
    }

    /**
     * Example: a mask of 11 (8 + 2 + 1) has the keypad, video and audio buttons but not end call.
     */
    private boolean hasButton(int flag) {
        return (buttonMask & flag) != 0;
    }

    /**
     * Sets the background resource and restores the view's previous padding.
     */
    private void setBackgroundKeepPadding(View view, int resourceId) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackgroundResource(resourceId);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Updates the audio and video buttons from the current call state.
     */
    private void refreshButtonStates() {
        View child;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            int id = child.getId();

            JabberGuestCall call = JabberGuestCall.getInstance();

            // Activated marks a muted control, and the video button is also disabled when the call
            // does not allow video control. With no call instance the buttons keep their current
            // state.
            switch (id) {
                case 1:
                    if (call != null) {
                        child.setActivated(call.isAudioMuted());
                    }
                    break;

                case 2:
                    if (call != null) {
                        child.setEnabled(call.isVideoControlEnabled());
                        child.setActivated(call.isVideoMuted());
                    }
                    break;
            }
        }
    }

    public boolean isKeypadAttached() {
        return keypadView.getParent() != null;
    }

    protected void showKeypad() {
        layoutKeypad(true);
    }

    /**
     * Removes any attached keypad so it can be re-added, measures it, picks a side from the space
     * around the bar and scales it down to fit that side. Nothing is added when the root view is
     * not a FrameLayout.
     */
    protected void layoutKeypad(boolean animate) {
        if (isKeypadAttached()) {
            setTranslationY(0);
            removeKeypad();
        }
        int[] location = new int[2];
        getLocationInWindow(location);

        Rect viewportRect = new Rect();
        getWindowVisibleDisplayFrame(viewportRect);

        keypadView.setDigitsTextViewVisibility(View.VISIBLE);
        keypadView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int frameHeight = keypadView.getMeasuredHeight();

        // Must run before pickPosition, which reads spaceAvailable.
        spaceAvailable = getAvailableSpace();

        int position = pickPosition(frameHeight);
        float scale = 1.0f;
        if (position != -1) {
            // The scale never exceeds 1; with the example spaces, bottom gives 864 / 1000 = 0.864.
            scale = Math.min(spaceAvailable[position] / frameHeight, 1.0f);
        }
        if (getRootView() instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) getRootView();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float marginPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics());

            switch (position) {
                case 0://TOP
                    keypadView.setPivotY(0);
                    layoutParams.topMargin = (int) (location[1] - marginPixels - (scale * frameHeight));

                    break;
                case 1://BOTTOM
                    keypadView.setPivotY(frameHeight);
                    layoutParams.topMargin = (int) (location[1] + getHeight() + marginPixels - ((1 - scale) * frameHeight));
                    break;
                // No side has room (position -1), so the keypad is not added and the keypad button
                // is shown as inactive.
                default:
                    findViewById(8).setActivated(false);
                    return;
            }

            keypadView.setScaleX(scale);
            keypadView.setScaleY(scale);
            keypadView.setPivotX(keypadView.getMeasuredWidth() / 2);
            // When animating, the keypad grows from zero to its target scale over 150 ms;
            // otherwise, as after a configuration change, it appears at that scale at once.
            if (animate) {
                keypadView.setScaleX(0.0f);
                keypadView.setScaleY(0.0f);
                keypadView.animate()
                        .setDuration(150)
                        .scaleY(scale)
                        .scaleX(scale);
            }
            frame.addView(keypadView);
        }
    }

    /**
     * Toggles rather than only hiding: an attached keypad is removed and its digits cleared, while
     * a detached one is shown.
     */
    protected void hideKeypad() {
        if (isKeypadAttached()) {
            animate().translationY(0).setDuration(150);
            removeKeypad();
            keypadView.clearDigits();
        } else {
            showKeypad();
        }
    }

    public CallBarView2(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        JabberGuestCall.registerReceiver(getContext(), callStateReceiver);
    }

    @Override
    public void onClick(final View v) {
        JabberGuestCall call = JabberGuestCall.getInstance();

        int id = v.getId();
        // Audio and video clicks toggle mute and swap the icon to match; a disabled button or a
        // missing call does nothing.
        switch (id) {
            case 1:
                if (v.isEnabled()) {
                    if (call != null && call.isAudioMuted()) {
                        call.unmuteAudio();
                        Button b_unmute = (Button) v;
                        b_unmute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mic_on_img, 0, 0);
                    } else if (call != null) {
                        call.muteAudio();
                        Button b_unmute = (Button) v;
                        b_unmute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mic_off_img, 0, 0);
                    }
                }
                break;

            // Ending the call also shows a toast and triggers back navigation on the host; context
            // must be an Activity or the cast throws.
            case 16:
                if (call != null) {
                    call.end();
                    AppHelper.showToast((Activity) context, "Call Ended");
                    ((Activity) context).onBackPressed();
                }
                break;

            case 2:
                if (v.isEnabled()) {
                    if (call != null && call.isVideoMuted()) {
                        call.unmuteVideo();
                        Button b_unmute = (Button) v;
                        b_unmute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_on_img, 0, 0);
                    } else if (call != null) {
                        call.muteVideo();
                        Button b_unmute = (Button) v;
                        b_unmute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_off_img, 0, 0);
                    }
                }
                break;

            case 8:
                hideKeypad();
                // After the toggle, the button is activated exactly when the keypad is attached.
                v.setActivated(isKeypadAttached());
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the keypad without animation 100 ms after the change, and only if it is
        // still attached, so it is measured against the new window frame.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isKeypadAttached()) {
                    layoutKeypad(false);
                }
            }
        }, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JabberGuestCall.unregisterReceiver(callStateReceiver);
    }

    /**
     * Replaces the mask and rebuilds all buttons from it.
     */
    public void setButtons(int buttonMask) {
        this.buttonMask = buttonMask;
        rebuildButtons();
    }

    public CallBarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallBarView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs,
                com.cisco.jabber.guest.sdk.R.styleable.CallBarView,
                0, 0);

        try {
            // Reads the styleable attribute at index 1 as the button mask, defaulting to 255; the
            // TypedArray is recycled even if reading fails.
            buttonMask = attributes.getInteger(1, fullAlpha);
        } finally {
            attributes.recycle();
        }
        keypadView = new KeypadView2(getContext());

        rebuildButtons();

        // Skipped when isInEditMode() is true, that is, in layout editor previews.
        if (!isInEditMode()) {
            JabberGuestCall.getInstance().registerContext(context);
        }

        // Assigned last; the end-call case in onClick casts it to Activity.
        this.context = context;
    }

}
