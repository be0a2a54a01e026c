/*
 * Changes the user's PIN. Submitting with all three fields filled and the new and confirm values
 * equal after trimming starts ChangePinTask. The task posts the old, new and confirm values as a
 * URL-encoded form to one of four endpoints, picked by the SMS preference and
 * AppConstants.isPinningEnabled. It sends the stored cookies and the access token and keeps any
 * Set-Cookie headers in the reply. onPostExecute sorts the response text by substring into a
 * mismatch, an authentication error, success, or a generic error. The background and UI threads
 * pass data through the activity fields responseText and the three password strings.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.ChangePinInfoDialog;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.PinnedTrustManager;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.TlsSocketFactory;

import cz.msebera.android.httpclient.conn.ssl.DefaultHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ChangePinActivity extends GlobalLogoutActivity implements
		View.OnClickListener {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute unless the activity is already
	 * finishing.
	 */
	ACProgressFlower progressDialog;
	Activity activity = this;
	EditText oldPassField;
	EditText newPassField;
	EditText confirmPassField;
	RelativeLayout submitButton;
	LinearLayout backButton;
	String oldPassword;
	String newPassword;
	String confirmPassword;
	String responseText = "";
	String requestUrl = "";
	boolean ready = true;
	/**
	 * Set to false when a ChangePinTask starts and to true once its result is handled.
	 */
	boolean completed = false;

	TextView infoText;
	RelativeLayout headerLayout;
	String lastResponse;
	WebView webView;

	private void initViews() {
		oldPassword="";
		CookieSyncManager.createInstance(this);
		// Without pinning, the cookie store is reset when the screen opens; the task resets it
		// again before each request.
		if (!AppConstants.isPinningEnabled)
			CookieStore2.initCookieStore();
		backButton = (LinearLayout) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
		submitButton.setBackground(AgeThemeResources.getButtonBackground(activity));
		headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
		int resource = Integer.parseInt(AppPreferences.getInstance(activity)
				.getPref(AppPreferences.headerBackgroundKey));
		headerLayout.setBackgroundResource(resource);
		oldPassField = (EditText) findViewById(R.id.oldPassInput);
		newPassField = (EditText) findViewById(R.id.newPassInput);
		confirmPassField = (EditText) findViewById(R.id.confirmPassInput);

		infoText = (TextView) findViewById(R.id.infoRegTxt);
		String content = infoText.getText().toString();
		SpannableString ss = new SpannableString(content);
		// Underlines the whole info text so it looks like a link; tapping it opens the
		// ChangePinInfoDialog.
		ss.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		infoText.setText(ss);
		infoText.setTextColor(AgeThemeResources.getTierRedColor(activity));
		infoText.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.infoRegTxt:

			FragmentManager fragmentManager = getFragmentManager();
			ChangePinInfoDialog newFragment = ChangePinInfoDialog
					.newInstance();
			newFragment.show(fragmentManager, "WhatAreTheseDialogChangePin_Fragment");

			break;
		case R.id.submitBtn:

            oldPassword = this.oldPassField.getText().toString();
			this.newPassword = this.newPassField.getText().toString();
			this.confirmPassword = this.confirmPassField.getText().toString();

			// The empty check uses the raw text, but the match check trims both values, so for
			// example "1234 " and "1234" count as equal and are sent untrimmed.
			if (oldPassword.equals("") || newPassword.equals("")
					|| confirmPassword.equals("")) {
				AppHelper.showToast(activity, "All Fields are mandatory");
			} else {

				if (!newPassword.trim().equals(confirmPassword.trim())) {
					AppHelper.showToast(activity,
							"Pin and Confirm Pin do not match");
				} else {
					new ChangePinTask().execute();
				}
			}
			break;
		}
	}

	class ChangePinTask extends AsyncTask<Void, Void, Void> {
		int errorCode = 0;

		@Override
		protected Void doInBackground(Void... voids) {

			try {

				responseText = "";
				requestUrl = "";

				// The SMS preference picks between the token and SMS endpoints, and the pinning
				// flag picks the host.
				if (!AppPreferences.getInstance(activity).isSms()) {
					if (!AppConstants.isPinningEnabled) {
						requestUrl = "https://uat.bank.example/New-IB/ARC/changePinToken?";
					} else {
						requestUrl = "https://online.bank.example/New-IB/ARC/changePinToken?";
					}
				} else {
					if (!AppConstants.isPinningEnabled) {
						requestUrl = "https://uat.bank.example/New-IB/ARC/changePinSMS";
					} else {
						requestUrl = "https://online.bank.example/New-IB/ARC/changePinSMS";
					}
				}

				// Passed to CookieStore2.readResponse along with the response stream.
				String urlText = VersionCheckTask.getApiUrl();

				// Keys and values are paired by index when the form parameters are built below.
				String[] argumentKeys = new String[] { "OldPassword",
						"NewPassword", "ConfirmPassword" };
				String[] arguementValues = new String[] { oldPassword,
						newPassword, confirmPassword };
				HttpsURLConnection conn = null;

				try {

					URL url = new URL(requestUrl);
					TlsSocketFactory tlsSocketFactory = null;
					// Production uses the pinned trust manager; other builds use the platform's default certificate and host checks
					if (!AppConstants.isPinningEnabled) {
						CookieStore2.initCookieStore();
					} else {
						// Builds a TLS context whose only trust manager is PinnedTrustManager, and
						// that context supplies the connection's socket factory below.
						PinnedTrustManager pinnedTrustManager = new PinnedTrustManager();
						SSLContext context = null;

						try {
							context = SSLContext.getInstance("TLS");
						} catch (NoSuchAlgorithmException e) {

						}

						try {
							context.init(null,
									new PinnedTrustManager[]{pinnedTrustManager},
									null);
						} catch (KeyManagementException e) {

						}
						try {
							tlsSocketFactory = new TlsSocketFactory(context);
						} catch (KeyManagementException e) {
							tlsSocketFactory = null;
						} catch (UnrecoverableKeyException e) {
							tlsSocketFactory = null;
						} catch (NoSuchAlgorithmException e) {
							tlsSocketFactory = null;
						} catch (KeyStoreException e) {
							tlsSocketFactory = null;
						}
						if (tlsSocketFactory != null) {
							new SSLConnectionSocketFactory(
									tlsSocketFactory.sslContext,
									new DefaultHostnameVerifier());
						}
					}

					conn = (HttpsURLConnection) url.openConnection();
					if (AppConstants.isPinningEnabled) {
						conn.setSSLSocketFactory(tlsSocketFactory.sslContext
								.getSocketFactory());
					} else {
						// Passing null managers to init makes the context use the platform's
						// default key and trust managers.
						SSLContext defaultContext = SSLContext.getInstance("TLS");
						defaultContext.init(null, null, null);
						conn.setSSLSocketFactory(defaultContext.getSocketFactory());
						conn.setHostnameVerifier(new DefaultHostnameVerifier());
					}
					try {
						// Only the name=value part before the first ';' of each stored cookie is
						// sent. For example, "id=abc; Path=/" becomes "id=abc".
						for (int i = 0; i < CookieStore2.cookies.size(); i++) {

							String[] SS = CookieStore2.cookies.get(i).split(";", 2);
							String cookie = CookieStore2.cookies.get(i) + ";";
							conn.addRequestProperty("Cookie", SS[0]);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					for (int i = 0; i < argumentKeys.length; i++)
						params.add(new BasicNameValuePair(argumentKeys[i],
								arguementValues[i]));

					// Timeouts in milliseconds: 10 seconds to read and 15 seconds to connect.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					conn.setRequestProperty("Connection", "close");

					// The length is taken from the same encoded string that is written to the body
					// below.
					conn.addRequestProperty("Content-length",
							"" + CookieStore2.encodeParams(params).length());
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36");

					// The stored access token is sent as the Authorization header value as it is.
					conn.addRequestProperty("Authorization",
							AppPreferences.getInstance(activity)
									.getAccessToken());
					OutputStream os = conn.getOutputStream();

					BufferedWriter writer = null;
					writer = new BufferedWriter(new OutputStreamWriter(os,
							"UTF-8"));
					writer.write(CookieStore2.encodeParams(params));
					writer.flush();
					writer.close();

					os.close();

					conn.connect();
					responseText = CookieStore2.readResponse(
							conn.getInputStream(), urlText);
					// A Set-Cookie header replaces the whole stored cookie list, so the next
					// request sends only these cookies. Without the header the old list is kept.
					List<String> setCookies = conn.getHeaderFields().get(
							"Set-Cookie");
					if (setCookies != null)
						CookieStore2.cookies = setCookies;

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Result code 1000 is set whatever the outcome.
			setResult(1000);
			completed = true;
			try {
				if (!activity.isFinishing())
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The mismatch and error texts are checked before the success text. A response
			// containing none of the three texts, including an empty one, shows the generic error.
			if (responseText.contains("Pin and Confirm Pin does not match")) {
				AppHelper.showToast(activity,
						"Pin and Confirm Pin does not match");
			} else if (responseText.contains("Error - Authentication error")
					|| responseText.contains("Code 500")) {
				AppHelper.showToast(activity, "Error - Authentication error");
			} else {

				if (responseText.contains("Credentials are successfully Changed")) {
					// With remember-me on, the stored PIN is overwritten with the new one.
					if (AppPreferences.getInstance(activity).getBoolean(AppPreferences.rememberMeKey, false)) {
						AppPreferences.getInstance(activity).saveValue(AppPreferences.pinKey, newPassword);
					}
					// The screen closes only after the user acknowledges the success dialog.
					BankingUtils.showSessionDialog(activity,
							"New PIN successfully changed", new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});

				} else {
					AppHelper.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = ProgressHelper.showProgress(activity);
				ready = true;
				completed = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.change_pin_act);
		initViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			webView.clearCache(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
