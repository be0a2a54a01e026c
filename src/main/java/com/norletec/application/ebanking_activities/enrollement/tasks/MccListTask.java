/*
 * Loads the MCC category groups in the background and delivers them through a Callback.
 * onPreExecute checks the network through BankingUtils and may show a progress dialog. When
 * offline it reports onError("") and sets errorReported and hasError. doInBackground sends the
 * request with the shared cookie and token headers and returns CategoryGroup.parseList of a 200 to
 * 399 body, or null otherwise. onPostExecute passes a non-null list to onSuccess, and a null one
 * to onError unless the error was already reported.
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
import com.norletec.application.model.CategoryGroup;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MccListTask extends AsyncTask<Void, Void, ArrayList<CategoryGroup>> {

	HttpResponse response;
	public boolean isRunning = false;
	public boolean isFinished = false;
	boolean hasError = false;
	/**
	 * Set only on the offline path. An exception in onPreExecute leaves it false, so onPostExecute
	 * reports that case with the fixed message.
	 */
	boolean errorReported = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	ACProgressFlower progressDialog;
	Callback callback;

	public MccListTask(Activity act, RelativeLayout loadingOverlay,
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

	/**
	 * While detached, the isFinishing call in onPostExecute throws and no callback is sent; call
	 * attachActivity before the task finishes.
	 */
	public void detachActivity() {
		this.activity = null;
	}

	@Override
	protected ArrayList<CategoryGroup> doInBackground(Void... params) {
		if (!hasError) {

			String args = "";
			try {

				// all stored cookies are joined
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					String cookie = CookieStore2.cookies.get(i);
					args += cookie + ";";
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", args + EbankingLoginChooser.tokenCookie);
				headers.put("Authorization", AppPreferences
						.getInstance(activity).getAccessToken());
				String url = "https://ebanking.bank.example/New-IB/MCC";

				response = BankingUtils.sendRequest(url, headers, true);

				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					String result = response.getBody();
					if (!isCancelled()) {
						// The return sits inside the try, so a parse exception still reaches the
						// catch and then the null return.
						return CategoryGroup.parseList(result);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				hasError = true;
			}
		}
		// Null covers the offline skip, a status outside 200 to 399, cancellation, and an
		// exception.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<CategoryGroup> result) {
		super.onPostExecute(result);

		try {
			// A dismiss failure, such as a null dialog when hideProgress is set, is logged and the
			// callback step still runs.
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
			if (null != callback) {
				if (null != result) {
					callback.onSuccess(result);
				} else if (!errorReported) {
					// Example: a 401 response gives onError("401"), and an exception before any
					// response gives the fixed message.
					callback.onError(null != response ? "" + response.getStatusCode()
							: "An error has occured, try again later");
				}

			} else {
				callback.onError("An error has occured, try again later");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Restores the Activity cleared by detachActivity.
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
				errorReported = true;
				callback.onError("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		}
	}

	/**
	 * onSuccess receives the ArrayList of CategoryGroup as an Object; onError receives a String.
	 */
	public interface Callback {

		public void onSuccess(Object data);

		public void onError(Object data);
	}

}
