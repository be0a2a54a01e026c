/*
 * Holds one merchant's offer data, filled field by field through the setters and read back through
 * getters that rename two fields: the logo is returned as the image URL and the YouTube link as
 * the video URL.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A merchant with a special offer: title, description, logo (read as the image URL), YouTube link
 * (read as the video URL) and its branches.
 */
public class Merchant implements Serializable {

    private String id = "";
    private String title = "";
    private String description = "";
    private String logo = "";
    private String logo256 = "";
    private String youtubeLink = "";
    /**
     * Starts as an empty list, so getBranches returns a list rather than null until setBranches is
     * called; getBranches hands out this same list, so changes a caller makes to it change the
     * merchant's branches.
     */
    private ArrayList<MerchantBranch> branches = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return logo;
    }

    public String getVideoUrl() {
        return youtubeLink;
    }

    public ArrayList<MerchantBranch> getBranches() {
        return branches;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo256(String logo256) {
        this.logo256 = logo256;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }

    public void setBranches(ArrayList<MerchantBranch> branches) {
        this.branches = branches;
    }
}
