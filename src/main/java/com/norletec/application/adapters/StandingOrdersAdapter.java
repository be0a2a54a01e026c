/*
 * Lists either upcoming payments or standing orders from String-array rows, choosing the layout
 * and text format by a flag fixed at construction. Because the flag never changes, a recycled view
 * always has the layout and holder of the current mode. Only standing-order rows are clickable: a
 * tap opens the details screen with the row's array and request code 1000.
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
import com.norletec.application.ebanking_activities.services.StandingOrdersDetails_Activity;

import java.util.ArrayList;

public class StandingOrdersAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	Activity act;
	ArrayList<String[]> rows;
	boolean showStandingOrders;

	public StandingOrdersAdapter(Activity act, ArrayList<String[]> rows, boolean showStandingOrders) {
		this.act = act;
		this.rows = rows;
		this.showStandingOrders = showStandingOrders;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return rows.size();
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
		StandingOrderHolder holder;
		if (convertView == null) {

			if (!showStandingOrders) {
				convertView = LayoutInflater.from(act).inflate(R.layout.upcoming_payments_inf, null);
				holder = new StandingOrderHolder();
				holder.typeAndDate = (TextView) convertView.findViewById(R.id.transacTypeAndDate);
				holder.accountAndBalance = (TextView) convertView.findViewById(R.id.transacAccNumbAndCurrAndBal);

				// The holder is stored under a resource-id key. View.setTag with a key requires an
				// application resource id and throws otherwise.
				convertView.setTag(R.string.app_name, holder);

			} else {
				convertView = LayoutInflater.from(act).inflate(R.layout.sto_inf, null);
				holder = new StandingOrderHolder();
				holder.refAndType = (TextView) convertView.findViewById(R.id.stoRefAndType);
				holder.amountAndCurrency = (TextView) convertView.findViewById(R.id.stoAmountAndCurr);

				convertView.setTag(R.string.app_name, holder);
			}

		} else {
			holder = (StandingOrderHolder) convertView.getTag(R.string.app_name);
		}

		if (!showStandingOrders) {
			// For an upcoming payment, fields 1 and 4 form the first line, and fields 0 and 2 with
			// field 3 in brackets form the second.
			holder.typeAndDate.setText(rows.get(position)[1] + " - " + rows.get(position)[4]);
			holder.accountAndBalance.setText(rows.get(position)[0] + " - " + rows.get(position)[2] + " ("
					+ rows.get(position)[3] + ")");
		} else {

			holder.refAndType.setText(rows.get(position)[0] + " - " + rows.get(position)[1]);

			holder.amountAndCurrency.setText(rows.get(position)[5] + " - " + rows.get(position)[6]);

			// The row array is stored on the view and read back in the listener, so a recycled
			// view opens the row it currently shows.
			convertView.setTag(R.id.acc_data, rows.get(position));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] data = (String[]) v.getTag(R.id.acc_data);
					Intent intent = new Intent(act, StandingOrdersDetails_Activity.class);
					intent.putExtra("data", data);
					// Request code 1000 lets the hosting activity recognise the result that comes
					// back from the details screen.
					act.startActivityForResult(intent, 1000);
				}
			});
		}

		return convertView;
	}

	class StandingOrderHolder {
		TextView typeAndDate;
		TextView accountAndBalance;
		TextView refAndType;
		TextView amountAndCurrency;

	}

}
