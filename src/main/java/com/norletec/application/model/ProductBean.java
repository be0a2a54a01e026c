package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product page, the level under a CategoryNode. The id and title are also read as the product
 * id and name, the APR as the type ("0" when there is none), the simulator link as the simulator
 * id, the more link as the more-info URL and the page summary as the summary. The related items
 * are null when there are none.
 */
public class ProductBean implements Serializable {

    private String id = "";
    private String title = "";
    private String image = "";
    private String link = "";
    private String simulatorLink = "";
    private String moreLink = "";
    private String apr = "";
    private String pageSummary = "";
    private ArrayList<ContentBlock> relatedPages;

    public String getProductId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getProductName() {
        return title;
    }

    public String getImageUrl() {
        return image;
    }

    public String getType() {
        return apr == null || apr.isEmpty() ? "0" : apr;
    }

    public String getSimulatorId() {
        return simulatorLink;
    }

    public String getMoreInfoUrl() {
        return moreLink;
    }

    public String getSummary() {
        return pageSummary;
    }

    public ArrayList<ContentBlock> getRelatedItems() {
        return relatedPages;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSimulatorLink(String simulatorLink) {
        this.simulatorLink = simulatorLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setApr(String apr) {
        this.apr = apr;
    }

    public void setPageSummary(String pageSummary) {
        this.pageSummary = pageSummary;
    }

    public void setRelatedPages(ArrayList<ContentBlock> relatedPages) {
        this.relatedPages = relatedPages.isEmpty() ? null : relatedPages;
    }
}
