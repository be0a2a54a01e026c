package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One KYC question from the lists of values: its value and its options. A field missing from the
 * reply has an empty value and no options.
 */
public class KycField implements Serializable {

    private String value = "";
    private ArrayList<OptionItem> options = new ArrayList<>();

    /**
     * Reads the object under key: {"value": "...", "options": [{"code", "label", "value"}]}.
     * Unparsable JSON or an absent key gives the empty field.
     */
    public static KycField parse(String json, String key) {
        try {
            JSONObject object = new JSONObject(json).optJSONObject(key);
            if (object != null) {
                return fromJson(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new KycField();
    }

    /** Reads a top-level array of fields shaped as in parse. Unparsable JSON gives an empty list. */
    public static ArrayList<KycField> listFromJson(String json) {
        ArrayList<KycField> fields = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                fields.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fields;
    }

    private static KycField fromJson(JSONObject object) {
        KycField field = new KycField();
        field.value = object.optString("value", "");
        JSONArray options = object.optJSONArray("options");
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.optJSONObject(i);
                if (option != null) {
                    field.options.add(OptionItem.fromJson(option));
                }
            }
        }
        return field;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<OptionItem> getOptions() {
        return options;
    }
}
