/*
 * Stand-in for HIDrilldown of the Highcharts Android library, which no registry here serves: a plain
 * holder of the drilldown series the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import java.util.ArrayList;

public class HIDrilldown {

    private ArrayList<HISeries> series;

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }
}
