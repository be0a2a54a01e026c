package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A month's PFM summary: total expenses (also read as the amount), total income (also read as the
 * total), the notification status (also read as the notification icon) and the expense categories
 * (read as categories or expenses). Each category is a TransferResponse whose fields carry the
 * category: status the name, reference the id, errorMessage the amount spent, currency the colour,
 * accountNumber the icon, type the budget and items the subcategories.
 */
public class EnrollementBean implements Serializable {

    private String totalExpenses = "0";
    private String totalIncome = "0";
    private String notificationStatus = "";
    private ArrayList<TransferResponse> categories = new ArrayList<>();

    /**
     * Reads {"totalExpenses", "totalIncome", "notificationStatus", "categories": [{"_id", "name",
     * "amount", "color", "icon", "budget", "subCategories": [CategoryEntry]}]}. Unparsable JSON
     * gives the summary read so far.
     */
    public static EnrollementBean parse(String json) {
        EnrollementBean bean = new EnrollementBean();
        try {
            JSONObject object = new JSONObject(json);
            bean.totalExpenses = object.optString("totalExpenses", "0");
            bean.totalIncome = object.optString("totalIncome", "0");
            bean.notificationStatus = object.optString("notificationStatus", "");
            JSONArray categories = object.optJSONArray("categories");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject item = categories.getJSONObject(i);
                    TransferResponse category = new TransferResponse();
                    category.setReference(item.optString("_id", ""));
                    category.setStatus(item.optString("name", ""));
                    category.setErrorMessage(item.optString("amount", "0"));
                    category.setCurrency(item.optString("color", ""));
                    category.setAccountNumber(item.optString("icon", ""));
                    category.setType(item.optString("budget", ""));
                    ArrayList<CategoryEntry> entries = new ArrayList<>();
                    JSONArray subCategories = item.optJSONArray("subCategories");
                    if (subCategories != null) {
                        for (int j = 0; j < subCategories.length(); j++) {
                            entries.add(CategoryEntry.fromJson(subCategories.getJSONObject(j)));
                        }
                    }
                    category.setItems(entries);
                    bean.categories.add(category);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /** Same as parse. */
    public static EnrollementBean fromJson(String json) {
        return parse(json);
    }

    public String getTotalExpenses() {
        return totalExpenses;
    }

    public String getAmount() {
        return totalExpenses;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public String getTotal() {
        return totalIncome;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getNotificationIcon() {
        return notificationStatus;
    }

    public ArrayList<TransferResponse> getCategories() {
        return categories;
    }

    public ArrayList<TransferResponse> getExpenses() {
        return categories;
    }
}
