/*
 * Models one currency slice of a portfolio breakdown, with display strings, its transactions and a
 * search filter. parseCurrencies turns the currency array of a response object into a list. It
 * hands nested transactions to PortfolioItem.parseList and filter data to SearchFilter.fromJson.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Currency implements Serializable {
    private String tag = "";
    private String amount = "";
    private String color = "";
    private String currency = "";
    private String icon = "";
    private String percentage = "";
    private String formattedAmount = "";
    /**
     * transactions and filter have no initializer, so they are null on an instance not built by
     * parseCurrencies; that method sets both on every item it returns.
     */
    private ArrayList<PortfolioItem> transactions;
    private SearchFilter filter;

    /**
     * Returns an empty list for a null object, a missing currency key or a first item that fails
     * to parse. The catch wraps the whole loop, so a failure at a later item keeps the items
     * already added and drops the rest. For example, if the third of five entries has a non-array
     * transactions value, the result holds the first two.
     */
    public static ArrayList<Currency> parseCurrencies(JSONObject jsonObject) {

        ArrayList<Currency> currencies = new ArrayList<>();

        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("currency");
                Currency currency;
                SearchFilter searchFilter;
                for (int i = 0; i < jsonArray.length(); i++) {
                    currency = new Currency();
                    // These defaults survive when an item lacks transactions or filter: an empty
                    // list and a new SearchFilter.
                    ArrayList<PortfolioItem> Transactions = new ArrayList<>();
                    searchFilter = new SearchFilter();
                    JSONObject item = jsonArray.getJSONObject(i);
                    String amount = item.has("amount")?item.getString("amount"):"";
                    String tag = item.has("tag")?item.getString("tag"):"";
                    String color = item.has("color")?item.getString("color"):"";
                    String currencystr = item.has("currency")?item.getString("currency"):"";
                    String icon = item.has("icon")?item.getString("icon"):"";
                    String percentage = item.has("percentage")?item.getString("percentage"):"";


                    if (item.has("transactions")) {
                        JSONArray t = item.getJSONArray("transactions");
                        Transactions = PortfolioItem.parseList(t);
                    }

                    if (item.has("filter")) {
                        // fromJson is passed the whole item object rather than the value stored
                        // under filter.
                        searchFilter = SearchFilter.fromJson(item);
                    }
                    currency.setTag(tag);
                    currency.setAmount(amount);
                    currency.setColor(color);
                    currency.setIcon(icon);
                    currency.setCurrency(currencystr);
                    currency.setPercentage(percentage);
                    currency.setTransactions(Transactions);
                    currency.setFilter(searchFilter);

                    currencies.add(currency);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currencies;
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
