package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One choice of a KYC list: the code, the text shown (label, also read as name) and the value
 * sent back as the answer. A placeholder made with only a label keeps an empty value.
 */
public class OptionItem implements Serializable {

    private String code = "";
    private String label = "";
    private String value = "";

    /** Reads "code", "label" and "value"; an absent key gives "". */
    public static OptionItem fromJson(JSONObject item) {
        OptionItem option = new OptionItem();
        option.code = item.optString("code", "");
        option.label = item.optString("label", "");
        option.value = item.optString("value", "");
        return option;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.label = name;
    }
}
