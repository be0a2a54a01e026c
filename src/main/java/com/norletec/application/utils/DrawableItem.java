/*
 * Plain holder that pairs an icon drawable with a text label and an integer position. The position
 * stays 0 when the two-argument constructor is used.
 */
package com.norletec.application.utils;

import android.graphics.drawable.Drawable;

public class DrawableItem {

    public Drawable icon;

    public String label;

    public int position = 0;

    public DrawableItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public DrawableItem(Drawable icon, String label, int position) {
        this.icon = icon;
        this.label = label;
        this.position = position;
    }

}
