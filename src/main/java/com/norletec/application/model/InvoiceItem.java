package com.norletec.application.model;

/**
 * One line of an Ogero invoice: a label and its value, read back as the amount.
 */
public class InvoiceItem extends AmountLabel {

    public void setValue(String value) {
        setAmount(value);
    }
}
