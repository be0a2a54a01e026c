/*
 * Supplies renewal-mode spinner rows from String arrays holding a code at index 0 and a name at
 * index 1. A row shows "code - name" when both are present. It shows the first element alone when
 * either part is empty, or when the first element is the prompt "Select Renewal Mode".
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
 * Custom adapter for renewal modes.
 */

public class RenewalModeSpinnerAdapter extends BaseAdapter {

    private Activity                activity;
    private ArrayList<String[]>     items;
    private LayoutInflater inflater;

    public RenewalModeSpinnerAdapter(ArrayList<String[]> items, Activity activity) {
        this.activity = activity;
        this.items    = items;

        // Note the argument order: the items come before the activity.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows instead of failing on the
        // count.
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        RenewalModeSpinnerHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.spinner_item,null);
            holder = new RenewalModeSpinnerHolder();
            holder.label = (TextView) v.findViewById(R.id.textItem);
            v.setTag(holder);
        }

        else
            holder = (RenewalModeSpinnerHolder) v.getTag();


        // Every entry needs at least two elements; {"M", "Monthly"} shows "M - Monthly", while
        // {"Select Renewal Mode", ""} shows just the prompt.
        if(!items.get(position)[0].isEmpty() && !items.get(position)[1].isEmpty() && !items.get(position)[0].equals("Select Renewal Mode"))
            holder.label.setText(items.get(position)[0] + " - " + items.get(position)[1]);
        else
            holder.label.setText(items.get(position)[0]);

        // The same view serves both the closed spinner and its dropdown, since no separate
        // dropdown view is supplied.
        return v;
    }

    private class RenewalModeSpinnerHolder {
        private TextView label;
    }
}
