/*
 * Stand-in for HIChartContext of the Highcharts Android library, which no registry here serves:
 * the properties of the point a chart event happened on, as named by the HIFunction.
 */
package com.highsoft.highcharts.Core;

import java.util.Map;

public class HIChartContext {

    private final Map<String, Object> properties;

    HIChartContext(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
