/*
 * Stand-in for HIXAxis of the Highcharts Android library, which no registry here serves: a plain
 * holder of the x axis options the app sets; the HIChartView stand-in does not draw them.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import java.util.ArrayList;

public class HIXAxis {

    private String type;
    private ArrayList<String> categories;
    private HILabels labels;
    private HITitle title;

    public void setType(String type) {
        this.type = type;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public HILabels getLabels() {
        return labels;
    }

    public void setLabels(HILabels labels) {
        this.labels = labels;
    }

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }
}
