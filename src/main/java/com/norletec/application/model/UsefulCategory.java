package com.norletec.application.model;

import java.util.ArrayList;

/**
 * One category of the useful links page and its links.
 */
public class UsefulCategory {

    private ArrayList<UsefulLink> items = new ArrayList<>();

    public ArrayList<UsefulLink> getItems() {
        return items;
    }

    public void setItems(ArrayList<UsefulLink> items) {
        this.items = items;
    }
}
