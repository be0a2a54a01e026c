package com.norletec.application.model;

import org.json.JSONObject;

/**
 * The outcome a New-IB REST reply reports: {"error": true|false, "message": ..., "code": ...,
 * "handled": true|false}. A body that is not a JSON object, or an HTTP status outside 200-399 set
 * through setStatusCode, counts as an error. hasError and isError ask the same; a handled error
 * (also read as suppressed) was already dealt with and is not shown again.
 */
public class ApiError {

    private boolean error;
    private boolean handled;
    private String message = "";
    private String code = "";
    private int statusCode;

    public static ApiError parse(String json) {
        ApiError result = new ApiError();
        try {
            JSONObject object = new JSONObject(json);
            result.error = object.optBoolean("error", false);
            result.handled = object.optBoolean("handled", false);
            result.message = object.optString("message", "");
            result.code = object.optString("code", "");
        } catch (Exception e) {
            result.error = true;
        }
        return result;
    }

    /** Same as parse. */
    public static ApiError fromJson(String json) {
        return parse(json);
    }

    public boolean hasError() {
        return error;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isHandled() {
        return handled;
    }

    public boolean isSuppressed() {
        return handled;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    /** Records the HTTP status; one outside 200-399 marks the outcome as an error. */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        if (statusCode < 200 || statusCode >= 400) {
            error = true;
        }
    }
}
