/*
 * Stand-in for HILine of the Highcharts Android library, which no registry here serves: a plain
 * holder of a line series, read by the HIChartView stand-in.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

public class HILine extends HISeries {
}
