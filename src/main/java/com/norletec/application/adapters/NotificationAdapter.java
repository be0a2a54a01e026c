/*
 * Shows one row per NotificationSetting, with the category title, an on/off switch and a category
 * icon fetched from the CDN. The icon background is tinted with the category colour. Flipping a
 * switch calls updateNotification on the hosting activity, which is cast to
 * NotificationSettingsActivity, passing the category id and the new checked state. The constructor
 * builds the display options first, then makes them the defaults of an ImageLoader configuration
 * that uses AuthImageDownloader. The options carry the access token in a headers map as the
 * downloader extra.
 */
package com.norletec.application.adapters;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.NotificationSettingsActivity;
import com.norletec.application.model.NotificationSetting;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class NotificationAdapter extends BaseAdapter {

	private ArrayList<NotificationSetting> notifications;
	private Activity activity;

	private LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public NotificationAdapter(Activity activity,
			ArrayList<NotificationSetting> notifications) {
		this.notifications = notifications;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);

		// configure ImageLoader
		imageLoader = ImageLoader.getInstance();
		Map<String, String> headers = new HashMap<String, String>();
		// The token is read once, at construction, so a token replaced later is not seen by this
		// adapter's requests.
		headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.blfsmalllogo)
				.extraForDownloader(headers)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity)
				.defaultDisplayImageOptions(displayOptions)
				.imageDownloader(new AuthImageDownloader(activity)).build();
		// This must follow the builder above because the configuration embeds displayOptions as
		// its defaults.
		imageLoader.init(config);
	}

	@Override
	public NotificationSetting getItem(int position) {
		// getView reads each row's setting through this method.
		return notifications.get(position);
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.notification_management_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationSetting setting = getItem(position);
		holder.title.setText(setting.getCategory().getTitle());
		// Both states are set explicitly because a recycled switch still shows the previous row's
		// state.
		if (setting.isEnabled()) {
			holder.switchControl.setChecked(true);
		} else {
			holder.switchControl.setChecked(false);
		}

		// The row index travels on the switch itself, so the listener, replaced on every bind,
		// looks up the setting at click time. A click listener does not fire on the setChecked
		// calls above, so binding never sends an update. CompoundButton toggles before calling
		// onClick, so isChecked is already the new state.
		holder.switchControl.setTag(position);
		holder.switchControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int rowPosition = (Integer) v.getTag();
				((NotificationSettingsActivity) activity).updateNotification(
						notifications.get(rowPosition).getCategory().getId(),
						((SwitchCompat) v).isChecked());

			}
		});

		// The icon URL is the CDN link and the category icon path concatenated with no separator
		// added.
		imageLoader.displayImage(AppPreferences.getInstance(activity).getCdnLink() + notifications.get(position).getCategory().getIconPath(), holder.icon,
				displayOptions);

		// background color of the icon is the notification category color,
		// decoded as "r,g,b":
		Drawable background = holder.icon.getBackground() != null ? holder.icon.getBackground().mutate() : null;

		// The parsed string must split into at least three comma-separated integers, or indexing
		// or parseInt throws. For example, "12,34,56" becomes Color.rgb(12, 34, 56).
		String rgb = BankingUtils.parseRgbString(notifications.get(position).getCategory().getColor());
		String rStr = rgb.split(",")[0];
		String gStr = rgb.split(",")[1];
		String bStr = rgb.split(",")[2];
		int rInt = Integer.parseInt(rStr);
		int gInt = Integer.parseInt(gStr);
		int bInt = Integer.parseInt(bStr);

		// mutate() above gives this row its own drawable state, so tinting does not recolour other
		// views that share the same background. A null background, or any type other than these
		// three, is left untinted.
		if (background instanceof ShapeDrawable) {
			((ShapeDrawable) background).getPaint().setColor(
					Color.rgb(rInt, gInt, bInt));
		} else if (background instanceof GradientDrawable) {
			((GradientDrawable) background).setColor(Color.rgb(rInt, gInt, bInt));
		} else if (background instanceof ColorDrawable) {
			((ColorDrawable) background).setColor(Color.rgb(rInt, gInt, bInt));
		}

		return convertView;
	}

	/**
	 * contains views to be managed on each item (one item=one row in the list)
	 */
	private class ViewHolder {
		TextView title;
		SwitchCompat switchControl;
		ImageView icon;

		private ViewHolder(View view) {
			this.title = (TextView) view.findViewById(R.id.tvNotificTitle);
			this.switchControl = (SwitchCompat) view.findViewById(R.id.scMute);
			this.icon = (ImageView) view.findViewById(R.id.ivIconNotification);
		}
	}

}
