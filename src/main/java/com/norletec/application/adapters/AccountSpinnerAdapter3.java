/*
 * Feeds a spinner from a list of string arrays, one text line per array, recycling row views
 * through a ViewHolder kept in the view's tag. Row 0 is blanked both on screen and in the list
 * itself. Every other non-empty row shows an account label built from element 1 and element 0,
 * joined with " - ".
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
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class AccountSpinnerAdapter3 extends BaseAdapter {
	private ArrayList<String[]> items;

    private LayoutInflater inflater;

    public AccountSpinnerAdapter3(ArrayList<String[]> items, Activity context) {
    	this.items = items;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing, so the spinner can be attached before
        // a list exists.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers read the original list by position instead.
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
        
        // An empty row is drawn blank and stays in the list, so later rows keep their positions.
        if(items.get(position).length==0){
        	holder.text.setText("");
        }
        
        // For row 0, element 0 is overwritten in the caller's list, so the value it held is lost
        // after the first draw. Other rows need element 1 to parse as an int, or a
        // NumberFormatException is thrown. For example, {"1234", "2"} shows the label for 2, then
        // " - 1234".
        if(position < items.size() && items.get(position).length!=0){
        	if (position == 0) {
        		items.get(position)[0] = "";
        		holder.text.setText(items.get(position)[0]);
        	} else {
        		holder.text.setText(AppHelper.getAccountLabel(Integer.parseInt(items.get(position)[1])) + " - "
        				+ items.get(position)[0]);
        	}
        }
        
        return convertView;
    }

    private class ViewHolder {
        private TextView text;
    }
}
