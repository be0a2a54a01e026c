package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of a category's transactions list: its title and the budget it used.
 */
public class BudgetItem {

    private String title = "";
    private String usedBudget = "";

    /** Reads a top-level array of {"title", "usedBudget"}. Unparsable JSON gives the lines read so far. */
    public static ArrayList<BudgetItem> parse(String json) {
        ArrayList<BudgetItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BudgetItem item = new BudgetItem();
                item.title = object.optString("title", "");
                item.usedBudget = object.optString("usedBudget", "");
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getUsedBudget() {
        return usedBudget;
    }
}
