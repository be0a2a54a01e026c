package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product category, the level under a Product. Its sub nodes are its products (also read as its
 * children); a node without any is a leaf shown as a details page. The APR is read as the type
 * ("0" when there is none), the simulator link as the links and the more link as the more-info
 * URL. setImage and setImageUrl set the same image. The related items are null when there are
 * none.
 */
public class CategoryNode implements Serializable {

    private String id = "";
    private String parentId = "";
    private String order = "";
    private String title = "";
    private String image = "";
    private String link = "";
    private String simulatorLink = "";
    private String moreLink = "";
    private String apr = "";
    private String pageSummary = "";
    private String description = "";
    private String details = "";
    private ArrayList<ContentBlock> relatedPages;
    private ArrayList<ProductBean> subNodes = new ArrayList<>();

    public ArrayList<ProductBean> getChildren() {
        return subNodes;
    }

    public ArrayList<ProductBean> getProducts() {
        return subNodes;
    }

    public void setChildren(ArrayList<ProductBean> children) {
        this.subNodes = children;
    }

    public void setSubNodes(ArrayList<ProductBean> subNodes) {
        this.subNodes = subNodes;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return image;
    }

    public String getType() {
        return apr == null || apr.isEmpty() ? "0" : apr;
    }

    public String getLinks() {
        return simulatorLink;
    }

    public String getMoreInfoUrl() {
        return moreLink;
    }

    public ArrayList<ContentBlock> getRelatedItems() {
        return relatedPages;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageUrl(String imageUrl) {
        this.image = imageUrl;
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

    public void setType(String type) {
        this.apr = type;
    }

    public void setPageSummary(String pageSummary) {
        this.pageSummary = pageSummary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setRelatedPages(ArrayList<ContentBlock> relatedPages) {
        this.relatedPages = relatedPages.isEmpty() ? null : relatedPages;
    }
}
