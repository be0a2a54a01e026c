/*
 * Lists budget categories with name, remote icon and a tint taken from each category's colour, and
 * hands the tapped category back to the previous screen. The constructor configures the shared
 * ImageLoader singleton with display options that pass the access token as an Authorization header
 * to the downloader. getView reuses those options for every icon. A tap sets result code 100 with
 * the category and finishes the hosting activity, so the choice reaches the previous activity only
 * if that activity started this one for a result.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.MyCategoryBudgetActivity;
import com.norletec.application.ebanking_activities.enrollement.NewBudgetActivity;
import com.norletec.application.model.Category;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BudgetCategoryAdapter extends BaseAdapter {

	private ArrayList<Category> categories;
	private LayoutInflater inflater;
	private Activity activity;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public BudgetCategoryAdapter(Activity activity,
			ArrayList<Category> categories) {
		this.categories = categories;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);

		imageLoader = ImageLoader.getInstance();
		Map<String, String> headers = new HashMap<String, String>();
		// The token is read once here and the options built from it serve all rows, so a token
		// stored later is not used by this adapter.
		headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

		this.displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.showImageOnFail(R.drawable.blfsmalllogo).extraForDownloader(headers).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				activity)
				.defaultDisplayImageOptions(this.displayOptions)
				.imageDownloader(new AuthImageDownloader(activity)).build();
		// init configures the process-wide singleton, which SubCategoryAdapter also initialises
		// with its own configuration.
		imageLoader.init(imageLoaderConfiguration);

	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BudgetCategoryHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.mcc_category_item_second_layout, parent, false);
			holder = new BudgetCategoryHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BudgetCategoryHolder) convertView.getTag();
		}

		final Category category = getItem(position);

		holder.titleText.setText(category.getName());

		holder.amountText.setVisibility(View.GONE);

		// The category is stored on the row as a tag and read back in the listener, so a recycled
		// row reports the category it was last bound to.
		holder.contentLayout.setTag(category);

		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Category category = (Category) v.getTag();
				Intent intent = new Intent(activity, NewBudgetActivity.class);
				intent.putExtra("MCC_ID", category);
				// Result code 100 with the category under "MCC_ID" is what the caller reads back;
				// finish then closes this screen.
				activity.setResult(100, intent);
				activity.finish();
			}
		});

		imageLoader.displayImage(
				AppPreferences.getInstance(activity)
						.getCdnLink() + category.getIconPath(),
				holder.iconView, displayOptions);

		// mutate gives this view its own drawable state, so tinting one row does not recolour
		// other views that share the same background resource.
		Drawable background = holder.iconView.getBackground() != null
				? holder.iconView.getBackground().mutate() : null;

		// comma-separated "r,g,b" components
		String catColor = BankingUtils.toRgbString(category.getColor());

		String[] colors = catColor.split(",");

		// There must be at least three integer components, otherwise parseInt or the array index
		// throws out of getView. For "255,128,0", Color.rgb yields 0xFFFF8000.
		int red = Integer.parseInt(colors[0]);
		int green = Integer.parseInt(colors[1]);
		int blue = Integer.parseInt(colors[2]);
		// Only these three drawable types are tinted; any other background, or none, keeps its own
		// colour.
		if (background instanceof ShapeDrawable) {
			((ShapeDrawable) background).getPaint().setColor(Color.rgb(red, green, blue));
		} else if (background instanceof GradientDrawable) {
			((GradientDrawable) background).setColor(Color.rgb(red, green, blue));
		} else if (background instanceof ColorDrawable) {
			((ColorDrawable) background).setColor(Color.rgb(red, green, blue));
		}

		// The arrow hint is hidden when the host is MyCategoryBudgetActivity, but the click
		// handler is set either way.
		if (activity instanceof MyCategoryBudgetActivity)
			holder.arrowView.setVisibility(View.GONE);
		else
			holder.arrowView.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Caches the row's views once per inflated layout so that rebinding skips findViewById.
	 */
	private class BudgetCategoryHolder {
		TextView amountText;
		TextView titleText;
		RelativeLayout contentLayout;
		ImageView iconView;
		ImageView arrowView;

		private BudgetCategoryHolder(View view) {
			amountText = (TextView) view
					.findViewById(R.id.tvAmountCurrency);
			titleText = (TextView) view.findViewById(R.id.tvTitle);
			contentLayout = (RelativeLayout) view.findViewById(R.id.llContent);
			iconView = (ImageView) view.findViewById(R.id.ivIcon);
			arrowView = (ImageView) view.findViewById(R.id.ivArrowRight);
		}
	}
}
