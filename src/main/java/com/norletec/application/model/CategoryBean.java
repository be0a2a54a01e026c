package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One choice of a portfolio filter: the name shown and the value matched against the filter tag.
 */
public class CategoryBean extends PickerOption {

    /**
     * Reads the choices of a filter object, {"tag": ..., "label": ..., "values": [{"name",
     * "value"}]}. An absent "values" gives an empty list.
     */
    public static ArrayList<CategoryBean> listFromJson(JSONObject filter) {
        ArrayList<CategoryBean> list = new ArrayList<>();
        JSONArray values = filter.optJSONArray("values");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                JSONObject object = values.optJSONObject(i);
                if (object != null) {
                    CategoryBean bean = new CategoryBean();
                    bean.setName(object.optString("name", ""));
                    bean.setValue(object.optString("value", ""));
                    list.add(bean);
                }
            }
        }
        return list;
    }
}
