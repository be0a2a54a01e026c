/*
 * Stand-in for HILabels of the Highcharts Android library, which no registry here serves: a plain
 * holder of the axis label options, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILabels {

    private Boolean enabled;
    private String text;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
