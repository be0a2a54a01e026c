/*
 * Keeps every value of one reply or request in a single map from field name to text, so the many
 * getters and setters are thin views onto the same entries. Several setters write the same key
 * (setCounterValue, setLocalCvAmount and setConvertedAmount all write LOCAL.CVAMOUNT), so the last
 * call wins. Most getters hand field() a window name first and a tab slot second, and take the
 * first non-empty one. Three getters also look at the header through external(), so what they
 * return depends on the header stored when they are called.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The fields of one OFS transaction reply or request, kept by field name. A task that walks the
 * reply window stores each value under its OFS field name (DEBIT.ACCT.NO, LOCAL.EXCH.RATE, ...)
 * through the setter of its choice; ReportHandler stores the reply's key, header, companyId and
 * tab values (tabv1, tabv7.1 as tabv7_1, ...). The getters are the names the screens read a field
 * under. Each reads its window field and, when that is absent, the tab value a reply read by
 * ReportHandler carries it in:
 * <ul>
 * <li>transfers: tabv3 debit account, tabv4 debit currency, tabv5 credit account, tabv6 credit
 * currency, tabv8 credit amount, tabv9 exchange rate, tabv10 counter value, tabv24 amount
 * credited, tabv26 value date;</li>
 * <li>tuition (also tabv1 reason issue / school id, tabv2 unique id, tabv7 card number, tabv11
 * narrative, tabv12 ordering customer, tabv13 commission code, tabv14 version auth, tabv15 school
 * name, tabv16 student name, tabv17 partial allowed, tabv18 debit value date, tabv19 treasury
 * rate, tabv20 commission type, tabv21 commission amount, tabv23 amount debited, tabv25 holder
 * name);</li>
 * <li>tax settlement: tabv1 payment type, tabv2 payer number, tabv3 account, tabv6 currency,
 * tabv7 phone, tabv8 amount;</li>
 * <li>beneficiaries: tabv1 nickname, tabv2 account (or first name), tabv3 first name (or last
 * name), tabv4 last name (or address 1), tabv5 relation (at another bank: address 2), tabv6
 * payment details, tabv7 contact number, tabv8 address 1 (or account), tabv9 address 2 (in a
 * drill: the record's id), tabv10 BIC, tabv11 sort code, tabv12/13 bank names, tabv14 branch,
 * tabv15 street, tabv16 town, tabv17 country, tabv18 owning customer, tabv19 external user,
 * tabv20 relation at another bank;</li>
 * <li>messages: tabv4 subject, tabv5 parent message id; donations: tabv1 association name; BIC
 * lookup: tabv1/tabv2 first and second token; wedding: tabv9 mobile.</li>
 * </ul>
 * The key is also read as the transaction key, id and reference (a transfer's window without a
 * key: its payment details); the header as the transaction type, company name, response status
 * and summary. An absent field reads as "".
 */
public class TransferDetails implements Serializable {

    /**
     * Backs every getter and setter. Keys are OFS names with dots (DEBIT.ACCT.NO), the lower-case
     * reply names key, header and companyId, and tab slots with underscores (tabv7_1). A put under
     * an existing key replaces the earlier value. The map accepts null values, which field() then
     * skips.
     */
    private final HashMap<String, String> fields = new HashMap<>();

