/*
 * Stand-in for HIColumn of the Highcharts Android library, which no registry here serves: a plain
 * holder of a column series, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIColumn extends HISeries {

    private String id;
    private Boolean colorByPoint;
    private Number maxPointWidth;
    private Number pointWidth;
    private String stacking;

    public void setId(String id) {
        this.id = id;
    }

    public void setColorByPoint(Boolean colorByPoint) {
        this.colorByPoint = colorByPoint;
    }

    public void setMaxPointWidth(Number maxPointWidth) {
        this.maxPointWidth = maxPointWidth;
    }

    public void setPointWidth(Number pointWidth) {
        this.pointWidth = pointWidth;
    }

    public String getStacking() {
        return stacking;
    }

    public void setStacking(String stacking) {
        this.stacking = stacking;
    }
}
