/*
 * Wraps the MaterialShowcaseView library to draw tutorial overlays over views, all with one look:
 * a tinted mask, white text, "Dismiss" and "Skip all" buttons, and a padded circle or a rectangle
 * around the target. showSequence chains several targets under one usage id, and showSingle shows
 * one target under its own id. resetShowcases asks the library to forget which overlays were
 * shown, so they can show again.
 */
package com.norletec.application.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class ShowcaseHelper {
    public static final String STEP_CODE_1 = "1";
    public static final String STEP_CODE_2 = "2";
    public static final String STEP_CODE_3 = "3";
    public static final String STEP_CODE_4 = "4";
    public static final String STEP_CODE_6 = "6";
    public static final String STEP_CODE_7 = "7";


    /**
     * ARGB hex strings for Color.parseColor; the mask's alpha is below full, so the screen stays
     * faintly visible behind it.
     */
    private static final String MASK_COLOUR = "#cc000000";
    private static final String CONTENT_TEXT_COLOUR = "#ffffff";
    private static final String DISMISS_TEXT_COLOUR = "#ffffff";

    /**
     * The three lists are read in parallel by index: item i uses targets[i], contentTexts[i] and
     * useCircles[i]. contentTexts and useCircles must be at least as long as targets, or get
     * throws IndexOutOfBoundsException, and a null Boolean throws when it is unboxed. Example: two
     * targets with useCircles [true, false] give a circle item, then a rectangle item 500 ms
     * later.
     */
    public static void showSequence(Activity activity, String usageId, ArrayList<View> targets, ArrayList<String> contentTexts, ArrayList<Boolean> useCircles) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, usageId);
        sequence.setConfig(config);
        for (int i = 0; i < targets.size(); i++) {
            // Only the circle shape gets 20 of padding around the target; the rectangle branch
            // sets none.
            if (useCircles.get(i)) {
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(activity).withCircleShape().setShapePadding(20).setMaskColour(Color.parseColor(MASK_COLOUR)).setTarget(targets.get(i))
                                .setContentTextColor(Color.parseColor(CONTENT_TEXT_COLOUR)).setDismissText("Dismiss").setDismissTextColor(Color.parseColor(DISMISS_TEXT_COLOUR)).setSkipText("Skip all").setSkipListener(new MaterialShowcaseView.SkipListener() {
                                    // Left empty, so skipping is handled by the library alone.
                                    @Override
                                    public void onSkipped() {
                                    }
                                })
                                .setContentText(contentTexts.get(i))
                                .build()
                );

            } else {
                sequence.addSequenceItem(
                        new MaterialShowcaseView.Builder(activity).withRectangleShape().setMaskColour(Color.parseColor(MASK_COLOUR)).setTarget(targets.get(i))
                                .setContentTextColor(Color.parseColor(CONTENT_TEXT_COLOUR)).setDismissText("Dismiss").setDismissTextColor(Color.parseColor(DISMISS_TEXT_COLOUR)).setSkipText("Skip all").setSkipListener(new MaterialShowcaseView.SkipListener() {
                                    @Override
                                    public void onSkipped() {
                                    }
                                })
                                .setContentText(contentTexts.get(i))
                                .build()
                );
            }
        }
        // Nothing is shown until start is called, after every item has been added.
        sequence.start();
    }

    /**
     * Uses the same styling as one sequence item, with a 500 ms delay. singleUse(useId) lets the
     * library show it only once for that id.
     */
    public static void showSingle(Activity activity, View target, String contentText, String useId, boolean useCircle) {
        if (useCircle) {
            new MaterialShowcaseView.Builder(activity).withCircleShape().setShapePadding(20).setMaskColour(Color.parseColor(MASK_COLOUR)).setTarget(target)
                    .setContentTextColor(Color.parseColor(CONTENT_TEXT_COLOUR)).setDismissText("Dismiss").setDismissTextColor(Color.parseColor(DISMISS_TEXT_COLOUR))
                    .setContentText(contentText).setSkipText("Skip all").setDelay(500).singleUse(useId).show();
        } else {
            new MaterialShowcaseView.Builder(activity).withRectangleShape().setMaskColour(Color.parseColor(MASK_COLOUR)).setTarget(target)
                    .setContentTextColor(Color.parseColor(CONTENT_TEXT_COLOUR)).setDismissText("Dismiss").setDismissTextColor(Color.parseColor(DISMISS_TEXT_COLOUR))
                    .setContentText(contentText).setSkipText("Skip all").setDelay(500).singleUse(useId).show();
        }
    }

    public static void resetShowcases(Activity caller) {
        // Clears the library's records of shown overlays for both showSingle and showSequence.
        MaterialShowcaseView.resetAll(caller);
    }

}
