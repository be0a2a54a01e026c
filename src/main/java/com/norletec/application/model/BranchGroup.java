package com.norletec.application.model;

import java.util.ArrayList;

/**
 * A group of branches (a region of the branch feed, or a university). setName and setTitle set
 * the same title.
 */
public class BranchGroup {

    private String title = "";
    private ArrayList<Branch> branches = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public ArrayList<Branch> getBranches() {
        return branches;
    }

    public void setBranches(ArrayList<Branch> branches) {
        this.branches = branches;
    }
}
