/*
 * Lists expense categories inside a popup window, showing each category's name. A tap passes the
 * row's position and the whole list to onCategorySelected on the host activity's current
 * StatisticsFragment, then dismisses the popup.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.MyExpensesNewActivity;
import com.norletec.application.ebanking_activities.enrollement.MyExpensesActivity;
import com.norletec.application.ebanking_activities.enrollement.fragments.StatisticsFragment;
import com.norletec.application.model.Category;

import java.util.ArrayList;

public class PopupSpinnerAdapter extends BaseAdapter {

	private ArrayList<Category> items;
	private LayoutInflater inflater;
	private Activity activity;
	PopupWindow popup;

	public PopupSpinnerAdapter(Activity _activity,  ArrayList<Category> items, PopupWindow _popup){
		this.items = items;
		this.activity = _activity;
		this.popup = _popup;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Category getItem(int position) {
		// Returns the real Category, unlike the adapters here whose getItem returns null.
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		PopupViewHolder holder;
		View vi = convertView;

		if(convertView == null){
			// Passing parent with attach false applies the parent's layout parameters without
			// adding the view; the list adds the view itself.
			vi = inflater.inflate(R.layout.spinner_item_black, parent, false);
			holder = new PopupViewHolder(vi);
			vi.setTag(holder);
		}else{
			holder = (PopupViewHolder)vi.getTag();
		}

		Category cat = items.get(pos);
		holder.label.setText(cat.getName());
		// The position is kept in the tag, so the handler reads the position the recycled row
		// currently shows.
		holder.itemLayout.setTag(pos);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (int)view.getTag();
				// The host must be MyExpensesActivity or MyExpensesNewActivity, each with a
				// StatisticsFragment as its current fragment; any other activity falls to the
				// second cast, which throws ClassCastException.
				if(activity instanceof MyExpensesActivity)
					((StatisticsFragment)((MyExpensesActivity)activity).getCurrentFragment()).onCategorySelected(position, items);
				else
					((StatisticsFragment)((MyExpensesNewActivity)activity).getCurrentFragment()).onCategorySelected(position, items);
				// Dismissed after the callback, so the fragment handles the selection before the
				// popup closes.
				popup.dismiss();
			}
		});

		return vi;
	}

	private class PopupViewHolder {
		TextView label;
		RelativeLayout itemLayout;

		private PopupViewHolder(View vi) {
			label = (TextView) vi.findViewById(R.id.textItem);
			itemLayout = (RelativeLayout) vi.findViewById(R.id.rlItem);
		}
	}

}
