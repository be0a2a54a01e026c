/*
 * Requests the budget items for one month and year in the background and reports them through a
 * Callback. onPreExecute checks the network through BankingUtils and may show a progress dialog;
 * with no network it sets hasError, so doInBackground skips the call. doInBackground sends the
 * request with the cookie and token headers. It parses a 200 to 399 body into budgetItems and any
 * other body into errorResponse. onPostExecute reads budgetItems, errorResponse, response and
 * requestThrew to choose the callback. detachActivity and attachActivity swap the Activity the
 * task uses.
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
import com.norletec.application.model.ApiError;
import com.norletec.application.model.Budget;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BudgetTask extends AsyncTask<Void, Void, String> {
	ArrayList<Budget> budgetItems;

	HttpResponse response;
	ApiError errorResponse;
	public boolean isRunning = false;
	public boolean isFinished = false;
	boolean hasError = false;
	/**
	 * Set only when doInBackground throws. This lets onPostExecute report a failed request and
	 * stay silent after the offline skip, which onPreExecute already reported.
	 */
	boolean requestThrew = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	ACProgressFlower progressDialog;
	Callback callback;
	/**
	 * Raw strings, put into the query unchanged.
	 */
	String month, year;

	public BudgetTask(Activity act, boolean hideProgress, Callback callback,String month,String year,
			RelativeLayout loadingOverlay) {
		this.activity = act;
		this.callback = callback;
		this.hideProgress = hideProgress;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isRunning = true;
		isFinished = false;
		this.year = year;
		this.month = month;
		hasError = false;
	}

	/**
	 * While detached, activity is null, so the isFinishing call in onPostExecute throws and the
	 * whole callback block is skipped; attachActivity must run before the task completes.
	 */
	public void detachActivity() {
		this.activity = null;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		if (!hasError) {
			String args = "";
			try {

				// every stored cookie is kept, each followed by ";"
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					String cookie = CookieStore2.cookies.get(i);
					args += cookie + ";";
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", args + EbankingLoginChooser.tokenCookie);
				headers.put("Authorization", AppPreferences
						.getInstance(activity).getAccessToken());
				// month and year are appended without URL encoding, so they must already be safe
				// to place in a query string.
				String url = "https://ebanking.bank.example/New-IB/budget?month="
						+ month + "&year=" + year;

				response = BankingUtils.sendRequest(url, headers, true);
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					result = response.getBody();

					if (!isCancelled()) {
						// If parseList returns null, budgetItems stays null and onPostExecute
						// reports onError with the HTTP status.
						budgetItems = Budget.parseList(result);
					}

				} else {
					result = response.getBody();
					if (!isCancelled()) {
						errorResponse = ApiError.fromJson(result);
						errorResponse.setStatusCode(response.getStatusCode());
					}
				}
				return result;
			} catch (Exception ex) {
				ex.printStackTrace();
				hasError = true;
				// Example: a 200 response whose body fails to parse keeps response, so
				// onPostExecute sends onError("200"). If sendRequest itself threw, response is
				// null and the fixed message is sent.
				requestThrew = true;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			// The null check lets a task with hideProgress set, which never created a dialog, skip
			// dismiss.
			if (activity.isFinishing()) {

			} else if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// isRunning turns false before any callback, so a callback that reads it sees the task
			// as done.
			isRunning = false;
			if (null != callback) {
				if (budgetItems != null)
					callback.onSuccess(this.budgetItems);
				else {
					// An ApiError whose isError() is false passes its code to onError. When
					// isError() is true, the HTTP status is passed instead, e.g. "401".
					if (null != this.errorResponse) {
						if (!errorResponse.isError()) {
							callback.onError("" + errorResponse.getCode());
						} else {
							callback.onError("" + response.getStatusCode());
						}
					} else if (response != null || requestThrew) {
						// errorResponse is null when the body was never parsed, for example after
						// an exception, which has no status when the request itself threw.
						callback.onError(response != null ? "" + response.getStatusCode() : "An error has occured, try again later");
					}

				}
			} else {
				callback.onError("An error has occured, try again later");
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Restores the Activity after detachActivity; it must be called before onPostExecute runs.
	 */
	public void attachActivity(Activity activity) {
		this.activity = activity;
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

				if (!hideProgress) {
					progressDialog = ProgressHelper.showProgress(activity);
				}
			} else {
				hasError = true;
				Toast.makeText(activity,
						activity.getString(R.string.message_error_connection),
						Toast.LENGTH_SHORT).show();
				// Offline is reported here with "". requestThrew stays false, so onPostExecute
				// sends nothing more.
				callback.onError("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		}
	}

	/**
	 * onError receives a String: an ApiError code, an HTTP status, "" or a fixed message.
	 * onSuccess receives the ArrayList of Budget.
	 */
	public interface Callback {
		public void onError(Object data);

		public void onSuccess(Object data);
	}

}
