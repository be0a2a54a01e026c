/*
 * Models one region slice of a portfolio breakdown, with the same fields as Currency plus a label.
 * parseRegions reads the region array of a response object and fills each Region's display
 * strings. It hands nested transactions to PortfolioItem.parseList and filter data to
 * SearchFilter.fromJson, and collects the results in array order.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Region implements Serializable {
    private String tag = "";
    private String amount = "";
    private String color = "";
    private String currency = "";
    private String icon = "";
    private String percentage = "";
    private String formattedAmount = "";
    private String label = "";
    /**
     * transactions and filter have no initializers, so they are null unless set; parseRegions sets
     * both for each region it builds.
     */
    private ArrayList<PortfolioItem> transactions;
    private SearchFilter filter;

    /**
     * A null object, a missing region key or an error in the first entry gives an empty list.
     * Because one catch surrounds the loop, an error at entry n keeps entries 0 to n-1 and skips
     * the rest. For four entries where the second is not a JSON object, only the first is
     * returned.
     */
    public static ArrayList<Region> parseRegions(JSONObject jsonObject) {

        ArrayList<Region> regions = new ArrayList<>();

        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("region");
                Region region;
                SearchFilter searchFilter;
                for (int i = 0; i < jsonArray.length(); i++) {
                    region = new Region();
                    // These defaults remain when an entry has no transactions or filter key: an
                    // empty list and a fresh SearchFilter.
                    ArrayList<PortfolioItem> Transactions = new ArrayList<>();
                    searchFilter = new SearchFilter();
                    JSONObject item = jsonArray.getJSONObject(i);

                    String tag = item.has("tag")?item.getString("tag"):"";
                    String amount = item.has("amount")?item.getString("amount"):"";
                    String color = item.has("color")?item.getString("color"):"";
                    String currency = item.has("currency")?item.getString("currency"):"";
                    String icon = item.has("icon")?item.getString("icon"):"";
                    String percentage = item.has("percentage")?item.getString("percentage"):"";
                    // label is the one field read here that Currency's parser does not read.
                    String label = item.has("label")?item.getString("label"):"";

                    if (item.has("transactions")) {
                        JSONArray t = item.getJSONArray("transactions");
                        Transactions = PortfolioItem.parseList(t);
                    }

                    if (item.has("filter")) {
                        // The whole entry object is passed, not the value under its filter key.
                        searchFilter = SearchFilter.fromJson(item);
                    }

                    region.setAmount(amount);
                    region.setColor(color);
                    region.setIcon(icon);
                    region.setCurrency(currency);
                    region.setPercentage(percentage);
                    region.setLabel(label);
                    region.setTag(tag);
                    region.setTransactions(Transactions);
                    region.setFilter(searchFilter);
                    regions.add(region);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return regions;
    }

    public String getAmount() {
        return amount;
    }

    public String getColor() {
        return color;
    }

    public String getCurrency() {
        return currency;
    }

    public SearchFilter getFilter() {
        return filter;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getTag() {
        return tag;
    }

    public ArrayList<PortfolioItem> getTransactions() {
        return transactions;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFilter(SearchFilter filter) {
        this.filter = filter;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTransactions(ArrayList<PortfolioItem> transactions) {
        this.transactions = transactions;
    }

    public void setFormattedAmount(String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }
}
