/*
 * Feeds a spinner from string-array rows whose element 0 holds a mobile number, recycling row
 * views through a ViewHolder in the view's tag. Row 0 is blanked in the list itself. Later rows
 * show the number grouped as two, three and three characters. Empty arrays are deleted from the
 * backing list while rows are drawn.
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

public class MobileNumberAdapter extends BaseAdapter {

    private ArrayList<String[]> items;

    private LayoutInflater inflater;

    public MobileNumberAdapter(ArrayList<String[]> items, Activity context) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // Removing here shrinks the list during drawing, so every later row moves up one index.
        // This position then shows the array that moved into it, or keeps its previous text if the
        // position is now past the end.
        if (items.get(position).length == 0) {
            items.remove(position);
        }

        if (position < items.size() && items.get(position).length != 0) {
            if (position == 0) {
                items.get(position)[0] = "";
                holder.text.setText(items.get(position)[0]);
            } else {
                try {
                    // A number such as "12345678" becomes "12 345 678". Characters after index 8
                    // are dropped, so "1234567890" shows the same. A value shorter than 8
                    // characters makes substring throw.
                    String parsedValue = items.get(position)[0].substring(0, 2) + " " + items.get(position)[0].substring(2, 5) + " " + items.get(position)[0].substring(5, 8);
                    holder.text.setText(parsedValue);
                } catch (Exception e) {
                    // Any exception from the substrings falls back to the unformatted number.
                    holder.text.setText(items.get(position)[0]);
                    e.printStackTrace();
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView text;
    }
}
