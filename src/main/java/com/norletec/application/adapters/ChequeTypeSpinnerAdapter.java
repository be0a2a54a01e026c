/*
 * Supplies chequebook-type spinner rows from String arrays, where index 0 is a code and index 1 is
 * a description. Row 0 is always shown as the prompt "Select Chequebook type", and later rows show
 * code and description joined by a space. Views are reused through a holder kept in each view's
 * tag.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;

import java.util.ArrayList;

/**
 * Custom adapter for chequebook types.
 */

public class ChequeTypeSpinnerAdapter extends BaseAdapter {

    Activity                activity;
    ArrayList<String[]>     items;
    LayoutInflater          inflater;

    public ChequeTypeSpinnerAdapter(Activity activity, ArrayList<String[]> items) {

        this.activity = activity;
        this.items    = items;

        // The inflater comes from the activity, so rows are styled with the activity's theme.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        ChequeTypeSpinnerHolder holder;

        if (v == null) {

            // Inflates without a parent, so the layout's own root layout parameters are not
            // applied.
            v = inflater.inflate(R.layout.spinner_item,null);
            holder = new ChequeTypeSpinnerHolder();

            holder.label = (TextView) v.findViewById(R.id.textItem);

            v.setTag(holder);
        }

        else
            holder = (ChequeTypeSpinnerHolder) v.getTag();

        if(items.get(position).length == 0){
            items.remove(position);
        }

        //set label
        if(position < items.size() && items.get(position).length != 0) {
            if (position == 0) {
                // Writes the prompt into the shared array as well as the label, so element 0 of
                // the first entry holds the prompt text from then on.
                items.get(position)[0] = "Select Chequebook type";
                holder.label.setText(items.get(position)[0]);
            } else {
                // Shows a row such as {"A1", "Standard"} as "A1 Standard".
                holder.label.setText(items.get(position)[0] + " " + items.get(position)[1]);
            }
        }

        return v;
    }

    private class ChequeTypeSpinnerHolder {

        private TextView label;
    }
}
