/*
 * Holds one chart data point, an integer value with a text label, fixed at construction and read
 * only through getters; the copy constructor duplicates another entry field by field.
 */
package com.norletec.application.ebanking_activities.enrollement;

public class ChartEntry {

    private int value;
    private String label;

    public ChartEntry(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public ChartEntry (ChartEntry entry) {
        value   = entry.value;
        label   = entry.label;
    }
}
