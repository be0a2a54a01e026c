/*
 * Stand-in for HISubtitle of the Highcharts Android library, which no registry here serves: a plain
 * holder of the subtitle, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HISubtitle {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
