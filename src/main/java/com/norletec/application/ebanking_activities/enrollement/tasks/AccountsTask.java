/*
 * Fetches a JSON array of account id strings in the background and hands the result to a Callback
 * on the main thread. onPreExecute checks the network and may show a progress dialog. When offline
 * it sets hasError, which makes doInBackground skip the request. doInBackground builds the Cookie
 * and Authorization headers from shared login state, calls BankingUtils.sendRequest and fills
 * accountIds on a 200 to 399 status. onPostExecute then dismisses the dialog and picks onSuccess
 * or onError from accountIds, response and the returned string.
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
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AccountsTask extends AsyncTask<Void, Void, String> {
	/**
	 * Stays null unless a 200 to 399 body parsed fully; onPostExecute treats non-null as success.
	 */
	ArrayList<String> accountIds;

	HttpResponse response;
	ApiError errorResponse;
	public boolean isRunning = false;
	public boolean isFinished = false;
	/**
	 * Set by onPreExecute when offline or when the check throws, and by doInBackground when the
	 * request or parsing throws.
	 */
	boolean hasError = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	ACProgressFlower progressDialog;
	Callback callback;

	public AccountsTask(Activity act, RelativeLayout loadingOverlay,
			boolean hideProgress, Callback callback) {
		this.activity = act;
		this.callback = callback;
		this.hideProgress = hideProgress;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// isRunning stays true from construction until onPostExecute sets it false.
		isRunning = true;
		isFinished = false;
		hasError = false;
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
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				HashMap<String, String> headers = new HashMap<String, String>();
				try {
					// The header is the stored cookies, each plus ";", and then the token cookie,
					// e.g. "a=1;b=2;" followed by the token.
					headers.put("Cookie", args + EbankingLoginChooser.tokenCookie);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Authorization carries the stored access token exactly as returned.
				headers.put("Authorization", AppPreferences
						.getInstance(activity).getAccessToken());

				String url = "https://ebanking.bank.example/New-IB/user/PFM/accounts";

				response = BankingUtils.sendRequest(url, headers, true);
				// Any status from 200 to 399 counts as success, and its body is parsed as a JSON
				// array.
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					result = response.getBody();

					if (!isCancelled()) {
						// Each element is read with getString, so ["A1","B2"] gives accountIds
						// [A1, B2]; a body that is not an array throws and ends in the catch
						// below.
						JSONArray array = new JSONArray(result);
						accountIds = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							String id = array.getString(i);
							accountIds.add(id);
						}
					}

				} else {
					result = response.getBody();
					if (!isCancelled()) {
						// The parsed error is stored, but onPostExecute reports only the HTTP
						// status.
						errorResponse = ApiError.fromJson(result);
						errorResponse.setStatusCode(response.getStatusCode());
					}
				}
				return result;
			} catch (Exception ex) {
				ex.printStackTrace();
				hasError = true;
				// A null result separates a thrown request from the offline skip, which returns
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
			// A failure while dismissing is only logged, for example when hideProgress left no
			// dialog, and the callback step below still runs.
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
				// Checks run in order: parsed ids, then any response, then a null result. Example:
				// status 200 with an unparsable body gives onError("200"), status 500 gives
				// onError("500"), and a request that threw before any response gives the fixed
				// message.
				if (null != this.accountIds) {
					callback.onSuccess(this.accountIds);
				} else if (response != null) {
					callback.onError("" + response.getStatusCode());
				} else if (result == null) {
					// After the offline skip, result is "" and response is null, so no branch
					// fires and the onError("") from onPreExecute is the only report.
					callback.onError("An error has occurred, try again later");
				}

			} else {
				callback.onError("An error has occurred, try again later");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Runs on the main thread before doInBackground, so hasError set here is seen there.
			if (AppHelper.isNetworkAvailable(activity)) {

				if (!hideProgress) {
					progressDialog = ProgressHelper.showProgress(activity);
				}
			} else {
				hasError = true;
				Toast.makeText(activity,
						activity.getString(R.string.message_error_connection),
						Toast.LENGTH_SHORT).show();
				// "" marks the offline case; the Toast has already shown the message.
				callback.onError("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
		}
	}

	/**
	 * onError receives a String: "" when offline, an HTTP status such as "404", or a fixed
	 * message. onSuccess receives the ArrayList of ids.
	 */
	public interface Callback {
		public void onError(Object data);

		public void onSuccess(Object data);
	}

}
