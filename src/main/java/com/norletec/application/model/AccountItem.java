package com.norletec.application.model;

/**
 * One row of a mixed account list: either a section header (SectionItem) or an account
 * (AccountRow). isSection and isSectionHeader answer the same question.
 */
public abstract class AccountItem {

    public abstract boolean isSection();

    public boolean isSectionHeader() {
        return isSection();
    }
}
