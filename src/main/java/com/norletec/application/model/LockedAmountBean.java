package com.norletec.application.model;

import java.io.Serializable;

/**
 * An amount locked on an account: reference, account, amount (also read as the locked amount),
 * currency, lock date (also read as the date and the transaction date), expiry date, description
 * (read as the name and the reason) and status.
 */
public class LockedAmountBean implements Serializable {

    private String reference = "";
    private String accountNumber = "";
    private String amount = "";
    private String currency = "";
    private String lockDate = "";
    private String expiryDate = "";
    private String description = "";
    private String status = "";

    public String getAmount() {
        return amount;
    }

    public String getLockedAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate() {
        return lockDate;
    }

    public String getTransDate() {
        return lockDate;
    }

    public String getName() {
        return description;
    }

    public String getReason() {
        return description;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLockDate(String lockDate) {
        this.lockDate = lockDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
