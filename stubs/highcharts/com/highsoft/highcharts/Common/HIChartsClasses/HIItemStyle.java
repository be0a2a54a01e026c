/*
 * Stand-in for HIItemStyle of the Highcharts Android library, which no registry here serves: a plain
 * holder of the legend item text style, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIItemStyle {

    private String fontSize;
    private String fontWeight;

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }
}
