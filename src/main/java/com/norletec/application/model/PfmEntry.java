/*
 * Turns a PFM reply array into entries: parseList reads each object with optString and optBoolean,
 * so an absent key becomes "" or false, and builds the nested category and subcategory holders
 * only when the matching object is present. The holders are immutable and have package-private
 * constructors, so only code in this package can build them. Getters return fields unchanged, and
 * getCategoryName reads through the category holder.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A transaction as PFM categorised it: ids, reference, amount, currency, dates (ISO), description,
 * receipt image (also read as the icon URL), whether it was split, and its category and
 * subcategory. Category and subcategory are empty, never null, when the reply has none.
 */
public class PfmEntry implements Serializable {

    private String id = "";
    private String transactionId = "";
    private String reference = "";
    private String amount = "";
    private String currency = "";
    private String date = "";
    private String valueDate = "";
    private String description = "";
    private String imageUrl = "";
    private boolean split;
    /**
     * This empty placeholder keeps getCategory and getCategoryName from meeting null when the
     * reply has no "category" object; a "category" object with missing keys gives "" for each
     * missing key instead.
     */
    private CategoryRef category = new CategoryRef("", "", "");
    /**
     * Same placeholder rule as category, for replies without a "subCategory" object.
     */
    private SubCategoryRef subCategory = new SubCategoryRef("", "", "", "");

    /**
     * Reads a top-level array of {"_id", "transactionId", "reference", "amount", "currency",
     * "date", "valueDate", "description", "imagePath", "isSplit", "category": {"name", "color",
     * "icon"}, "subCategory": {"_id", "name", "color", "icon"}}. Unparsable JSON gives the entries
     * read so far.
     */
    public static ArrayList<PfmEntry> parseList(String json) {
        ArrayList<PfmEntry> entries = new ArrayList<>();
        try {
            // new JSONArray throws on text that is not an array, which leaves the list empty; an
            // element that is not an object makes getJSONObject throw mid-loop, and the entries
            // already added are kept, e.g. [{"_id": "a"}, 5] gives one entry.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                PfmEntry entry = new PfmEntry();
                entry.id = object.optString("_id", "");
                entry.transactionId = object.optString("transactionId", "");
                entry.reference = object.optString("reference", "");
                entry.amount = object.optString("amount", "");
                entry.currency = object.optString("currency", "");
                entry.date = object.optString("date", "");
                entry.valueDate = object.optString("valueDate", "");
                entry.description = object.optString("description", "");
                // The "imagePath" key is stored as imageUrl, which getImageUrl and getIconUrl both
                // return.
                entry.imageUrl = object.optString("imagePath", "");
                // An absent "isSplit" counts as not split.
                entry.split = object.optBoolean("isSplit", false);
                JSONObject category = object.optJSONObject("category");
                // optJSONObject gives null when "category" is missing or not an object, so the
                // empty default stays.
                if (category != null) {
                    entry.category = new CategoryRef(category.optString("name", ""),
                            category.optString("color", ""), category.optString("icon", ""));
                }
                JSONObject subCategory = object.optJSONObject("subCategory");
                if (subCategory != null) {
                    entry.subCategory = new SubCategoryRef(subCategory.optString("_id", ""),
                            subCategory.optString("name", ""), subCategory.optString("color", ""),
                            subCategory.optString("icon", ""));
                }
                entries.add(entry);
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller always receives a list,
            // possibly empty or partial.
            e.printStackTrace();
        }
        return entries;
    }

    /** Same as parseList. */
    public static ArrayList<PfmEntry> fromJson(String json) {
        return parseList(json);
    }

    public String getId() {
        return id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getReference() {
        return reference;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate() {
        return date;
    }

    public String getValueDate() {
        return valueDate;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return imageUrl;
    }

    public boolean isSplit() {
        return split;
    }

    public CategoryRef getCategory() {
        return category;
    }

    /**
     * Gives "" rather than throwing when the reply had no category, because the field starts as an
     * empty CategoryRef and nothing here sets it to null.
     */
    public String getCategoryName() {
        return category.getCategoryName();
    }

    public SubCategoryRef getSubCategory() {
        return subCategory;
    }

    /** The category of an entry: its name, colour and icon (also read as the icon URL). */
    public static class CategoryRef implements Serializable {

        /**
         * Final and set once in the constructor, so a CategoryRef does not change after parseList
         * builds it.
         */
        private final String categoryName;
        private final String color;
        private final String iconPath;

        CategoryRef(String categoryName, String color, String iconPath) {
            this.categoryName = categoryName;
            this.color = color;
            this.iconPath = iconPath;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getColor() {
            return color;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getIconUrl() {
            return iconPath;
        }
    }

    /** The subcategory of an entry: its id, name, colour and icon. */
    public static class SubCategoryRef implements Serializable {

        /**
         * Comes from the nested "_id"; CategoryRef keeps no id.
         */
        private final String subCategoryId;
        private final String subCategoryName;
        private final String color;
        private final String iconPath;

        SubCategoryRef(String subCategoryId, String subCategoryName, String color, String iconPath) {
            this.subCategoryId = subCategoryId;
            this.subCategoryName = subCategoryName;
            this.color = color;
            this.iconPath = iconPath;
        }

        public String getSubCategoryId() {
            return subCategoryId;
        }

        public String getSubCategoryName() {
            return subCategoryName;
        }

        public String getColor() {
            return color;
        }

        public String getIconPath() {
            return iconPath;
        }
    }
}
