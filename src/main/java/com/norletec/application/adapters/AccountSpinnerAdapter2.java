/*
 * Feeds a spinner with account rows, each a String array, showing a prompt in row 0 and a masked
 * account number in every other row. The flag passed at construction picks both the prompt text
 * and the row format. The list is held by reference, so appendItems and getItems work directly on
 * the caller's own list.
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

public class AccountSpinnerAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<String[]> accounts;
	/**
	 * When false, rows show the last six digits of field 2 with the name from field 0. When true,
	 * they show the last seven characters of field 2 with fields 4 and 5.
	 */
	boolean showAll;

	public AccountSpinnerAdapter2(ArrayList<String[]> contacts, Activity activity, boolean showAll) {
		this.activity = activity;
		accounts = contacts;
		this.showAll = showAll;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Adds to the held list in place and sends no change notification itself.
	 */
	public void appendItems(ArrayList<String[]> contacts) {
		for (int j = 0; j < contacts.size(); j++) {
			accounts.add(contacts.get(j));
		}

	}

	public ArrayList<String[]> getItems() {
		return accounts;
	}

	@Override
	public int getCount() {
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
		AccountSpinnerHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item, null);
			holder = new AccountSpinnerHolder();

			holder.textView = (TextView) convertView.findViewById(R.id.textItem);
			convertView.setTag(holder);
		} else
			holder = (AccountSpinnerHolder) convertView.getTag();

		if (!showAll) {

			if (position == 0) {
				// Writes the prompt into the first row itself, so field 0 of that row is replaced
				// in the caller's list too.
				accounts.get(position)[0] = "Pick a Beneficiary";
				holder.textView.setText(accounts.get(position)[0]);

			} else {
				String acc = "";
				try {
					// Spaces and dashes are stripped before taking the tail: "12-34 567890"
					// becomes "1234567890", then "567890", shown as "*****567890 - " plus field 0.
					acc = accounts.get(position)[2].replace(" ", "").replace("-", "");
					acc = acc.substring(acc.length() - 6, acc.length());
					holder.textView.setText("*****" + acc + " - " + accounts.get(position)[0]);

				} catch (Exception e) {
					// Reached when field 2 is null or shorter than six characters; the row then
					// shows whatever acc held, either empty or the unshortened value.
					holder.textView.setText("*****" + acc + " - " + accounts.get(position)[0]);
					e.printStackTrace();
				}

			}
		} else {
			if (position == 0) {
				accounts.get(position)[0] = "Select account";
				holder.textView.setText(accounts.get(position)[0]);
			} else {
				String acc = "";
				try {
					acc = accounts.get(position)[2];
					// Unlike the other mode, nothing is stripped first, so any separators count
					// toward the seven characters.
					acc = acc.substring(acc.length() - 7, acc.length());
					holder.textView.setText("*****" + acc + " (" + accounts.get(position)[4] + " " + accounts.get(position)[5] + ")");
				} catch (Exception e) {
					holder.textView.setText("*****" + acc + " (" + accounts.get(position)[4] + " " + accounts.get(position)[5] + ")");
				}
			}
		}

		return convertView;
	}

	private class AccountSpinnerHolder {
		private TextView textView;
	}
}
