/*
 * Stand-in for OSNotification of the OneSignal push SDK: one received push, read from its JSON
 * payload ("title", "body" and the "additionalData" object).
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject payload;

    public OSNotification(JSONObject payload) {
        this.payload = payload;
    }

    /** A copy the handler may change before it is shown. */
    public OSNotification mutableCopy() {
        return new OSNotification(payload);
    }

    public JSONObject getAdditionalData() {
        return payload.optJSONObject("additionalData");
    }

    public String getTitle() {
        return payload.isNull("title") ? null : payload.optString("title");
    }

    public String getBody() {
        return payload.isNull("body") ? null : payload.optString("body");
    }
}
