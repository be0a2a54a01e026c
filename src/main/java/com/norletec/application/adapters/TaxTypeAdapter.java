/*
 * Backs a spinner of tax payment types stored as string arrays. Row 0 always shows a fixed prompt,
 * and every other row shows element 1 of its array. A null list is reported as zero rows.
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

public class TaxTypeAdapter extends BaseAdapter {



    /**
     * Element 1 of each array is the label shown, and element 0 of the first array is overwritten
     * with the prompt.
     */
    private ArrayList<String[]> items;
    private Activity activity;
    private LayoutInflater inflater;
    public TaxTypeAdapter(ArrayList<String[]> mItems, Activity mActivity){
        activity = mActivity;
        items = mItems;
        inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        ItemHolder itemHolder;
        if(convertView == null){
            // Inflated with a null parent, so spinner_item's root layout parameters are not
            // resolved against the spinner.
            convertView = inflater.inflate(R.layout.spinner_item, null);
            itemHolder = new ItemHolder();
            itemHolder.textView = (TextView) convertView.findViewById(R.id.textItem);
            convertView.setTag(itemHolder);
        }else
            itemHolder = (ItemHolder) convertView.getTag();

        if(position == 0){
            // The adapter keeps the caller's list rather than a copy, so this write also changes
            // element 0 of the first array for anyone else holding that list.
            items.get(position)[0] = "Select tax payment type";
            itemHolder.textView.setText(items.get(position)[0]);
        }else
            itemHolder.textView.setText(items.get(position)[1]);

        return convertView;
    }

    private class ItemHolder{
        private TextView textView;
    }
}
