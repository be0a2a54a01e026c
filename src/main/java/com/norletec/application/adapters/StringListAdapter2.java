/*
 * Shows an ArrayList of strings in a spinner, one string per row, reusing inflated rows through a
 * view holder stored as the row's tag.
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

public class StringListAdapter2 extends BaseAdapter {

    private ArrayList<String> list;
    private Activity activity;
    private LayoutInflater inflater;

    public StringListAdapter2(ArrayList<String> values, Activity act){
        activity = act;
        // The caller's list is kept as is, not copied, so changes made to it show up after
        // notifyDataSetChanged.
        list = values;
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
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
    public View getView(int position, View v, ViewGroup parent) {
        StringListViewHolder viewHolder = null;
        View row = null;

        if (v == null) {
            viewHolder = new StringListViewHolder();

            // A null root means the root element's layout parameters are not applied from the
            // spinner.
            row = inflater.inflate(R.layout.spinner_item, null);

            viewHolder.label	= (TextView)row.findViewById(R.id.textItem);

            row.setTag(viewHolder);
        }else{
            row = v;
            viewHolder = (StringListViewHolder)v.getTag();
        }

        // Gives blank text when the list is empty.
        if(list.size() == 0){
            viewHolder.label.setText("");
        }

        if(list.size() != 0) {
            // Both branches show the string at the given position; row 0 gets no special text.
            if (position == 0) {

                viewHolder.label.setText(list.get(0));

            } else {

                viewHolder.label.setText(list.get(position));

            }
        }

        return row;
    }

    private class StringListViewHolder{

        private TextView label;
    }
}
