/*
 * Stand-in for HILabel of the Highcharts Android library, which no registry here serves: a plain
 * holder of the series label options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILabel {

    private Boolean connectorAllowed;

    public void setConnectorAllowed(Boolean connectorAllowed) {
        this.connectorAllowed = connectorAllowed;
    }
}
