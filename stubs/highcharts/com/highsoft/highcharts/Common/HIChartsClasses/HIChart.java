/*
 * Stand-in for HIChart of the Highcharts Android library, which no registry here serves: a plain
 * holder of the chart options (its default series type), read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIChart {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
