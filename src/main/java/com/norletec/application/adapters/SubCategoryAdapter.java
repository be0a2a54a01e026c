/*
 * Shows MCC subcategories with icon, name and colour tint, filters them by name, and opens an edit
 * dialog for rows that are not read-only. Two lists are kept: allItems is the full source and
 * items is what is displayed. The filter computes a subset from allItems, and publishResults swaps
 * that subset into items. Each getView rebuilds the image options with the current access token
 * and reinitialises the shared ImageLoader before loading the icon from the CDN base plus the icon
 * path.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.fragments.SubCategoryDialogFragment;
import com.norletec.application.model.Category;
import com.norletec.application.model.MccSubcategory;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubCategoryAdapter extends BaseAdapter implements Filterable {

	private ArrayList<MccSubcategory> items;
	private ArrayList<MccSubcategory> allItems;
	private LayoutInflater inflater;
	private Activity activity;
	private SubCategoryFilter filter;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	CircleImageView avatarView;
	private Category category;

	public SubCategoryAdapter(Activity activity, ArrayList<MccSubcategory> items, Category category) {
		this.items = items;
		// Both fields start as the same list object; filtering replaces only items, so allItems
		// keeps the full set to filter from.
		this.allItems = items;
		this.activity = activity;
		this.category = category;
		inflater = LayoutInflater.from(activity);
		// Creates the filter up front; getFilter builds it once and returns the same instance
		// afterwards.
		getFilter();
	}

	@Override
	public MccSubcategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getCount() {
		// Counts the displayed, possibly filtered, list rather than the full one.
		return items.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SubCategoryFilter();
		}

		return filter;
	}

	private class SubCategoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Filter runs performFiltering on a worker thread, so this method only reads allItems
			// and builds a new list instead of touching items.
			FilterResults results = new FilterResults();

			// Case-insensitive substring match on the name, e.g. "foo" matches "Food". Matches are
			// the source objects themselves, so every field, such as the read-only flag, is kept.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<MccSubcategory> filteredItems = new ArrayList<MccSubcategory>();
				// For "gas", both "Gas Station" and "Vegas" match, because the test is contains
				// rather than startsWith.
				for (int i = 0; i < allItems.size(); i++) {
					if (allItems.get(i).getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
						filteredItems.add(allItems.get(i));
					}
				}

				results.count = filteredItems.size();
				results.values = filteredItems;
			} else {
				// An empty or null constraint restores the full list object itself.
				results.count = allItems.size();
				results.values = allItems;
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter calls publishResults on the UI thread, where replacing items and notifying
			// the view is allowed.
			items = (ArrayList<MccSubcategory>) results.values;
			notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This runs on every bind, so the header carries the token stored at the moment each row
		// is drawn.
		imageLoader = ImageLoader.getInstance();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.showImageOnFail(R.drawable.blfsmalllogo).extraForDownloader(headers).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				activity)
				.defaultDisplayImageOptions(displayOptions)
				.imageDownloader(new AuthImageDownloader(activity)).build();
		imageLoader.init(imageLoaderConfiguration);

		SubCategoryHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.mcc_sub_category_item_layout, parent, false);
			holder = new SubCategoryHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SubCategoryHolder) convertView.getTag();
		}

		final MccSubcategory subCategory = getItem(position);

		holder.titleText.setText(subCategory.getName());

		imageLoader.displayImage(
				AppPreferences.getInstance(activity).getCdnLink()
						+ subCategory.getIconPath(),
				holder.iconView, displayOptions);

		String catColor = subCategory.getColor();

		// Colours may come with or without a leading hash: "FF8800" becomes "#FF8800" before
		// parsing.
		if (!catColor.startsWith("#"))
			catColor = "#" + catColor;

		// An unparsable colour makes parseColor throw IllegalArgumentException; it is caught so
		// the row still binds, just without a new tint.
		try {
			int color = Color.parseColor(catColor);
			holder.circleIcon.setColorFilter(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.contentLayout.setTag(subCategory);

		// Read-only rows hide the arrow and clear the listener. Clearing matters because a
		// recycled view may still carry the edit listener of an earlier editable row.
		if (!subCategory.isReadOnly()) {
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FragmentManager fm = activity.getFragmentManager();
					// The dialog receives both the parent category held by the adapter and the
					// subcategory captured for this row.
					SubCategoryDialogFragment dialogFragment = SubCategoryDialogFragment
							.newInstance(activity, category, subCategory);
					dialogFragment.show(fm, "fragmentSubCategoryEdit");
				}
			});
		} else {
			holder.arrowView.setVisibility(View.GONE);
			holder.contentLayout.setOnClickListener(null);
		}

		return convertView;
	}

	private class SubCategoryHolder {
		TextView titleText;
		RelativeLayout contentLayout;
		ImageView iconView;
		ImageView arrowView;
		TextView subtitleView;
		public CircleImageView circleIcon;

		private SubCategoryHolder(View view) {
			iconView = (ImageView) view.findViewById(R.id.ivIcon);
			circleIcon = (CircleImageView) view.findViewById(R.id.circleIcon);
			titleText = (TextView) view.findViewById(R.id.tvTitle);
			contentLayout = (RelativeLayout) view.findViewById(R.id.llContent);
			arrowView = (ImageView) view.findViewById(R.id.ivArrowRight);
		}
	}
}
