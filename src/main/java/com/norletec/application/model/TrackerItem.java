package com.norletec.application.model;

/**
 * One bank on a SWIFT transfer's route: its code, its name (shown as the title), the date it
 * handled the transfer and the commission it took.
 */
public class TrackerItem {

    private String bank = "";
    private String bankName = "";
    private String date = "";
    private String commission = "";

    public String getBank() {
        return bank;
    }

    public String getTitle() {
        return bankName;
    }

    public String getDate() {
        return date;
    }

    public String getCommission() {
        return commission;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }
}
