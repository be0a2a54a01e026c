package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The KYC lists of values (lov/kyc): the marital status, children and monthly income questions.
 * The bean is itself the lov bean that getLovBean hands out.
 */
public class KycBean implements Serializable {

    private KycField maritalStatus = new KycField();
    private KycField kids = new KycField();
    private KycField monthlyIncome = new KycField();

    public KycBean getLovBean() {
        return this;
    }

    public ArrayList<OptionItem> getMaritalStatusOptions() {
        return maritalStatus.getOptions();
    }

    public KycField getMaritalStatusQuestion() {
        return maritalStatus;
    }

    public KycField getChildrenQuestion() {
        return kids;
    }

    public KycField getSalaryLov() {
        return monthlyIncome;
    }

    public void setMaritalStatus(KycField maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setKids(KycField kids) {
        this.kids = kids;
    }

    public void setMonthlyIncome(KycField monthlyIncome) {
        this.monthlyIncome = monthlyIncome;
    }
}
