package com.norletec.application.model;

/**
 * Header row of a mixed account list, showing only its title.
 */
public class SectionItem extends AccountItem {

    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
