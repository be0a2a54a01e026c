package com.norletec.application.model;

/**
 * One statement row: its columns (set as fields or values, read as data, fields or values) and,
 * when PFM matched it, the categorised entry.
 */
public class StatementItem {

    private String[] values;
    private PfmEntry pfmEntry;

    public String[] getData() {
        return values;
    }

    public String[] getFields() {
        return values;
    }

    public String[] getValues() {
        return values;
    }

    public void setFields(String[] values) {
        this.values = values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public PfmEntry getPfmDetails() {
        return pfmEntry;
    }

    public void setPfmEntry(PfmEntry pfmEntry) {
        this.pfmEntry = pfmEntry;
    }
}
