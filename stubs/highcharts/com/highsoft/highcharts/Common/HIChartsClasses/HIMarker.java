/*
 * Stand-in for HIMarker of the Highcharts Android library, which no registry here serves: a plain
 * holder of the point marker options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HIMarker {

    private String symbol;

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
