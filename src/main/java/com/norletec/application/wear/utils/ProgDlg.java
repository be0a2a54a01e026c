/*
 * Builds and shows a progress dialog with a white theme, dark grey fade and the empty title text,
 * and returns it so the caller can later dismiss it.
 */
package com.norletec.application.wear.utils;

import android.content.Context;
import android.graphics.Color;

import cc.cloudist.acplibrary.ACProgressFlower;

public class ProgDlg {
    static String title = "";

    public static ACProgressFlower Show(Context c) {
        ACProgressFlower dialog = new ACProgressFlower.Builder(c)
                .direction(100)
                .themeColor(Color.WHITE)
                .text(title)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        return dialog;
    }
}
