/*
 * Stand-in for HIExporting of the Highcharts Android library, which no registry here serves: a plain
 * holder of the export menu options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIExporting {

    private Boolean enabled;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
