package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A subcategory of one category, as the category's subcategory list gives it. Its icon is also
 * read as its icon path. A read-only subcategory is the bank's own and cannot be edited.
 */
public class MccSubcategory implements Serializable {

    private String id = "";
    private String name = "";
    private String categoryId = "";
    private String color = "";
    private String icon = "";
    private boolean readOnly;

    /**
     * Reads a top-level array of {"_id", "name", "categoryId", "color", "icon", "isReadOnly"}.
     * Unparsable JSON gives the subcategories read so far.
     */
    public static ArrayList<MccSubcategory> parseList(String json) {
        ArrayList<MccSubcategory> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MccSubcategory item = new MccSubcategory();
                item.id = object.optString("_id", "");
                item.name = object.optString("name", "");
                item.categoryId = object.optString("categoryId", "");
                item.color = object.optString("color", "");
                item.icon = object.optString("icon", "");
                item.readOnly = object.optBoolean("isReadOnly", false);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public void setIconPath(String iconPath) {
        this.icon = iconPath;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
