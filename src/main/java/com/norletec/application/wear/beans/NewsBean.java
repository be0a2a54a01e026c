/*
 * Holds one news item's texts, each starting as the empty string. All five fields have setters,
 * but only title, pubDate and image have getters, so link and description cannot be read back
 * through this class.
 */
package com.norletec.application.wear.beans;

import java.io.Serializable;

public class NewsBean implements Serializable {

    String title = "";
    String link = "";
    String pubDate = "";
    String description = "";
    String image = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
