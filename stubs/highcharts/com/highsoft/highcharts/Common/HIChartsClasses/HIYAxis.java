/*
 * Stand-in for HIYAxis of the Highcharts Android library, which no registry here serves: a plain
 * holder of the y axis options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIYAxis {

    private HITitle title;

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }
}
