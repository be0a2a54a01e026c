/*
 * Stand-in for HIColor of the Highcharts Android library, which no registry here serves: one
 * colour, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common;

import android.graphics.Color;

public class HIColor {

    private final int color;

    private HIColor(int color) {
        this.color = color;
    }

    public static HIColor initWithRGB(int red, int green, int blue) {
        return new HIColor(Color.rgb(red, green, blue));
    }

    /** The colour as an Android ARGB int. */
    public int getColor() {
        return color;
    }
}
