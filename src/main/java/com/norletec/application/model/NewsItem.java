/*
 * Carries one news feed entry as plain strings set one by one and read back unchanged; no parsing
 * happens here, so the date keeps whatever text form the setter got.
 */
package com.norletec.application.model;

/**
 * One news feed item. An external link opens in the browser instead of the news screen.
 */
public class NewsItem {

    /**
     * Each string field starts as "" so its getter gives "" rather than null until set.
     */
    private String title = "";
    private String link = "";
    private String date = "";
    private String description = "";
    private String imageLink = "";
    /**
     * Defaults to false, so an item whose flag is never set opens in the news screen.
     */
    private boolean externalLink;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getImageLink() {
        return imageLink;
    }

    public boolean isExternalLink() {
        return externalLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setExternalLink(boolean externalLink) {
        this.externalLink = externalLink;
    }
}