    /** The first non-empty value among the given field names, or "". */
    protected String field(String... names) {
        // Tries the names in the order given and stops at the first one holding text. A name that
        // is absent, mapped to null or mapped to "" falls through to the next. Example: with
        // CREDIT.AMOUNT stored as "" and tabv8 as "250.00", field("CREDIT.AMOUNT", "tabv8")
        // returns "250.00".
        for (String name : names) {
            String value = fields.get(name);
            // Because blank counts as missing, a window that reports a field as "" still lets the
            // tab slot supply the value.
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        // Reached when no name holds text, including when no names are passed at all, so callers
        // get "" and never null.
        return "";
    }

    /**
     * Stores the value as given, null included, with no trimming or checks. Any earlier value
     * under the same name is replaced. Subclasses can use it to store names that no public setter
     * covers.
     */
    protected void setField(String name, String value) {
        fields.put(name, value);
    }

    public String getAccountNumber() {
        // The window name wins whenever it holds text; only when BEN.ACCT.NO is empty does the
        // header pick the slot. Example: header "NONBLF" makes external() true, so the account
        // comes from tabv8. Header "BLF" gives tabv2.
        return field("BEN.ACCT.NO", external() ? "tabv8" : "tabv2");
    }

    /** A beneficiary at another bank (type NONBLF): address 2 in tabv5, relation in tabv20; its edit drill has names and address 1 in tabv2-4, account in tabv8. */
    private boolean external() {
        // The header is lower-cased first, so "NONBLF" and "nonblf" both match, and "non" may
        // appear anywhere in it. A header never stored reads as "", which gives false. field()
        // never returns null, so toLowerCase always has a string to work on.
        return field("header").toLowerCase().contains("non");
    }

    public String getAccountOrFirstName() {
        // The slot holds either an account or a first name depending on the reply. No window name
        // is tried first, so the caller must know which of the two it is reading.
        return field("tabv2");
    }

    public String getAddress1() {
        // Falls back to tabv8 whatever the header says. With a header containing "non" and no
        // window fields stored, this getter and getAccountNumber therefore return the same tabv8
        // text.
        return field("ADDRESS1", "tabv8");
    }

    public String getAddress2() {
        // Example: with ADDRESS2 empty, header "NONBLF" reads tabv5 and any other header reads
        // tabv9. In other replies tabv9 is the exchange-rate and mobile slot.
        return field("ADDRESS2", external() ? "tabv5" : "tabv9");
    }

    public String getAmount() {
        // Same lookup as getCreditAmount. tabv8 is also the tax-settlement amount and, for a
        // beneficiary, address 1, so the result depends on which reply filled the map.
        return field("CREDIT.AMOUNT", "tabv8");
    }

    public String getAmountCredited() {
        // LOCAL.AMOUNT is the key setLocalAmount writes; it is tried before the tabv24 slot.
        return field("LOCAL.AMOUNT", "tabv24");
    }

    public String getAmountDebited() {
        return field("AMOUNT.DEBITED", "tabv23");
    }

    public String getAssociationName() {
        return field("tabv1");
    }

    public String getBankBranch() {
        return field("BEN.BK.BRANCH", "tabv14");
    }

    public String getBankCountry() {
        return field("BK.COUNTRY", "tabv17");
    }

    public String getBankCountryCode() {
        return field("BK.COUNTRY", "tabv17");
    }

    public String getBankName() {
        // Returns only the first bank name line; getBankName2 reads the second line from BK.NAME.2
        // or tabv13.
        return field("BK.NAME.1", "tabv12");
    }

    public String getBankName1() {
        return field("BK.NAME.1", "tabv12");
    }

    public String getBankName2() {
        return field("BK.NAME.2", "tabv13");
    }

    public String getBankStreet() {
        return field("BK.STREET.ADDR", "tabv15");
    }

    public String getBankTown() {
        return field("BK.TOWN.COUNTRY", "tabv16");
    }

    public String getBankTownCountry() {
        return field("BK.TOWN.COUNTRY", "tabv16");
    }

    public String getBeneficiaryAccount() {
        // Always falls back to tabv2, unlike getAccountNumber, which switches to tabv8 when the
        // header contains "non".
        return field("BEN.ACCT.NO", "tabv2");
    }

    public String getBic() {
        return field("BIC", "tabv10");
    }

    public String getBicCode() {
        return field("BIC", "tabv10");
    }

    public String getBlfAccount() {
        return field("BEN.ACCT.NO", "tabv2");
    }

    public String getCardNo() {
        return field("CARD.NO", "tabv7");
    }

    public String getCardNumber() {
        return field("CARD.NO", "tabv7");
    }

    public String getChargesDetails() {
        // Has no tab fallback. For a reply read by ReportHandler it stays "" unless
        // setBenOurCharges stored BEN.OUR.CHARGES.
        return field("BEN.OUR.CHARGES");
    }

    public String getCommissionAmount() {
        return field("COMMISSION.AMT", "tabv21");
    }

    public String getCommissionCode() {
        // tabv13 is also the second bank-name slot in a beneficiary reply, the one getBankName2
        // reads.
        return field("COMMISSION.CODE", "tabv13");
    }

    public String getCommissionType() {
        return field("COMMISSION.TYPE", "tabv20");
    }

    public String getCompanyId() {
        return field("companyId");
    }

    public String getCompanyName() {
        // Reads the header, not companyId. getCompanyId returns the separate companyId entry that
        // setCompanyId writes.
        return field("header");
    }

    public String getConfirmationRef() {
        // Seven getters read LOCAL.EXCH.RATE and then tabv9: this one, getExchangeRate,
        // getLocalExchangeRate, getPrimaryMessage, getPrimaryRef, getReferenceNo and
        // getTransactionRef. All seven always return the same text.
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getConfirmationText() {
        // Eight getters read LOCAL.CVAMOUNT and then tabv10, among them getCounterValue,
        // getSecondaryRef and getTransactionDate. When LOCAL.CVAMOUNT is empty they fall to
        // tabv10, the slot getBic reads after BIC.
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getContactNumber() {
        return field("CONTACT.NUM", "tabv7");
    }

    public String getCounterValue() {
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getCountry() {
        return field("BK.COUNTRY", "tabv17");
    }

    public String getCreditAccount() {
        return field("CREDIT.ACCT.NO", "tabv5");
    }

    public String getCreditAccountNo() {
        return field("CREDIT.ACCT.NO", "tabv5");
    }

    public String getCreditAmount() {
        return field("CREDIT.AMOUNT", "tabv8");
    }

    public String getCreditCurrency() {
        return field("CREDIT.CURRENCY", "tabv6");
    }

    public String getCreditValueDate() {
        return field("CREDIT.VALUE.DATE", "tabv26");
    }

    public String getCurrency() {
        // tabv6 is a transfer's credit-currency slot and a tax settlement's currency.
        // getCreditCurrency reads the same slot after CREDIT.CURRENCY.
        return field("CURRENCY", "tabv6");
    }

    public String getCustomerNumber() {
        return field("OWNING.CUSTOMER", "tabv18");
    }

    public String getDebitAccount() {
        return field("DEBIT.ACCT.NO", "tabv3");
    }

    public String getDebitAccountNo() {
        return field("DEBIT.ACCT.NO", "tabv3");
    }

    public String getDebitCurrency() {
        return field("DEBIT.CURRENCY", "tabv4");
    }

    public String getDebitValueDate() {
        // Falls back to tabv18, the slot getOwningCustomer and getCustomerNumber read after
        // OWNING.CUSTOMER.
        return field("DEBIT.VALUE.DATE", "tabv18");
    }

    public String getExchangeRate() {
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getExternalUser() {
        return field("EXT.USER", "tabv19");
    }

    public String getExtUser() {
        return field("EXT.USER", "tabv19");
    }

    public String getFirstName() {
        return field("NAME.1", "tabv3");
    }

    public String getFirstOrLastName() {
        // Reads tabv3 alone. getFirstName tries NAME.1 first, and getDebitAccount reads this same
        // slot after DEBIT.ACCT.NO.
        return field("tabv3");
    }

    public String getFirstToken() {
        return field("tabv1");
    }

    public String getFromAccount() {
        return field("DEBIT.ACCT.NO", "tabv3");
    }

    public String getGbCountry() {
        return field("BK.COUNTRY", "tabv17");
    }

    public String getGbStreet() {
        return field("BK.STREET.ADDR", "tabv15");
    }

    public String getGbTown() {
        return field("BK.TOWN.COUNTRY", "tabv16");
    }

    public String getHolderName() {
        return field("tabv25");
    }

    public String getKey() {
        return field("key");
    }

    public String getLastName() {
        return field("NAME.2", "tabv4");
    }

    public String getLastNameOrAddress1() {
        return field("tabv4");
    }

    public String getLocalBic() {
        return field("BIC", "tabv10");
    }

    public String getLocalCounterValue() {
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getLocalCvAmount() {
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getLocalExchangeRate() {
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getMobile() {
        // WEDDING.MOBILE is written by both setMobile and setWeddingMobile. The tabv9 fallback is
        // the same slot the exchange-rate getters read.
        return field("WEDDING.MOBILE", "tabv9");
    }

    public String getName1() {
        return field("NAME.1", "tabv3");
    }

    public String getName2() {
        return field("NAME.2", "tabv4");
    }

    public String getNarrative() {
        return field("NARRATIVE.1", "tabv11");
    }

    public String getNickname() {
        return field("NICKNAME", "tabv1");
    }

    public String getOrderingCustomer() {
        return field("ORDERING.CUST", "tabv12");
    }

    public String getOwningCustomer() {
        return field("OWNING.CUSTOMER", "tabv18");
    }

    public String getParentMessageId() {
        return field("tabv5");
    }

    public String getPartialAllowed() {
        return field("tabv17");
    }

    public String getPayment() {
        return field("PAYMENT.DETAILS", "tabv6");
    }

    public String getPaymentDetails() {
        return field("PAYMENT.DETAILS", "tabv6");
    }

    public String getPersonalizedName() {
        return field("NICKNAME", "tabv1");
    }

    public String getPersonalizedText() {
        return field("NICKNAME", "tabv1");
    }

    public String getPersonName() {
        return field("NICKNAME", "tabv1");
    }

    public String getPhoneNumber() {
        return field("tabv7");
    }

    public String getPrimaryMessage() {
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getPrimaryRef() {
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getReasonIssue() {
        return field("REASON.ISSUE", "tabv1");
    }

    public String getReference() {
        // The key is tried before PAYMENT.DETAILS, so a non-empty key always wins. A transfer
        // window with a missing or blank key yields its payment details instead. Example: key ""
        // and PAYMENT.DETAILS "Rent" give "Rent". No tab slot is tried.
        return field("key", "PAYMENT.DETAILS");
    }

    public String getReferenceNo() {
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getRelation() {
        // The header choice runs opposite to getAddress2. A header containing "non" reads tabv20
        // here and tabv5 there; any other header reads tabv5 here and tabv9 there.
        return field("BEN.CUS.REL", external() ? "tabv20" : "tabv5");
    }

    public String getRelationOrAddress2() {
        // Reads tabv5 without checking the header, so the caller must know whether the slot holds
        // a relation or an address.
        return field("tabv5");
    }

    public String getResponseStatus() {
        // This is the header entry, the same one getTransactionType, getCompanyName and getSummary
        // return and external() inspects.
        return field("header");
    }

    public String getSchoolId() {
        return field("REASON.ISSUE", "tabv1");
    }

    public String getSchoolName() {
        return field("tabv15");
    }

    public String getSecondaryMessage() {
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getSecondaryRef() {
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getSecondReference() {
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getSecondToken() {
        return field("tabv2");
    }

    public String getSortCode() {
        return field("BANK.SORT.CODE", "tabv11");
    }

    public String getStreet() {
        return field("BK.STREET.ADDR", "tabv15");
    }

    public String getStudentName() {
        return field("tabv16");
    }

    public String getSubject() {
        return field("tabv4");
    }

    public String getSummary() {
        return field("header");
    }

    public String getTabv1() {
        // getTabv1 and getTabV1 differ only in letter case and read the same slot. Like the other
        // tab getters, they try no window name first.
        return field("tabv1");
    }

    public String getTabV1() {
        return field("tabv1");
    }

    public String getTabv2() {
        return field("tabv2");
    }

    public String getTabv3() {
        return field("tabv3");
    }

    public String getTabv4() {
        return field("tabv4");
    }

    public String getTabV4() {
        return field("tabv4");
    }

    public String getTabV5() {
        return field("tabv5");
    }

    public String getTabV6() {
        return field("tabv6");
    }

    public String getTabv7() {
        return field("tabv7");
    }

    public String getTabv9() {
        return field("tabv9");
    }

    public String getTabValue11() {
        return field("tabv11");
    }

    public String getTabValue9() {
        return field("tabv9");
    }

    public String getTaxPayerNumber() {
        return field("tabv2");
    }

    public String getTaxPaymentType() {
        return field("tabv1");
    }

    public String getToAccount() {
        return field("CREDIT.ACCT.NO", "tabv5");
    }

    public String getTown() {
        return field("BK.TOWN.COUNTRY", "tabv16");
    }

    public String getTransactionDate() {
        // Reads the counter-value pair LOCAL.CVAMOUNT and tabv10, so it returns whatever that
        // entry holds.
        return field("LOCAL.CVAMOUNT", "tabv10");
    }

    public String getTransactionId() {
        // Reads only the key. getReference also falls back to the payment details when the key is
        // blank.
        return field("key");
    }

    public String getTransactionKey() {
        return field("key");
    }

    public String getTransactionRef() {
        return field("LOCAL.EXCH.RATE", "tabv9");
    }

    public String getTransactionType() {
        return field("header");
    }

    public String getTransferDescription() {
        return field("PAYMENT.DETAILS", "tabv6");
    }

    public String getTransferFields() {
        return field("PAYMENT.DETAILS", "tabv6");
    }

    public String getTransferFrom() {
        return field("DEBIT.ACCT.NO", "tabv3");
    }

    public String getTransferTo() {
        return field("CREDIT.ACCT.NO", "tabv5");
    }

    public String getTreasuryRate() {
        return field("TREASURY.RATE", "tabv19");
    }

    public String getUniqueId() {
        // AT.UNIQUE.ID is tried first; its fallback tabv2 is the slot the beneficiary account and
        // tax payer number also read.
        return field("AT.UNIQUE.ID", "tabv2");
    }

    public String getValueDate() {
        return field("CREDIT.VALUE.DATE", "tabv26");
    }

    public String getVersionAuth() {
        return field("VERSION.AUTH", "tabv14");
    }

    public void setAccountNumber(String value) {
        // setAccountNumber, setBenAccountNo and setBenAccountNumber all write BEN.ACCT.NO.
        // Whichever runs last decides what getAccountNumber, getBeneficiaryAccount and
        // getBlfAccount return.
        setField("BEN.ACCT.NO", value);
    }

    public void setAddress1(String value) {
        setField("ADDRESS1", value);
    }

    public void setAddress2(String value) {
        setField("ADDRESS2", value);
    }

    public void setBankBranch(String value) {
        setField("BEN.BK.BRANCH", value);
    }

    public void setBankCountry(String value) {
        setField("BK.COUNTRY", value);
    }

    public void setBankName1(String value) {
        setField("BK.NAME.1", value);
    }

    public void setBankName2(String value) {
        setField("BK.NAME.2", value);
    }

    public void setBankStreet(String value) {
        setField("BK.STREET.ADDR", value);
    }

    public void setBankTown(String value) {
        setField("BK.TOWN.COUNTRY", value);
    }

    public void setBankTownCountry(String value) {
        setField("BK.TOWN.COUNTRY", value);
    }

    public void setBenAccountNo(String value) {
        setField("BEN.ACCT.NO", value);
    }

    public void setBenAccountNumber(String value) {
        setField("BEN.ACCT.NO", value);
    }

    public void setBeneficiaryId(String value) {
        setField("BENEFICIARY.ID", value);
    }

    public void setBenOurCharges(String value) {
        setField("BEN.OUR.CHARGES", value);
    }

    public void setBic(String value) {
        setField("BIC", value);
    }

    public void setBicCode(String value) {
        setField("BIC", value);
    }

    public void setCompanyId(String value) {
        // Stored under the lower-case companyId, apart from the header that getCompanyName reads.
        setField("companyId", value);
    }

    public void setContactNumber(String value) {
        setField("CONTACT.NUM", value);
    }

    public void setConvertedAmount(String value) {
        // Six setters write LOCAL.CVAMOUNT: setConvertedAmount, setCounterValue,
        // setCounterValueAmount, setLocalCounterValue, setLocalCounterValueAmount and
        // setLocalCvAmount. The last call replaces the others.
        setField("LOCAL.CVAMOUNT", value);
    }

    public void setCounterValue(String value) {
        setField("LOCAL.CVAMOUNT", value);
    }

    public void setCounterValueAmount(String value) {
        setField("LOCAL.CVAMOUNT", value);
    }

    public void setCreditAccount(String value) {
        setField("CREDIT.ACCT.NO", value);
    }

    public void setCreditAccountNo(String value) {
        setField("CREDIT.ACCT.NO", value);
    }

    public void setCreditAmount(String value) {
        setField("CREDIT.AMOUNT", value);
    }

    public void setCreditCurrency(String value) {
        setField("CREDIT.CURRENCY", value);
    }

    public void setCreditValueDate(String value) {
        setField("CREDIT.VALUE.DATE", value);
    }

    public void setCurrency(String value) {
        setField("CURRENCY", value);
    }

    public void setDebitAccount(String value) {
        setField("DEBIT.ACCT.NO", value);
    }

    public void setDebitAccountNo(String value) {
        setField("DEBIT.ACCT.NO", value);
    }

    public void setDebitCurrency(String value) {
        setField("DEBIT.CURRENCY", value);
    }

    public void setExchangeRate(String value) {
        // setExchangeRate, setLocalExchangeRate and setLocalExchRate share LOCAL.EXCH.RATE, which
        // the seven rate and reference getters read back.
        setField("LOCAL.EXCH.RATE", value);
    }

    public void setExtUser(String value) {
        setField("EXT.USER", value);
    }

    public void setFirstName(String value) {
        setField("NAME.1", value);
    }

    public void setHeader(String value) {
        // The header drives external(). Storing a different header later changes which tab slot
        // getAccountNumber, getAddress2 and getRelation read.
        setField("header", value);
    }

    public void setKey(String value) {
        // A non-empty key makes getReference return it instead of the payment details.
        setField("key", value);
    }

    public void setLastName(String value) {
        setField("NAME.2", value);
    }

    public void setLocalAmount(String value) {
        // LOCAL.AMOUNT is read back by getAmountCredited, not by the counter-value getters, which
        // use LOCAL.CVAMOUNT.
        setField("LOCAL.AMOUNT", value);
    }

    public void setLocalCounterValue(String value) {
        setField("LOCAL.CVAMOUNT", value);
    }

    public void setLocalCounterValueAmount(String value) {
        setField("LOCAL.CVAMOUNT", value);
    }

    public void setLocalCvAmount(String value) {
        setField("LOCAL.CVAMOUNT", value);
    }

    public void setLocalExchangeRate(String value) {
        setField("LOCAL.EXCH.RATE", value);
    }

    public void setLocalExchRate(String value) {
        setField("LOCAL.EXCH.RATE", value);
    }

    public void setMobile(String value) {
        setField("WEDDING.MOBILE", value);
    }

    public void setName1(String value) {
        setField("NAME.1", value);
    }

    public void setName2(String value) {
        setField("NAME.2", value);
    }

    public void setNickname(String value) {
        setField("NICKNAME", value);
    }

    public void setOwningCustomer(String value) {
        setField("OWNING.CUSTOMER", value);
    }

    public void setPaymentDetails(String value) {
        setField("PAYMENT.DETAILS", value);
    }

    public void setRelation(String value) {
        setField("BEN.CUS.REL", value);
    }

    public void setSortCode(String value) {
        setField("BANK.SORT.CODE", value);
    }

    public void setTabfn4(String value) {
        setField("tabfn4", value);
    }

    public void setTabv1(String value) {
        // Storing "" here makes every getter that falls back to tabv1 return "" as well, because
        // field() treats a blank value like a missing one.
        setField("tabv1", value);
    }

    public void setTabv10(String value) {
        setField("tabv10", value);
    }

    public void setTabv10_1(String value) {
        // tabv10_1 is a key of its own, separate from tabv10; field() never moves from one to the
        // other.
        setField("tabv10_1", value);
    }

    public void setTabv11(String value) {
        setField("tabv11", value);
    }

    public void setTabv12(String value) {
        setField("tabv12", value);
    }

    public void setTabv13(String value) {
        setField("tabv13", value);
    }

    public void setTabv14(String value) {
        setField("tabv14", value);
    }

    public void setTabv15(String value) {
        setField("tabv15", value);
    }

    public void setTabv16(String value) {
        setField("tabv16", value);
    }

    public void setTabv17(String value) {
        setField("tabv17", value);
    }

    public void setTabv18(String value) {
        setField("tabv18", value);
    }

    public void setTabv19(String value) {
        setField("tabv19", value);
    }

    public void setTabv1_3(String value) {
        setField("tabv1_3", value);
    }

    public void setTabv2(String value) {
        setField("tabv2", value);
    }

    public void setTabv20(String value) {
        // tabv20 is read by getCommissionType after COMMISSION.TYPE, and by getRelation only when
        // the header contains "non".
        setField("tabv20", value);
    }

    public void setTabv21(String value) {
        setField("tabv21", value);
    }

    public void setTabv23(String value) {
        setField("tabv23", value);
    }

    public void setTabv24(String value) {
        setField("tabv24", value);
    }

    public void setTabv25(String value) {
        setField("tabv25", value);
    }

    public void setTabv26(String value) {
        setField("tabv26", value);
    }

    public void setTabv2_1_2(String value) {
        // tabv2_1_2 through tabv2_8_2 are eight separate keys; getTabv2 and the tabv2 fallbacks
        // never read them.
        setField("tabv2_1_2", value);
    }

    public void setTabv2_2_2(String value) {
        setField("tabv2_2_2", value);
    }

    public void setTabv2_3(String value) {
        setField("tabv2_3", value);
    }

    public void setTabv2_3_2(String value) {
        setField("tabv2_3_2", value);
    }

    public void setTabv2_4_2(String value) {
        setField("tabv2_4_2", value);
    }

    public void setTabv2_5_2(String value) {
        setField("tabv2_5_2", value);
    }

    public void setTabv2_6_2(String value) {
        setField("tabv2_6_2", value);
    }

    public void setTabv2_7_2(String value) {
        setField("tabv2_7_2", value);
    }

    public void setTabv2_8_2(String value) {
        setField("tabv2_8_2", value);
    }

    public void setTabv3(String value) {
        setField("tabv3", value);
    }

    public void setTabv3_1(String value) {
        setField("tabv3_1", value);
    }

    public void setTabv3_1_2(String value) {
        setField("tabv3_1_2", value);
    }

    public void setTabv3_2_2(String value) {
        setField("tabv3_2_2", value);
    }

    public void setTabv4(String value) {
        setField("tabv4", value);
    }

    public void setTabv5(String value) {
        // tabv5 feeds the credit-account getters, getParentMessageId and getRelationOrAddress2. It
        // also feeds getRelation for most headers and getAddress2 when the header contains "non".
        setField("tabv5", value);
    }

    public void setTabv6(String value) {
        setField("tabv6", value);
    }

    public void setTabv7(String value) {
        setField("tabv7", value);
    }

    public void setTabv7_1(String value) {
        setField("tabv7_1", value);
    }

    public void setTabv8(String value) {
        // tabv8 feeds getAmount, getCreditAmount and getAddress1, and also getAccountNumber when
        // the header contains "non".
        setField("tabv8", value);
    }

    public void setTabv9(String value) {
        setField("tabv9", value);
    }

    public void setWeddingMobile(String value) {
        // Writes the same key as setMobile, so each replaces the value the other stored.
        setField("WEDDING.MOBILE", value);
    }

    public void setWeddingSide(String value) {
        setField("WEDDING.SIDE", value);
    }

}
