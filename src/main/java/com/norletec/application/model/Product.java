package com.norletec.application.model;

import java.util.ArrayList;

/**
 * A top-level product of the catalogue. Its sub nodes are its categories (also read as its
 * children); a product without any is a leaf shown as a details page. The APR is read as the type
 * ("0" when the product has none), the image as the image URL and the page summary as both the
 * description and the details.
 */
public class Product extends ProductGroup {

    private String id = "";
    private String parentId = "";
    private String order = "";
    private String image = "";
    private String link = "";
    private String simulatorLink = "";
    private String moreLink = "";
    private String apr = "";
    private String pageSummary = "";
    private ArrayList<ContentBlock> relatedPages = new ArrayList<>();

    public ArrayList<CategoryNode> getChildren() {
        return getCategories();
    }

    public void setSubNodes(ArrayList<CategoryNode> subNodes) {
        setCategories(subNodes);
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getOrder() {
        return order;
    }

    public String getImageUrl() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return apr == null || apr.isEmpty() ? "0" : apr;
    }

    public String getDescription() {
        return pageSummary;
    }

    public String getDetails() {
        return pageSummary;
    }

    public void setId(String id) {
        this.id = id;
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
        this.relatedPages = relatedPages;
    }
}
