/*
 * Screen where the user leaves contact details so that a simulation summary can be e-mailed. The
 * name, phone and e-mail fields start from saved preferences, and whatever is entered is saved
 * back on submit. After the checks pass, the contact lines and the forwarded summary go to
 * AppHelper.sendEmail for a single fixed recipient, with the simulator title in the subject. In
 * test mode a dialog is shown instead and nothing is sent.
 */
package com.norletec.application.simulators;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;

public class LoanRequestEmail extends GlobalActivity implements View.OnClickListener{

    EditText fullNameInput, phoneInput, emailInput;
    RelativeLayout submitBtn;
    LinearLayout backBtn;
    RelativeLayout headerRel;
    Activity activity = this;

    /**
     * emailBody and title come from the intent that HousingSimulatorDetails builds. The other
     * strings keep their empty start values in this code.
     */
    String title = "", extraA = "", extraB = "", extraC = "", extraD = "", extraE = "", emailBody = "";


    private void initViews() {

        fullNameInput = findViewById(R.id.fullNameInput);
        phoneInput = findViewById(R.id.phoneNumberInput);
        emailInput = findViewById(R.id.emailInput);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        headerRel = findViewById(R.id.headerRel);
        headerRel.setBackgroundResource(Integer.parseInt(
                AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        // The extras must include "emailBody", because replace is called on it unconditionally.
        Bundle b = getIntent().getExtras();

        emailBody = b.getString("emailBody");

        title = b.getString("titleStr");
        // Each field is prefilled with what the last submit saved, so a returning user need not
        // retype it.
        fullNameInput.setText(AppPreferences.getInstance(activity).getPref("name_loans"));
        emailInput.setText(AppPreferences.getInstance(activity).getPref("email"));
        phoneInput.setText(AppPreferences.getInstance(activity).getPref("phone"));

        // Drop the response type line from the forwarded summary.
        emailBody = emailBody.replace("\n- __type: "+title,"");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.backBtn:
                finish();
                break;

            case R.id.submitBtn:
                String fullName = fullNameInput.getText().toString();
                String phone = phoneInput.getText().toString();
                String email = emailInput.getText().toString();

                // Saved before any check, so even an incomplete or invalid entry is remembered for
                // the next visit.
                AppPreferences.getInstance(activity).saveValue("name_loans", fullName);
                AppPreferences.getInstance(activity).saveValue("phone", phone);
                AppPreferences.getInstance(activity).saveValue("email", email);

                // Fields are checked for emptiness first and then the e-mail format; only input
                // that passes both reaches the send branch.
                if (fullName.equals("") || phone.equals("") || email.equals("")) {
                    AppHelper.showToast(activity, "Fill Fields");
                } else {
                    if (!AppHelper.isValidEmail(email)) {
                        AppHelper.showToast(activity, "Enter a valid email address");
                    } else {
                        if (!AppConstants.isTestMode) {
                            AppHelper.showToast(activity, "Our call center agent will be calling you within 48 working hours");
                            String[] emails = new String[1];
                            emails[0] = "callcenter@bank.example";

                            // Example body: "- Full Name: A\n- Phone: B\n- Email: C", then a blank
                            // line, then the summary, which begins with its own "\n- " lines.
                            String emailContent = "- Full Name: " + fullName + "\n" +
                                    "- Phone: " + phone + "\n" +
                                    "- Email: " + email;

                            // The screen closes only after a real send. In test mode it stays open
                            // behind the dialog.
                            AppHelper.sendEmail(activity, emails, title + " Simulator", emailContent + "\n\n" + emailBody);
                            finish();
                        }else{
                            BankingUtils.showErrorDialog(activity,"","This option is not available for demo account");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.loan_req_email);
        initViews();

    }

}
