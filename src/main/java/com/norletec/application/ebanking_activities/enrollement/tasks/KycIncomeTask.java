/*
 * Fetches KYC data in the background and passes its income items to a Callback. onPreExecute
 * checks the network and may show a progress dialog. With no network it reports onError("") and
 * sets errorReported, so the later step stays silent. doInBackground sends the request with the
 * shared cookie and token headers and returns the parsed list or null. onPostExecute dismisses the
 * dialog and calls onSuccess with a non-null list, or onError with the HTTP status.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.IncomeItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class KycIncomeTask extends
		AsyncTask<Void, Void, ArrayList<IncomeItem>> {
	HttpResponse response;
	public boolean isRunning = false;
	public boolean isFinished = false;
	boolean hasError = false;
	/**
	 * Set only on the offline path in onPreExecute. An exception there sets hasError alone, so
	 * onPostExecute still sends onError("").
	 */
	boolean errorReported = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	ACProgressFlower progressDialog;
	Callback callback;

	public KycIncomeTask(Activity act, RelativeLayout loadingOverlay,
			boolean hideProgress, Callback callback) {
		this.activity = act;
		this.callback = callback;
		this.hideProgress = hideProgress;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isRunning = true;
		isFinished = false;
		hasError = false;
	}

	@Override
	protected ArrayList<IncomeItem> doInBackground(Void... params) {
		// The list starts null. A skipped request, a failed status or an early exception
		// therefore gives a null list, which is reported as an error.
		ArrayList<IncomeItem> list = null;
		if (!hasError) {
			String cookies = "";
			try {

				// all stored cookies are joined
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					String cookie = CookieStore2.cookies.get(i);
					cookies = cookies + cookie + ";";
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
				headers.put("Authorization", AppPreferences
						.getInstance(activity).getAccessToken());

				String url = "https://ebanking.bank.example/New-IB/user/KYC";

				response = BankingUtils.sendRequest(url, headers, true);
				// Statuses outside 200 to 399 leave the list null and are reported as an error.
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					if (!isCancelled()) {
						// The body is parsed with the "income" argument, and whatever parseList
						// returns becomes the task result, null included.
						list = IncomeItem.parseList(response.getBody(), "income");
					}
				}
			} catch (Exception ex) {
				// The exception is not logged. If a response was already received, it still
				// supplies its status to onPostExecute.
				hasError = true;
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<IncomeItem> list) {
		super.onPostExecute(list);

		try {
			// Dismiss failures are logged and the callback step still runs, for example when
			// hideProgress left the dialog null.
			if (activity.isFinishing()) {

			} else {
				progressDialog.dismiss();
			}

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
				return;
			}
		}
		try {
			isRunning = false;
			// With a null callback nothing is reported.
			if (null != callback) {
				// list is null when the request failed or parseList returned null.
				if (null != list) {
					callback.onSuccess(list);
				} else if (!errorReported) {
					// Example: a 500 response gives onError("500"), a 200 body that fails to parse
					// gives onError("200"), and an exception before any response gives
					// onError("").
					callback.onError(response != null ? "" + response.getStatusCode() : "");
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (BankingUtils.isNetworkAvailable(activity)) {

				if (!hideProgress) {
					progressDialog = ProgressHelper.showProgress(activity);
				}
			} else {
				hasError = true;
				Toast.makeText(activity,
						activity.getString(R.string.message_error_connection),
						Toast.LENGTH_SHORT).show();
				errorReported = true;
				callback.onError("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		}
	}

	/**
	 * onSuccess is typed to the income list rather than Object.
	 */
	public interface Callback {
		public void onError(Object data);

		public void onSuccess(ArrayList<IncomeItem> data);
	}

}
