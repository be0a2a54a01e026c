/*
 * Lists bank branches under sticky group headers, with expandable details, a map link on the
 * address and a dial action on the phone row. branches is the displayed list and is the same
 * object the caller passed in. filteredBranches is a copy of the full set taken at construction,
 * and applyFilter and filterList rebuild branches from that copy. Each row's data is stored in
 * view tags on every bind, so click handlers on recycled rows read the current branch. slideToggle
 * is a separate height animation helper that the adapter's own click handling does not call.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletec.application.BranchesActivity;
import com.norletec.application.R;
import com.norletec.application.model.Branch;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.CookieStore2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BranchAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Displayed rows; clearing it during filtering also empties the list the caller passed in.
	 */
	ArrayList<Branch> branches;
	/**
	 * Despite its name, holds the full unfiltered set copied at construction; branches added to
	 * the caller's list later are not seen by filtering.
	 */
	ArrayList<Branch> filteredBranches;

	LayoutInflater inflater;

	Activity activity;

	public BranchAdapter(Activity a, ArrayList<Branch> bs) {
		activity = a;
		branches = bs;
		filteredBranches = new ArrayList<Branch>();
		filteredBranches.addAll(bs);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Measures the view's natural height by invoking its onMeasure reflectively, with the width
	 * limited to the parent's measured width and the height unspecified. It then returns a 500 ms
	 * animation that grows the height from 0 to that value or shrinks it to 0; the caller must
	 * start it. getDeclaredMethod only finds an onMeasure declared on the view's own class, so
	 * otherwise the exception is logged and the previous measured height is used.
	 */
	public static Animation slideToggle(final View view,
			final boolean isExpanding) {
		// Measure the view through its own onMeasure to get the target height.
		try {
			Method m = view.getClass().getDeclaredMethod("onMeasure",
					int.class, int.class);
			m.setAccessible(true);
			m.invoke(view,
					View.MeasureSpec.makeMeasureSpec(
							((View) view.getParent()).getMeasuredWidth(),
							View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int initialHeight = view.getMeasuredHeight();

		if (isExpanding) {
			// Zeroing the height before making the view visible keeps an expanding view from
			// appearing at full height for one frame.
			view.getLayoutParams().height = 0;
		} else {
			view.getLayoutParams().height = initialHeight;
		}
		view.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int newHeight;
				if (isExpanding) {
					// Example: with initialHeight 200 and interpolatedTime 0.25, expanding sets 50
					// and collapsing sets 150.
					newHeight = (int) (initialHeight * interpolatedTime);
				} else {
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				view.getLayoutParams().height = newHeight;
				view.requestLayout();
				// GONE is applied only on the final frame so a collapsing view keeps its space
				// while it shrinks.
				if (interpolatedTime == 1 && !isExpanding) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(500);
		return a;
	}

	/**
	 * With label "Main" this builds "geo:1.5,2.5?q=1.5%2C2.5(Main)&z=13"; Uri.encode escapes the
	 * comma and spaces in the query, and z=13 sets the map zoom.
	 */
	private void openMaps(double lat, double lng, String label) {
		String geoUri = "geo:" + lat + "," + lng;
		Uri uri = Uri.parse(geoUri + "?q="
				+ Uri.encode(lat + "," + lng + "(" + label + ")") + "&z=13");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * Updates the existing application data source with the newly filtered
	 * data.
	 * 
	 * @param filter
	 *            text that needs to be used to filter the data set
	 */
	public void applyFilter(String filter) {
		// Matching is case-insensitive in the default locale and uses a substring of either the
		// name or the keywords, so "main" matches a branch named "Main Street". A null filter
		// throws here.
		filter = filter.toLowerCase(Locale.getDefault());

		// Clear the collection first.
		branches.clear();

		// Default scenario when filter is empty
		if (filter.length() == 0) {
			branches.addAll(filteredBranches);
		} else {
			for (Branch bean : filteredBranches) {
				if ((bean.getName().toLowerCase(Locale.getDefault()).contains(filter))
						|| (bean.getKeywords().toLowerCase(Locale.getDefault())
								.contains(filter))) {
					branches.add(bean);
				}
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the displayed list the same way as applyFilter but does not notify; it returns the
	 * displayed list itself, so the caller must call notifyDataSetChanged.
	 */
	public ArrayList<Branch> filterList(String filter) {
		filter = filter.toLowerCase(Locale.getDefault());

		// Clear the collection first.
		branches.clear();

		// Default scenario when filter is empty
		if (filter.length() == 0) {
			branches.addAll(filteredBranches);
		} else {
			for (Branch bean : filteredBranches) {
				if ((bean.getName().toLowerCase(Locale.getDefault()).contains(filter))
						|| (bean.getKeywords().toLowerCase(Locale.getDefault())
								.contains(filter))) {
					branches.add(bean);
				}
			}
		}

		return branches;
	}

	@Override
	public int getCount() {
		return branches.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when a filter changes the list.
		return position;
	}

	class BranchViewHolder {
		TextView branchTitle;

		LinearLayout detailsView;

		LinearLayout addressLayout;
		LinearLayout phoneLayout;

		TextView address;
		TextView manager;
		TextView phone;
		TextView mobile;
		TextView ext;
		TextView fax;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		BranchViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.branch_inf, container,
					false);
			holder = new BranchViewHolder();

			holder.branchTitle = (TextView) convertView
					.findViewById(R.id.branch_title);

			holder.detailsView = (LinearLayout) convertView
					.findViewById(R.id.detailsView);

			holder.addressLayout = (LinearLayout) convertView
					.findViewById(R.id.addressLin);
			holder.phoneLayout = (LinearLayout) convertView
					.findViewById(R.id.phoneLin);

			holder.address = (TextView) convertView
					.findViewById(R.id.addressVal);
			holder.manager = (TextView) convertView
					.findViewById(R.id.managerVal);
			holder.phone = (TextView) convertView.findViewById(R.id.phoneVal);
			holder.mobile = (TextView) convertView.findViewById(R.id.mobileVal);
			holder.ext = (TextView) convertView.findViewById(R.id.extVal);
			holder.fax = (TextView) convertView.findViewById(R.id.faxVal);

			convertView.setTag(holder);
		} else {
			holder = (BranchViewHolder) convertView.getTag();
		}

		holder.branchTitle
				.setText(branches.get(position).getName());

		holder.address.setText(branches.get(position).getAddress());
		holder.manager.setText(branches.get(position).getManager());
		holder.phone.setText(branches.get(position).getPhone());
		holder.mobile.setText(branches.get(position).getMobile());
		holder.ext.setText(branches.get(position).getExtension());
		holder.fax.setText(branches.get(position).getFax());

		// The resource ids serve only as tag keys. The click handler casts these values to String,
		// so the latitude and longitude getters must return strings that Double.parseDouble
		// accepts.
		holder.addressLayout.setTag(R.id.acc_data, branches.get(position).getLatitude());
		holder.addressLayout.setTag(R.id.roundImg, branches.get(position).getLongitude());
		holder.addressLayout.setTag(R.id.keyTxt, branches.get(position).getName());
		holder.addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String lat = (String) v.getTag(R.id.acc_data);
				String lng = (String) v.getTag(R.id.roundImg);
				String branch = (String) v.getTag(R.id.keyTxt);

				// A non-numeric coordinate throws NumberFormatException inside the click.
				openMaps(Double.parseDouble(lat), Double.parseDouble(lng),
						branch);
			}
		});

		holder.phoneLayout.setTag(R.id.aboutLin, branches.get(position).getExtension());
		holder.phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ext = (String) v.getTag(R.id.aboutLin);

				// The number is recorded on the host only when it is a BranchesActivity; the dial
				// happens in every case, using the default branch code plus " Ext. " and the
				// extension.
				if (activity instanceof BranchesActivity) {
					BranchesActivity branchesActivity = (BranchesActivity) activity;
					branchesActivity.setPhoneNumber(AppConstants.DEFAULT_BRANCH_CODE + " Ext. " + ext);
				}

				CookieStore2.callNumber(activity, AppConstants.DEFAULT_BRANCH_CODE + " Ext. " + ext);
			}
		});

		// Each bind collapses the details, so a recycled row never shows another branch's expanded
		// state, and expanded rows collapse again once scrolled away.
		holder.detailsView.setVisibility(View.GONE);

		// The details view is kept under its own key because the default tag already holds the
		// view holder.
		convertView.setTag(R.string.app_name, holder.detailsView);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// Toggles visibility immediately with no animation.
					LinearLayout childContainer = (LinearLayout) v.getTag(R.string.app_name);

					if (childContainer.getVisibility() == View.GONE) {

						childContainer.setVisibility(View.VISIBLE);

					} else {

						childContainer.setVisibility(View.GONE);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with the same group name get the same id, so consecutive rows of one group share a
		// single sticky header.
		return branches.get(position)
				.getGroupName().hashCode();
	}

	class HeaderHolder {
		TextView title;

	}

	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup container) {
		HeaderHolder holder;
		if (convertView == null) {
			// Header rows reuse the casa_inf layout and its title view.
			convertView = inflater.inflate(R.layout.casa_inf, container, false);
			holder = new HeaderHolder();
			holder.title = (TextView) convertView.findViewById(R.id.casa_title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		holder.title.setTextColor(Color.WHITE);

		// The colour depends on the parity of the row position the header is drawn for, not on
		// group order: a group starting at row 0 gets the first colour and one starting at row 3
		// gets the second.
		if (position % 2 == 0) {
			holder.title.setBackgroundColor(Color.parseColor("#79B26D"));
		} else {
			holder.title.setBackgroundColor(Color.parseColor("#5798E4"));
		}

		holder.title
				.setText(branches.get(position)
						.getGroupName());

		return convertView;
	}

}
