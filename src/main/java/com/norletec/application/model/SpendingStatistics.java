/*
 * Holds one spending category and parses a JSON payload into a list of them. parseStatistics reads
 * the month labels and an optional merchant list once. It then builds one object per entry of
 * "statistics", filling each from its "item", "spendings" and "totalSpending" fields. Every object
 * it builds shares the same months list and the same merchants list. Any parsing error is caught,
 * and the list built so far is returned.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpendingStatistics implements Serializable {

    private String categoryId = "";
    private String categoryName = "";
    private String icon = "";
    private String color = "";
    /**
     * Null on an object made with the no-arg constructor. parseStatistics sets it to 0.0 when the
     * JSON has no "totalSpending".
     */
    private Double totalSpending;
    private ArrayList<String> months = new ArrayList<>();
    ArrayList<String> colors = new ArrayList<>();
    ArrayList<String> icons = new ArrayList<>();
    private ArrayList<Double> spendings = new ArrayList<>();
    private ArrayList<Merchant2> merchants = new ArrayList<>();

    public SpendingStatistics() {
    }

    /**
     * Returns an empty list for null input. A JSON document without "monthArray" or "statistics"
     * also ends with an empty list, because the exception is caught before any statistic is added.
     */
    public static ArrayList<SpendingStatistics> parseStatistics(String json) {
        ArrayList<SpendingStatistics> statistics = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<Merchant2> merchants = new ArrayList<>();
        try{
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);

                // Required field. Each month string is reformatted from the ISO-style timestamp
                // pattern into a short month-and-year label, keeping the array order.
                JSONArray monthArray = jsonObject.getJSONArray("monthArray");
                for (int i = 0; i< monthArray.length(); i++)
                    dates.add(BankingUtils.reformatDateWithPattern((String) monthArray.get(i), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM yyyy"));

                // Optional field. A missing or JSON-null "merchants" leaves the shared merchant
                // list empty rather than failing.
                if (jsonObject.has("merchants") && !jsonObject.isNull("merchants")) {
                    JSONArray merchantsJsonArray = jsonObject.getJSONArray("merchants");
                    for (int i = 0; i < merchantsJsonArray.length(); i++) {
                        Merchant2 merchant2 = new Merchant2();
                        JSONObject merchantObject = merchantsJsonArray.getJSONObject(i);
                        if (merchantObject.has("merchantName") && merchantObject.getString("merchantName") != null)
                            merchant2.setMerchantName(merchantObject.getString("merchantName"));
                        if (merchantObject.has("merchantIcon") && merchantObject.getString("merchantIcon") != null)
                            merchant2.setMerchantIcon(merchantObject.getString("merchantIcon"));
                        // total is read as a string and parsed with Double.parseDouble. A
                        // non-numeric value throws, and the outer catch ends the whole parse.
                        if (merchantObject.has("total") && merchantObject.getString("total") != null)
                            merchant2.setTotal(Double.parseDouble(merchantObject.getString("total")));
                        merchants.add(merchant2);
                    }
                }

                JSONArray statisticsArray = jsonObject.getJSONArray("statistics");
                for (int i = 0; i < statisticsArray.length(); i++) {
                    JSONObject statisticObject = statisticsArray.getJSONObject(i);
                    SpendingStatistics statistic = new SpendingStatistics();
                    // Per-entry defaults: empty strings, 0.0 total and empty lists stand in for
                    // fields the entry does not carry.
                    String categoryId = "";
                    String categoryName = "";
                    String icon = "";
                    String color = "";
                    Double totalSpending = 0.0;
                    ArrayList<String> colors = new ArrayList<>();
                    ArrayList<String> icons = new ArrayList<>();
                    ArrayList<Double> spendings = new ArrayList<>();

                    if (statisticObject.has("item")) {
                        JSONObject itemObject = statisticObject.getJSONObject("item");
                        if (itemObject.has("_id"))
                            categoryId = itemObject.getString("_id");
                        if (itemObject.has("name"))
                            categoryName = itemObject.getString("name");
                        if (itemObject.has("color"))
                            color = itemObject.getString("color");
                        if (itemObject.has("icon"))
                            icon = itemObject.getString("icon");
                        // colorsList, iconsList and spendings are read with getString and parsed
                        // again as JSONArray text. A value that is not valid array text aborts the
                        // parse.
                        if (itemObject.has("colorsList")) {
                            JSONArray colorsArray = new JSONArray(itemObject.getString("colorsList"));
                            for (int j = 0; j < colorsArray.length(); j++)
                                colors.add(colorsArray.getString(j));
                        }
                        if (itemObject.has("iconsList")) {
                            JSONArray iconsArray = new JSONArray(itemObject.getString("iconsList"));
                            for (int j = 0; j < iconsArray.length(); j++)
                                icons.add(iconsArray.getString(j));
                        }
                    }

                    if (statisticObject.has("spendings")) {
                        JSONArray spendingsArray = new JSONArray(statisticObject.getString("spendings"));
                        for (int j = 0; j < spendingsArray.length(); j++)
                            spendings.add(spendingsArray.getDouble(j));
                    }

                    if (statisticObject.has("totalSpending"))
                        totalSpending = statisticObject.getDouble("totalSpending");

                    statistic.setCategoryId(categoryId);
                    statistic.setCategoryName(categoryName);
                    statistic.setIcon(icon);
                    statistic.setColor(color);
                    statistic.setColors(colors);
                    statistic.setIcons(icons);
                    statistic.setTotalSpending(totalSpending);
                    statistic.setSpendings(spendings);
                    // The same dates and merchants instances go to every statistic. Changing one
                    // object's months or merchants list changes it for all of them.
                    statistic.setMonths(dates);
                    statistic.setMerchants(merchants);
                    statistics.add(statistic);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return statistics;
    }

    /**
     * Getters return the stored list itself, so callers that modify it modify this object's state.
     */
    public ArrayList<String> getColors() {
        return colors;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public ArrayList<Merchant2> getMerchants() {
        return merchants;
    }

    public ArrayList<String> getMonths() {
        return months;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<Double> getSpendings() {
        return spendings;
    }

    public Double getTotalSpending() {
        return totalSpending;
    }

    /**
     * Setters keep the caller's reference rather than a copy, which is how parseStatistics shares
     * one months list across objects.
     */
    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public void setIcons(ArrayList<String> icons) {
        this.icons = icons;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setMerchants(ArrayList<Merchant2> merchants) {
        this.merchants = merchants;
    }

    public void setMonths(ArrayList<String> months) {
        this.months = months;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setSpendings(ArrayList<Double> spendings) {
        this.spendings = spendings;
    }

    public void setTotalSpending(Double totalSpending) {
        this.totalSpending = totalSpending;
    }
}
