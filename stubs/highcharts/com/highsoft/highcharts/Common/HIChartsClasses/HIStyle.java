/*
 * Stand-in for HIStyle of the Highcharts Android library, which no registry here serves: a plain
 * holder of a text style, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIStyle {

    private String fontWeight;
    private String textOutline;

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getTextOutline() {
        return textOutline;
    }

    public void setTextOutline(String textOutline) {
        this.textOutline = textOutline;
    }
}
