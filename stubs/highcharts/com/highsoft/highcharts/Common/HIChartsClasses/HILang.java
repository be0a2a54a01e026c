/*
 * Stand-in for HILang of the Highcharts Android library, which no registry here serves: a plain
 * holder of the language options (number formatting) the app sets; the HIChartView stand-in
 * does not use them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILang {

    private String thousandsSep;

    public void setThousandsSep(String thousandsSep) {
        this.thousandsSep = thousandsSep;
    }
}
