/*
 * Feeds a spinner with plain strings in the single-text layout, using a list that replaceItems can
 * swap for a copy.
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

public class StringSpinnerAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<String> items;

	public StringSpinnerAdapter2(ArrayList<String> items, Activity activity) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds a new list from the given items, so later changes to the caller's list are not seen;
	 * observers are not notified here.
	 */
	public void replaceItems(ArrayList<String> items) {
		this.items = new ArrayList<String>();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		// A null list from the constructor shows as zero rows.
		if (items == null)
			return 0;
		else
			return items.size();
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
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		StringSpinnerHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item, null);
			holder = new StringSpinnerHolder();

			holder.textView = (TextView) convertView.findViewById(R.id.textItem);
			convertView.setTag(holder);
		} else
			holder = (StringSpinnerHolder) convertView.getTag();

		// Text comes straight from the list at this position, with no formatting.
		holder.textView.setText(items.get(position));
		return convertView;
	}

	private class StringSpinnerHolder {
		private TextView textView;
	}
}
