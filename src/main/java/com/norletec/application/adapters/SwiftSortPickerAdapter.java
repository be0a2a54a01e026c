/*
 * Backs an autocomplete list of string-array rows, filters them by the typed text, and returns the
 * tapped row to the activity as its result. A copy of the starting rows is kept, so each filter
 * pass searches the full set while matches replace the displayed rows. filterType, "Swift" or
 * "Sort", sets three things: which columns are matched, which column goes into the text box, and
 * the result code set on pick. Each row displays column 1.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norletec.application.R;

import java.util.ArrayList;

public class SwiftSortPickerAdapter extends ArrayAdapter<String[]> {

	Activity activity;
	private ArrayList<String[]> items;
	private ArrayList<String[]> originalItems;
	private ArrayList<String[]> filteredItems;
	String filterType;
	private int layoutResId;

	public SwiftSortPickerAdapter(Context context, int textViewResourceId,
			Activity activity,
			ArrayList<String[]> items, String filterType) {

		super(context, textViewResourceId, items);

		this.items = items;
		this.activity = activity;
		this.filterType = filterType;
		// clone copies the list but not the arrays, so rows are shared. Later clear and add calls
		// leave this copy's contents intact.
		this.originalItems = (ArrayList<String[]>) items.clone();
		this.filteredItems = new ArrayList<String[]>();
		this.layoutResId = textViewResourceId;
	}

	Filter filter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {

			String s[] = (String[]) resultValue;
			String onlyBICSWIFT = s[0];
			String namesBICSwiftAndName = s[1];
			// A picked suggestion fills the text box with column 0 for "Swift" and column 1 for
			// any other type.
			if (filterType.equals("Swift"))
				return onlyBICSWIFT;
			else
				return namesBICSwiftAndName;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a case-insensitive substring test: columns 0, 2 and 3 for "Swift",
			// columns 1 and 0 for "Sort". Any other type matches nothing. A null constraint gives
			// empty results.
			if (constraint != null) {

				// Retrieve the autocomplete results.
				ArrayList<String[]> filteredItems = new ArrayList<String[]>();
				if (filterType.equals("Swift")) {

					for (String[] row : originalItems) {
						if (row[0].toLowerCase().contains(
								constraint.toString().toLowerCase())
								|| row[2].toLowerCase().contains(
										constraint.toString().toLowerCase())
								|| row[3].toLowerCase().contains(
										constraint.toString().toLowerCase())){
							filteredItems.add(row);
						}
					}
				} else if(filterType.equals("Sort")){
					for (String[] row : originalItems) {
						if (row[1].toLowerCase().contains(
								constraint.toString().toLowerCase())
								|| row[0].toLowerCase().contains(
										constraint.toString().toLowerCase())){
							filteredItems.add(row);
						}
					}
				}

				// Assign the data to the FilterResults
				FilterResults filterResults = new FilterResults();
				filterResults.values = filteredItems;
				filterResults.count = filteredItems.size();
				return filterResults;
			} else {
				return new FilterResults();
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<String[]> filteredList = (ArrayList<String[]>) results.values;
			// Only a non-empty result replaces the rows. When nothing matches, the previously
			// shown rows stay.
			if (results != null && results.count > 0) {
				clear();
				for (String[] c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if(view == null){
			// only inflate the view if it's null
			LayoutInflater inflater = (LayoutInflater)
					getContext().getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
			// The row layout is the resource id given to the constructor, and it must contain
			// R.id.textItem, since otherwise the row stays blank.
			view = inflater.inflate(layoutResId, null);
		}

		String[] data = items.get(position);

		if (data!=null) {
			TextView text = (TextView) view.findViewById(R.id.textItem);
			if(text != null){
				text.setText(data[1]);
				// The whole row array rides on the tag, so the click handler returns every column,
				// not just the shown name.
				text.setTag(R.string.app_name, data);

				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] temp = (String[]) v.getTag(R.string.app_name);
						// Return the picked entry in the result intent.

						Intent intent = new Intent();

						Bundle data = new Bundle();
						data.putStringArray("dataPick", temp);
						intent.putExtras(data);

						// Set the intent as the result of the activity and close it.
						if (filterType.equals("Swift")) 
							activity.setResult(329, intent);
						else if (filterType.equals("Sort"))
							activity.setResult(328, intent);

						// The activity finishes for any filter type. If filterType is neither
						// "Swift" nor "Sort", no result is set and the caller receives the default
						// cancelled result.
						activity.finish();
					}
				});
			}
		}

		return view;
	}
}
