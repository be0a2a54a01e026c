/*
 * Offers settings for an enrolled user: change the chosen accounts, update KYC answers, edit
 * personal info, or unenroll. The three edit screens are opened for result with request codes 225,
 * 226 and 227. An OK result from any of them sets this screen's result to OK and sets
 * profileUpdated, so the caller gets RESULT_OK however the user leaves. Unenroll asks for
 * confirmation first, sends a SimpleRequestTask, and on success clears the "is_pfm" preference and
 * closes with RESULT_OK.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norletec.application.PersonalInfoActivity;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.ChangePFMAccounts;
import com.norletec.application.ebanking_activities.UpdateKYCActivity;
import com.norletec.application.ebanking_activities.enrollement.tasks.SimpleRequestTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class SettingsEnrollementActivity extends GlobalLogoutActivity implements View.OnClickListener {

    RelativeLayout mainLayout;
    LinearLayout backLayout;
    LinearLayout themedLayout;
    LinearLayout editIncomeLayout;
    LinearLayout editInfoLayout;
    LinearLayout editAccountsLayout;
    LinearLayout unenrollLayout;
    Activity activity;
    /**
     * Set once any edit screen returns RESULT_OK. Back and the back button then set RESULT_OK
     * again before finishing.
     */
    boolean profileUpdated = false;

    /**
     * The callback handles the server's reply: an error only shows a toast and keeps the screen
     * open.
     */
    private void unenroll() {
        SimpleRequestTask.ResultListener callback = new SimpleRequestTask.ResultListener() {
            @Override
            public void onError(Object result) {
                Toast.makeText(activity, "Error, try again later", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(Object result) {
                Toast.makeText(activity, "Successfully Unenrolled", Toast.LENGTH_SHORT).show();
                // Clears the stored enrollment flag before the result is set, so code that reads
                // "is_pfm" after this screen closes sees the user as unenrolled.
                AppPreferences.getInstance(activity).saveBoolean("is_pfm", false);
                // Unenroll returns the same RESULT_OK as a profile change, so the result code
                // alone does not tell the caller which of the two happened.
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        };
        SimpleRequestTask task = new SimpleRequestTask(activity, false, null, callback);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each edit screen has its own request code. A cancelled or failed result leaves both the
        // flag and this screen's result unchanged.
        switch (requestCode) {
            case 225:
                if (resultCode == RESULT_OK) {
                    activity.setResult(RESULT_OK);
                    profileUpdated = true;
                }
                break;
            case 226:
                if (resultCode == RESULT_OK) {
                    activity.setResult(RESULT_OK);
                    profileUpdated = true;

                }
                break;
            case 227:
                if (resultCode == RESULT_OK) {
                    activity.setResult(RESULT_OK);
                    profileUpdated = true;

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
       if(profileUpdated) {
           activity.setResult(RESULT_OK);
       }
        // Closes directly with finish() and does not call super.onBackPressed().
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                if(profileUpdated) {
                    activity.setResult(RESULT_OK);
                }
                activity.finish();
                break;
            case R.id.llEditMyAccounts:
                Intent intentToChangeAccounts = new Intent(activity, ChangePFMAccounts.class);
                activity.startActivityForResult(intentToChangeAccounts, 225);
                break;
            case R.id.llEditIncome:
                Intent intentToUpdateKyc = new Intent(activity, UpdateKYCActivity.class);
                activity.startActivityForResult(intentToUpdateKyc, 226);
                break;
            case R.id.llEditInfo:
                Intent intentToUpdateInfo = new Intent(activity, PersonalInfoActivity.class);
                activity.startActivityForResult(intentToUpdateInfo, 227);
                break;
            case R.id.unenrollBtn:
                // Unenroll is only sent when YES is pressed. NO just dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("Unenroll")
                        .setMessage(
                                "Are you sure you want to unenroll from My Expenses?\nAll manual entries and sub-categories previously created will be deleted.")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unenroll();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_enrollement);
        activity = SettingsEnrollementActivity.this;

        mainLayout = findViewById(R.id.mainRel);
        // The background resource id is stored in preferences as text. Integer.parseInt throws if
        // that value is missing or not numeric.
        mainLayout.setBackgroundResource(Integer
                .parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

        themedLayout = findViewById(R.id.retailLoansLin);
        // The colour comes from AgeThemeResources rather than from the layout, so it follows the
        // app's theme helper.
        themedLayout.setBackgroundColor(AgeThemeResources.getTransparentAccentColor(activity));

        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);

        editIncomeLayout = findViewById(R.id.llEditIncome);
        editInfoLayout = findViewById(R.id.llEditInfo);
        editAccountsLayout = findViewById(R.id.llEditMyAccounts);

        editIncomeLayout.setOnClickListener(this);
        editInfoLayout.setOnClickListener(this);
        editAccountsLayout.setOnClickListener(this);

        unenrollLayout = findViewById(R.id.unenrollBtn);
        unenrollLayout.setOnClickListener(this);


    }

}
