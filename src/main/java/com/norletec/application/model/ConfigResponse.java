package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The landing popup, also sent as the dashboard banner of a login. A donation banner
 * (isDonation, also read as shouldShowDonation) opens the donation flow. isFirstLaunch is also
 * read as getBannerUrl. selectedTab is the number of days before the popup shows again.
 */
public class ConfigResponse implements Serializable {

    private boolean donation;
    private boolean firstLaunch;
    private String type = "";
    private String imageUrl = "";
    private String info = "";
    private String description = "";
    private String buttonText = "";
    private String selectedTab = "";
    private String sessionToken = "";
    private String sessionId = "";
    private String userId = "";
    private String cookie = "";

    /**
     * Reads "isDonation", "isFirstLaunch", "type", "imageUrl", "info", "description",
     * "buttonText", "selectedTab", "sessionToken", "sessionId", "userId" and "cookie". Absent keys
     * and unparsable JSON keep false or "".
     */
    public static ConfigResponse parse(String json) {
        ConfigResponse config = new ConfigResponse();
        try {
            JSONObject object = new JSONObject(json);
            config.donation = object.optBoolean("isDonation", false);
            config.firstLaunch = object.optBoolean("isFirstLaunch", false);
            config.type = object.optString("type", "");
            config.imageUrl = object.optString("imageUrl", "");
            config.info = object.optString("info", "");
            config.description = object.optString("description", "");
            config.buttonText = object.optString("buttonText", "");
            config.selectedTab = object.optString("selectedTab", "");
            config.sessionToken = object.optString("sessionToken", "");
            config.sessionId = object.optString("sessionId", "");
            config.userId = object.optString("userId", "");
            config.cookie = object.optString("cookie", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public boolean isDonation() {
        return donation;
    }

    public boolean shouldShowDonation() {
        return donation;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean getBannerUrl() {
        return firstLaunch;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCookie() {
        return cookie;
    }
}
