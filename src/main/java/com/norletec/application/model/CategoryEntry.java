package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One subcategory line of a month's expenses: its id, name, colour, icon and the amount spent.
 */
public class CategoryEntry implements Serializable {

    private String subcategoryId = "";
    private String name = "";
    private String color = "";
    private String icon = "";
    private String amount = "";

    /** Reads "_id", "name", "color", "icon" and "amount"; an absent key gives "". */
    public static CategoryEntry fromJson(JSONObject object) {
        CategoryEntry entry = new CategoryEntry();
        entry.subcategoryId = object.optString("_id", "");
        entry.name = object.optString("name", "");
        entry.color = object.optString("color", "");
        entry.icon = object.optString("icon", "");
        entry.amount = object.optString("amount", "");
        return entry;
    }

    public String getSubcategoryId() {
        return subcategoryId;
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

    public String getAmount() {
        return amount;
    }
}
