/*
 * A telephone-style keypad view that inflates a twelve-key layout and labels the digit keys. On
 * each key tap it shows the key's tag in an entry field and sends the tag to the current Jabber
 * Guest call. Every constructor calls init, which inflates the layout before setupKeys and the
 * lookup of the digits field, because both search the inflated children. The field's text size is
 * copied into a separate Paint so appendDigit can measure how many trailing characters fit. A
 * right-to-left flag, set once in init, makes appendDigit prefix a left-to-right mark.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.cisco.jabber.guest.sdk.JabberGuestCall;

import java.util.Locale;

/**
 * Define the view for the keypad.
 */
public class KeypadView2 extends FrameLayout implements View.OnClickListener {

    /**
     * Set in init from the script of the first character of the locale's display name, and read
     * only by appendDigit.
     */
    private boolean isRtl;
    private TextView digitsTextView;
    /**
     * Used only to measure text in appendDigit, never to draw; it carries the digits field's text
     * size so its measurements match what the field shows.
     */
    private Paint measurePaint;

    public KeypadView2(Context context) {
        super(context);
        init(context);
    }

    public KeypadView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeypadView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void setupKeys() {
        // Hash and star are listed so they also get the click listener, even though the switch
        // below gives them no label.
        int keys[] = {
                R.id.jgsdk_dial0,
                R.id.jgsdk_dial1,
                R.id.jgsdk_dial2,
                R.id.jgsdk_dial3,
                R.id.jgsdk_dial4,
                R.id.jgsdk_dial5,
                R.id.jgsdk_dial6,
                R.id.jgsdk_dial7,
                R.id.jgsdk_dial8,
                R.id.jgsdk_dial9,
                R.id.jgsdk_dial_hash,
                R.id.jgsdk_dial_star,
        };
        for (int key : keys) {
            final View keyView = findViewById(key);
            TextView textView;
            // Only 0 and 2 to 9 get a two-line label with smaller letters beneath. Keys 1, hash
            // and star keep the text from the layout, and only the relabelled keys are cast to
            // TextView.
            switch (key) {
                case R.id.jgsdk_dial0:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("0<br><small><small>+</small></small>"));
                    break;
                case R.id.jgsdk_dial2:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("2<br><small><small>ABC</small></small>"));
                    break;
                case R.id.jgsdk_dial3:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("3<br><small><small>DEF</small></small>"));
                    break;
                case R.id.jgsdk_dial4:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("4<br><small><small>GHI</small></small>"));
                    break;
                case R.id.jgsdk_dial5:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("5<br><small><small>JKL</small></small>"));
                    break;
                case R.id.jgsdk_dial6:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("6<br><small><small>MNO</small></small>"));
                    break;
                case R.id.jgsdk_dial7:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("7<br><small><small>PQRS</small></small>"));
                    break;
                case R.id.jgsdk_dial8:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("8<br><small><small>TUV</small></small>"));
                    break;
                case R.id.jgsdk_dial9:
                    textView = (TextView) keyView;
                    textView.setText(Html.fromHtml("9<br><small><small>WXYZ</small></small>"));
                    break;

            }
            // The digit sent on a tap comes from the view's tag in onClick, not from the label
            // text set above.
            keyView.setOnClickListener(this);
            keyView.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Appends one key and then trims from the left so the field shows the newest characters that
     * fit its inner width. The mark is stripped first so it is neither doubled nor counted when
     * measuring.
     */
    private void appendDigit(String digit) {
        CharSequence chars = digitsTextView.getText();
        // Drop the left-to-right mark added for RTL locales before appending
        if (chars.length() > 0 && chars.charAt(0) == '\u200E') {
            chars = chars.subSequence(1, chars.length());
        }
        chars = chars + digit;
        int length = chars.length();
        // This relies on the field having been laid out, since getMeasuredWidth is zero before the
        // first measure pass.
        int painterWidth = digitsTextView.getMeasuredWidth() - digitsTextView.getPaddingLeft() - digitsTextView.getPaddingRight();
        // With measureForwards false, breakText counts characters fitting from the end backwards.
        // For example, with 100 px of width, 20 px per character and "123456" after appending, n
        // is 5 and the field keeps "23456".
        int n = measurePaint.breakText(chars, 0, length, false, painterWidth, null);

        // Keep only the trailing digits that fit in the view
        chars = chars.subSequence(length - n, length);

        if (isRtl) {

            // The mark is added after measuring, so it never costs a visible digit, and it keeps
            // the digits in left-to-right order under an RTL layout.
            chars = "\u200E" + chars;
        }
        digitsTextView.setText(chars);
    }

    public void clearDigits() {
        // The guard skips the call when the inflated layout had no digits field.
        if (digitsTextView != null) {
            digitsTextView.setText("");
        }
    }

    @SuppressWarnings("deprecation")
    protected void init(Context c) {
        // Inflation must come first, because setupKeys and the findViewById calls below search the
        // children added here.
        FrameLayout.inflate(getContext(), R.layout.jabber_keypad, this);

        setupKeys();

        digitsTextView = (TextView) findViewById(R.id.jabber_digits_entered);

        measurePaint = new Paint();
        // getTextSize returns pixels, which setTextSize on a Paint also expects, so the
        // measurements match the field.
        measurePaint.setTextSize(digitsTextView.getTextSize());

        // In a layout editor preview, the SDK singleton is not touched.
        if (!isInEditMode()) {
            JabberGuestCall.getInstance().registerContext(getContext());
        }

        Locale locale = c.getResources().getConfiguration().locale;

        String lang = locale.getDisplayName();
        // For example, a display name starting with a Hebrew letter yields
        // DIRECTIONALITY_RIGHT_TO_LEFT and one starting with an Arabic letter yields
        // DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC; any other class clears the flag.
        byte directionality = Character.getDirectionality(lang.charAt(0));
        if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {

            isRtl = true;
        } else {
            isRtl = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Each key's tag must be a String. A key with no tag, or no call instance, makes the tap
        // do nothing: no digit is shown or sent.
        String digit = (String) view.getTag();
        JabberGuestCall call = JabberGuestCall.getInstance();
        if (call == null || digit == null) {
            return;
        }
        // The digit is shown before it is sent, and both use the same tag value.
        appendDigit(digit);
        call.sendDigits(digit);

    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE and hides or shows only the digits field,
     * not the keys.
     */
    public void setDigitsTextViewVisibility(int visibility) {
        digitsTextView.setVisibility(visibility);
    }

}
