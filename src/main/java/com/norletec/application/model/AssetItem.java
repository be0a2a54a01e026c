package com.norletec.application.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One slice of a portfolio by asset class, or one line of the portfolio notes. It has the fields
 * of a region slice plus a title and a category.
 */
public class AssetItem extends Region {

    private String title = "";
    private String category = "";

    /**
     * Reads each element's "tag", "amount", "color", "currency", "icon", "percentage", "label",
     * "title", "category", "transactions" (PortfolioItem) and, when "filter" is present, its
     * SearchFilter. A null array gives an empty list.
     */
    public static ArrayList<AssetItem> parseList(JSONArray array) {
        ArrayList<AssetItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            AssetItem item = new AssetItem();
            item.setTag(object.optString("tag", ""));
            item.setAmount(object.optString("amount", ""));
            item.setColor(object.optString("color", ""));
            item.setCurrency(object.optString("currency", ""));
            item.setIcon(object.optString("icon", ""));
            item.setPercentage(object.optString("percentage", ""));
            item.setLabel(object.optString("label", ""));
            item.title = object.optString("title", "");
            item.category = object.optString("category", "");
            item.setTransactions(PortfolioItem.parseList(object.optJSONArray("transactions")));
            item.setFilter(object.has("filter") ? SearchFilter.fromJson(object) : new SearchFilter());
            items.add(item);
        }
        return items;
    }

    public String getName() {
        return getLabel();
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }
}
