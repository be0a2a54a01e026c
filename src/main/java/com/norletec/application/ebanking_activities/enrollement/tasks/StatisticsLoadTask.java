/*
 * Loads spending statistics for a date range, either for one category or for all of them, and
 * delivers the parsed list through a StatisticsCallback. The constructor pads a one-digit month in
 * both dates. Without a network, onPreExecute marks the task failed and reports onError("").
 * Otherwise doInBackground sends the request with the stored cookies and access token.
 * onPostExecute passes the list, the status code, or a generic message.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.SpendingStatistics;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatisticsLoadTask extends AsyncTask<Void, Void, String> {

	public interface StatisticsCallback {
		void onSuccess(Object response);

		void onError(Object message);
	}

	ArrayList<SpendingStatistics> statistics;
	public boolean loading = false;
	public boolean active = false;
	boolean failed = false;
	boolean showProgress;
	Activity activity;
	StatisticsCallback callback;
	LayoutInflater inflater;
	String category = "";
	HttpResponse response;
	/**
	 * Stored as given, and replaced by the padded form when the month part has one digit.
	 */
	String startDate, endDate;

	public StatisticsLoadTask(Activity activity, String category,
                              String startDate, String endDate, RelativeLayout container,
                              boolean showProgress, StatisticsCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.showProgress = showProgress;
		this.category = category;
		this.startDate = startDate;
		this.endDate = endDate;

		// pad single-digit months to two digits
		String stDate = startDate.split("-")[1];
		String enDate = endDate.split("-")[1];
		// Both dates must contain a hyphen, since the second part is read directly. Padding
		// rebuilds the value from its first two parts only: 2024-3 becomes 2024-03, and 2024-3-15
		// also becomes 2024-03, while 2024-11-15 is left whole.
		if (stDate.length() == 1) {
			this.startDate = this.startDate.split("-")[0] + "-0"
					+ this.startDate.split("-")[1];
		}
		if (enDate.length() == 1) {
			this.endDate = this.endDate.split("-")[0] + "-0"
					+ this.endDate.split("-")[1];
		}
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loading = true;
		active = false;
		failed = false;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public void detach() {
		this.activity = null;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String result = "";

		if (!failed) {
			try {
				String cookieList = "";
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					cookieList += CookieStore2.cookies.get(i) + ";";
				}

				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", cookieList + EbankingLoginChooser.tokenCookie);

				headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

				// The exact label "All Categories" leaves out the category parameter; any other
				// value is appended as the category.
				if (category.equals("All Categories")) {
					response = BankingUtils.sendRequest("https://ebanking.example/New-IB/transactions/statistics" +
							"?startDate=" + this.startDate + "&endDate=" + this.endDate,
							headers, true);
				} else {
					response = BankingUtils.sendRequest("https://ebanking.example/New-IB/transactions/statistics" +
							"?startDate=" + this.startDate +
							"&endDate=" + this.endDate + "&category=" + category, headers, true);
				}
				// Statuses 200 to 399 are parsed unless the task was cancelled. Otherwise
				// statistics stays null and the status code is reported as text, such as "500".
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					result = response.getBody();
					if (!isCancelled()) {

						statistics = SpendingStatistics.parseStatistics(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		try {
			loading = false;
			if (callback != null) {
				if (statistics != null) {
					callback.onSuccess(statistics);
				} else {
					// Without a stored response this line throws, and the catch below reports the
					// generic message instead.
					callback.onError("" + this.response.getStatusCode());
				}
			} else {
				callback.onError("An error has occured, try again later");
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError("An error has occured, try again later");
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// An available network lets the task run. Without one, failed makes doInBackground
			// skip the request, and onError("") is sent at once.
			if (BankingUtils.isNetworkAvailable(activity)) {
			} else {
				failed = true;
				Toast.makeText(activity,
						activity.getString(R.string.message_error_connection),
						Toast.LENGTH_SHORT).show();
				callback.onError("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
	}
}
