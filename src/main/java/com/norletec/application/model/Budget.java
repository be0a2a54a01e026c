package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A monthly budget on one category: the amount budgeted (also read as the monthly budget), the
 * amount spent and the month it starts, as an ISO date.
 */
public class Budget implements Serializable {

    private String id = "";
    private Category category = new Category();
    private String monthlyBudget = "";
    private String spentAmount = "";
    private String date = "";

    /**
     * Reads a top-level array of {"_id", "category": {Category}, "monthlyBudget", "spentAmount",
     * "date"}. Unparsable JSON gives the budgets read before the failure.
     */
    public static ArrayList<Budget> parseList(String json) {
        ArrayList<Budget> budgets = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Budget budget = new Budget();
                budget.id = object.optString("_id", "");
                JSONObject category = object.optJSONObject("category");
                if (category != null) {
                    budget.category = Category.fromJson(category);
                }
                budget.monthlyBudget = object.optString("monthlyBudget", "");
                budget.spentAmount = object.optString("spentAmount", "");
                budget.date = object.optString("date", "");
                budgets.add(budget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return budgets;
    }

    /** Same as parseList. */
    public static ArrayList<Budget> parse(String json) {
        return parseList(json);
    }

    public String getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }

    public String getAmount() {
        return monthlyBudget;
    }

    public String getMonthlyBudget() {
        return monthlyBudget;
    }

    public String getSpentAmount() {
        return spentAmount;
    }

    public String getDate() {
        return date;
    }
}
