/*
 * Stand-in for HITitle of the Highcharts Android library, which no registry here serves: a plain
 * holder of a title, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HITitle {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
