/*
 * Shows CurrencyItem names in a spinner using the white item layout. getItem returns the
 * CurrencyItem itself, so the selected object can be read directly.
 */
package com.norletec.application.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.CurrencyItem;

import java.util.ArrayList;

public class WhiteSpinnerAdapter extends BaseAdapter {

	private ArrayList<CurrencyItem> items;
	private LayoutInflater inflater;
	private Context context;
	public WhiteSpinnerAdapter(Context context, ArrayList<CurrencyItem> items){
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CurrencyItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every id is 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WhiteViewHolder holder;
		View vi = convertView;

		if(convertView == null){
			// Attach false with parent applies the parent's layout parameters while leaving the
			// adding of the view to the spinner.
			vi = inflater.inflate(R.layout.spinner_item_white, parent, false);
			holder = new WhiteViewHolder(vi);
			vi.setTag(holder);
		}else{
			holder = (WhiteViewHolder)vi.getTag();
		}

		// Only the name is shown; the rest of the CurrencyItem is reached through getItem.
		holder.label.setText(items.get(position).getName());

		return vi;
	}

	private class WhiteViewHolder{

		TextView label;

		private WhiteViewHolder(View vi){
			label = (TextView)vi.findViewById(R.id.textItem);
		}
	}
}
