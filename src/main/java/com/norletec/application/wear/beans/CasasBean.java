/*
 * Holds one group's name and the branch list that BranchesHandler fills for it before adding the
 * bean to its casa_array.
 */
package com.norletec.application.wear.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class CasasBean implements Serializable {

     String casaName = "";
     /**
      * Null until setBranches_array is called; the setter keeps the list it is given, not a copy.
      */
     ArrayList<BranchesBean> branches_array;



    public String getCasaName() {
        return casaName;
    }

    public void setCasaName(String casaName) {
        this.casaName = casaName;
    }

    public ArrayList<BranchesBean> getBranches_array() {
        return branches_array;
    }

    public void setBranches_array(ArrayList<BranchesBean> branches_array) {
        this.branches_array = branches_array;
    }
}
