/*
 * Feeds a spinner from OptionItem objects, showing each item's label. getItem returns the item
 * itself, so selection handlers get the whole object rather than only its label.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.OptionItem;

import java.util.ArrayList;

public class TextSpinnerAdapter extends BaseAdapter {

    private ArrayList<OptionItem> items;
    private LayoutInflater inflater;
    private Context context;

    public TextSpinnerAdapter(Context context, ArrayList<OptionItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so items added by the caller count once
        // notifyDataSetChanged is called.
        return items.size();
    }

    @Override
    public OptionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every id is 0, so ids cannot tell rows apart; use the position or getItem instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpinnerViewHolder holder;
        View vi = convertView;

        if(convertView == null){
            // Passing parent with attach false gives the row the parent's layout parameters
            // without adding it; the spinner adds the view itself.
            vi = inflater.inflate(R.layout.spinner_item, parent, false);
            holder = new SpinnerViewHolder(vi);
            vi.setTag(holder);

        }else{
            // A recycled row already carries its holder, so the text view lookup is skipped.
            holder = (SpinnerViewHolder) vi.getTag();
        }

        OptionItem item = items.get(position);
        holder.label.setText(item.getLabel());


        return vi;
    }

    private class SpinnerViewHolder {
        TextView label;

        private SpinnerViewHolder(View vi) {
            label = (TextView) vi.findViewById(R.id.textItem);
        }
    }

}
