package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A subcategory inside a category group. Its id is also read as the subcategory id and the code
 * sent with a transaction. addNewItem marks the extra "add new" row of the picker.
 */
public class CategoryChild implements Serializable {

    private String id = "";
    private String name = "";
    private String color = "";
    private String icon = "";
    private boolean addNewItem;

    /** Reads "_id", "name", "color" and "icon"; an absent key gives "". */
    public static CategoryChild fromJson(JSONObject object) {
        CategoryChild child = new CategoryChild();
        child.id = object.optString("_id", "");
        child.name = object.optString("name", "");
        child.color = object.optString("color", "");
        child.icon = object.optString("icon", "");
        return child;
    }

    public String getId() {
        return id;
    }

    public String getSubCategoryId() {
        return id;
    }

    public String getCode() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isAddNewItem() {
        return addNewItem;
    }

    public void setAddNewItem(boolean addNewItem) {
        this.addNewItem = addNewItem;
    }
}
