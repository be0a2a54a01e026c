/*
 * Shows the chequebook request list. initViews wires the back button, applies the header and
 * blurred backgrounds whose resource ids are stored as decimal strings in AppPreferences, and
 * starts ChequebookListTask with the flag false. The screen has no refresh control, and it
 * finishes when any launched screen returns result code 1000.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.enquiry.tasks.ChequebookListTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class ChequebookRequestActivity extends GlobalLogoutActivity implements View.OnClickListener {

    /**
     * Views
     */
    RelativeLayout rootLayout, headerLayout;
    LinearLayout backButton;

    /**
     * Context
     */
    Activity activity = this;

    private void initViews() {

        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        int headerId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerLayout.setBackgroundResource(headerId);

        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        int fullId = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey));
        rootLayout.setBackgroundResource(fullId);

        // This screen starts the task only here, once per initViews call.
        new ChequebookListTask(activity, false).execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so result code 1000 from any launched screen finishes
        // this one too; other results leave it open.
        if(resultCode == 1000)
            finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chequebook_request_act);
        initViews();
    }
}
