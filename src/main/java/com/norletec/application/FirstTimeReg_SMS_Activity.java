/*
 * Collects a user ID, SMS one-time code and a new PIN, checks them on the device, then posts them
 * to the bank's PIN-binding servlet from an off-screen WebView and reads the reply page back
 * through a JavaScript bridge. onClick validates the fields and starts BindPinLoader. Its
 * onPostExecute builds a self-submitting HTML form, copies cookies from the default java.net
 * cookie store into the WebView, and loads the form. When a load reaches 100%, the chrome client
 * injects script that passes the body HTML to HtmlBridge.showHTML, which sets pageLoaded and
 * reacts to error or success text. A 10-second timer posted after each finished page reads the
 * same flag and closes the screen if no reply has arrived.
 */
package com.norletec.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class FirstTimeReg_SMS_Activity extends GlobalActivity implements
		View.OnClickListener {
	Activity activity = this;
	WebView webView;
	TextView enterButton;
	ACProgressFlower progressDialog;
	EditText userIdInput, otpInput, pinInput, confirmPinInput;
	/**
	 * Previous WebView progress value, kept so the body-dump script fires only on the step up to
	 * 100 and not on repeated reports of 100.
	 */
	int lastProgress = 0;
	String userId = "", otp = "", pin = "", confirmPin = "", html;
	/**
	 * Set by HtmlBridge once a page other than the form arrives; read by the delayed timeout
	 * runnable.
	 */
	boolean pageLoaded = false;

	private void initViews() {
		CookieSyncManager.createInstance(this);

		if (!AppConstants.isPinningEnabled)
			CookieStore2.reset();

		userIdInput = (EditText) findViewById(R.id.userId_Input);
		otpInput = (EditText) findViewById(R.id.SMS_OTP_Input);
		pinInput = (EditText) findViewById(R.id.createPin_Input);
		confirmPinInput = (EditText) findViewById(R.id.confirmPin_Input);
		enterButton = (TextView) findViewById(R.id.enterBtn);
		enterButton.setOnClickListener(this);

		// The launching Intent must carry extras: getExtras() returns null when it has none, and
		// this line would then throw.
		userId = getIntent().getExtras().getString("userIdStr");
		userIdInput.setText(userId);
	}

	@Override
	public void onClick(View v) {
		// All four fields are read on every click, before the id switch, so the checks below
		// always see the current text.
		userId = userIdInput.getText().toString();
		otp = otpInput.getText().toString();
		pin = pinInput.getText().toString();
		confirmPin = confirmPinInput.getText().toString();

		switch (v.getId()) {
		case R.id.enterBtn:

			// The checks run in order and stop at the first failure, so each tap shows at most one
			// toast; for example, an empty OTP and an empty PIN report only the OTP.
			if (userId.equals("")) {
				AppHelper.showToast(activity, "Enter User ID");
				return;
			}

			if (otp.equals("")) {
				AppHelper.showToast(activity, "Enter SMS Received on your phone");
				return;
			}

			if (pin.equals("")) {
				AppHelper.showToast(activity, "Enter your PIN");
				return;
			}

			if (confirmPin.equals("")) {
				AppHelper.showToast(activity, "Confirm your PIN");
				return;
			}

			// Only a minimum length is enforced, so a 7-character PIN with a matching confirmation
			// passes on to the match check.
			if (pin.length() < 6 || confirmPin.length() < 6) {
				AppHelper.showToast(activity, "PIN should be 6 characters");
				return;
			}

			if (!confirmPin.equals(pin)) {
				AppHelper.showToast(activity, "PINs does not match for confirmation");
				return;
			}

			// A new task is created on each tap because an AsyncTask instance can be executed only
			// once.
			new BindPinLoader().execute();
			break;
		}
	}

	/**
	 * doInBackground does no work, so the real steps happen on the main thread: onPreExecute shows
	 * progress and onPostExecute builds and loads the form, which is where a WebView must be
	 * created.
	 */
	class BindPinLoader extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// The progress dialog is shown only when a network is available; otherwise a toast
				// is shown, but onPostExecute still runs and loads the form.
				if (AppHelper.isNetworkAvailable(activity)) {
					progressDialog = ProgressHelper.showProgress(activity);
				} else
					AppHelper.showNoInternetToast(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Reset before building so that a second submit starts from an empty page instead of
			// appending another form.
			html = "";
			try {
				// Self-submitting form posted through a hidden WebView; the
				// response body is read back through the HTMLOUT bridge.
				html += "<html><body>" + "<form id=\"change_form\" "
						+ "action="
						+ "https://ebanking.bank.example/ARC-OOB/unprotected/BindPinServlet?"
						+ " "
						+ "method=\"post\">" + "userId: "
						+ "<input type=\"text\" " + "name=\"userId\" "
						+ "value=" + AppHelper.quoteIfNotEmpty(userId) + "/>"
						+ "<br>pin:" + "<input type=\"text\" " + "name=\"pin\""
						+ " value="+AppHelper.quoteIfNotEmpty(pin)+ "/>"
						+ "<br> confirmPin:"
						+ "<input type=\"text\" "
						+ "name=\"confirmPin\""
						+ " value="
						+ AppHelper.quoteIfNotEmpty(confirmPin)
						+ "/>"
						+ "otp:" + "<input type=\"text\" " + "name=\"otp\""
						+ " value="+AppHelper.quoteIfNotEmpty(otp)+ "/>"
						+ "<script type=\"text/javascript\">"
						+ "document.getElementById(\"change_form\").submit();"
						+ "</script>"
						+ "</form></body></html>";

				// A new WebView is created for each submission and is not added to any layout
				// here; it only performs the POST and exposes the reply page.
				webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				// Registered before loading, under the name that the injected javascript: URL
				// calls as window.HTMLOUT.showHTML.
				webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
				webView.setWebViewClient(new WebViewClient() {
					@Override
					@SuppressLint("JavascriptInterface")
					public void onPageFinished(WebView view, String url) {
						// Give up if no response body reached the bridge within 10 seconds
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// A timer is posted for each finished page, including the form
								// page itself, so each one passes only if some reply body reached
								// the bridge within its 10 seconds.
								if (!pageLoaded) {
									Toast.makeText(activity, "Connection error, please try again",
											Toast.LENGTH_SHORT)
											.show();
									activity.finish();
								}
							}
						}, 10000);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {

					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false lets this WebView follow the POST response and any
						// redirects itself.
						return false;
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);
					}
				});

				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// For example, progress reports of 10, 80, 100, 100 run the script once,
						// at the first 100; a later load that climbs back up to 100 runs it again.
						if (progress == 100 && lastProgress != 100)
							webView.loadUrl("javascript:window.HTMLOUT.showHTML"
									+ "(document.getElementsByTagName"
									+ "('body')[0].innerHTML)");
						lastProgress = progress;
						super.onProgressChanged(view, progress);
					}
				});

				CookieSyncManager.createInstance(activity);
				CookieManager webCookieManager = CookieManager.getInstance();
				webCookieManager.setAcceptCookie(true);

				// The process-wide default CookieHandler must already be a java.net.CookieManager;
				// otherwise the cast or the null return throws, and the outer catch stops the
				// submission.
				java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler
						.getDefault();
				CookieStore cookieStore = cookieManager.getCookieStore();

				URI uri = null;
				try {
					// Uses the same address as the form action, so the store returns the cookies
					// it holds for that host and path.
					uri = new URI("https://ebanking.bank.example/ARC-OOB/unprotected/BindPinServlet?");
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				List<HttpCookie> cookiesList = cookieStore.get(uri);
				String uriString = uri.toString();
				// Copy the app's session cookies into the WebView
				for (HttpCookie cookie : cookiesList) {
					// Each cookie is re-serialised with its own domain and path appended, so the
					// WebView scopes it as the Java store did.
					webCookieManager.setCookie(uriString, cookie.toString()
							+ "; domain=" + cookie.getDomain() + "; path="
							+ cookie.getPath());
				}

				// A null base URL loads the form as about:blank; the form action carries the full
				// URL, so the post still reaches the server.
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
						null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * showHTML is called on a WebView background thread, not the main thread, with the inner HTML
	 * of the page body.
	 */
	class HtmlBridge {
		@JavascriptInterface
		public void showHTML(String data) {
			try {
				// Ignore the initial self-submitting form page
				if (!data.contains("document.getElementById(\"change_form\")"
						+ ".submit();")) {
					// Any page other than the form counts as a reply, even one that matches
					// neither text below, so the timeout stays quiet and the dialog is closed.
					pageLoaded = true;
					if (!activity.isFinishing())
						progressDialog.dismiss();

					// Error text shows a toast and closes the screen; "Congratulations" shows a
					// result dialog instead; any other page leaves the screen open.
					if (data.contains("Sorry - There was an error during "
							+ "Registration"))
						{
							AppHelper.showToast(activity, "Invalid User ID or Memorable word");
							FirstTimeReg_SMS_Activity.this.finish();
						}
					else if (data.contains("Congratulations"))
						AppHelper.showResultDialog(activity,
								"Registration successful \n Login to continue");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_reg_sms_act);
		initViews();
	}
}
