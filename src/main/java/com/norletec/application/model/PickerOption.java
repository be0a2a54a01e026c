/*
 * Serializable name and value pair for one picker choice, with position starting at -1 until
 * setPosition assigns an index and both strings starting empty.
 */
package com.norletec.application.model;

public class PickerOption implements java.io.Serializable {
    String name = "";
    String value = "";
    int position = -1;

    public String getValue() {
        return value;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }
}
