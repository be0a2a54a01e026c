/*
 * Lists standing orders held as string arrays, each row showing the reference as its title and the
 * amount followed by the currency in parentheses. Row views are recycled through a ViewHolder
 * stored under a keyed tag. Tapping a row starts PersonalizeAccountActivity for result. It passes
 * the whole array, a 1-based row number as "routine_args", and the page that AppHelper.getPage
 * returns for that number.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.PersonalizeAccountActivity;
import com.norletec.application.utils.AppHelper;

import java.util.ArrayList;

public class StandingOrderAdapter extends BaseAdapter {
	/*
	 * item is a String[] with the amount at 0, the currency at 2 and the
	 * reference at 3
	 */
	Activity activity;
	ArrayList<String[]> items;
	private LayoutInflater inflater;

	public StandingOrderAdapter(Activity activity, ArrayList<String[]> items) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		TextView title;
		TextView amount;
	}

	@Override
	public int getCount() {
		// items must be non-null; there is no guard here.
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.sto_inf,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.stoRefAndType);
			holder.amount = (TextView) convertView
					.findViewById(R.id.stoAmountAndCurr);
			convertView.setTag(R.string.app_name, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.app_name);
		}
		// Every array needs at least four elements, or indexing throws. For example, {"150.00",
		// "x", "EUR", "Rent"} shows "Rent" and "150.00 (EUR)".
		holder.title.setText(items.get(position)[3]);
		holder.amount.setText(items.get(position)[0] + " ("
				+ items.get(position)[2] + ")");
		convertView.setTag(R.id.view1, items.get(position));
		// The stored number is 1-based: the third row sends 3.
		convertView.setTag(R.id.view2, position + 1);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] row = (String[]) v.getTag(R.id.view1);
				int routineArgs = (Integer) v.getTag(R.id.view2);
				Intent intent = new Intent(activity, PersonalizeAccountActivity.class);
				intent.putExtra("data", row);
				intent.putExtra("routine_args", routineArgs);
				intent.putExtra("page",
						AppHelper.getPage(routineArgs));
				// The result comes back to the activity's onActivityResult under request code 326.
				activity.startActivityForResult(intent, 326);
			}
		});
		return convertView;
	}

}
