package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A customer's portfolio: its id (also read as the portfolio id), name, grand total (also read as
 * the total amount and the valuation), its slices by asset class (read as assets or asset items),
 * currency and region, the notes, and one extra labelled amount.
 */
public class PortfolioBean implements Serializable {

    private String id = "";
    private String name = "";
    private String grandTotal = "";
    private ArrayList<AssetItem> assets = new ArrayList<>();
    private ArrayList<Currency> currencies = new ArrayList<>();
    private ArrayList<Region> regions = new ArrayList<>();
    private ArrayList<AssetItem> notes = new ArrayList<>();
    private AmountLabel extraItem;

    /**
     * Reads {"portfolioId", "name", "grandTotal", "assets": [AssetItem], "currency": [Currency],
     * "region": [Region], "notes": [AssetItem], "extraItem": AmountLabel}. Unparsable JSON gives
     * null; absent keys give "" or empty lists, and no extra item.
     */
    public static PortfolioBean fromString(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PortfolioBean bean = new PortfolioBean();
            bean.id = object.optString("portfolioId", "");
            bean.name = object.optString("name", "");
            bean.grandTotal = object.optString("grandTotal", "");
            bean.assets = AssetItem.parseList(object.optJSONArray("assets"));
            bean.currencies = Currency.parseCurrencies(object);
            bean.regions = Region.parseRegions(object);
            bean.notes = AssetItem.parseList(object.optJSONArray("notes"));
            if (object.has("extraItem")) {
                bean.extraItem = AmountLabel.parse(object.optJSONObject("extraItem"));
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getPortfolioId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getTotalAmount() {
        return grandTotal;
    }

    public String getValuation() {
        return grandTotal;
    }

    public ArrayList<AssetItem> getAssets() {
        return assets;
    }

    public ArrayList<AssetItem> getAssetItems() {
        return assets;
    }

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public ArrayList<AssetItem> getNotes() {
        return notes;
    }

    public AmountLabel getExtraItem() {
        return extraItem;
    }
}
