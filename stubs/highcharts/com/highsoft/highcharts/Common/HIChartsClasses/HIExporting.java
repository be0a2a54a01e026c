/*
 * Stand-in for HIExporting of the Highcharts Android library, which no registry here serves: a plain
 * holder of the export menu options, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIExporting {

    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
