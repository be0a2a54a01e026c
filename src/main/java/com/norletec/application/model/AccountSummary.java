package com.norletec.application.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One summary block of an OFS enquiry or transaction reply, as JsonRowHandler fills it: the
 * paging text of results (read as text, total, page indicator, main info and summary), the
 * caption that closes the block (read as message, and as value where the block has no key), the
 * record key (read as transaction id, transfer key, reference, session key, user id and, for the
 * record a drill opens, its content and value) and the tab values
 * tabv1..tabv21 (tabv7.1 as tabv7_1, ...). The screens read the tab values under the names of the
 * fields a version lays out in them:
 * <ul>
 * <li>mobile recharge: tabv1 account, tabv2 plan id, tabv3 plans (also read as the details),
 * tabv4 currency, tabv5 mobile
 * number, tabv6 exchange rate, tabv7 counter value, tabv8 plan, tabv9 amount, tabv10 type;</li>
 * <li>cards: tabv1 account, tabv2 card number, tabv3 card name, tabv4 currency, tabv5 expiry,
 * tabv6 card status, tabv7 status code, tabv8 card type, tabv9 card id, tabv10 request code,
 * tabv11 holder, tabv12 product type, tabv14 card type id;</li>
 * <li>credit card settlement: tabv6 holder, tabv7 and tabv7_1 balance currency and amount,
 * tabv8_1 unpaid amount, tabv10 debit account, tabv14/15/16/18/21 card details 1-5;</li>
 * <li>tabv1 is also read as the first value and the name, tabv2 as the account name.</li>
 * </ul>
 * An absent value reads as "".
 */
public class AccountSummary implements Serializable {

    private final HashMap<String, String> fields = new HashMap<>();

