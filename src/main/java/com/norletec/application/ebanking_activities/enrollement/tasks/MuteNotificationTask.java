/*
 * Posts the notificationEnabled flag as a JSON body in the background and reports the outcome to a
 * Callback. onPreExecute checks the network, may show a progress dialog, and reports onError("")
 * when offline, setting hasError so doInBackground skips the call. doInBackground posts through
 * BankingUtils.requestObjectPlain with the shared cookie and token headers. For a 200 to 399
 * status it parses the body into errorResponse. onPostExecute treats an ApiError whose isError is
 * false as success. Otherwise, except after the offline skip, it reports an error with the HTTP
 * status or a fixed message.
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
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class MuteNotificationTask extends AsyncTask<Void, Void, String> {
	/**
	 * Sent as the "notification" value of the JSON body.
	 */
	boolean notificationEnabled;

	HttpResponse response;
	/**
	 * Holds the parsed success reply as well, and onSuccess receives this object.
	 */
	ApiError errorResponse;
	public boolean isRunning = false;
	public boolean isFinished = false;
	boolean hasError = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	ACProgressFlower progressDialog;
	Callback callback;

	public MuteNotificationTask(Activity act, boolean notificationEnabled,
			RelativeLayout loadingOverlay, boolean hideProgress,
			Callback callback) {
		this.activity = act;
		this.callback = callback;
		this.hideProgress = hideProgress;
		this.notificationEnabled = notificationEnabled;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isRunning = true;
		isFinished = false;
		hasError = false;
	}

	/**
	 * While detached, the isFinishing call in onPostExecute throws and no callback is sent;
	 * attachActivity must run before the task finishes.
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

				// every stored cookie is kept
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					String cookie = CookieStore2.cookies.get(i);
					args += cookie + ";";
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", args + EbankingLoginChooser.tokenCookie);
				headers.put("Authorization", AppPreferences
						.getInstance(activity).getAccessToken());
				JSONObject jsonParams = new JSONObject();
				// Example: false gives a body object holding "notification": false.
				jsonParams.put("notification", notificationEnabled);
				String url = "https://ebanking.bank.example/New-IB/notification/settings/mute?";
				response = BankingUtils.requestObjectPlain(jsonParams, headers,
						url, "POST");
				// Bodies of other statuses are not parsed. errorResponse then stays null, so
				// onPostExecute reports the status, for example "403".
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					result = response.getBody();
					if (!isCancelled()) {
						errorResponse = ApiError.fromJson(result);
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				hasError = true;
				// A null result separates a thrown request from the offline skip, whose result is
				// "".
				result = null;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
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
				// Checks run in order: parsed reply, then any response, then a null result. After
				// the offline skip none of them applies, and the onError("") from onPreExecute
				// stands.
				if (null != this.errorResponse) {
					if (!this.errorResponse.isError()) {
						callback.onSuccess(this.errorResponse);
					} else {
						// A reply flagged isError is reported by its HTTP status, not by its own
						// content.
						callback.onError("" + response.getStatusCode());
					}
				} else if (null != response) {
					callback.onError("" + response.getStatusCode());
				} else if (null == result) {
					callback.onError("An error has occured, try again later");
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
				callback.onError("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		}
	}

	/**
	 * onSuccess receives the ApiError reply; onError receives a String.
	 */
	public interface Callback {
		public void onError(Object data);

		public void onSuccess(Object data);
	}

}
