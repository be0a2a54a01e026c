package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of product categories, the level shown by the categories grid.
 */
public class ProductGroup implements Serializable {

    private String title = "";
    private ArrayList<CategoryNode> categories = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<CategoryNode> getCategories() {
        return categories;
    }

    void setCategories(ArrayList<CategoryNode> categories) {
        this.categories = categories;
    }
}
