/*
 * Stand-in for HIMarker of the Highcharts Android library, which no registry here serves: a plain
 * holder of the point marker options, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIMarker {

    private String symbol;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
