/*
 * Holds one branch's details as strings, each field starting as the empty string rather than null,
 * so a value never set reads as empty. All twelve fields have setters, but only name, type,
 * latitude and longitude have getters; the others can be written but not read back through this
 * class's methods. Being Serializable, its fields form its Java serialized form.
 */
package com.norletec.application.wear.beans;

import java.io.Serializable;

public class BranchesBean implements Serializable {

    String branch_id = "";
    String branch_name = "";
    String branch_type = "";
    /**
     * Coordinates are kept as text; an unset one is the empty string, which Double.parseDouble
     * rejects with a NumberFormatException.
     */
    String branch_latitude = "";
    String branch_longitude = "";
    String branch_address = "";
    String branch_manager = "";
    String branch_tel = "";
    String branch_fax = "";
    String branch_URL = "";
    String branch_Line = "";
    String branch_atm = "";

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public String getBranch_type() {
        return branch_type;
    }

    public void setBranch_type(String branch_type) {
        this.branch_type = branch_type;
    }

    public String getBranch_latitude() {
        return branch_latitude;
    }

    public void setBranch_latitude(String branch_latitude) {
        this.branch_latitude = branch_latitude;
    }

    public String getBranch_longitude() {
        return branch_longitude;
    }

    public void setBranch_longitude(String branch_longitude) {
        this.branch_longitude = branch_longitude;
    }

    public void setBranch_address(String branch_address) {
        this.branch_address = branch_address;
    }

    public void setBranch_manager(String branch_manager) {
        this.branch_manager = branch_manager;
    }

    public void setBranch_tel(String branch_tel) {
        this.branch_tel = branch_tel;
    }

    public void setBranch_fax(String branch_fax) {
        this.branch_fax = branch_fax;
    }

    public void setBranch_URL(String branch_URL) {
        this.branch_URL = branch_URL;
    }

    public void setBranch_Line(String branch_Line) {
        this.branch_Line = branch_Line;
    }

    public void setBranch_atm(String branch_atm) {
        this.branch_atm = branch_atm;
    }
}
