/*
 * Stand-in for HIDataLabels of the Highcharts Android library, which no registry here serves: a plain
 * holder of the data label options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

public class HIDataLabels {

    private Boolean enabled;
    private String format;
    private HIColor color;
    private HIStyle style;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setColor(HIColor color) {
        this.color = color;
    }

    public void setStyle(HIStyle style) {
        this.style = style;
    }
}
