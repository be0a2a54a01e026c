/*
 * Shows a list of plain strings, one per row, in the single-text spinner layout.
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

public class StringListAdapter extends BaseAdapter {

	Activity act;
	ArrayList<String> items;

	public StringListAdapter(ArrayList<String> items, Activity act) {
		this.act = act;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list yields no rows instead of a NullPointerException.
		if (items == null)
			return 0;
		else
			return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; row text is read straight from the list in getView.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringListHolder holder;

		// A view is inflated only when none is recycled, and the holder caches its text view so
		// later binds skip the lookup.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(act);
			convertView = vi.inflate(R.layout.spinner_item, null);

			holder = new StringListHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textItem);

			convertView.setTag(holder);
		} else {
			holder = (StringListHolder) convertView.getTag();
		}

		holder.textView.setText(items.get(position));

		return convertView;
	}

	public class StringListHolder {
		public TextView textView;

	}

}
