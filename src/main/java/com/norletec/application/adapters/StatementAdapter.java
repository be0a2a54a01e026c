/*
 * Shows account statement entries in a list, filling each row from fixed indexes of the entry's
 * string array: 0 date, 1 name, 2 reference or value date, 4 amount. Each of getView's layout,
 * field and icon steps checks the same condition: PFM is enabled in preferences and test mode is
 * off. Rows with missing data are collapsed and hidden rather than removed. Tapping a row opens a
 * details screen, chosen by the cheques flag and fields 8 and 9, and passes a page number and an
 * in-page position based on pages of 20. The constructor also sets up the image loader that draws
 * category icons.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.POS_SWIFT_TransactionDetails;
import com.norletec.application.ebanking_activities.TransactionDetails;
import com.norletec.application.model.StatementItem;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.AuthImageDownloader;
import com.norletec.common.beans.AccountBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class StatementAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<StatementItem> items;
	AccountBean accountBean;
	String cardTitle;
	/**
	 * These flags are forwarded to TransactionDetails. fromChequesStatements also decides which
	 * screen opens, and the click handler unboxes it, so it must not be null.
	 */
	Boolean fromLoan, fromHome,fromChequesStatements;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public StatementAdapter(Activity activity,
							ArrayList<StatementItem> items,
							AccountBean accountBean,
							String cardTitle,
							Boolean fromLoan, Boolean fromHome, Boolean fromChequesStatements) {
		super();
		this.activity = activity;
		this.items = items;
		this.accountBean = accountBean;
		this.cardTitle = cardTitle;
		this.fromLoan = fromLoan;
		this.fromHome = fromHome;
		this.fromChequesStatements = fromChequesStatements;

		imageLoader = ImageLoader.getInstance();

		Map<String, String> headers = new HashMap<String, String>();
		// The stored access token is sent as an Authorization header by passing it to the
		// downloader as extra data on each image request.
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

		ImageLoaderConfiguration configImageLoader = new ImageLoaderConfiguration.Builder(
				activity).defaultDisplayImageOptions(displayOptions)
				.imageDownloader(new AuthImageDownloader(activity))
				.build();
		// Initializes the shared ImageLoader singleton with these display options and
		// AuthImageDownloader.
		imageLoader.init(configImageLoader);

	}

	/**
	 * Appends to the list held since construction, which is the caller's list, not a copy. This
	 * method does not call notifyDataSetChanged, so callers refresh the list themselves.
	 */
	public void addItems(ArrayList<StatementItem> items){
		for (int i = 0; i < items.size(); i++) {
			this.items.add(items.get(i));
		}
	}

	@Override
	public int getCount() {
		// items must be non-null here, unlike in the spinner adapter.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			// The PFM layout fills dateText, transReferenceText, iconImage and splitImage. The
			// other layout fills dayDateText, monthYearDateText and transValueDateText. Both set
			// transNameText and transAmountText. Every later use repeats this same check, so only
			// the fields of the inflated layout are touched.
			if (AppPreferences.getInstance(activity).isPfm() && !AppConstants.isTestMode) {
				v = LayoutInflater.from(activity).inflate(
						R.layout.statement_pfm_item_layout,
						null);
				holder = new ViewHolder();
				holder.dateText = (TextView) v
						.findViewById(R.id.tvDate);
				holder.transReferenceText = (TextView) v
						.findViewById(R.id.tvTransactionReference);
				holder.transNameText = (TextView) v
						.findViewById(R.id.transNameTxt);
				holder.transAmountText = (TextView) v
						.findViewById(R.id.transAmountTxt);
				holder.iconImage = (CircleImageView) v
						.findViewById(R.id.ivIcon);
				holder.splitImage = (ImageView) v
						.findViewById(R.id.ivSplit);

			} else {
				v = LayoutInflater.from(activity).inflate(
						R.layout.acc_stat_inf,
						null);
				holder = new ViewHolder();
				holder.dayDateText = (TextView) v
						.findViewById(R.id.dayDateTxt);
				holder.monthYearDateText = (TextView) v
						.findViewById(R.id.monthYearDateTxt);
				holder.transNameText = (TextView) v
						.findViewById(R.id.transNameTxt);
				holder.transValueDateText = (TextView) v
						.findViewById(R.id.transValueDateTxt);
				holder.transAmountText = (TextView) v
						.findViewById(R.id.transAmountTxt);
			}
			// The holder is stored under a keyed tag, keeping it apart from the entry data and
			// position tags set further down.
			v.setTag(R.string.app_name, holder);
		} else {
			holder = (ViewHolder) v.getTag(R.string.app_name);
		}

		// A recycled row may have been hidden for an earlier entry, so it is restored to visible,
		// wrap-content height before the current entry is checked.
		if(v.getVisibility() == View.GONE) {
			v.setVisibility(View.VISIBLE);
			v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		try {
			// A row is collapsed to 1 pixel high and hidden when field 0 or field 2 is empty or
			// field 4 contains "NO ENT". A short array or a null field throws, and the catch hides
			// the row the same way.
			if (items.get(position).getData()[0].equals("")
					|| items.get(position).getData()[2].equals("")
							|| items.get(position).getData()[4].contains("NO ENT")) {
				v.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				v.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			v.setVisibility(View.GONE);
			e.printStackTrace();
		}

		try {
			if (items.get(position).getData()[0] != null
					&& items.get(position).getData()[0].length() != 0) {
				// The day is the first two characters, and month and year are everything from
				// index 3 on, with each space turned into ", ". For example, "DD MMM YYYY" gives
				// "DD" and "MMM, YYYY". A date shorter than three characters throws and is only
				// logged.
				String day = items.get(position).getData()[0].substring(0, 2);

				String monthYearDate = items.get(position).getData()[0].substring(3,
						items.get(position).getData()[0].length());
				monthYearDate = monthYearDate.replace(" ", ", ");
				if (AppPreferences.getInstance(activity).isPfm() && !AppConstants.isTestMode) {
					holder.dateText.setText(day + " " + monthYearDate);
				} else {
					holder.dayDateText.setText(day);
					holder.monthYearDateText.setText(monthYearDate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// In the PFM layout field 2 is shown as the reference, otherwise as the value date.
			holder.transNameText
					.setText(items.get(position).getData()[1]);

			if (AppPreferences.getInstance(activity).isPfm() && !AppConstants.isTestMode) {
				holder.transReferenceText
						.setText(items.get(position).getData()[2]);
			} else {
				holder.transValueDateText
						.setText(items.get(position).getData()[2]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			SpannableStringBuilder builder = new SpannableStringBuilder();

			SpannableString textBeforeSpan = new SpannableString(
					accountBean.getCurr());
			String data;
			SpannableString textAfterSpan = null;
			try {
				// Every ".00" is removed before thousands formatting. If formatting throws, the
				// raw field 4 is shown. data always holds the same text as textAfterSpan, so the
				// colour span covers exactly its length.
				data = AppHelper.formatThousands(items.get(position).getData()[4].replace(".00",""));
				textAfterSpan = new SpannableString(
						AppHelper.formatThousands(items.get(position).getData()[4].replace(".00","")));
			} catch (Exception e) {
				e.printStackTrace();
				data = items.get(position).getData()[4];
				textAfterSpan = new SpannableString(
						items.get(position).getData()[4]);

			}

			// The currency code is drawn at 80% of the amount's size. A null accountBean or
			// currency throws here, and the whole amount is left unset.
			textBeforeSpan.setSpan(new RelativeSizeSpan(0.8f), 0, accountBean.getCurr().length(), 0);

			// Any "-" anywhere in the raw amount selects the first colour for both the currency
			// and the amount; otherwise the second colour is used.
			if (items.get(position).getData()[4].contains("-")) {
				textBeforeSpan.setSpan(
						new ForegroundColorSpan(Color.parseColor("#9F2440")), 0,
						accountBean.getCurr().length(), 0);
				textAfterSpan.setSpan(
						new ForegroundColorSpan(Color.parseColor("#9F2440")), 0,
						data.length(), 0);
			} else {
				textBeforeSpan.setSpan(
						new ForegroundColorSpan(Color.parseColor("#72B925")), 0,
						accountBean.getCurr().length(), 0);
				textAfterSpan.setSpan(
						new ForegroundColorSpan(Color.parseColor("#72B925")), 0,
						data.length(), 0);
			}
			builder.append(textBeforeSpan);
			builder.append(" ");
			builder.append(textAfterSpan);

			holder.transAmountText.setText(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The entry array and position are stored on the row itself, so the listener reads them
		// from the tapped view.
		v.setTag(R.id.acc_data, items.get(position).getData());
		v.setTag(R.id.tag_name, position);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String data[] = (String[]) view
						.getTag(R.id.acc_data);
				int position = (Integer) view.getTag(R.id.tag_name);
				// Switches to a 1-based position for the page arithmetic; items.get(position - 1)
				// undoes this to find the entry.
				position = position + 1;

				// When fields 8 and 9 are both blank, TransactionDetails opens with PFM details.
				// When field 8 is "y", ignoring case and whitespace, the POS/SWIFT screen opens
				// with isInward false. Any other value opens it with isInward true and no
				// accountBean. A row shorter than 10 fields throws here.
				if (!fromChequesStatements) {
					if (data[8].trim().isEmpty() && data[9].trim().isEmpty()) {
						Intent i = new Intent(activity, TransactionDetails.class);
						i.putExtra("transaction_details", data);
						i.putExtra("transaction_pfm_details", items.get(position - 1).getPfmDetails());
						i.putExtra("accountBean", accountBean);
						i.putExtra("card_title", cardTitle);
						i.putExtra("fromLoan", fromLoan);
						i.putExtra("fromHome", fromHome);
						i.putExtra("fromChequesStatements", fromChequesStatements);
						// Pages hold 20 entries each
						int pt = (int) Math.ceil(Double.valueOf(Double.parseDouble(""
								+ (position)) / Double.parseDouble("20")));
						i.putExtra("page", "" + pt);
						// Reduce to the position within its page
						if (position > 20)
							for (; position > 20; position = position - 20)
								;
						// Position 45 steps to 25 and then 5, while 40 stops at 20, so the in-page
						// value runs from 1 to 20. Here it is passed as a String.
						i.putExtra("position", "" + (position));
						// Request code 1000 routes the result back to the hosting activity's
						// onActivityResult.
						activity.startActivityForResult(i, 1000);
					} else if (data[8].trim().toLowerCase().equals("y")) {
						Intent i = new Intent(activity,
								POS_SWIFT_TransactionDetails.class);
						i.putExtra("transaction_details", data);
						i.putExtra("isPOS", false);
						i.putExtra("isInward", false);
						i.putExtra("routine_args_stat", 0);
						i.putExtra("accountBean", accountBean);
						int pt = (int) Math.ceil(Double.valueOf(Double.parseDouble(""
								+ (position)) / Double.parseDouble("20")));
						// This branch sends page and position as ints, while the
						// TransactionDetails branches send Strings.
						i.putExtra("page", pt);
						if (position > 20)
							for (; position > 20; position = position - 20)
								;
						i.putExtra("position", position);
						i.putExtra("fromStatement", true);
						activity.startActivityForResult(i, 1000);
					} else {
						Intent i = new Intent(activity,
								POS_SWIFT_TransactionDetails.class);
						i.putExtra("transaction_details", data);
						i.putExtra("isPOS", false);
						i.putExtra("isInward", true);
						// The inward branch passes no accountBean, card title or source flags.
						i.putExtra("routine_args_stat", 0);
						int pt = (int) Math.ceil(Double.valueOf(Double.parseDouble(""
								+ (position)) / Double.parseDouble("20")));
						i.putExtra("page", pt);
						if (position > 20)
							for (; position > 20; position = position - 20)
								;
						i.putExtra("position", position);
						i.putExtra("fromStatement", true);
						activity.startActivityForResult(i, 1000);

					}
				} else {
					// The cheques path always opens TransactionDetails and passes no PFM details.
					Intent i = new Intent(activity,
							TransactionDetails.class);
					i.putExtra("transaction_details",
							data);
					i.putExtra("accountBean", accountBean);
					i.putExtra("card_title", cardTitle);
					i.putExtra("fromLoan", fromLoan);
					i.putExtra("fromHome", fromHome);
					i.putExtra("fromChequesStatements", fromChequesStatements);
					int pt = (int) Math.ceil(Double.valueOf(Double.parseDouble(""
							+ (position)) / Double.parseDouble("20")));
					i.putExtra("page", "" + pt);
					if (position > 20)
						for (; position > 20; position = position - 20)
							;
					i.putExtra("position", "" + (position));
					activity.startActivityForResult(i, 1000);
				}
			}
		});

		// Every branch sets both the icon and the split marker, so a recycled row never keeps the
		// previous entry's icon.
		if (AppPreferences.getInstance(activity).isPfm() && !AppConstants.isTestMode) {
			if (items.get(position).getPfmDetails() != null && items.get(position).getPfmDetails().getCategoryName() != null && !items.get(position).getPfmDetails().getCategoryName().isEmpty()) {
				// The entry's own icon URL, prefixed with the CDN link, is used first. Next comes
				// the category colour as the fill behind the category icon. Otherwise the row gets
				// a grey fill and the small logo.
				if (items.get(position).getPfmDetails().getIconUrl() != null && !items.get(position).getPfmDetails().getIconUrl().isEmpty()) {
					imageLoader
							.displayImage(AppPreferences
											.getInstance(activity)
											.getCdnLink() +
											items.get(position).getPfmDetails().getIconUrl(),
									holder.iconImage,
									displayOptions);
				} else if (items.get(position).getPfmDetails().getCategory() != null &&
						!items.get(position).getPfmDetails().getCategory().getColor().isEmpty()) {

					String color = items.get(position).getPfmDetails().getCategory().getColor();

					// A leading "#" is added when missing so that Color.parseColor accepts a plain
					// hex string.
					if (!color.startsWith("#")) {
						color = "#" + color;
					}

					holder.iconImage.setFillColor(
							Color.parseColor(color));

					String imageUrl = items.get(position).getPfmDetails().getCategory().getIconUrl();

					imageLoader
							.displayImage(AppPreferences
											.getInstance(activity)
											.getCdnLink() +
											imageUrl,
									holder.iconImage,
									displayOptions);
				} else {

					holder.iconImage.setFillColor(
							activity.getResources().getColor(R.color.background_color_grey_icon));
					holder.iconImage.setImageDrawable(
							activity.getResources().getDrawable(R.drawable.blfsmalllogo));
				}
				// The split marker is shown only for entries flagged as split.
				if (items.get(position).getPfmDetails().isSplit()) {
					holder.splitImage.setVisibility(View.VISIBLE);
				} else {
					holder.splitImage.setVisibility(View.GONE);
				}
			} else {
				holder.iconImage.setFillColor(
						activity.getResources().getColor(R.color.background_color_grey_icon));
				holder.iconImage.setImageDrawable(
						activity.getResources().getDrawable(R.drawable.blfsmalllogo));
				holder.splitImage.setVisibility(View.GONE);
			}
		}
		return v;
	}

	/**
	 * Only the fields found in the inflated layout are set; the others stay null.
	 */
	class ViewHolder {
		TextView dateText, transReferenceText,
				dayDateText, monthYearDateText, transNameText,
				transValueDateText, transAmountText;
		CircleImageView iconImage;
		ImageView splitImage;
	}
}
