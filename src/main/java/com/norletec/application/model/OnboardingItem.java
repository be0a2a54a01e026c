package com.norletec.application.model;

/**
 * One onboarding page: a title, a description and a drawable. setImageRes and setImageResource
 * set the same drawable.
 */
public class OnboardingItem {

    private String title = "";
    private String description = "";
    private int imageRes;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setImageResource(int imageRes) {
        this.imageRes = imageRes;
    }
}
