/*
 * Stand-in for HILegend of the Highcharts Android library, which no registry here serves: a plain
 * holder of the legend options, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILegend {

    private Boolean enabled;
    private String align;
    private String layout;
    private String verticalAlign;
    private HIItemStyle itemStyle;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setItemStyle(HIItemStyle itemStyle) {
        this.itemStyle = itemStyle;
    }
}
