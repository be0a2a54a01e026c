package com.norletec.application.model;

import org.json.JSONObject;

/**
 * The outcome of an OFS transaction, read from the reply's elements by local name. Each getter
 * returns the text of the element named like it (getMessage reads "message", getErrorCode
 * "errorCode", ...), except getTransactionId, which reads the transaction "key". An absent element
 * reads as "".
 */
public class TransactionResult {

    private JSONObject values = new JSONObject();

    /** The result of the element texts collected from a reply, local name to text. */
    public static TransactionResult fromJson(JSONObject json) {
        TransactionResult result = new TransactionResult();
        if (json != null) {
            result.values = json;
        }
        return result;
    }

    private String value(String name) {
        return values.optString(name, "");
    }

    public String getTransactionId() {
        return value("key");
    }

    public String getStatus() {
        return value("status");
    }

    public String getMessage() {
        return value("message");
    }

    public String getStatusMessage() {
        return value("statusMessage");
    }

    public String getStatusDescription() {
        return value("statusDescription");
    }

    public String getResultMessage() {
        return value("resultMessage");
    }

    public String getResponseMessage() {
        return value("responseMessage");
    }

    public String getConfirmationMessage() {
        return value("confirmationMessage");
    }

    public String getTitle() {
        return value("title");
    }

    public String getDetail() {
        return value("detail");
    }

    public String getHeader() {
        return value("header");
    }

    public String getType() {
        return value("type");
    }

    public String getReference() {
        return value("reference");
    }

    public String getCustomerId() {
        return value("customerId");
    }

    public String getError() {
        return value("error");
    }

    public String getErrorMessage() {
        return value("errorMessage");
    }

    public String getErrorCode() {
        return value("errorCode");
    }

    public String getErrorText() {
        return value("errorText");
    }

    public String getErrorDetails() {
        return value("errorDetails");
    }

    public String getErrorInfo() {
        return value("errorInfo");
    }

    public String getErrorType() {
        return value("errorType");
    }

    public String getWarning() {
        return value("warning");
    }

    public String getWarningMessage() {
        return value("warningMessage");
    }

    public String getOverrideText() {
        return value("overrideText");
    }

    public String getOverrideMessage() {
        return value("overrideMessage");
    }

    public String getSecondOverride() {
        return value("secondOverride");
    }
}
