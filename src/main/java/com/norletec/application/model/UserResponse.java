/*
 * Wraps a user string and a response string read from a JSON object, both empty by default.
 */
package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponse implements Serializable {
    /**
     * Keys are matched as User and Response, with capitals; a missing key keeps its empty default.
     * Only JSONException is caught, so a null jsonObject throws a NullPointerException to the
     * caller. If reading Response fails, the user value already set is kept.
     */
    public static UserResponse fromJson(JSONObject jsonObject) {
        UserResponse userResponse = new UserResponse();
        try {
            if (jsonObject.has("User"))
                userResponse.setUser(jsonObject.getString("User"));
            if (jsonObject.has("Response"))
                userResponse.setResponse(jsonObject.getString("Response"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  userResponse;
    }

    public String getResponse() {
        return response;
    }

    public String getUser() {
        return user;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setUser(String user) {
        this.user = user;
    }

    private String user = "";
    private String response = "";
}
