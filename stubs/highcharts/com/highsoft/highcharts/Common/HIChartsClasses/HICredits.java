/*
 * Stand-in for HICredits of the Highcharts Android library, which no registry here serves: a plain
 * holder of the credits line options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HICredits {

    private Boolean enabled;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
