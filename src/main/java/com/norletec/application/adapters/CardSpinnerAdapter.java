/*
 * Feeds a card spinner from string arrays, turning the first row into a "Select a card" prompt.
 * Every other row shows the card number split into dashed groups of four, followed by two more
 * fields of the array in parentheses.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;

import java.util.ArrayList;

public class CardSpinnerAdapter extends BaseAdapter{

    /**
     * Each entry after the first needs at least six elements, since getView reads indices 0, 3 and
     * 5.
     */
    private ArrayList<String[]> cards;
    private Activity activity;
    private LayoutInflater inflater;

    public CardSpinnerAdapter(ArrayList<String[]> data, Activity activity){
        this.activity = activity;
        cards = data;
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

@Override
public int getCount() {
    if (cards == null)
        return 0;
    return cards.size();
}

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns the input unchanged when it has four or fewer characters or a length not divisible
     * by four. Otherwise it joins four-character groups with dashes, e.g. 1234567812345678 becomes
     * 1234-5678-1234-5678. A null argument throws before the try.
     */
    public String formatCardNumber(String cardNumber){
        String num = "";

        if (cardNumber.length() <= 4) {
            return cardNumber;
        }else if ((cardNumber.length() % 4) != 0) {
            return cardNumber;
        }else {
            try {
                int index = 0;

                while (index < cardNumber.length()) {
                    int end = index + 4;
                    if (end <= cardNumber.length()) {
                        String info = cardNumber.substring(index, end);
                        num += info;
                        // Puts a dash after every group but the last: for length 8, end 4 is below
                        // 7 so a dash follows, while end 8 is not below 7.
                        if (end != cardNumber.length() - 1) {
                            if (end < cardNumber.length() - 1) {
                                num += "-";
                            }
                        }
                    }
                    index = end;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If slicing fails, the raw number is shown.
                num = cardNumber;
            }
        }

        return num;
    }
@Override
public View getView(int position, View v, ViewGroup parent) {

        CardViewHolder viewHolder = null;
        View row = null;

        if (v == null) {
        viewHolder = new CardViewHolder();

        // A null root means the root element's layout parameters are not applied from the spinner.
        row = inflater.inflate(R.layout.spinner_item, null);

        viewHolder.label	= (TextView)row.findViewById(R.id.textItem);

        row.setTag(viewHolder);
        }else{
        row = v;
        viewHolder = (CardViewHolder)v.getTag();
        }

        if(position == 0){

            // Writes the prompt into element 0 of the caller's first array, so that entry's own
            // value is lost from the shared list.
            cards.get(position)[0] = "Select a card";
            viewHolder.label.setText(cards.get(position)[0]);

        }else {
            String cardNumber = "";
            try {
                // Falls back to the unformatted value if formatting throws.
                cardNumber = formatCardNumber(cards.get(position)[0]);
            } catch (Exception e) {
                cardNumber = cards.get(position)[0];
                e.printStackTrace();
            }

            try {
                String availBalance = cards.get(position)[4].replace(" ", "").replace("-", "");
                // Produces "number (index5 index3)", e.g. index 5 "X" and index 3 "Y" give
                // "1234-5678 (X Y)".
                viewHolder.label.setText(cardNumber + " (" + cards.get(position)[5] + " " + cards.get(position)[3] + ")");
            } catch (Exception e) {
                String availBalance2 = cards.get(position)[4].replace(" ", "").replace("-", "");
                viewHolder.label.setText(cardNumber + " (" + cards.get(position)[5] + " " + cards.get(position)[3] + ")");
            }
        }

        return row;
        }

private class CardViewHolder{

    private TextView label;
}
}
