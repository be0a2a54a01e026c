package com.norletec.application.model;

/**
 * One cell of the colour or icon picker: value is the colour hex or the icon path.
 */
public class ColorItem {

    public String value;
}
