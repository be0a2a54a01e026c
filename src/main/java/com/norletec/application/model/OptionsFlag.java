/*
 * Serializable pair of an enabled flag, false by default, and a string array that stays null until
 * setValues is called.
 */
package com.norletec.application.model;

import java.io.Serializable;

public class OptionsFlag implements Serializable {
    public String[] getValues() {
        return values;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    private String[] values;
    private boolean enabled = false;
}
