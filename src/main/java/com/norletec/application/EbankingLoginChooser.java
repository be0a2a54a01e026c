package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.fragments.FirstTimeRegFragment;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * E-banking login. The user picks the login mode, token (user ID, token code and PIN) or SMS (user
 * ID and PIN, then the SMS one-time password in OTPBySMS), and LoginTask3 runs it. The mode and
 * remember-me choice are kept in AppPreferences; first-time registration opens
 * FirstTimeRegFragment.
 */
public class EbankingLoginChooser extends GlobalActivity implements View.OnClickListener {

    /**
     * Session cookie of the logged-in user; null when there is no e-banking session. Set by the
     * login tasks, cleared by LogoutTask.
     */
    public static String tokenCookie;

    Activity activity = this;
    RelativeLayout mainLayout;
    LinearLayout backButton;
    ImageView logoImage;
    TextView tokenTab, smsTab, loginButton, firstTimeRegText;
    EditText userIdInput, tokenCodeInput, pinInput;
    CheckBox rememberMeCheck;
    boolean forFirstLogin = false;
    boolean smsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebanking_login_chooser);
        initViews();
    }

    private void initViews() {
        forFirstLogin = getIntent().getBooleanExtra("forFirstLogin", false);
        AppPreferences preferences = AppPreferences.getInstance(activity);

        mainLayout = findViewById(R.id.mainRel);
        // An empty preference keeps the default blurred background, as in MainActivity.
        if (!preferences.getPref(AppPreferences.blurredBackgroundKey).equals(""))
            mainLayout.setBackgroundResource(Integer.parseInt(preferences.getPref(AppPreferences.blurredBackgroundKey)));
        else
            mainLayout.setBackgroundResource(R.drawable.blurred_bg_1);
        logoImage = findViewById(R.id.ivLogo);
        logoImage.setBackground(AgeThemeResources.getLogoDrawable(activity));
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        tokenTab = findViewById(R.id.tokenTab);
        tokenTab.setOnClickListener(this);
        smsTab = findViewById(R.id.smsTab);
        smsTab.setOnClickListener(this);
        userIdInput = findViewById(R.id.userId_Input);
        tokenCodeInput = findViewById(R.id.tokenCode_Input);
        pinInput = findViewById(R.id.pin_Input);
        rememberMeCheck = findViewById(R.id.rememberMeCheck);
        loginButton = findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(this);
        loginButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        firstTimeRegText = findViewById(R.id.firstTimeRegTxt);
        firstTimeRegText.setOnClickListener(this);

        boolean rememberMe = preferences.getBoolean(AppPreferences.rememberMeKey, false);
        rememberMeCheck.setChecked(rememberMe);
        if (rememberMe)
            userIdInput.setText(preferences.getPref(AppPreferences.usernameNewKey));
        setSmsMode(preferences.isSms());
    }

    /**
     * Shows the token code field only in token mode, and marks the chosen tab.
     */
    void setSmsMode(boolean sms) {
        smsMode = sms;
        tokenTab.setSelected(!sms);
        smsTab.setSelected(sms);
        tokenCodeInput.setVisibility(sms ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.tokenTab:
                setSmsMode(false);
                break;
            case R.id.smsTab:
                setSmsMode(true);
                break;
            case R.id.firstTimeRegTxt:
                FirstTimeRegFragment.newInstance().show(getFragmentManager(), "FirstTimeRegFragment");
                break;
            case R.id.loginBtn:
                login();
                break;
        }
    }

    private void login() {
        String userId = userIdInput.getText().toString().trim();
        String tokenCode = tokenCodeInput.getText().toString().trim();
        String pin = pinInput.getText().toString();

        if (userId.equals("")) {
            AppHelper.showToast(activity, "Enter User ID");
            return;
        } else if (!smsMode && tokenCode.equals("")) {
            AppHelper.showToast(activity, "Enter the code shown on your token");
            return;
        } else if (pin.equals("")) {
            AppHelper.showToast(activity, "Enter your PIN");
            return;
        }

        AppPreferences preferences = AppPreferences.getInstance(activity);
        // LoginTask3, OTPBySMS and every later request read the mode from the preferences.
        preferences.saveSms(smsMode);
        preferences.saveBoolean(AppPreferences.rememberMeKey, rememberMeCheck.isChecked());
        if (rememberMeCheck.isChecked())
            preferences.saveValue(AppPreferences.usernameNewKey, userId);

        if (smsMode) {
            // The PinLogin request sends the SMS, so the retriever has to listen before it.
            try {
                SmsRetriever.getClient(activity).startSmsRetriever();
            } catch (Exception e) {
                e.printStackTrace();
            }
            new LoginTask3(activity, userId, "", pin, forFirstLogin).execute();
        } else if (VersionCheckTask.getApiUrl().equals("R13")) {
            new LoginTask3(activity, userId, tokenCode + "|" + pin, forFirstLogin).execute();
        } else {
            new LoginTask3(activity, userId, tokenCode, pin, forFirstLogin).execute();
        }
    }
}
