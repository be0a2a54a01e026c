/*
 * Shows a branch list screen whose title depends on the "isContact" and "isFraud" intent extras,
 * and starts BranchLocatorTask to fill it. It also places a phone call once the phone permission
 * is granted, dialing a number stored earlier through setPhoneNumber.
 */
package com.norletec.application;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletec.application.tasks.BranchLocatorTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.GlobalActivity;

public class BranchesActivity extends GlobalActivity {
    Activity activity = this;
    RelativeLayout headerLayout, mainLayout;

    LinearLayout backButton;
    String phoneNumber = "";

    private void initViews() {
        headerLayout = findViewById(R.id.headerRel);
        // Header and page backgrounds are drawable ids stored as decimal strings under the theme
        // preference keys.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));

        mainLayout = findViewById(R.id.mainRel);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without isContact the title is "Report a Fraud"; with isContact, isFraud picks "Other
        // Incident Report" over "Contact Us".
        if(!getIntent().getBooleanExtra("isContact", false)) {
            ((TextView)findViewById(R.id.headerTitle)).setText("Report a Fraud");
        }else {
            if(!getIntent().getBooleanExtra("isFraud", false)) {
                ((TextView)findViewById(R.id.headerTitle)).setText("Contact Us");
            }else {
                ((TextView)findViewById(R.id.headerTitle)).setText("Other Incident Report");
            }
        }

        BranchLocatorTask branches = new BranchLocatorTask(activity, false, false, null);
        branches.execute();
    }

    /**
     * Stores the number to dial for the later permission callback; it must be set before the
     * permission result arrives.
     */
    public void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branches_act);

        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only results for request code 333 are handled; other codes are ignored.
        if (requestCode == 333) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppHelper.showToast(activity, "Phone Permission successfully enabled");

                // Each " Ext. " separator in the stored number is replaced with a comma before the
                // number is put into the tel URI.
                String phone = "tel:." + phoneNumber.replace(" Ext. ", ",");
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Permission is checked again before calling; if it is missing, CookieStore2 asks
                // for it again.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    activity.startActivity(intent);
                } else {
                    CookieStore2.requestPhonePermission(activity);
                }
            } else {
                // On denial the stored number is cleared, so a later grant without a new
                // setPhoneNumber has no number to dial.
                phoneNumber = "";
                AppHelper.showToast(activity, "You have to Enable the Phone Permission");
            }
        }
    }

}
