/*
 * Stand-in for HIDrilldown of the Highcharts Android library, which no registry here serves: a plain
 * holder of the drilldown series, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import java.util.ArrayList;

public class HIDrilldown {

    private ArrayList<HISeries> series;

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }
}
