/*
 * Downloads the MCC icon list in the background and passes it to a Callback. onPreExecute checks
 * the network with AppHelper and may show a progress dialog. With no network it reports
 * onError("") and sets errorReported and hasError. doInBackground sends the request with the
 * shared cookie and token headers, fills the icons field and returns it. onPostExecute dismisses
 * the dialog, then calls onSuccess for a non-null list, or else onError with the HTTP status or a
 * fixed message.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.MccIcon;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MccIconsTask extends AsyncTask<Void, Void, ArrayList<MccIcon>> {
	/**
	 * Stays null unless a 200 to 399 response arrives.
	 */
	ArrayList<MccIcon> icons;

	HttpResponse response;
	public boolean isRunning = false;
	public boolean isFinished = false;
	boolean hasError = false;
	boolean errorReported = false;
	Activity activity;
	LayoutInflater inflater;
	boolean hideProgress;
	ACProgressFlower progressDialog;
	Callback callback;
	String title;

	public MccIconsTask(Activity act, Callback callback,
			RelativeLayout loadingOverlay, boolean hideProgress) {
		this.activity = act;
		this.callback = callback;
		this.hideProgress = hideProgress;
	}

	@Override
	protected ArrayList<MccIcon> doInBackground(Void... params) {
		if (!hasError) {
			try {

				JSONObject jsonParams = new JSONObject();
				String args = "";
				// all stored cookies are joined
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					String cookie = CookieStore2.cookies.get(i);
					args += cookie + ";";
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", args + EbankingLoginChooser.tokenCookie);
				headers.put("Authorization", AppPreferences
						.getInstance(activity).getAccessToken());

				String url = "https://ebanking.bank.example/New-IB/MCC/icons";

				response = BankingUtils.sendRequest(url, headers, true);
				if ((response.getStatusCode() >= 200 && response.getStatusCode() < 400)) {
					String result = response.getBody();

					// The empty list is stored before parsing. If parseList throws, icons stays
					// empty and the task reports onSuccess with no icons, not an error.
					icons = new ArrayList<MccIcon>();

					if (!isCancelled()) {
						icons = MccIcon.parseList(result);

					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				hasError = true;
			}
		}
		// Returns the field, so a failure status leaves it null. Example: a 404 response returns
		// null here and onError("404") follows.
		return icons;
	}

	@Override
	protected void onPostExecute(ArrayList<MccIcon> icons) {
		super.onPostExecute(icons);

		try {
			if (activity.isFinishing()) {

			} else {
				progressDialog.dismiss();
			}

		} catch (Exception ex) {
			try {
				ex.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
				// Runs only if printing the first stack trace itself throws.
				callback.onError("An error has occured, try again later");
				return;
			}
		}
		try {
			isRunning = false;
			if (null != callback) {
				if (null != icons) {
					callback.onSuccess(icons);
				} else if (!errorReported) {
					// After the offline report from onPreExecute, errorReported stops a second
					// onError here.
					callback.onError(null != response ? "" + response.getStatusCode()
							: "An error has occured, try again later");
				}

			} else {
				callback.onError("An error has occured, try again later");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception thrown inside onSuccess also lands here, so a callback can receive
			// onError after onSuccess.
			if (null != callback) {
				callback.onError("An error has occured, try again later");
			}
		}

	}

	/**
	 * Adds nothing to the AsyncTask default.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (AppHelper.isNetworkAvailable(activity)) {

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

	public interface Callback {
		public void onError(Object data);

		public void onSuccess(Object data);
	}

}
