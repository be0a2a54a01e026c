package com.norletec.application.model;

/**
 * One entry of the useful links page: a title and name, and a URL or a phone number.
 */
public class UsefulLink {

    private String name = "";
    private String title = "";
    private String url = "";
    private String phone = "";

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
