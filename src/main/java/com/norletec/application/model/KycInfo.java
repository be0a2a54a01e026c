package com.norletec.application.model;

import java.util.ArrayList;

/**
 * The customer's KYC answers: the civil status (also read as marital status, and set as the
 * selected name) and one entry per child.
 */
public class KycInfo {

    private String civilStatus = "";
    private ArrayList<ResultStatus> children = new ArrayList<>();

    public String getCivilStatus() {
        return civilStatus;
    }

    public String getMaritalStatus() {
        return civilStatus;
    }

    public void setCivilStatus(String civilStatus) {
        this.civilStatus = civilStatus;
    }

    public void setSelectedName(String selectedName) {
        this.civilStatus = selectedName;
    }

    public ArrayList<ResultStatus> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ResultStatus> children) {
        this.children = children;
    }
}
