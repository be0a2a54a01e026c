/*
 * Stand-in for HILabel of the Highcharts Android library, which no registry here serves: a plain
 * holder of the series label options, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILabel {

    private Boolean connectorAllowed;

    public Boolean getConnectorAllowed() {
        return connectorAllowed;
    }

    public void setConnectorAllowed(Boolean connectorAllowed) {
        this.connectorAllowed = connectorAllowed;
    }
}
