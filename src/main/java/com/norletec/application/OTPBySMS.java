/*
 * A screen where the user enters a one-time code that arrives by SMS and submits it through
 * OtpSubmitTask. A broadcast receiver registered for the SMS Retriever action hands the message
 * text to onSmsRetrieved. That method pulls out the digits, fills the input and taps the proceed
 * button in code, so typed and received codes take the same submission path. The resend button
 * appears after five seconds. Each tap re-registers the receiver, restarts the SMS Retriever
 * client and posts the stored user id and PIN to the PinLogin endpoint through PinLoginTask.
 * Pressing back clears the shared token cookie and installs an empty cookie manager.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.tasks.OtpSubmitTask;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.MySMSBroadcastReceiver;
import com.norletec.application.utils.ProgressHelper;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements SmsListener so that MySMSBroadcastReceiver can call onSmsRetrieved and onSmsTimeout
 * on this instance.
 */
public class OTPBySMS extends Activity implements View.OnClickListener, MySMSBroadcastReceiver.SmsListener{

    /**
     * Refers to this instance and serves as the Context inside the anonymous listeners and the
     * inner PinLoginTask, where a bare this would mean the inner object.
     */
    Activity activity = this;
    public EditText otpInput;

    /**
     * Runs once from onCreate after setContentView, so every findViewById below resolves against
     * the otp_by_sms layout.
     */
    private void setUpViews() {

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        smsReceiver = new MySMSBroadcastReceiver();
        smsReceiver.setListener(this);
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The receiver is registered for the whole life of the screen. onSmsRetrieved, the resend
        // path and onDestroy each unregister it again.
        registerReceiver(smsReceiver,intentFilter);
        container = (RelativeLayout)findViewById(R.id.container);

        String blurredBackground = AppPreferences.getInstance(activity).
                getPref(AppPreferences.blurredBackgroundKey);
        // The preference holds a drawable resource id stored as a decimal string. Integer.parseInt
        // throws NumberFormatException if the value is null or not numeric, which would abort
        // onCreate.
        container.setBackgroundResource(Integer.parseInt(blurredBackground));

        proceedButton = (TextView)findViewById(R.id.proceedBtn);
        proceedButton.setOnClickListener(this);

        resendButton = (TextView)findViewById(R.id.resendOtpBtn);
        resendButton.setText("Resend SMS OTP");
        resendButton.setOnClickListener(this);

        otpInput = (EditText)findViewById(R.id.otpInput);

        logoView = (ImageView)findViewById(R.id.ivLogo);

        Drawable proceedButtonDrawable = AgeThemeResources.getRoundedCornerBackgroundSafe(activity);

        proceedButton.setBackground(proceedButtonDrawable);

        // getExtras() must be non-null, so the launching intent has to carry extras. If the
        // forFirstLogin key is absent, getBoolean returns false.
        forFirstLogin = getIntent().getExtras().getBoolean("forFirstLogin");

        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's Done action submits. Returning false leaves the event
                // unconsumed, so the default editor handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(!otpInput.getText().toString().equals("")) {
                        OtpSubmitTask otpTask = new OtpSubmitTask(activity, otpInput.getText().toString(),
                                forFirstLogin);
                        otpTask.execute();
                    }
                    else
                    {
                        AppHelper.showToast(activity,"Enter the OTP sent to your phone");
                    }
                }
                return false;
            }
        });

        // The Handler posts to the main thread. The resend button becomes visible 5000 ms after
        // setup; until then its visibility comes from the layout.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                resendButton.setVisibility(View.VISIBLE);

            }
        }, 5000);
    }
    TextView resendButton;
    TextView proceedButton;
    MySMSBroadcastReceiver smsReceiver;
    /**
     * Holds the text read from the input at the last proceed tap.
     */
    String otpText = "";
    /**
     * Read from the intent extras and passed unchanged to every OtpSubmitTask.
     */
    boolean forFirstLogin = false;

    @Override
    public void onSmsRetrieved(String smsText){

        // The null check keeps a second call from unregistering twice. Setting the field to null
        // also makes the resend path skip its own unregister.
        if(smsReceiver!=null)
        {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        // keep only the first run of digits of the message as the OTP
        String otp = "";
        // For example, "Your code is 482913. Valid 5 min" collects 4,8,2,9,1,3. The '.' then ends
        // the loop because otp is no longer empty, so the later 5 is never read. A message with no
        // digits leaves otp empty, and the click below only shows the "Enter the OTP" toast.
        for(int i=0;i<smsText.length();i++)
        {
            Character ch = smsText.charAt(i);
            if(Character.isDigit(ch))
            {
                otp+=ch;
            }
            else if(!otp.equals(""))
            {
                break;
            }

        }
        otpInput.setText(otp);
        // The simulated click runs onClick's proceedBtn case, so the empty check and the task
        // start live in one place.
        proceedButton.performClick();
    }

    @Override
    public void onSmsTimeout()
    {
        // Only shows a toast. The receiver stays registered until resend, a later message or
        // onDestroy.
        AppHelper.showToast(activity,"SMS retriever API Timeout");
    }
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * super.onBackPressed finishes the screen. The session state is then dropped: the static
     * tokenCookie is cleared, and a fresh CookieManager with an emptied store becomes the JVM-wide
     * default used by later HttpURLConnection requests.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        EbankingLoginChooser.tokenCookie = null;

        CookieManager cookieManager = new CookieManager();
        cookieManager.getCookieStore().removeAll();
        CookieHandler.setDefault(cookieManager);
    }


    RelativeLayout container;
    /**
     * Counts resend taps for this screen instance and is never reset.
     */
    int resendCount=0;

    @Override
    public void onClick(View view) {

        // A view id outside the two cases falls through the switch and does nothing.
        switch(view.getId()){
        case R.id.proceedBtn:
            otpText = otpInput.getText().toString();
            if(otpText.equals(""))
            {
                AppHelper.showToast(activity,"Enter the OTP sent to your phone");
            }
            else {
                OtpSubmitTask otpTask = new OtpSubmitTask(activity, otpText,
                        forFirstLogin);
                otpTask.execute();
            }
            break;
            case R.id.resendOtpBtn:

                otpInput.setText("");
                resendCount++;
                // The button hides on the second tap. The delayed runnable in setUpViews has
                // already run by then, so nothing shows the button again and at most two resends
                // are possible per screen.
                if(resendCount==2)
                {
                    resendButton.setVisibility(View.INVISIBLE);
                }
                // A failure anywhere in re-registering or starting the retriever is only logged;
                // PinLoginTask below still runs.
                try{
                    IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                    // The receiver may already be null after onSmsRetrieved. Unregistering a
                    // receiver that is not registered throws IllegalArgumentException.
                    if(smsReceiver!=null)
                    {
                        unregisterReceiver(smsReceiver);
                    }
                    smsReceiver = new MySMSBroadcastReceiver();
                    smsReceiver.setListener(this);
                    intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                    registerReceiver(smsReceiver, intentFilter);
                    // Starts the Play services SMS Retriever. It listens for one matching message
                    // for a limited time, then the receiver reports a timeout.
                    SmsRetriever.getClient(activity).startSmsRetriever();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                (new PinLoginTask()).execute();

                break;
        }
    }

    /**
     * onPreExecute runs on the UI thread and shows progress. doInBackground posts the form on a
     * worker thread. onPostExecute maps the response text to toasts on the UI thread.
     */
    class PinLoginTask extends AsyncTask<Void, Void, String> {


        /**
         * Stays null when no network was found in onPreExecute, which is why onPostExecute checks
         * it before dismissing.
         */
        ACProgressFlower progressDialog;

        @Override
        protected String doInBackground(Void... arg0) {

            String response = "";

            try {

                // This value is only passed to CookieStore2.readStream together with the stream.
                // The request itself goes to completeURL.
                String webServiceURL = VersionCheckTask.getApiUrl();
                String methodName = "PinLogin?";
                String completeURL = "https://ebanking.example/New-IB/ARC/" + methodName;

                String UserId = AppPreferences.getInstance(activity).getPref(AppPreferences.usernameNewKey);

                String UserPin = AppPreferences.getInstance(activity).getPref(AppPreferences.pinKey);

                // The two arrays are parallel: index i pairs a parameter name with its value. The
                // loop below keeps that order in the NameValuePair list.
                String paramKeyNames[] = new String[]{"UserId","UserPin"};
                String paramValues[] = new String[]{UserId,UserPin};

                HttpsURLConnection  conn = null;
                conn = (HttpsURLConnection ) new URL(completeURL)
                        .openConnection();

                List<NameValuePair> parameters = new ArrayList<NameValuePair>();

                for(int i = 0; i < paramKeyNames.length;i++) {
                    NameValuePair paramNameValue = new BasicNameValuePair(paramKeyNames[i], paramValues[i]);
                    parameters.add(paramNameValue);
                }

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The length is taken from the same CookieStore2.getQuery string that is written
                // to the body below.
                conn.addRequestProperty("Content-length", CookieStore2.getQuery( parameters).length() + "" );
                conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36");

                // Opening the output stream sends the request headers, so every request property
                // must be set before this line.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(CookieStore2.getQuery(parameters));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                InputStream is = conn.getInputStream();

                response = CookieStore2.readStream(is,webServiceURL);


            } catch (Exception ex) {
                // Any exception here leaves response as "". That includes timeouts and the
                // IOException that getInputStream throws for HTTP error statuses, and
                // onPostExecute then shows the generic error toast.
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // The dialog is dismissed only while the activity is still alive, and only if
                // onPreExecute created it.
                if(!activity.isFinishing() && progressDialog != null) {

                    progressDialog.dismiss();
                }

                // The checks are case-sensitive substring matches. For example, a body "Sorry, try
                // again" shows "Invalid user or PIN". Any other non-empty body shows no message at
                // all.
                if (result.toString().contains("error")
                        || result.toString().contains("Error")
                        || result.toString().contains("Sorry")
                        || result.toString().contains("Authentication Error")
                        || result.toString().contains("User credentials mismatch")) {
                    AppHelper.showToast(activity, "Invalid user or PIN");
                }
                else if (result.toString().equals("")) {
                    AppHelper.showToast(activity,"An error has occured, try again later.");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {

                // The network check only decides between showing progress and showing a toast.
                // doInBackground still runs either way.
                if(AppHelper.isNetworkAvailable(activity)){
                    progressDialog= ProgressHelper.showProgress(activity);
                }else{
                    AppHelper.showToast(activity, "Check Internet Connection");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so inflated views pick it up.
        // requestWindowFeature must also come before setContentView, or the platform throws.
        AgeThemeResources.applyAgeTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.otp_by_sms);
        setUpViews();
    }
    ImageView logoView;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is null or no longer registered throws. The catch only
        // logs it, so destruction continues.
        try {
            unregisterReceiver(smsReceiver);
            unregisterReceiver(smsReceiver);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time the screen returns to the foreground, so each visit is reported under
        // the OTPBySMS string resource.
        AppHelper.trackScreen(activity, getResources().getString(R.string.OTPBySMS));

    }
}
