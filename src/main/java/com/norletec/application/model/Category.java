package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A PFM spending category. Its id is also read as its key, category id and code; its name as its
 * title and label; its icon as its icon path. colors and icons are the palette and icon set its
 * subcategories may use.
 */
public class Category implements Serializable {

    private String id = "";
    private String name = "";
    private String color = "";
    private String icon = "";
    private String amount = "";
    private String type = "";
    private ArrayList<String> colors = new ArrayList<>();
    private ArrayList<String> icons = new ArrayList<>();

    /** Reads a top-level array of categories shaped as in fromJson. Unparsable JSON gives the categories read so far. */
    public static ArrayList<Category> parseList(String json) {
        ArrayList<Category> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                categories.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Reads "_id", "name", "color", "icon", "amount", "type" and the string arrays "colorsList"
     * and "iconsList"; an absent key gives "" or an empty list.
     */
    public static Category fromJson(JSONObject object) {
        Category category = new Category();
        category.id = object.optString("_id", "");
        category.name = object.optString("name", "");
        category.color = object.optString("color", "");
        category.icon = object.optString("icon", "");
        category.amount = object.optString("amount", "");
        category.type = object.optString("type", "");
        category.colors = strings(object.optJSONArray("colorsList"));
        category.icons = strings(object.optJSONArray("iconsList"));
        return category;
    }

    static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return id;
    }

    public String getCategoryId() {
        return id;
    }

    public String getCode() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.id = code;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconPath() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<String> icons) {
        this.icons = icons;
    }
}
