package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One part of a transaction as the server stored it after a split, shaped like the SplitItem that
 * was sent.
 */
public class SplitTransaction extends SplitItem {

    /**
     * Reads {"splits": [{"subCategoryID", "subCategoryName", "amount", "description"}]}, the shape
     * of the request. Unparsable JSON gives the parts read so far.
     */
    public static ArrayList<SplitTransaction> parseList(String json) {
        ArrayList<SplitTransaction> splits = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("splits");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SplitTransaction split = new SplitTransaction();
                split.setCategoryId(object.optString("subCategoryID", ""));
                split.setCategoryName(object.optString("subCategoryName", ""));
                split.setAmount(object.optString("amount", ""));
                split.setDescription(object.optString("description", ""));
                splits.add(split);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return splits;
    }
}
