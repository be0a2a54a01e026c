package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One icon offered for a new subcategory: its image path.
 */
public class MccIcon {

    private String path = "";

    /** Reads a top-level array of icon paths. Unparsable JSON gives the icons read so far. */
    public static ArrayList<MccIcon> parseList(String json) {
        ArrayList<MccIcon> icons = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                MccIcon icon = new MccIcon();
                icon.path = array.getString(i);
                icons.add(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icons;
    }
}
