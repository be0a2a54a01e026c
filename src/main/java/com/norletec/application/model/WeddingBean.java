package com.norletec.application.model;

/**
 * The fields of a wedding-list gift (version AI.WEDDING): the TransferDetails fields plus the
 * credit customer (the wedding account), the authorisation code and the local amount. The wedding
 * mobile is also read as the mobile number.
 */
public class WeddingBean extends TransferDetails {

    public String getCreditCustomer() {
        return field("CREDIT.CUSTOMER");
    }

    public void setCreditCustomer(String value) {
        setField("CREDIT.CUSTOMER", value);
    }

    public String getAuthCode() {
        return field("AT.AUTH.CDE");
    }

    public void setAuthCode(String value) {
        setField("AT.AUTH.CDE", value);
    }

    public void setUniqueId(String value) {
        setField("AT.UNIQUE.ID", value);
    }

    public void setOrderingCustomer(String value) {
        setField("ORDERING.CUST", value);
    }

    public String getWeddingSide() {
        return field("WEDDING.SIDE");
    }

    public String getWeddingMobile() {
        return field("WEDDING.MOBILE");
    }

    public String getMobileNumber() {
        return field("WEDDING.MOBILE");
    }

    public String getLocalAmount() {
        return field("LOCAL.AMOUNT");
    }

    @Override
    public String getAmount() {
        return field("LOCAL.AMOUNT");
    }

    public String getLocalExchRate() {
        return field("LOCAL.EXCH.RATE");
    }

    public String getConvertedAmount() {
        return field("LOCAL.CVAMOUNT");
    }
}
