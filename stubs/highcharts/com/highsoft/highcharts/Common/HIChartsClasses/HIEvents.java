/*
 * Stand-in for HIEvents of the Highcharts Android library, which no registry here serves: a plain
 * holder of the series events, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Core.HIFunction;

public class HIEvents {

    private HIFunction click;

    public HIFunction getClick() {
        return click;
    }

    public void setClick(HIFunction click) {
        this.click = click;
    }
}
