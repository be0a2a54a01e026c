/*
 * Shows one page of icons for AddSubCategoryActivity in a grid, loading each image from the CDN
 * base link plus the item's value and calling selectIcon with that value on tap. The constructor
 * configures the shared ImageLoader with an Authorization header from the stored access token. It
 * then copies only this page's slice of the full list into items, so positions here are
 * page-local.
 */
package com.norletec.application.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;
import com.norletec.application.model.ColorItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageGridAdapter extends BaseAdapter {

	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	private List<ColorItem> items;
	AddSubCategoryActivity activity;

	public ImageGridAdapter(List<ColorItem> array, int page, AddSubCategoryActivity activity) {

		imageLoader = ImageLoader.getInstance();

		// The header is captured once, so loads from this adapter use the token stored at
		// construction time.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.blfsmalllogo)
				.extraForDownloader(headers)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
				.defaultDisplayImageOptions(displayOptions)
				.imageDownloader(new AuthImageDownloader(activity))
				.build();

		imageLoader.init(config);


		items = new ArrayList<>();
		this.activity = activity;

		// Slice bounds: if iconsPerPage were 12, page 1 takes indices 12 to 23 of the array; a
		// last page may hold fewer, and a start past the end leaves the page empty.
		int startPosition = page * AddSubCategoryActivity.iconsPerPage;
		int endPosition = startPosition + AddSubCategoryActivity.iconsPerPage;
		// The loop runs to the end of the array but adds only the indices below endPosition.
		for (int i = startPosition; i < array.size(); i++) {
			if (i < endPosition) {
				items.add(array.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ImageGridViewHolder imageGridViewHolder = null;


		if (convertView == null) {

			imageGridViewHolder = new ImageGridViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_gridview, parent, false);

			imageGridViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);

			convertView.setTag(imageGridViewHolder);

		} else {
			imageGridViewHolder = (ImageGridViewHolder) convertView.getTag();
		}

			// ColorItem is reused for icons here: its value is a path relative to the CDN link
			// rather than a colour.
			final ColorItem item = items.get(index);

		if (item != null) {
			String path = AppPreferences.getInstance(activity).getCdnLink() + item.value;
			imageLoader.displayImage(path, imageGridViewHolder.imageView, displayOptions);
			// The listener is replaced on each bind so a recycled cell reports the icon it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.selectIcon(item.value);
				}
			});

		}

		return convertView;
	}

	private class ImageGridViewHolder {
		private ImageView imageView;
	}


}
