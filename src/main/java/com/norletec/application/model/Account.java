/*
 * Holds one account's name, number, code, type and currency as strings and builds lists of them
 * from a JSON array. Every field starts as "", so an account built without JSON reads empty
 * strings. Code, type and currency have no setters here, so listFromJson is the only place that
 * fills them.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An account offered for a donation transfer. setAccountName and getName hold the same name.
 */
public class Account implements Serializable {

    private String name = "";
    private String accountNumber = "";
    private String accountCode = "";
    private String accountType = "";
    private String currency = "";

    /**
     * Reads each element's "name", "accountNumber", "accountCode", "accountType" and "currency";
     * an absent key gives "". A null array gives an empty list.
     */
    public static ArrayList<Account> listFromJson(JSONArray array) {
        ArrayList<Account> accounts = new ArrayList<>();
        if (array == null) {
            return accounts;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and such elements are
            // skipped. For example, [{"name":"A"}, 5] yields a single account, so the list can be
            // shorter than the array.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Account account = new Account();
            account.setAccountName(item.optString("name", ""));
            account.setAccountNumber(item.optString("accountNumber", ""));
            // These three are assigned directly because the class offers no setters for them.
            account.accountCode = item.optString("accountCode", "");
            account.accountType = item.optString("accountType", "");
            account.currency = item.optString("currency", "");
            accounts.add(account);
        }
        return accounts;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAccountName(String name) {
        this.name = name;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
