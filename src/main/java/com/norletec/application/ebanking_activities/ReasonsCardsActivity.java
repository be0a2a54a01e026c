/*
 * Shows the reactivate_my_card layout with header and blurred backgrounds read from preferences
 * and a themed submit background. Only the back button reacts, by closing the screen; initViews
 * applies the stored resource ids, which are kept as text.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class ReasonsCardsActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity = this;
    LinearLayout backButton;
    RelativeLayout headerLayout;
    RelativeLayout submitButton;
    RelativeLayout rootLayout;

    private void initViews() {

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // parseInt throws NumberFormatException if the stored text is not a decimal integer, which
        // stops onCreate.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity)
                .getPref(AppPreferences.headerBackgroundKey)));

        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity)
                .getPref(AppPreferences.blurredBackgroundKey)));

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Any view other than back is ignored.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen uses the same layout as ReactivateMyCardActivity, so every id looked up in
        // initViews must exist in that layout.
        setContentView(R.layout.reactivate_my_card);
        initViews();
    }
}
