package com.norletec.application.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A card of the cards enquiry, kept by the enquiry's columns. The list row gives the formatted
 * card number, the card hash (column 11) and the card type code (column 12); the card's detail row
 * gives the card number (0), the number of cards (1), the expiry date (3, YYMM, shown as MM/YY), the
 * holder (4, also the embossing name), the account (5), the status (6, a number), the available amount (7), the
 * card status (8), the description (9, also read as the type name, product name and category),
 * the currency (10), the delivery method (12), the status date (15), the card limit (16), the
 * used amount (17, read as each usage) and the settlement percentage (18). The setters the
 * screens use for the same columns store into them too; the card id, name, type, type id, account
 * and status code set by the screens are kept as given. An absent value reads as "", an absent
 * amount (7, 16, 17) as "0", so that a card whose details have not come yet shows zero amounts.
 */
public class CardInfo implements Serializable {

    private final HashMap<String, String> fields = new HashMap<>();

    private String field(String... names) {
        for (String name : names) {
            String value = fields.get(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private String amount(String name) {
        String value = field(name);
        return value.isEmpty() ? "0" : value;
    }

    private int number(String... names) {
        try {
            return Integer.parseInt(field(names).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getStatus() {
        return number("6");
    }

    public int getStatusCode() {
        return number("statusCode", "6");
    }

    public void setStatusCode(Object statusCode) {
        fields.put("statusCode", String.valueOf(statusCode));
    }

    public void setCardType(int cardType) {
        fields.put("cardType", String.valueOf(cardType));
    }

    public void setCardTypeId(int cardTypeId) {
        fields.put("cardTypeId", String.valueOf(cardTypeId));
    }

    public void setDetailNumber(int numberOfCards) {
        fields.put("1", String.valueOf(numberOfCards));
    }

    public void setNumberOfCards(int numberOfCards) {
        fields.put("1", String.valueOf(numberOfCards));
    }

    public String getAccountNumber() {
        return field("account");
    }

    public String getAtmUsage() {
        return amount("17");
    }

    public String getAvailableBalance() {
        return amount("7");
    }

    public String getCardCategory() {
        return field("9");
    }

    public String getCardId() {
        return field("cardId", "hash");
    }

    public String getCardImageCode() {
        return field("cardTypeId", "code");
    }

    public String getCardLimit() {
        return amount("16");
    }

    public String getCardName() {
        return field("cardName", "4");
    }

    public String getCardNumber() {
        return field("number", "0");
    }

    public String getCardStatus() {
        return field("8");
    }

    public String getCardType() {
        return field("cardType", "9");
    }

    public String getCardTypeCode() {
        return field("cardTypeId", "code");
    }

    public String getCardTypeId() {
        return field("cardTypeId", "code");
    }

    public String getCardTypeName() {
        return field("9");
    }

    public String getContractNo() {
        return field("cardId", "hash");
    }

    public String getCreditUsage() {
        return amount("17");
    }

    public String getCurrency() {
        return field("10");
    }

    public String getDebitUsage() {
        return amount("17");
    }

    public String getEmbossingName() {
        return field("4");
    }

    public String getExpiryDate() {
        return field("3");
    }

    public String getName() {
        return field("name");
    }

    public String getPosUsage() {
        return amount("17");
    }

    public String getProductCode() {
        return field("cardTypeId", "code");
    }

    public String getProductName() {
        return field("9");
    }

    public String getSecondaryUsage() {
        return amount("17");
    }

    public String getSettlementPercentage() {
        return field("settlement");
    }

    public String getUsage() {
        return amount("17");
    }

    public String getValidDate() {
        return field("3");
    }

    public void setAccountCurrency(String value) {
        fields.put("10", value);
    }

    public void setAccountNumber(String value) {
        fields.put("account", value);
    }

    public void setAccountStatus(String value) {
        fields.put("8", value);
    }

    public void setAmount(String value) {
        fields.put("7", value);
    }

    public void setCardAccount(String value) {
        fields.put("account", value);
    }

    public void setCardDescription(String value) {
        fields.put("9", value);
    }

    public void setCardHash(String value) {
        fields.put("hash", value);
    }

    public void setCardholderName(String value) {
        fields.put("4", value);
    }

    public void setCardId(String value) {
        fields.put("cardId", value);
    }

    public void setCardName(String value) {
        fields.put("cardName", value);
    }

    public void setCardNumber(String value) {
        fields.put("0", value);
    }

    public void setCardStatus(String value) {
        fields.put("8", value);
    }

    public void setColumn11(String value) {
        fields.put("hash", value);
    }

    public void setColumn12(String value) {
        fields.put("code", value);
    }

    public void setCurrency(String value) {
        fields.put("10", value);
    }

    public void setDeliveryMethod(String value) {
        fields.put("12", value);
    }

    public void setDetail0(String value) {
        fields.put("0", value);
    }

    public void setDetail10(String value) {
        fields.put("10", value);
    }

    public void setDetail12(String value) {
        fields.put("12", value);
    }

    public void setDetail15(String value) {
        fields.put("15", value);
    }

    public void setDetail16(String value) {
        fields.put("16", value);
    }

    public void setDetail17(String value) {
        fields.put("17", value);
    }

    public void setDetail4(String value) {
        fields.put("4", value);
    }

    public void setDetail6(String value) {
        fields.put("6", value);
    }

    public void setDetail7(String value) {
        fields.put("7", value);
    }

    public void setDetail8(String value) {
        fields.put("8", value);
    }

    public void setDetail9(String value) {
        fields.put("9", value);
    }

    public void setDisplayDate(String value) {
        fields.put("3", value);
    }

    public void setDisplayNumber(String value) {
        fields.put("number", value);
    }

    public void setExpiryDate(String value) {
        fields.put("3", value);
    }

    public void setFormattedNumber(String value) {
        fields.put("number", value);
    }

    public void setHolderName(String value) {
        fields.put("4", value);
    }

    public void setName(String value) {
        fields.put("name", value);
    }

    public void setOptionalDetail(String value) {
        fields.put("code", value);
    }

    public void setOriginalStatusCode(String value) {
        fields.put("originalStatusCode", value);
    }

    public void setPrimaryLimit(String value) {
        fields.put("16", value);
    }

    public void setProductType(String value) {
        fields.put("productType", value);
    }

    public void setSecondaryDetail10(String value) {
        fields.put("10", value);
    }

    public void setSecondaryLimit(String value) {
        fields.put("17", value);
    }

    public void setSettlementPercentage(String value) {
        fields.put("settlement", value);
    }

    public void setSessionKey(String value) {
        fields.put("sessionKey", value);
    }

    public void setStatus(String value) {
        fields.put("6", value);
    }

    public void setStatusDate(String value) {
        fields.put("15", value);
    }

}
