package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A transaction of a filtered PFM list. Its id is also read as the transaction id, its date as the
 * transaction date, its description as the remark of a cash transaction and its receipt image path
 * as the receipt URI. A cash transaction has the account number "cash".
 */
public class FilteredTransaction implements Serializable {

    private String id = "";
    private String date = "";
    private String valueDate = "";
    private String accountNumber = "";
    private String description = "";
    private String reference = "";
    private String amount = "";
    private String currency = "";
    private String imagePath = "";

    /**
     * Reads a top-level array of {"_id", "date", "valueDate", "accountNumber", "description",
     * "reference", "amount", "currency", "imagePath"}. Unparsable JSON gives the transactions read
     * so far.
     */
    public static ArrayList<FilteredTransaction> parseList(String json) {
        ArrayList<FilteredTransaction> transactions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FilteredTransaction transaction = new FilteredTransaction();
                transaction.id = object.optString("_id", "");
                transaction.date = object.optString("date", "");
                transaction.valueDate = object.optString("valueDate", "");
                transaction.accountNumber = object.optString("accountNumber", "");
                transaction.description = object.optString("description", "");
                transaction.reference = object.optString("reference", "");
                transaction.amount = object.optString("amount", "");
                transaction.currency = object.optString("currency", "");
                transaction.imagePath = object.optString("imagePath", "");
                transactions.add(transaction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactions;
    }

    public String getId() {
        return id;
    }

    public String getTransactionId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTransactionDate() {
        return date;
    }

    public String getValueDate() {
        return valueDate;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getRemark() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getReceiptUri() {
        return imagePath;
    }
}
