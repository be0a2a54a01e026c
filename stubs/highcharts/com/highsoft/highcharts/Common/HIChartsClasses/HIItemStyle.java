/*
 * Stand-in for HIItemStyle of the Highcharts Android library, which no registry here serves: a plain
 * holder of the legend item text style the app sets; the HIChartView stand-in does not use it.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIItemStyle {

    private String fontSize;
    private String fontWeight;

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }
}
