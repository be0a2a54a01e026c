package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One holding of a portfolio. Its name is also read as its title. detailsJson is the holding's
 * whole JSON object as text, where the portfolio filters look up their tag.
 */
public class PortfolioItem implements Serializable {

    private String name = "";
    private String type = "";
    private String currency = "";
    private String amount = "";
    private String quantity = "";
    private String quantityUnit = "";
    private String marketAmount = "";
    private String marketCurrency = "";
    private String costPrice = "";
    private String marketPrice = "";
    private String profitLoss = "";
    private String accruedInterest = "";
    private String rating = "";
    private String allocation = "";
    private String detailsJson = "{}";

    /**
     * Reads each holding's "name", "type", "currency", "amount", "quantity", "quantityUnit",
     * "marketAmount", "marketCurrency", "costPrice", "marketPrice", "profitLoss",
     * "accruedInterest", "rating" and "allocation"; an absent key gives "" and a JSON null
     * "null". A null array gives an empty list.
     */
    public static ArrayList<PortfolioItem> parseList(JSONArray array) {
        ArrayList<PortfolioItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            PortfolioItem item = new PortfolioItem();
            item.name = object.optString("name", "");
            item.type = object.optString("type", "");
            item.currency = object.optString("currency", "");
            item.amount = object.optString("amount", "");
            item.quantity = object.optString("quantity", "");
            item.quantityUnit = object.optString("quantityUnit", "");
            item.marketAmount = object.optString("marketAmount", "");
            item.marketCurrency = object.optString("marketCurrency", "");
            item.costPrice = object.optString("costPrice", "");
            item.marketPrice = object.optString("marketPrice", "");
            item.profitLoss = object.optString("profitLoss", "");
            item.accruedInterest = object.optString("accruedInterest", "");
            item.rating = object.optString("rating", "");
            item.allocation = object.optString("allocation", "");
            item.detailsJson = object.toString();
            items.add(item);
        }
        return items;
    }

    /** Reads the "transactions" array of a portfolio details reply. Unparsable JSON gives an empty list. */
    public static ArrayList<PortfolioItem> parseItems(String json) {
        try {
            return parseList(new JSONObject(json).optJSONArray("transactions"));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountValuation() {
        return amount;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public String getMarketAmount() {
        return marketAmount;
    }

    public String getMarketCurrency() {
        return marketCurrency;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getProfitLoss() {
        return profitLoss;
    }

    public String getAccruedInterest() {
        return accruedInterest;
    }

    public String getRating() {
        return rating;
    }

    public String getAllocation() {
        return allocation;
    }

    public String getDetailsJson() {
        return detailsJson;
    }
}
