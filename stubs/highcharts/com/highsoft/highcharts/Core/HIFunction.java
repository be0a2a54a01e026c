/*
 * Stand-in for HIFunction of the Highcharts Android library, which no registry here serves: an
 * event handler that receives the listed properties of the point the event happened on.
 */
package com.highsoft.highcharts.Core;

import java.util.HashMap;
import java.util.Map;

public class HIFunction {

    private final HIConsumer<HIChartContext> consumer;
    private final String[] properties;

    public HIFunction(HIConsumer<HIChartContext> consumer, String[] properties) {
        this.consumer = consumer;
        this.properties = properties;
    }

    void call(Map<String, Object> point) {
        Map<String, Object> values = new HashMap<>();
        for (String name : properties) {
            values.put(name, point.get(name));
        }
        consumer.accept(new HIChartContext(values));
    }
}
