/*
 * Collects a referral form and hands it to an email app as a plain-text message. The form holds
 * the user's identification, the friend's name, mobile and email, and a proposed product.
 * Submitting checks, in order, that the three required fields are filled, that the email is valid
 * and that the name has only letters and spaces. sendReferralEmail then builds an ACTION_SEND
 * intent and directs it to a Gmail activity when one is found. The activity finishes after handing
 * off. onResume clears the form when a referral was sent.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;

import java.util.List;

public class ReferAFriendActivity extends GlobalActivity implements View.OnClickListener {

    Activity activity = this;
    EditText mobileInput;
    EditText emailInput;
    EditText fullNameInput;
    EditText userIdInput;
    Spinner productSpinner;
    String[] products;
    RelativeLayout mainLayout;
    RelativeLayout submitButton;
    LinearLayout backButton;
    /**
     * Set when the email intent is started; onResume checks it to clear the inputs and then resets
     * it to false.
     */
    boolean referralSent = false;
    String recipientEmail = "info@company.example";
    String emailSubject = "New Referral from Example Bank";
    /**
     * Holds the spinner's last reported item and stays "" until onItemSelected fires.
     */
    String selectedProduct = "";
    ImageView backgroundImage, logoImage;

    /**
     * Inputs are trimmed, so a field of only spaces counts as empty. For example, a name of "   "
     * fails. The friend's email is not checked here; onClick validates its format separately.
     */
    private boolean isFormValid() {

        String mobile = mobileInput.getText().toString().trim();
        String name = fullNameInput.getText().toString().trim();
        String uid = userIdInput.getText().toString().trim();

        if (mobile.equals(""))
            return false;

        if (name.equals(""))
            return false;

        if (uid.equals(""))
            return false;

        return true;
    }

    private void sendReferralEmail() {

        referralSent = true;

        // The body uses the untrimmed input text. It joins one "label : value" line per field,
        // with the identification first and the proposed product last.
        String identification = "Your Identification : " + userIdInput.getText().toString();
        String friendsFullName = "\nFriend's Full Name : " + fullNameInput.getText().toString();
        String friendsMobileNumber = "\nFriend's Mobile Number : " + mobileInput.getText().toString();
        String friendsEmailAddress = "\nFriend's E-mail Address : " + emailInput.getText().toString();
        String proposedProduct = "\nProposed Product : " + selectedProduct;
        String emailBody = identification
                            + friendsFullName
                            + friendsMobileNumber
                            + friendsEmailAddress
                            + proposedProduct;

        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] recipientsList = new String[]{recipientEmail};
        intent.putExtra(Intent.EXTRA_EMAIL, recipientsList);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.setType("text/plain");

        // Prefer the Gmail app when it is installed
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo resolveInfo = null;
        // Only the last matching activity is kept. A match is a package ending in ".gm" or an
        // activity name containing "gmail" in any letter case.
        for (ResolveInfo info : resolveInfoList) {
            if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail")) {
                resolveInfo = info;
            }
        }
        // With no match, the intent stays implicit and the system decides which app receives it.
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            intent.setClassName(activityInfo.packageName, activityInfo.name);
        }

        activity.startActivity(intent);
    }

    private void setupViews() {

        mainLayout = findViewById(R.id.mainLin);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        mobileInput = findViewById(R.id.edtRMobileNb);
        emailInput = findViewById(R.id.edtUREmailAddress);
        fullNameInput = findViewById(R.id.edtRFullName);
        userIdInput = findViewById(R.id.edtUserId);
        userIdInput.setHint(Html.fromHtml("<small>" + "EBanking ID or Client Identification Number or Client" + "\u2019s Full name" + "</small>"));

        productSpinner = findViewById(R.id.spinnerProposedProduct);
        submitButton = findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        backgroundImage = findViewById(R.id.ivBgReferAFriend);
        logoImage = findViewById(R.id.ivLogo);

        // The same array backs the spinner adapter and the lookup in onItemSelected, so a spinner
        // position is always a valid index into it.
        products = activity.getResources().getStringArray(R.array.referralproducts);

        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, products);
        productSpinner.setAdapter(adapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedProduct = products[position];
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        backgroundImage.setBackground(AgeThemeResources.getReferFriendBackground(activity));
        submitButton.setBackground(AgeThemeResources.getButtonBackground(activity));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                return;
            case R.id.submitBtn:
                // Checks run in this order, and each failure shows its own toast. An empty email
                // passes the required-field check but then fails isValidEmail.
                if (!isFormValid()) {
                    AppHelper.showToast(activity, "All fields are mandatory");
                    return;
                } else {
                    if (!CookieStore2.isValidEmail(emailInput.getText().toString())) {
                        AppHelper.showToast(activity, "Enter a valid email address");
                        return;
                    } else if (!fullNameInput.getText().toString().matches("[a-zA-Z ]+")) {
                        AppHelper.showToast(activity, "Name should only contains letters");
                        return;
                    } else {
                        sendReferralEmail();
                        // The activity closes right after the email app is launched, leaving the
                        // user in that app.
                        finish();
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_act);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing happens only after a send, so returning from elsewhere keeps whatever the user
        // typed.
        if (this.referralSent) {
            try {
                this.fullNameInput.setText("");
                this.mobileInput.setText("");
                this.emailInput.setText("");
                this.userIdInput.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.referralSent = false;
        }
    }
}
