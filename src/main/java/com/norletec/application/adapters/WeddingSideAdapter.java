/*
 * Feeds a spinner from string arrays, recycling row views through a ViewHolder kept in the view's
 * tag. Row 0 is turned into a prompt by overwriting its first element in the list itself. Every
 * later row shows element 1 followed by element 0 in parentheses. A null list reports zero rows.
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

public class WeddingSideAdapter extends BaseAdapter {

    private ArrayList<String[]> items;

    private Activity activity;

    private LayoutInflater inflater;

    public WeddingSideAdapter(ArrayList<String[]> items, Activity context) {
        this.activity = context;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.textItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // Writing into the list replaces whatever element 0 of the first array held, so that
            // value is no longer available to later readers of the list.
            items.get(position)[0] = "Select Wedding Side";
            holder.text.setText(items.get(position)[0]);
        } else {
            // Each row past the first needs two elements, or indexing throws. For example, {"A",
            // "B"} shows "B (A)".
            holder.text.setText(items.get(position)[1] + " (" + items.get(position)[0] + ")");
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView text;
    }
}
