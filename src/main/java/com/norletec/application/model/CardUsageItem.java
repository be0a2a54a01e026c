/*
 * Holds one card limit as plain strings that the setters fill, with no parsing or checks. Only the
 * type, currency, limit and usage can be read back through getters. Every field starts non-null,
 * so an item that is never filled still returns text rather than null.
 */
package com.norletec.application.model;

/**
 * One online limit of a card: its type, currency, limit and usage, with the dates and flags the
 * limits enquiry gives.
 */
public class CardUsageItem {

    private String code = "";
    private String type = "";
    private String description = "";
    private String currency = "";
    /**
     * Limit and usage start as "0" rather than "", so an unset amount still holds numeric text.
     */
    private String limit = "0";
    private String usage = "0";
    private String startDate = "";
    private String endDate = "";
    private String status = "";
    private String limitUpdated = "";
    private String usageUpdated = "";

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLimit() {
        return limit;
    }

    public String getUsage() {
        return usage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Stores the text as given; a null here replaces the "0" default, and getLimit then returns
     * null.
     */
    public void setLimit(String limit) {
        this.limit = limit;
    }

    /**
     * Same as setLimit: no check, and a null replaces the "0" default of getUsage.
     */
    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLimitUpdated(String limitUpdated) {
        this.limitUpdated = limitUpdated;
    }

    public void setUsageUpdated(String usageUpdated) {
        this.usageUpdated = usageUpdated;
    }
}
