/*
 * Supplies DataItem entries to an adapter view as one TextView per row, reusing row views through
 * a SpinnerViewHolder kept in the view's plain tag. The showFullName flag, set at construction,
 * chooses between showing the item's name and a "code - label" text.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.DataItem;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<DataItem> items;
    /**
     * When true each row reads code, " - ", label, so code "A1" with label "First" shows "A1 -
     * First"; when false only the name is shown.
     */
    boolean showFullName;

    public SpinnerAdapter(Activity activity, ArrayList<DataItem> items, boolean showFullName) {
        this.activity = activity;
        this.items = items;
        this.showFullName = showFullName;
    }

    @Override
    public int getCount() {
        return this.items.size();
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
        SpinnerViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_item, null);

            holder = new SpinnerViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textItem);
            // The plain tag is enough here because nothing else is stored on the view.
            convertView.setTag(holder);

        }

        else {

            holder = (SpinnerViewHolder) convertView.getTag();

        }

        if(!showFullName){
            holder.textView.setText(items.get(position).getName());
        }else {
            holder.textView.setText(items.get(position).getCode()+ " - " +items.get(position).getLabel());
        }


        return convertView;
    }


    private class SpinnerViewHolder {
        private TextView textView;
    }
}
