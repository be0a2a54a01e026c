/*
 * Loads the expenses summary for a year and month in the background and delivers it through an
 * ExpensesCallback. Without a network, onPreExecute marks the task failed and reports onError("")
 * once. Otherwise doInBackground requests the expenses with the stored cookies and access token
 * and parses a body with status 200 to 399. onPostExecute then passes the summary, the HTTP status
 * code, or a generic message when reading the status fails.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.EnrollementBean;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import java.util.HashMap;
import java.util.Map;

public class ExpensesLoadTask extends AsyncTask<Void, Void, String> {

	public interface ExpensesCallback {
		void onSuccess(Object response);

		void onError(Object message);
	}

	/**
	 * Non-null only after a 200 to 399 response that was parsed while the task was not cancelled.
	 */
	EnrollementBean summary;
	public boolean loading = false;
	public boolean finished = false;
	boolean failed = false;
	private boolean errorReported = false;
	boolean showProgress;
	Activity activity;
	ExpensesCallback callback;
	LayoutInflater inflater;
	String year, month;
	HttpResponse response;

	public ExpensesLoadTask(Activity activity, String year, String month,
			boolean showProgress, ExpensesCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.showProgress = showProgress;
		this.month = month;
		this.year = year;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loading = true;
		finished = false;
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
				// Cookie building is wrapped on its own, so a failure here still lets the request
				// go out with the cookies collected so far.
				try {
					for (int i = 0; i < CookieStore2.cookies.size(); i++) {
						cookieList += CookieStore2.cookies.get(i) + ";";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String, String> headers = new HashMap<String, String>();
				try {
					headers.put("Cookie", cookieList + EbankingLoginChooser.tokenCookie);
				} catch (Exception e) {
					e.printStackTrace();
				}

				headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

				// The query carries the strings as given; year 2024 and month 3 give
				// ?year=2024&month=3.
				response = BankingUtils.sendRequest("https://ebanking.example/New-IB/transactions/expenses" + "?year="
								+ year + "&month=" + month,
						headers, true);
				BankingUtils.logDebugEvent("Trsanctionss>>>>", response.getBody());
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					result = response.getBody();
					if (!isCancelled()) {

						summary = EnrollementBean.parse(result);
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
			if (errorReported) {
				return;
			}
			if (callback != null) {
				if (summary != null) {
					callback.onSuccess(summary);
				} else {
					// A null summary after a response reports its status code. If the request
					// threw before a response was stored, reading it throws and the catch sends
					// the generic message.
					callback.onError("" + this.response.getStatusCode());
				}
			} else {
				callback.onError("An error has occured, try again later");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null)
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
			if (BankingUtils.isNetworkAvailable(activity)) {
				if (showProgress) {
				}
			} else {
				// On the no-network path the callback gets onError("") here. onPostExecute still
				// runs afterwards but does not report again.
				failed = true;
				Toast.makeText(activity,
						activity.getString(R.string.message_error_connection),
						Toast.LENGTH_SHORT).show();
				callback.onError("");
				errorReported = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
	}
}
