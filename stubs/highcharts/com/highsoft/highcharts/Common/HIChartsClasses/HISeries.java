/*
 * Stand-in for HISeries of the Highcharts Android library, which no registry here serves: a plain
 * holder of a data series, read by the HIChartView stand-in. Its data holds numbers,
 * {name, y, color} maps or [name, y] pairs.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

import java.util.ArrayList;

public class HISeries {

    private String name;
    private ArrayList<?> data;
    private HIColor color;
    private HILabel label;
    private HIMarker marker;
    private Number borderWidth;
    private HIDataLabels dataLabels;
    private HIEvents events;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<?> getData() {
        return data;
    }

    public void setData(ArrayList<?> data) {
        this.data = data;
    }

    public HIColor getColor() {
        return color;
    }

    public void setColor(HIColor color) {
        this.color = color;
    }

    public HILabel getLabel() {
        return label;
    }

    public void setLabel(HILabel label) {
        this.label = label;
    }

    public void setMarker(HIMarker marker) {
        this.marker = marker;
    }

    public void setBorderWidth(Number borderWidth) {
        this.borderWidth = borderWidth;
    }

    public HIDataLabels getDataLabels() {
        return dataLabels;
    }

    public void setDataLabels(HIDataLabels dataLabels) {
        this.dataLabels = dataLabels;
    }

    public HIEvents getEvents() {
        return events;
    }

    public void setEvents(HIEvents events) {
        this.events = events;
    }
}
