/*
 * Turns the text of a JSON array into associations, each with a title, a description, an image and
 * the NgoEvent entries under its "details". Each entry is read through NgoEvent.fromJson. The
 * fields have no setters, so parseList is the only way to fill them.
 */
package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An association that collects donations, with the NGOs or events it lists.
 */
public class AssociationItem {

    private String title = "";
    private String description = "";
    private String image = "";
    private ArrayList<NgoEvent> details = new ArrayList<>();

    /**
     * Reads a top-level array of {"title", "description", "image", "details": [NgoEvent]}.
     * Unparsable JSON gives the associations read before the failure.
     */
    public static ArrayList<AssociationItem> parseList(String json) {
        ArrayList<AssociationItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, which ends the loop
                // and keeps only the associations already added.
                JSONObject object = array.getJSONObject(i);
                AssociationItem item = new AssociationItem();
                item.title = object.optString("title", "");
                item.description = object.optString("description", "");
                item.image = object.optString("image", "");
                // An absent or non-array "details" gives null here, which leaves the association
                // with an empty details list.
                JSONArray details = object.optJSONArray("details");
                if (details != null) {
                    for (int j = 0; j < details.length(); j++) {
                        // If one detail throws, the association being built is lost, because it is
                        // added only after all of its details.
                        item.details.add(NgoEvent.fromJson(details.getJSONObject(j)));
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<NgoEvent> getDetails() {
        return details;
    }
}
