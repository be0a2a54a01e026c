/*
 * Shows a list of strings as spinner rows, each a single text label, and reuses rows through a
 * view holder kept in the row's tag.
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

public class SpinnerTextAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private LayoutInflater inflater;
    private Activity activity;


    public SpinnerTextAdapter(ArrayList<String> items, Activity activity) {
        super();
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the spinner shows no rows.
        if (items == null) return 0;
        else return items.size();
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
        View row = convertView;
        SpinnerViewHolder holder;

        // A new row is inflated and its label looked up once; a recycled row reuses the holder
        // from its tag, and only the text changes per position.
        if (row == null) {
            row = inflater.inflate(R.layout.spinner_item, null);
            holder = new SpinnerViewHolder();

            holder.label = row.findViewById(R.id.textItem);
            row.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) row.getTag();
        }
        holder.label.setText(items.get(position));
        return row;
    }

    private class SpinnerViewHolder {
        private TextView label;
    }
}
