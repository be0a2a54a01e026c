/*
 * Builds a spinning flower progress dialog with ACProgressFlower, with white petals fading to dark
 * grey and the shared message text. The dialog is shown unless the context is a finishing
 * Activity, and any exception from show() is printed and ignored. The dialog is returned in every
 * case, so callers can dismiss it even if it never appeared.
 */
package com.norletec.application.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import cc.cloudist.acplibrary.ACProgressFlower;

public class ProgressHelper {

    static String message = "";

    public static ACProgressFlower showProgress(Context context) {

        ACProgressFlower progress = new ACProgressFlower.Builder(context)
                .direction(100)
                .themeColor(Color.WHITE)
                .text(message)
                .sizeRatio(0.15f)
                .fadeColor(Color.DKGRAY).build();
        try {
            if (context instanceof Activity) {
                if (!((Activity)context).isFinishing()) {
                    progress.show();
                }
            } else {
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return progress;
    }
}
