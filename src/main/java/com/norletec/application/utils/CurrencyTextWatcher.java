/*
 * Formats an EditText's contents as a comma-grouped number on every edit, keeping at most
 * decimalPlaces fraction digits. beforeTextChanged snapshots the text. afterTextChanged strips
 * commas and regroups the whole part with an English DecimalFormat, or restores the snapshot when
 * too many decimals were typed. It then writes the result with itself detached and shifts the
 * cursor by the change in length. It must be registered on the same EditText passed to the
 * constructor, since it removes and re-adds itself there.
 */
package com.norletec.application.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyTextWatcher implements TextWatcher {
    /**
     * Text before the latest edit; written back when that edit leaves too many fraction digits.
     */
    String previousText = "";
    private DecimalFormat formatter;
    private EditText editText;
    private int decimalPlaces = 2;

    public CurrencyTextWatcher(EditText editText, int decimalPlaces) {
        NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
        format.setRoundingMode(java.math.RoundingMode.FLOOR);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setCurrencySymbol("");
        symbols.setMinusSign('-');
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        symbols.setMonetaryDecimalSeparator('.');
        formatter = (DecimalFormat) format;
        // Fixed symbols keep the output the same whatever the device locale is.
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setNegativePrefix("-");
        formatter.setNegativeSuffix("");
        formatter.setRoundingMode(java.math.RoundingMode.FLOOR);
        this.editText = editText;
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Do Nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!s.toString().isEmpty()) {
            // detach while reformatting so setText does not re-enter this watcher
            editText.removeTextChangedListener(this);
            int oldLen = editText.getText().length();
            int cursorPos = editText.getSelectionStart();
            // Long.parseLong throws for a lone "-" or a whole part beyond long range; the
            // exception is swallowed before setText, so the field keeps the text as typed.
            try {
                String newText = "";
                String input = s.toString().replaceAll(",", "");
                if (AppHelper.countDecimals(input) <= decimalPlaces) {
                    if (input.contains(".")) {
                        // split drops trailing empty strings, so "12." rebuilds as "12.", and ".5"
                        // keeps an empty whole part and stays ".5".
                        String[] parts = input.split("\\.");
                        String beforeDecimal = "";
                        String afterDecimal = "";
                        if (parts.length > 0) {
                            beforeDecimal = parts[0];
                            if (parts.length > 1) {
                                afterDecimal = parts[1];
                            }
                            if (!beforeDecimal.isEmpty()) {
                                long whole = Long.parseLong(beforeDecimal);
                                // A long zero has no sign, so the minus is put back for input such
                                // as "-0.5"; "1234.5" becomes "1,234.5".
                                beforeDecimal = (whole == 0 && beforeDecimal.startsWith("-") ? "-" : "") + formatter.format(whole);
                            }
                        }
                        newText = beforeDecimal + "." + afterDecimal.substring(0, Math.min(decimalPlaces, afterDecimal.length()));
                    } else {
                        long l = Long.parseLong(input);
                        newText = (l == 0 && input.startsWith("-") ? "-" : "") + formatter.format(l);
                    }
                } else {
                    newText = previousText;
                }
                editText.setText(newText);
                int numLen = editText.getText().length();
                // Typing a fourth digit at the end of "123" gives "1234" and then "1,234", so the
                // cursor moves from 4 to 5.
                int selection = cursorPos + (numLen - oldLen);
                if (selection <= editText.getText().length()) {
                    editText.setSelection(Math.max(0, selection));
                } else {
                    // prevent beyond limits
                    editText.setSelection(editText.getText().length() - 1);
                }
            } catch (Exception nfe) {
                // no changes
            }

            editText.addTextChangedListener(this);
        }
    }
}
