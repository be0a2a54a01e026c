/*
 * Supplies spinner rows that each show the name of one Category from the list passed in. Recycled
 * views keep a holder in their tag, so the label lookup runs only once per inflated view.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.Category;

import java.util.ArrayList;

/**
 * Custom spinner adapter showing category names.
 */

public class ChequeTypeItemAdapter extends BaseAdapter {


    private ArrayList<Category> items;
    private LayoutInflater      inflater;
    private Context context;

    public ChequeTypeItemAdapter(Context context, ArrayList<Category> items) {

        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public Category getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must tell selections apart by position.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;
        final ChequeTypeItemHolder holder;

        if (v == null) {

            v = inflater.inflate(R.layout.spinner_item,viewGroup,false);
            holder = new ChequeTypeItemHolder(v);

            v.setTag(holder);
        }

        else
            holder = (ChequeTypeItemHolder) v.getTag();

        //set values
        holder.label.setText(items.get(position).getName());

        return v;
    }

    private class ChequeTypeItemHolder {

        TextView label;


        private ChequeTypeItemHolder(View view) {

            this.label = (TextView) view.findViewById(R.id.textItem);

        }
    }
}
