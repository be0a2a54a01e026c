/*
 * Feeds a spinner with plain strings, one per row, drawn into the spinner_item layout through a
 * cached view holder; unlike the account spinner, it shows every entry as given.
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

public class StringSpinnerAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private LayoutInflater inflater;
    private Activity activity;

    public StringSpinnerAdapter(ArrayList<String> items, Activity activity) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the given strings into a new list, so later changes to the caller's list do not reach
     * the adapter.
     */
    public void setItems(ArrayList<String> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows instead of throwing.
        if (items == null)
            return 0;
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

        StringSpinnerViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, null);

            viewHolder = new StringSpinnerViewHolder();

            viewHolder.textView = (TextView) convertView.findViewById(R.id.textItem);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StringSpinnerViewHolder) convertView.getTag();
        }

        // Recycled views keep their holder in the tag, so only the text changes for each position.
        viewHolder.textView.setText(items.get(position));
        return convertView;
    }

    private class StringSpinnerViewHolder {
        private TextView textView;
    }
}
