/*
 * Feeds a spinner with debit-account rows given as String arrays. Row 0 shows a fixed prompt, and
 * every other row shows field 2 with its spaces and dashes removed, followed by fields 4 and 3 in
 * brackets.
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

public class DebitAccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<String[]> accounts;

	public DebitAccountAdapter(ArrayList<String[]> contacts, Activity activity) {
		this.activity = activity;
		accounts = contacts;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows rather than throwing.
		if (accounts == null)
			return 0;
		else
			return accounts.size();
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
		DebitAccountHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item, null);
			holder = new DebitAccountHolder();

			holder.textView = (TextView) convertView.findViewById(R.id.textItem);
			convertView.setTag(holder);
		} else
			holder = (DebitAccountHolder) convertView.getTag();

		if (position == 0) {
			// The prompt overwrites field 0 of the caller's first row.
			accounts.get(position)[0] = "Select debit account";
			holder.textView.setText(accounts.get(position)[0]);
		} else {
			String acc="";
			try {
				// For field 2 "12 34-56", field 4 "a" and field 3 "b", the row reads "123456 (a
				// b)".
				acc = accounts.get(position)[2].replace(" ", "").replace("-", "");
				holder.textView.setText(acc + " ("
						+ accounts.get(position)[4] + " " + accounts.get(position)[3] + ")");
			} catch (Exception e) {
				holder.textView.setText(acc + " ("
						+ accounts.get(position)[4] + " " + accounts.get(position)[3] + ")");
			}
		}

		return convertView;
	}

	private class DebitAccountHolder {
		private TextView textView;
	}
}
