package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One notification: its text, date (ISO), read flag and the icon of its details. selected is the
 * list's own selection state.
 */
public class NotificationItem {

    private String id = "";
    private String description = "";
    private String date = "";
    private boolean read;
    private boolean selected;
    private DetailsRef details;

    /**
     * Reads a top-level array of {"_id", "description", "date", "isRead", "details": {"icon":
     * {"color", "imagePath"}}}. Unparsable JSON gives the notifications read so far.
     */
    public static ArrayList<NotificationItem> parseList(String json) {
        ArrayList<NotificationItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NotificationItem item = new NotificationItem();
                item.id = object.optString("_id", "");
                item.description = object.optString("description", "");
                item.date = object.optString("date", "");
                item.read = object.optBoolean("isRead", false);
                JSONObject details = object.optJSONObject("details");
                if (details != null) {
                    JSONObject icon = details.optJSONObject("icon");
                    item.details = new DetailsRef(new IconRef(icon == null ? "" : icon.optString("color", ""),
                            icon == null ? "" : icon.optString("imagePath", "")));
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DetailsRef getDetails() {
        return details;
    }

    /** The details part of a notification, holding its icon. */
    public static class DetailsRef {

        private final IconRef icon;

        DetailsRef(IconRef icon) {
            this.icon = icon;
        }

        public IconRef getIcon() {
            return icon;
        }
    }

    /** A notification icon: its colour and its image path. */
    public static class IconRef {

        private final String color;
        private final String imagePath;

        IconRef(String color, String imagePath) {
            this.color = color;
            this.imagePath = imagePath;
        }

        public String getColor() {
            return color;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
