package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whether the customer is notified about one category.
 */
public class NotificationSetting {

    private Category category = new Category();
    private boolean enabled;

    /**
     * Reads a top-level array of {"category": {Category}, "notify": true|false}, the shape the
     * settings are saved in. Unparsable JSON gives the settings read so far.
     */
    public static ArrayList<NotificationSetting> parseList(String json) {
        ArrayList<NotificationSetting> settings = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NotificationSetting setting = new NotificationSetting();
                JSONObject category = object.optJSONObject("category");
                if (category != null) {
                    setting.category = Category.fromJson(category);
                }
                setting.enabled = object.optBoolean("notify", false);
                settings.add(setting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
