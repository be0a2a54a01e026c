/*
 * Shows a fixed string array in a spinner, one value per row, through a recycled view holder.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;

public class StringArrayAdapter extends BaseAdapter {

	private String[] values;
	private Activity activity;
	private LayoutInflater inflater;

	public StringArrayAdapter(String[] values, Activity activity){
		this.activity = activity;
		this.values = values;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

@Override
public int getCount() {
	if (values == null)
		return 0;
	return values.length;
}

	@Override
	public Object getItem(int i) {
		// Null for every position, so callers read the chosen value from their array by index.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

@Override
public View getView(int position, View v, ViewGroup parent) {

	StringArrayViewHolder viewHolder = null;
	View row = null;

	if (v == null) {
		viewHolder = new StringArrayViewHolder();

		// A null root means the root element's layout parameters are not applied from the spinner.
		row = inflater.inflate(R.layout.spinner_item, null);

		viewHolder.label	= (TextView)row.findViewById(R.id.textItem);

		row.setTag(viewHolder);
	}else{
		row = v;
		viewHolder = (StringArrayViewHolder)v.getTag();
	}

	// Positions stay within bounds because getCount reports the array length.
	viewHolder.label.setText(values[position]);

	return row;
}

	private class StringArrayViewHolder{

		private TextView label;
	}
}
