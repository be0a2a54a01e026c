/*
 * Stand-in for HIOptions of the Highcharts Android library, which no registry here serves: a plain
 * holder of the whole set of options a chart view shows, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

import java.util.ArrayList;

public class HIOptions {

    private HIChart chart;
    private ArrayList<HIColor> colors;
    /**
     * Credits, drilldown, exporting, tooltip and the axes have setters only, and this stub's chart
     * view never reads them, unlike the library, which applies every option that is set to the
     * chart it draws.
     */
    private HICredits credits;
    private HIDrilldown drilldown;
    private HIExporting exporting;
    private HILegend legend;
    private HIPlotOptions plotOptions;
    private ArrayList<HISeries> series;
    private HISubtitle subtitle;
    private HITitle title;
    private HITooltip tooltip;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;

    public HIChart getChart() {
        return chart;
    }

    public void setChart(HIChart chart) {
        this.chart = chart;
    }

    public ArrayList<HIColor> getColors() {
        return colors;
    }

    public void setColors(ArrayList<HIColor> colors) {
        this.colors = colors;
    }

    public void setCredits(HICredits credits) {
        this.credits = credits;
    }

    public void setDrilldown(HIDrilldown drilldown) {
        this.drilldown = drilldown;
    }

    public void setExporting(HIExporting exporting) {
        this.exporting = exporting;
    }

    public HILegend getLegend() {
        return legend;
    }

    public void setLegend(HILegend legend) {
        this.legend = legend;
    }

    public HIPlotOptions getPlotOptions() {
        return plotOptions;
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
        this.plotOptions = plotOptions;
    }

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }

    public HISubtitle getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(HISubtitle subtitle) {
        this.subtitle = subtitle;
    }

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
        this.yAxis = yAxis;
    }
}
