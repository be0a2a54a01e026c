/*
 * Applies comma-grouped number formatting to an EditText and also sizes a second view to it. After
 * each edit it strips commas, regroups the whole part and cuts the fraction to decimalPlaces
 * digits. When too many decimals were typed, it restores the pre-edit snapshot instead. The text
 * is written with the watcher detached, and the cursor is shifted by the change in length. Last,
 * targetView's layout width is set from the EditText's measured width, even when the field is
 * empty.
 */
package com.norletec.application.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ResizingCurrencyWatcher implements TextWatcher {
    String previousText = "";
    private DecimalFormat formatter;
    private EditText editText;
    private int decimalPlaces = 2;
    /**
     * View whose layout width follows the EditText; its layout params must be non-null when
     * afterTextChanged runs.
     */
    View targetView;

    public ResizingCurrencyWatcher(EditText editText, View targetView, int decimalPlaces) {
        this.targetView = targetView;
        NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
        format.setRoundingMode(java.math.RoundingMode.FLOOR);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        symbols.setCurrencySymbol("");
        symbols.setMinusSign('-');
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        symbols.setMonetaryDecimalSeparator('.');
        formatter = (DecimalFormat) format;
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
            // A parse failure in Long.parseLong, such as a lone "-", is swallowed before setText,
            // which leaves the typed text in place; the watcher is still re-attached below.
            try {
                String newText = "";
                String input = s.toString().replaceAll(",", "");
                if (AppHelper.countDecimals(input) <= decimalPlaces) {
                    if (input.contains(".")) {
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
                                // Restores the minus that formatting a long zero drops, so "-0.5"
                                // stays negative.
                                beforeDecimal = (whole == 0 && beforeDecimal.startsWith("-") ? "-" : "") + formatter.format(whole);
                            }
                        }
                        // Caps the fraction: with decimalPlaces 2, "1234.5" becomes "1,234.5" and
                        // "7." stays "7.".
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
                int selection = cursorPos + (numLen - oldLen);
                // Out-of-range results are clamped: a result of 0 or less puts the cursor at 0,
                // and one past the end puts it just before the last character.
                if (selection > 0 && selection <= editText.getText().length()) {
                    editText.setSelection(selection);
                } else {
                    // prevent beyond limits
                    editText.setSelection(selection <= 0 ? 0 : editText.getText().length() - 1);
                }
            } catch (Exception nfe) {
                // no changes
            }

            editText.addTextChangedListener(this);
        }
        // Sits outside the empty check, so clearing the field still resizes; the width is the
        // EditText's last measured width plus 80 pixels.
        int width = editText.getMeasuredWidth();
        targetView.getLayoutParams().width = width + 80;
        targetView.requestLayout();
    }
}