    private String field(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public String getAccountName() {
        return field("tabv2");
    }

    public String getAccountNumber() {
        return field("tabv1");
    }

    public String getAmountCv() {
        return field("tabv7");
    }

    public String getCardBalanceAmount() {
        return field("tabv7_1");
    }

    public String getCardBalanceCurrency() {
        return field("tabv7");
    }

    public String getCardDetail1() {
        return field("tabv14");
    }

    public String getCardDetail2() {
        return field("tabv15");
    }

    public String getCardDetail3() {
        return field("tabv16");
    }

    public String getCardDetail4() {
        return field("tabv18");
    }

    public String getCardDetail5() {
        return field("tabv21");
    }

    public String getCardHolderName() {
        return field("tabv6");
    }

    public String getCardId() {
        return field("tabv9");
    }

    public String getCardName() {
        return field("tabv3");
    }

    public String getCardNumber() {
        return field("tabv2");
    }

    public String getCardStatus() {
        return field("tabv6");
    }

    public String getCardType() {
        return field("tabv8");
    }

    public String getCardTypeId() {
        return field("tabv14");
    }

    public String getContent() {
        return field("key");
    }

    public String getCounterValue() {
        return field("tabv7");
    }

    public String getCurrency() {
        return field("tabv4");
    }

    public String getDebitAccountNo() {
        return field("tabv10");
    }

    public String getDetails() {
        return field("tabv3");
    }

    public String getExchangeRate() {
        return field("tabv6");
    }

    public String getExpiryDate() {
        return field("tabv5");
    }

    public String getFirstValue() {
        return field("tabv1");
    }

    public String getFromAccount() {
        return field("tabv1");
    }

    public String getHolderName() {
        return field("tabv11");
    }

    public String getMainInfo() {
        return field("results");
    }

    public String getMessage() {
        return field("caption");
    }

    public String getMobileNumber() {
        return field("tabv5");
    }

    public String getName() {
        return field("tabv1");
    }

    public String getPageIndicator() {
        return field("results");
    }

    public String getProductType() {
        return field("tabv12");
    }

    public String getRechargeAmount() {
        return field("tabv9");
    }

    public String getRechargePlan() {
        return field("tabv8");
    }

    public String getRechargePlanId() {
        return field("tabv2");
    }

    public String getRechargePlans() {
        return field("tabv3");
    }

    public String getRechargeType() {
        return field("tabv10");
    }

    public String getReferenceCode() {
        return field("key");
    }

    public String getReferenceId() {
        return field("key");
    }

    public String getRequestCode() {
        return field("tabv10");
    }

    public String getSessionKey() {
        return field("key");
    }

    public String getStatusCode() {
        return field("tabv7");
    }

    public String getSummary() {
        return field("results");
    }

    public String getTab11Value() {
        return field("tabv11");
    }

    public String getTab12() {
        return field("tabv12");
    }

    public String getTab12Value() {
        return field("tabv12");
    }

    public String getTab14() {
        return field("tabv14");
    }

    public String getTab15() {
        return field("tabv15");
    }

    public String getTab16() {
        return field("tabv16");
    }

    public String getTab18() {
        return field("tabv18");
    }

    public String getTab1Value() {
        return field("tabv1");
    }

    public String getTab21() {
        return field("tabv21");
    }

    public String getTab3() {
        return field("tabv3");
    }

    public String getTab3Value() {
        return field("tabv3");
    }

    public String getTab4Value() {
        return field("tabv4");
    }

    public String getTab5() {
        return field("tabv5");
    }

    public String getTab5Value() {
        return field("tabv5");
    }

    public String getTab6() {
        return field("tabv6");
    }

    public String getTab8Value() {
        return field("tabv8");
    }

    public String getTab9Value() {
        return field("tabv9");
    }

    public String getTabv1() {
        return field("tabv1");
    }

    public String getTabv10() {
        return field("tabv10");
    }

    public String getTabv9() {
        return field("tabv9");
    }

    public String getText() {
        return field("results");
    }

    public String getToAccount() {
        return field("tabv5");
    }

    public String getTotal() {
        return field("results");
    }

    public String getTransactionId() {
        return field("key");
    }

    public String getTransferAmount() {
        return field("tabv9");
    }

    public String getTransferKey() {
        return field("key");
    }

    public String getUnpaidAmount() {
        return field("tabv8_1");
    }

    public String getUserId() {
        return field("key");
    }

    public String getValue() {
        return fields.containsKey("key") ? field("key") : field("caption");
    }

    public void setCaption(String value) {
        fields.put("caption", value);
    }

    public void setKey(String value) {
        fields.put("key", value);
    }

    public void setResults(String value) {
        fields.put("results", value);
    }

    public void setTabv1(String value) {
        fields.put("tabv1", value);
    }

    public void setTabv2(String value) {
        fields.put("tabv2", value);
    }

    public void setTabv3(String value) {
        fields.put("tabv3", value);
    }

    public void setTabv4(String value) {
        fields.put("tabv4", value);
    }

    public void setTabv5(String value) {
        fields.put("tabv5", value);
    }

    public void setTabv6(String value) {
        fields.put("tabv6", value);
    }

    public void setTabv7(String value) {
        fields.put("tabv7", value);
    }

    public void setTabv7_1(String value) {
        fields.put("tabv7_1", value);
    }

    public void setTabv8(String value) {
        fields.put("tabv8", value);
    }

    public void setTabv8_1(String value) {
        fields.put("tabv8_1", value);
    }

    public void setTabv9(String value) {
        fields.put("tabv9", value);
    }

    public void setTabv10(String value) {
        fields.put("tabv10", value);
    }

    public void setTabv10_1(String value) {
        fields.put("tabv10_1", value);
    }

    public void setTabv11(String value) {
        fields.put("tabv11", value);
    }

    public void setTabv12(String value) {
        fields.put("tabv12", value);
    }

    public void setTabv14(String value) {
        fields.put("tabv14", value);
    }

    public void setTabv15(String value) {
        fields.put("tabv15", value);
    }

    public void setTabv16(String value) {
        fields.put("tabv16", value);
    }

    public void setTabv18(String value) {
        fields.put("tabv18", value);
    }

    public void setTabv21(String value) {
        fields.put("tabv21", value);
    }

}
