/*
 * Lists useful links, each either a web address or a phone number, and acts on taps: links open in
 * a browser, and numbers go to CookieStore2.callNumber. An entry counts as a link exactly when its
 * phone is the empty string. The largeText flag picks the layout at inflation, while the text size
 * also follows the app-wide large-text setting at each bind.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.UsefulLink;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;

public class UsefulLinksAdapter extends BaseAdapter {

	Activity act;
	ArrayList<UsefulLink> links;
	int position;
	boolean largeText;

	public UsefulLinksAdapter(Activity act, ArrayList<UsefulLink> links, boolean largeText) {
		this.act = act;
		this.links = links;
		this.largeText = largeText;
	}

	@Override
	public int getCount() {
		return links.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		UsefulLinkHolder holder;
		if (convertView == null) {
			if (!largeText)
				convertView = LayoutInflater.from(act).inflate(R.layout.useful_inf, null);
			else
				convertView = LayoutInflater.from(act).inflate(R.layout.useful_inf2, null);
			holder = new UsefulLinkHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.titleTxt);
			holder.valueView = (TextView) convertView.findViewById(R.id.valTxt);
			// The holder is stored under one resource-id key and the click target under another,
			// so the two tags do not overwrite each other.
			convertView.setTag(R.string.app_name, holder);

		} else {
			holder = (UsefulLinkHolder) convertView.getTag(R.string.app_name);
		}

		// ====Set text size===== 
		if (AppHelper.isLargeTextEnabled(act)) { 
			holder.titleView.setTextSize(20); 
			holder.valueView.setTextSize(20); 
		}

		holder.valueView.setTextColor(AgeThemeResources.getTextColor(act));
		
		holder.titleView.setText(links.get(position).getTitle());
		String tag;
		if (links.get(position).getPhone().equals("")) {
			tag = links.get(position).getUrl().replace("http://", "").replace("https://", "");
			holder.valueView.setText(links.get(position).getUrl().replace("http://", ""));

			// These two titles show a fixed address in place of the URL, but the tag still holds
			// the real URL, so a tap opens that.
			if (links.get(position).getTitle().equals("Real Estate Site")) {
				holder.valueView.setText("www.bank.example");
			}
			if (links.get(position).getTitle().equals("Client's Rights and Duties")) {
				holder.valueView.setText("www.bank.example");
			}
		} else {
			// The literal prefix "+961" is removed from both the shown number and the number that
			// is called.
			holder.valueView.setText(links.get(position).getPhone().replace("+961", ""));
			tag = links.get(position).getPhone().replace("+961", "");
		}
		convertView.setTag(R.string.app_namee, tag);
		// Computed on each bind and captured by the listener; the listener is also replaced on
		// each bind, so a recycled row acts on its current entry.
		final boolean isLink = links.get(position).getPhone().equals("");
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag;
				tag = (String) v.getTag(R.string.app_namee);
				if (isLink) {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + tag)));
				} else {
					CookieStore2.callNumber(act, tag);
				}
			}
		});
		return convertView;
	}

	class UsefulLinkHolder {
		TextView titleView;
		TextView valueView;
	}

}
