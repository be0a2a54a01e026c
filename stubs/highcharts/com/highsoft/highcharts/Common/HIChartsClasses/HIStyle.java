/*
 * Stand-in for HIStyle of the Highcharts Android library, which no registry here serves: a plain
 * holder of a text style the app sets; the HIChartView stand-in does not use it.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIStyle {

    private String fontWeight;
    private String textOutline;

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setTextOutline(String textOutline) {
        this.textOutline = textOutline;
    }
}
