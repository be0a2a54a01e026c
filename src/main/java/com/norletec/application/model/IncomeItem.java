package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One KYC income line: the question as label and the answer as amount, in the same
 * {"question", "answer"} shape the PFM enrolment sends.
 */
public class IncomeItem extends AmountLabel {

    /**
     * Reads the array under key of the reply, e.g. {"income": [{"question": "Basic Salary",
     * "answer": "1500"}]}. Unparsable JSON or an absent key gives an empty list.
     */
    public static ArrayList<IncomeItem> parseList(String json, String key) {
        ArrayList<IncomeItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    IncomeItem item = new IncomeItem();
                    item.setLabel(object.optString("question", ""));
                    item.setAmount(object.optString("answer", ""));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /** The request body {"income": [{"question": label, "answer": amount}, ...]}. */
    public static JSONObject toJson(ArrayList<IncomeItem> items) throws Exception {
        JSONArray income = new JSONArray();
        for (IncomeItem item : items) {
            JSONObject object = new JSONObject();
            object.put("question", item.getLabel());
            object.put("answer", item.getAmount());
            income.put(object);
        }
        JSONObject body = new JSONObject();
        body.put("income", income);
        return body;
    }
}
