/*
 * Shows the names of Account objects as spinner rows in the shared single-text layout.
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
import com.norletec.application.model.Account;

import java.util.ArrayList;

public class ItemSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<Account> items;

	public ItemSpinnerAdapter(ArrayList<Account> items, Activity activity) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Copies the given items into a fresh list, so later changes to the caller's list do not show
	 * here; observers are not notified.
	 */
	public void replaceItems(ArrayList<Account> items) {
		this.items = new ArrayList<Account>();
		this.items.addAll(items);
	}
	
	/**
	 * Keeps the caller's list by reference and notifies observers so the spinner redraws at once.
	 */
	public void setItems(ArrayList<Account> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		else
			return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null for every position; the adapter offers no item lookup.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ItemSpinnerHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item, null);
			holder = new ItemSpinnerHolder();

			holder.textView = (TextView) convertView.findViewById(R.id.textItem);
			convertView.setTag(holder);
		} else
			holder = (ItemSpinnerHolder) convertView.getTag();

		holder.textView.setText(items.get(position).getName());
		return convertView;
	}

	private class ItemSpinnerHolder {
		private TextView textView;
	}

}
