/*
 * Supplies a spinner with rows built from a list of strings, each showing its string in one text
 * view. The constructor gets the inflater once from the activity. getView inflates the row layout
 * the first time a row is built and reuses recycled rows after that.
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

/**
 * Spinner Adapter.
 */
public class PlateCarSpinnerAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> items;
	private LayoutInflater inflater;

	/**
	 * Constructor.
	 *
	 * @param items       Items
	 * @param activity    Activity
	 */
	public PlateCarSpinnerAdapter(ArrayList<String> items,
			Activity activity) {
		this.activity = activity;
		this.items = items;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Set items method.
	 *
	 * @param items Items
	 */
	public void setItems(ArrayList<String> items) {
		// setItems copies the given list into a new one, so later changes to the caller's list do
		// not reach the spinner. A null argument throws from addAll.
		this.items = new ArrayList<String>();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the spinner shows no rows instead of failing.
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// The holder is cached in the view's tag, so findViewById runs only when a row is first
		// inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.spinner_item_platecar, null);
			holder = new ViewHolder();
			holder.textItem = (TextView) view.findViewById(R.id.textItem);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.textItem.setText(items.get(position));
		return view;
	}

	// View holder.
	private class ViewHolder {
		private TextView textItem;
	}
}
