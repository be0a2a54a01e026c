/*
 * Turns a JSON array of categories into groups. Each group carries the same scalar fields as
 * Category plus its subcategories, each built by CategoryChild.fromJson. The colour and icon lists
 * reuse Category.strings. Getters hand back the group's own lists, so a caller's change to them
 * shows in the group. getCode returns the id, and getSubCategories returns the same list as
 * getChildren.
 */
package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A PFM category with its subcategories (read as children or subcategories), as the MCC list
 * gives it. The id is also read as the code.
 */
public class CategoryGroup {

    private String id = "";
    private String name = "";
    private String color = "";
    private String icon = "";
    private String type = "";
    private ArrayList<String> colors = new ArrayList<>();
    private ArrayList<String> icons = new ArrayList<>();
    private ArrayList<CategoryChild> children = new ArrayList<>();

    /**
     * Reads a top-level array of categories: the Category keys plus "subCategories", an array of
     * {"_id", "name", "color", "icon"}. Unparsable JSON gives the groups read so far.
     */
    public static ArrayList<CategoryGroup> parseList(String json) {
        // Created before the try so that the groups finished before a failure are still returned.
        ArrayList<CategoryGroup> groups = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Throws when an element is not an object, which ends the whole read at that
                // element.
                JSONObject object = array.getJSONObject(i);
                CategoryGroup group = new CategoryGroup();
                group.id = object.optString("_id", "");
                group.name = object.optString("name", "");
                group.color = object.optString("color", "");
                group.icon = object.optString("icon", "");
                group.type = object.optString("type", "");
                // optJSONArray gives null for an absent or non-array key, which strings turns into
                // an empty list.
                group.colors = Category.strings(object.optJSONArray("colorsList"));
                group.icons = Category.strings(object.optJSONArray("iconsList"));
                JSONArray subCategories = object.optJSONArray("subCategories");
                // An absent or non-array "subCategories" leaves the group with an empty children
                // list.
                if (subCategories != null) {
                    for (int j = 0; j < subCategories.length(); j++) {
                        // A non-object subcategory throws here, so this group is never added and
                        // later groups are not read: [A, B with a bad child, C] gives just [A].
                        group.children.add(CategoryChild.fromJson(subCategories.getJSONObject(j)));
                    }
                }
                groups.add(group);
            }
        } catch (Exception e) {
            // Logs the failure and falls through to return the partial list.
            e.printStackTrace();
        }
        return groups;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public ArrayList<CategoryChild> getChildren() {
        return children;
    }

    public ArrayList<CategoryChild> getSubCategories() {
        return children;
    }

    /**
     * Replaces the list outright; passing null makes getChildren and getSubCategories return null.
     */
    public void setChildren(ArrayList<CategoryChild> children) {
        this.children = children;
    }
}
