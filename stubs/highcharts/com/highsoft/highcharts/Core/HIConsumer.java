/*
 * Stand-in for HIConsumer of the Highcharts Android library, which no registry here serves: the
 * callback an HIFunction runs.
 */
package com.highsoft.highcharts.Core;

public interface HIConsumer<T> {
    void accept(T t);
}
