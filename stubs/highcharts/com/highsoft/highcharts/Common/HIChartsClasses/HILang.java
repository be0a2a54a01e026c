/*
 * Stand-in for HILang of the Highcharts Android library, which no registry here serves: a plain
 * holder of the language options (number formatting), read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILang {

    private String thousandsSep;

    public String getThousandsSep() {
        return thousandsSep;
    }

    public void setThousandsSep(String thousandsSep) {
        this.thousandsSep = thousandsSep;
    }
}
