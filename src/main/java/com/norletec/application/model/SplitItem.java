package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One part of a split transaction: the subcategory it goes to (its id and name; the name is also
 * read as the subcategory name), a description and the amount.
 */
public class SplitItem implements Serializable {

    private String categoryId = "";
    private String categoryName = "";
    private String description = "";
    private String amount = "";

    /**
     * The split request body {"splits": [{"subCategoryID", "amount", "description"}, ...]}.
     * Amounts are sent without thousands separators.
     */
    public static JSONObject toJson(ArrayList<SplitItem> items) throws Exception {
        JSONArray splits = new JSONArray();
        for (SplitItem item : items) {
            JSONObject object = new JSONObject();
            object.put("subCategoryID", item.getCategoryId());
            object.put("amount", item.getAmount().replace(",", ""));
            object.put("description", item.getDescription());
            splits.put(object);
        }
        JSONObject body = new JSONObject();
        body.put("splits", splits);
        return body;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSubCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
