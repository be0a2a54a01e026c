/*
 * Stand-in for HIPlotOptions of the Highcharts Android library, which no registry here serves: a plain
 * holder of the options shared by all series, or by all column series, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIPlotOptions {

    private HISeries series;
    private HIColumn column;

    public HISeries getSeries() {
        return series;
    }

    public void setSeries(HISeries series) {
        this.series = series;
    }

    public HIColumn getColumn() {
        return column;
    }

    public void setColumn(HIColumn column) {
        this.column = column;
    }
}
