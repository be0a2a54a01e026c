/*
 * Stand-in for HILabels of the Highcharts Android library, which no registry here serves: a plain
 * holder of the axis label options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILabels {

    private Boolean enabled;
    private String text;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }
}
