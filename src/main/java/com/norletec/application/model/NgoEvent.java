package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One NGO or event of an association that can receive donations.
 */
public class NgoEvent implements Serializable {

    private String id = "";
    private String name = "";
    private String description = "";
    private String imagePath = "";

    /** Reads "_id", "name", "description" and "imagePath"; an absent key gives "". */
    public static NgoEvent fromJson(JSONObject object) {
        NgoEvent event = new NgoEvent();
        event.id = object.optString("_id", "");
        event.name = object.optString("name", "");
        event.description = object.optString("description", "");
        event.imagePath = object.optString("imagePath", "");
        return event;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }
}
