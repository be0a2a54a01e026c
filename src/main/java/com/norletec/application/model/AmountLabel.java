/*
 * Holds one amount entry as four strings and builds it from a JSON object through parse. Each
 * field starts as an empty string, so a missing key or a null object leaves that default in place.
 */
package com.norletec.application.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AmountLabel implements Serializable {
    public String getAmount() {
        return amount;
    }

    public String getColor() {
        return color;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLabel() {
        return label;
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

    public void setLabel(String label) {
        this.label = label;
    }

    String amount = "";
    String currency = "";
    String label = "";
    String color = "";

    /**
     * All four keys are read before any setter runs, so if one read throws, the exception is
     * printed and the returned object keeps every field empty rather than a partial mix; a null
     * item also yields an all-empty object.
     */
    public static AmountLabel parse( JSONObject item) {
        AmountLabel amountLabel = new AmountLabel();

        if(item !=null){
            try {
                String amount = item.has("amount")?item.getString("amount"):"";
                String label = item.has("label")?item.getString("label"):"";
                String currency = item.has("currency")?item.getString("currency"):"";
                String color = item.has("color") ?item.getString("color"):"";

                amountLabel.setAmount(amount);
                amountLabel.setLabel(label);
                amountLabel.setCurrency(currency);
                amountLabel.setColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            return amountLabel;

    }
}
