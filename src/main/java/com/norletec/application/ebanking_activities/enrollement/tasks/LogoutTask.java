/*
 * Sends a logout request in the background and reports the server's message through a Callback.
 * onPreExecute checks the network and reports onError("") when offline or when the check throws,
 * setting hasError so doInBackground skips the request. doInBackground posts an empty JSON object
 * with the access token through BankingUtils.sendJsonRequest and parses the reply into the
 * ApiError field result. onPostExecute chooses onSuccess or onError from that ApiError. This task
 * has no progress dialog, whatever hideProgress holds.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LogoutTask extends AsyncTask<Void, Void, String> {

	public boolean isRunning = false;
	public boolean isFinished = false;
	boolean hasError = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	Callback callback;
	/**
	 * Holds the parsed reply. It is null when the request was skipped or threw. It is separate
	 * from the String result parameter of onPostExecute.
	 */
	ApiError result;

	public LogoutTask(Activity act, boolean hideProgress, Callback callback) {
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
	 * Pair with attachActivity; doInBackground reads activity to get the access token.
	 */
	public void detachActivity() {
		this.activity = null;
	}

	@Override
	protected String doInBackground(Void... params) {
		String sresult = "";
		if (!hasError) {
			try {

				// Builds "name=value" pairs joined by "&"; e.g. names a,b with values 1,2 give
				// "a=1&b=2". Both lists are empty, so query stays "". values must be at least as
				// long as names.
				List<String> names = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				int pCount = names.size();

				String[] p = new String[pCount];
				String[] v = new String[values.size()];

				names.toArray(p);
				values.toArray(v);
				String query = "";
				for (int i = 0; i < p.length; i++) {
					if (i > 0)
						query += "&" + p[i] + "=" + v[i];
					else {
						query += p[i] + "=" + v[i];
					}
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				JSONObject json = new JSONObject();

				// A new ApiError is passed to sendJsonRequest, and the field is then replaced by
				// the object parsed from the returned string.
				result = new ApiError();
				String url = "https://ebanking.bank.example/New-IB/user/logout";
				sresult = BankingUtils.sendJsonRequest(json, AppPreferences
						.getInstance(activity).getAccessToken(), url, result,
						false);
				if (!isCancelled()) {

					// Its isError decides between success and error, and its getMessage is what
					// the callback receives in both cases.
					result = ApiError.fromJson(sresult);
				}
				return sresult;
			} catch (Exception ex) {

				ex.printStackTrace();
				// No result: onPostExecute reports the error once, on the main thread.
				result = null;
			}
		}
		return sresult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			isRunning = false;
			if (null != callback) {
				// This reads the field; the result parameter holds the raw reply string and is not
				// read. Example: isError false gives onSuccess(message), and isError true gives
				// onError(message).
				if (null != this.result) {
					if (!this.result.isError()) {
						callback.onSuccess(this.result.getMessage());
					} else {
						callback.onError(this.result.getMessage());
					}
				} else if (!hasError) {
					// Reached after an exception in doInBackground, which leaves hasError false.
					// After the offline or check-exception paths, hasError is true and no second
					// onError is sent.
					callback.onError("An error has occured, try again later");
				}

			} else {
				callback.onError("An error has occured, try again later");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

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
				}
			} else {
				hasError = true;
				Toast.makeText(activity,
						activity.getString(R.string.message_error_connection),
						Toast.LENGTH_SHORT).show();
				// hasError keeps onPostExecute from sending a second onError.
				callback.onError("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
			// An exception during the network check is reported the same way as being offline.
			callback.onError("");
		}
	}

	public interface Callback {
		public void onError(Object data);

		public void onSuccess(Object data);
	}

}
