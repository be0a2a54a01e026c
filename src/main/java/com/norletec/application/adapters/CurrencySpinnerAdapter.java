/*
 * Feeds a currency spinner from string arrays. Row 0 becomes a "Select Currency" prompt, and every
 * other row shows its second element followed by its first in parentheses.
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

public class CurrencySpinnerAdapter extends BaseAdapter{

	private ArrayList<String[]> currencies;
	private Activity activity;
	private LayoutInflater inflater;

	public CurrencySpinnerAdapter(ArrayList<String[]> data, Activity activity){
		this.activity = activity;
		currencies = data;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

@Override
public int getCount() {
	if (currencies == null)
		return 0;
	return currencies.size();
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
public View getView(int position, View v, ViewGroup parent) {

	CurrencyViewHolder viewHolder = null;
	View row = null;

	if (v == null) {
		viewHolder = new CurrencyViewHolder();

		row = inflater.inflate(R.layout.spinner_item, null);

		viewHolder.label	= (TextView)row.findViewById(R.id.textItem);

		row.setTag(viewHolder);
	}else{
		row = v;
		viewHolder = (CurrencyViewHolder)v.getTag();
	}

	// An empty array gives a blank row instead of an index error further down.
	if(currencies.get(position).length == 0){
		viewHolder.label.setText("");
	}

	if(currencies.get(position).length != 0) {
		if (position == 0) {

			// Overwrites element 0 of the caller's first array with the prompt, changing the
			// shared data.
			currencies.get(position)[0] = "Select Currency";
			viewHolder.label.setText(currencies.get(position)[0]);

		} else {

			// Needs at least two elements; {"A","B"} shows as "B (A)".
			viewHolder.label.setText(currencies.get(position)[1] + " (" + currencies.get(position)[0] + ")");

		}
	}

	return row;
	}

	private class CurrencyViewHolder{

		private TextView label;
	}
}
