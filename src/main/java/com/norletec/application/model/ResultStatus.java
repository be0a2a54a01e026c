/*
 * Holds a primary and a secondary text with active and visible flags; the strings start empty and
 * the flags false. Unlike the other model classes here, it does not implement Serializable.
 */
package com.norletec.application.model;

public class ResultStatus {

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    String secondary = "";
    String primary = "";
    boolean active = false;
    boolean visible = false;
}
