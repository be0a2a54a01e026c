/*
 * Shows the stolen card and fraud screen, with two button layouts that both use this activity as
 * click listener; a click on the send-report button opens SendReportFraud.
 */
package com.norletec.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norletec.application.utils.GlobalActivity;

public class StolenChequeCard extends GlobalActivity implements View.OnClickListener {

    LinearLayout contactCardMgtBtn, sendReportBtn;
    Activity activity = StolenChequeCard.this;
    private void bindViews() {
        contactCardMgtBtn = (LinearLayout) findViewById(R.id.contactCardMgt);
        contactCardMgtBtn.setOnClickListener(this);
        sendReportBtn = (LinearLayout) findViewById(R.id.sendReport);
        sendReportBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; SendReportFraud is started on top without finishing this
        // screen, so Back returns here.
        if (v.getId()==R.id.sendReport){
            Intent i = new Intent(activity,SendReportFraud.class);
            startActivity(i);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stolen_card_fraud);
        // bindViews needs the layout inflated first, or findViewById would return null and
        // setOnClickListener would throw.
        bindViews();
    }
}
