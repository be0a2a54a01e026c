package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of special offers (its title is also read as the name) and its merchants.
 */
public class CurrencyItem implements Serializable {

    private String id = "";
    private String type = "";
    private String title = "";
    private ArrayList<Merchant> merchants = new ArrayList<>();

    public String getName() {
        return title;
    }

    public ArrayList<Merchant> getMerchants() {
        return merchants;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMerchants(ArrayList<Merchant> merchants) {
        this.merchants = merchants;
    }
}
