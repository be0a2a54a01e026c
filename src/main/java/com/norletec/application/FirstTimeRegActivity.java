/*
 * Collects first-time e-banking registration details in one of two modes, chosen by the
 * "isRegisteredSms" extra. Token mode asks for a user id, token serial, memorable word and a PIN
 * entered twice; SMS mode asks for a user id, memorable word and the last four phone digits. After
 * validation, RegistrationTask builds an HTML form holding those values that submits itself by
 * script inside a WebView created in code, after copying cookies from the default java.net cookie
 * handler into the WebView's cookie store. When loading reaches 100%, injected script hands the
 * body HTML to HtmlResultBridge. The bridge recognises the server's reply by text markers and then
 * shows an error, shows a success dialog or starts the SMS step. userId, pageLoaded, lastProgress
 * and progressDialog are shared between the click handler, the WebView callbacks and the bridge.
 */
package com.norletec.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.fragments.RegistrationInfoDialog;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ProgressHelper;

import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class FirstTimeRegActivity extends GlobalActivity implements View.OnClickListener {

    Activity activity = this;
    EditText userIdInput, tokenInput, pinInput, confirmPinInput, memoWordInput, phoneInput;

    /**
     * Refilled from the inputs on every Enter tap, so the form always carries the latest typed
     * values.
     */
    String tokenSerial = "", userId = "", memoWord = "", phoneNumber = "";
    String pin = "", confirmPin = "";
    TextView enterButton, infoText;
    ImageView logoImage;
    String pageHtml;
    WebView webView;
    RelativeLayout mainLayout;
    ACProgressFlower progressDialog;
    /**
     * Read once from the launching intent; it decides which inputs are visible, which checks run
     * and which form and endpoint are used.
     */
    boolean registeredViaSms;
    /**
     * Set by the bridge when a server reply, rather than the local form page, arrives; the delayed
     * check in onPageFinished closes the screen while it is still false.
     */
    boolean pageLoaded = false;
    /**
     * Last progress value seen, so the extraction script runs once each time loading climbs to 100
     * rather than on every repeated 100 report.
     */
    int lastProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_time_reg_act);
        initViews();
    }

    private void initViews() {
        CookieSyncManager.createInstance(FirstTimeRegActivity.this);
        // The cookie copying in onPostExecute reads the store of the default java.net cookie
        // handler.
        if (!AppConstants.isPinningEnabled)
            CookieStore2.initCookieStore();
        mainLayout = findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));
        // getExtras() is null when the intent carries no extras, so callers must supply this
        // boolean.
        registeredViaSms = getIntent().getExtras().getBoolean("isRegisteredSms");
        userIdInput = findViewById(R.id.userId_Input);
        tokenInput = findViewById(R.id.tokenDevice_Input);
        pinInput = findViewById(R.id.createPin_Input);
        confirmPinInput = findViewById(R.id.confirmPin_Input);
        memoWordInput = findViewById(R.id.memoWord_Input);
        phoneInput = findViewById(R.id.phoneNumber_input);
        enterButton = findViewById(R.id.enterBtn);
        enterButton.setOnClickListener(this);
        logoImage = findViewById(R.id.ivLogo);
        enterButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        infoText = findViewById(R.id.infoRegTxt);
        // Underlines the whole info text, from index 0 to its length, so it reads as a tappable
        // link.
        String content = infoText.getText().toString();
        SpannableString content2 = new SpannableString(content);
        content2.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        infoText.setText(content2);
        infoText.setOnClickListener(this);
        // Token mode hides only the phone field. SMS mode hides the token field and both PIN
        // fields. User id and memorable word show in both modes.
        if (!registeredViaSms) {
            phoneInput.setVisibility(View.GONE);
            return;
        }
        tokenInput.setVisibility(View.GONE);
        pinInput.setVisibility(View.GONE);
        confirmPinInput.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SMS step is started with request code 1002; when it returns result 1002, that result
        // is passed on to this screen's caller and this screen closes.
        if (resultCode == 1002) {
            setResult(1002);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps other than Enter open the info dialog for the current mode if they come from the
        // info text; any other tap is ignored.
        if (id != R.id.enterBtn) {
            if (id == R.id.infoRegTxt) {
                RegistrationInfoDialog.newInstance(registeredViaSms).show(getFragmentManager(), "WhatAreTheseDialog_Fragment");
            }

            return;
        }
        userId = userIdInput.getText().toString();
        memoWord = memoWordInput.getText().toString();
        phoneNumber = phoneInput.getText().toString();
        tokenSerial = tokenInput.getText().toString();
        pin = pinInput.getText().toString();
        confirmPin = confirmPinInput.getText().toString();
        // Checks run in order, and the first failure shows its toast and stops. In SMS mode a
        // phone value shorter than 4 characters is rejected, while "12345" passes because only the
        // minimum length is checked.
        if (registeredViaSms) {
            if (userId.equals("")) {
                AppHelper.showToast(activity, "Enter User ID");
            } else if (memoWord.equals("")) {
                AppHelper.showToast(activity, "Enter memorable word");
            } else if (phoneNumber.equals("")) {
                AppHelper.showToast(activity, "Enter the last 4 digits of your mobile number");
            } else if (phoneNumber.length() < 4) {
                AppHelper.showToast(activity, "Mobile Number should be 4 characters");
            } else {
                new RegistrationTask().execute(new Void[0]);
            }
        } else if (userId.equals("")) {
            AppHelper.showToast(activity, "Enter User ID");
        } else if (tokenSerial.equals("")) {
            AppHelper.showToast(activity, "Enter the serial number on the back of your token device");
        } else if (memoWord.equals("")) {
            AppHelper.showToast(activity, "Enter memorable word");
        } else if (pin.equals("")) {
            AppHelper.showToast(activity, "Enter your PIN");
        } else if (confirmPin.equals("")) {
            AppHelper.showToast(activity, "Confirm your PIN");
        } else if (pin.length() < 6 || confirmPin.length() < 6) {
            AppHelper.showToast(activity, "PIN should be 6 characters");
        } else if (!confirmPin.equals(pin)) {
            AppHelper.showToast(activity, "PINs does not match for confirmation");
        } else {
            new RegistrationTask().execute(new Void[0]);
        }
    }

    /**
     * doInBackground returns null without doing any work, so the form building, cookie copying and
     * page load all happen in onPostExecute on the UI thread.
     */
    class RegistrationTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Without a network a toast is shown and no progress dialog opens, but the task
                // still goes on to onPostExecute.
                if (AppHelper.isNetworkAvailable(activity)) {
                    progressDialog = ProgressHelper.showProgress(activity);
                } else {
                    AppHelper.showNoInternetToast(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String type) {
            super.onPostExecute(type);
            // Each value goes through AppHelper.quoteIfNotEmpty into an input named as the server
            // expects; the inline script submits the form with id change_form as soon as the page
            // body is parsed.
            pageHtml = "";
            try {
                if (!registeredViaSms) {
                    pageHtml = "<html><body><form id=\"change_form\" action=https://e-banking.bank.example/New-IB/ARC/firstTimeRegistrationToken? method=\"post\"> userId: <input type=\"text\" name=\"userId\" value=" + AppHelper.quoteIfNotEmpty(userId) + "/><br>deviceSer:<input type=\"text\" name=\"deviceSer\" value=" + AppHelper.quoteIfNotEmpty(tokenSerial) + "/><br> memData:<input type=\"text\" name=\"memData\" value=" + AppHelper.quoteIfNotEmpty(memoWord) + "/><br> pin:<input type=\"text\" name=\"pin\" value=" + AppHelper.quoteIfNotEmpty(pin) + "/><br> confirmPin:<input type=\"text\" name=\"confirmPin\" value=" + AppHelper.quoteIfNotEmpty(confirmPin) + "/><script type=\"text/javascript\">document.getElementById(\"change_form\").submit();</script></form></body></html>";
                } else {
                    pageHtml = "<html><body><form id=\"change_form\" action=https://e-banking.bank.example/ARC-OOB/unprotected/BindOobServlet? method=\"post\"> userId: <input type=\"text\" name=\"userId\" value=" + AppHelper.quoteIfNotEmpty(userId) + "/><br>memData:<input type=\"text\" name=\"memData\" value=" + AppHelper.quoteIfNotEmpty(memoWord) + "/><br> phone:<input type=\"text\" name=\"phone\" value=" + AppHelper.quoteIfNotEmpty(phoneNumber) + "/><script type=\"text/javascript\">document.getElementById(\"change_form\").submit();</script></form></body></html>";
                }
                // A new WebView is made on every run; JavaScript is enabled so the auto-submit
                // script and the extraction script can run.
                webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                // The name HTMLOUT must match window.HTMLOUT in the script injected from
                // onProgressChanged.
                webView.addJavascriptInterface(new HtmlResultBridge(), "HTMLOUT");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    @SuppressLint({"JavascriptInterface"})
                    public void onPageFinished(WebView view, String url) {
                        // Every finished page load schedules a check 10,000 ms later that shows an
                        // error and closes the screen if no server reply has arrived by then.
                        // pageLoaded is never reset, so once a reply has arrived these checks do
                        // nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!pageLoaded) {
                                    Toast.makeText(activity, "Connection error, please try again", Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                }
                            }
                        }, 10000);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView follow redirects from the form post
                        // itself.
                        return false;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
                        // Calling super keeps WebViewClient's default handling of an SSL error,
                        // which cancels the load.
                        super.onReceivedSslError(view, handler, er);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap fvIcon) {
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Fires only on the step up to 100: 40 then 100 injects the script once,
                        // and further 100 reports do nothing until progress drops below 100 for a
                        // new page.
                        if (progress == 100 && lastProgress != 100) {
                            webView.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML)");
                        }

                        lastProgress = progress;
                        super.onProgressChanged(view, progress);
                    }
                });
                // Cookies stored for the form's endpoint are copied into the WebView's cookie
                // store, each with its domain and path, before the page loads so that the form
                // post carries them.
                CookieSyncManager.createInstance(activity);
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                CookieStore cookieJar = ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore();
                // The URI repeats the form action for the current mode, so it picks the cookies
                // that match that endpoint.
                URI uri = null;
                try {
                    if (!registeredViaSms)
                        uri = new URI("https://e-banking.bank.example/New-IB/ARC/firstTimeRegistrationToken?");
                    else
                        uri = new URI("https://e-banking.bank.example/ARC-OOB/unprotected/BindOobServlet?");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                List<HttpCookie> cookieList = cookieJar.get(uri);
                String cookieUrl = uri.toString();
                for (HttpCookie aCookie : cookieList) {
                    cm.setCookie(cookieUrl,
                            new StringBuilder(aCookie.toString()).append("; domain=").
                                    append(aCookie.getDomain()).append("; path=").append(aCookie.getPath()).toString());
                }
                // The local form loads with no base URL; its script then posts to the https
                // endpoint named in the form action.
                webView.loadDataWithBaseURL(null, pageHtml, "text/html", "utf-8", null);

            } catch (Exception e2) {
                // Any failure while building or loading is only printed, and the screen stays as
                // it is.
                e2.printStackTrace();
            }
        }
    }

    /**
     * Receives the body HTML from script running in the page; its state changes are read by the
     * delayed check in onPageFinished.
     */
    class HtmlResultBridge {

        @JavascriptInterface
        public void showHTML(String html) {
            try {
                // The local form page still contains its own submit script, so that page is
                // skipped and only the server's reply is acted on.
                if (!html.contains("document.getElementById(\"change_form\").submit();")) {
                    pageLoaded = true;
                    // An error marker gives a toast. Otherwise SMS mode always moves on to the SMS
                    // step with the user id, and token mode shows success only when
                    // "Congratulations" appears; any other reply just closes the progress dialog.
                    if (html.contains("Sorry - There was an error during Registration")) {
                        // The progress dialog is dismissed only while the activity is not
                        // finishing.
                        if (!activity.isFinishing())
                            progressDialog.dismiss();
                        AppHelper.showToast(activity, "Invalid User ID or Memorable word");
                    } else {
                        if (!activity.isFinishing())
                            progressDialog.dismiss();
                        if (registeredViaSms) {
                            Intent intent = new Intent(activity, FirstTimeReg_SMS_Activity.class);
                            intent.putExtra("userIdStr", userId);
                            startActivityForResult(intent, 1002);
                        } else if (html.contains("Congratulations")) {
                            AppHelper.showResultDialog(activity, "Registration successful \n Login to continue");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
