package com.norletec.application.model;

import org.json.JSONObject;

/**
 * The demo user's profile as the demo service returns it, kept as the JSON object it came in.
 */
public class ProfileModel {

    private final JSONObject data;

    private ProfileModel(JSONObject data) {
        this.data = data;
    }

    /** The profile of a JSON object reply, or null when the reply is not one. */
    public static ProfileModel parse(String json) {
        try {
            return new ProfileModel(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
