package com.norletec.application.model;

/**
 * A branch of a merchant. Its title is its name and its key in the details list, and its
 * description holds the address. expanded tracks the row state of the details list.
 */
public class MerchantBranch extends BranchDetails {

    private boolean expanded;

    public void setId(String id) {
        setCode(id);
    }

    public String getName() {
        return getTitle();
    }

    public String getKey() {
        return getTitle();
    }

    @Override
    public String getAddress() {
        return getDescription();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
