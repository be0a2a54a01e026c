/*
 * Reformats the text of an EditText as the user types. It groups the integer part with commas and
 * caps the digits after the point at a set count. Input with too many decimals reverts to the text
 * from before the edit. beforeTextChanged snapshots the text, and afterTextChanged detaches the
 * watcher, rewrites the text, shifts the cursor by the change in length, and then reattaches.
 */
package com.norletec.application.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalTextWatcher implements TextWatcher {
    /**
     * Set by the constructor. The initial value of 2 is always overwritten.
     */
    private int decimalPlaces = 2;
    private DecimalFormat formatter;
    private EditText editText;
    String previousText = "";

    public DecimalTextWatcher(EditText editText, int decimalPlaces) {
        NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
        format.setRoundingMode(RoundingMode.FLOOR);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setCurrencySymbol("");
        otherSymbols.setMinusSign('-');
        otherSymbols.setGroupingSeparator(',');
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setMonetaryDecimalSeparator('.');

        formatter = (DecimalFormat) format;
        formatter.setDecimalFormatSymbols(otherSymbols);
        formatter.setNegativePrefix("-");
        formatter.setNegativeSuffix("");
        formatter.setRoundingMode(RoundingMode.FLOOR);

        this.editText = editText;
        this.decimalPlaces = decimalPlaces;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saved so that afterTextChanged can fall back to the text from before this keystroke.
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is left alone, so clearing the field is never reformatted.
        if (!s.toString().isEmpty()) {
            // Detached first so that setText below does not call this method again recursively. It
            // is reattached at the end, even after an exception.
            editText.removeTextChangedListener(this);
            int oldLength = editText.getText().length();
            int cursorPos = editText.getSelectionStart();
            try {
                // Commas are stripped so that already formatted text parses again, e.g. "1,2345"
                // becomes "12345" and then "12,345".
                String sValue = s.toString().replaceAll(",", "");
                String newText = previousText;
                // When AppHelper.countDecimals reports more decimals than allowed, newText stays
                // as previousText and the keystroke is undone.
                if (AppHelper.countDecimals(sValue) <= decimalPlaces) {
                    String integerPart = "";
                    String decimalPart = "";
                    if (sValue.contains(".")) {
                        // Java drops trailing empty parts, so "12." gives ["12"] and the result
                        // keeps "12." with an empty decimal part. ".5" gives ["", "5"], which
                        // skips formatInteger and yields ".5".
                        String[] values = sValue.split("\\.");
                        if (values.length > 0) {
                            integerPart = values[0];
                            if (values.length > 1) {
                                decimalPart = values[1];
                            }
                            if (!integerPart.isEmpty())
                                integerPart = formatInteger(integerPart);
                        }
                        newText = integerPart + "." + decimalPart.substring(0, Math.min(decimalPlaces, decimalPart.length()));
                    } else {
                        // Long.parseLong throws on a lone "-", on other non-digits and on values
                        // beyond the long range. The catch below swallows the exception before
                        // setText, so the field keeps what was typed.
                        newText = formatInteger(sValue);
                    }
                }
                editText.setText(newText);
                // Example: "1234" with the cursor at 4 becomes "1,234". The length grows by 1, so
                // the cursor moves to 5 and stays after the same digit.
                int diff = editText.getText().length() - oldLength;
                cursorPos += diff;
                if (cursorPos > 0 && cursorPos <= editText.getText().length())
                    editText.setSelection(cursorPos);
                else if (cursorPos <= 0)
                    editText.setSelection(0);
                else
                    editText.setSelection(editText.getText().length() - 1);
            } catch (Exception ignored) {
            }
            editText.addTextChangedListener(this);
        }
    }

    // Formats an integer string, keeping the minus sign of a negative zero.
    private String formatInteger(String value) {
        // Parsing drops leading zeros, e.g. "007" is shown as "7".
        long number = Long.parseLong(value);
        return (number == 0 && value.startsWith("-") ? "-" : "") + formatter.format(number);
    }
}
