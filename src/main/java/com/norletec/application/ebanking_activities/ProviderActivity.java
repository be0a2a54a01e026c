/*
 * Shows a choice of two providers and routes the user onward: tapping the first opens
 * RechargeCardActivity with the recharge card list and counter-value currency received from the
 * caller, tapping the second only shows a toast, and back closes the screen. onCreate reads the
 * two intent values and holds them in fields until a tap forwards them. A result code of 10 from
 * the started screen is passed back to this screen's own caller, and this screen then closes, so a
 * chain of screens can unwind together.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class ProviderActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity = this;
    RelativeLayout headerLayout, alfaLayout, touchLayout;
    RelativeLayout rootLayout;
    LinearLayout backButton;
    ArrayList<String[]> rechargeCards;
    String counterCurrency;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so 10 from any screen started
        // here also closes this one.
        if (resultCode == 10) {
            activity.setResult(10);
            activity.finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlfa:
                // Any exception while building or starting the intent is only printed, so the user
                // stays on this screen.
                try {
                    Intent intent = new Intent(activity, RechargeCardActivity.class);
                    intent.putExtra("RechargeCards", rechargeCards);
                    intent.putExtra("counterValueCurrency", counterCurrency);
                    activity.startActivityForResult(intent, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlTouch:
                AppHelper.showToast(activity, "this provider is not supported");
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        alfaLayout = (RelativeLayout) findViewById(R.id.rlAlfa);
        alfaLayout.setOnClickListener(this);
        touchLayout = (RelativeLayout) findViewById(R.id.rlTouch);
        touchLayout.setOnClickListener(this);
        // The preference holds a drawable resource id as text; parseInt throws
        // NumberFormatException if it is not a decimal integer, which stops onCreate.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        // Unchecked cast; it is null when the caller sent no such extra, and the value is
        // forwarded unchanged on the first provider's tap.
        rechargeCards = (ArrayList<String[]>) getIntent().getSerializableExtra("RechargeCards");
        counterCurrency = getIntent().getStringExtra("counterValueCurrency");
    }
}
