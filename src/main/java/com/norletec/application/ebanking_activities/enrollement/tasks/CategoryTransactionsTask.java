/*
 * Fetches the transactions of one category on a background thread and hands the parsed list to a
 * CategoryCallback. onPreExecute checks the network and either shows a progress dialog or marks
 * the task failed and reports onError(""). doInBackground skips the request when the task has
 * failed; otherwise it sends the request with the stored cookies and access token. onPostExecute
 * dismisses the dialog and then reports the list, the HTTP status code, or a generic message after
 * a thrown request.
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
import com.norletec.application.model.BudgetItem;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryTransactionsTask extends AsyncTask<Void, Void, String> {

	public interface CategoryCallback {
		void onSuccess(Object response);

		void onError(Object message);
	}

	/**
	 * Filled only when the status is 200 to 399 and the task was not cancelled; onPostExecute
	 * treats a non-null list as success.
	 */
	ArrayList<BudgetItem> categories;
	public boolean loading = false;
	public boolean finished = false;
	boolean failed = false;
	/**
	 * Set only when the request itself threw. This lets onPostExecute tell that failure apart from
	 * a task marked failed in onPreExecute, where the request never ran.
	 */
	boolean requestThrew = false;
	boolean hideProgress;
	Activity activity;
	CategoryCallback callback;
	LayoutInflater inflater;
	String category = "";
	HttpResponse response;

	public CategoryTransactionsTask(Activity activity,
			RelativeLayout container, boolean hideProgress, String category,
			CategoryCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.hideProgress = hideProgress;
		this.category = category;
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
				// Each stored cookie is followed by a semicolon, and the token cookie is appended
				// last; cookies a=1 and b=2 give a=1;b=2; followed by the token cookie.
				for (int i = 0; i < CookieStore2.cookies.size(); i++) {
					cookieList += CookieStore2.cookies.get(i) + ";";
				}

				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", cookieList
						+ EbankingLoginChooser.tokenCookie);

				headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

				response = BankingUtils.sendRequest("https://ebanking.example/New-IB/transactions/category/" + category, headers, true);
				// Statuses 200 to 399 count as success. Any other status leaves categories null,
				// so onPostExecute reports that status code as text, such as "401".
				if (response.getStatusCode() >= 200 && response.getStatusCode() < 400) {
					result = response.getBody();
					if (!isCancelled()) {

						categories = BudgetItem.parse(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				requestThrew = true;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		Exception e;
		try {
			// progressDialog is created only when hideProgress was false. An exception while
			// dismissing is printed, and the callback below is still reached.
			if (!this.activity.isFinishing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e2) {
				e = e2;
				e.printStackTrace();
				return;
			}
		}
		try {
			loading = false;
			if (callback != null) {
				if (categories != null) {
					callback.onSuccess(categories);
				} else if (this.response != null || requestThrew) {
					callback.onError(this.response != null ? "" + this.response.getStatusCode() : "An error has occured, try again later");
				}
			} else {
				callback.onError("An error has occured, try again later");
			}
			return;
		} catch (Exception e1) {
			e = e1;

		}
		e.printStackTrace();
	}

	ACProgressFlower progressDialog;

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
					progressDialog = ProgressHelper
							.showProgress(this.activity);
				}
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
