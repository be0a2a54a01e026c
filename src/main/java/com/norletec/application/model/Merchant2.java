package com.norletec.application.model;

/**
 * A merchant of the spending statistics: name, icon path and the total spent there.
 */
public class Merchant2 {

    private String name = "";
    private String iconPath = "";
    private double total;

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public double getAmount() {
        return total;
    }

    public void setMerchantName(String name) {
        this.name = name;
    }

    public void setMerchantIcon(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
