/*
 * Plain serializable holder for the text, image and link strings of one content block, filled only
 * through its setters and with no parsing of its own. Unlike the other models here, the fields
 * have no initializers, so any value never set stays null and callers of the getters must allow
 * for that.
 */
package com.norletec.application.model;

import java.io.Serializable;

public class ContentBlock implements Serializable {
    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getLink() {
        return link;
    }

    public String getHint() {
        return hint;
    }

    public String getNotes() {
        return notes;
    }

    public String getFooter() {
        return footer;
    }


    public String getHeader() {
        return header;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeader(String header) {
        this.header = header;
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

    /**
     * Fields are package-private rather than private, so classes in this package can also read and
     * write them directly; the setters add no checks, so both routes behave alike.
     */
    String header;
    String title;
    String subtitle;
    String description;
    String imageUrl;
    String buttonText;
    String link;
    String hint;
    String notes;
    String footer;
    String code;
    String simulatorLink;
    String moreLink;
    String apr;
    String pageSummary;
}
