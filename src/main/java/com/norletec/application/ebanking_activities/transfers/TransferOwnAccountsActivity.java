/*
 * Builds the form for a transfer between the user's own accounts and starts
 * OwnAccountsTransferTask with the isPopup flag from the launching intent. It inflates the same
 * layout as the type 151 screen above. Unlike that screen, it sets no header title and no
 * disclaimer, and applies no alphanumeric restriction to the purpose field. When a later step
 * returns result code 10, the screen reports 1000 to its caller and closes.
 */
package com.norletec.application.ebanking_activities.transfers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.fundtransfer.OwnAccountsTransferTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferOwnAccountsActivity extends GlobalLogoutActivity implements View.OnClickListener{

    Activity activity = this;

    RelativeLayout rootLayout, headerLayout;

    TextView toView, fromView, currencyView;
    EditText amountInput, purposeInput;

    RelativeLayout submitButton;

    LinearLayout backButton;

    TextView purposeCountView;

    private void setupViews()
    {
        headerLayout = (RelativeLayout)findViewById(R.id.headerRel);
        // The preference value is a drawable resource id kept as a string and parsed back to an
        // int. A non-numeric value throws here before any other view is wired.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = (RelativeLayout)findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        amountInput = (EditText)findViewById(R.id.amountInput);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint(Html.fromHtml("<small>Amount</small>"));
        submitButton = (RelativeLayout) findViewById(R.id.submitBtn);
        submitButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, 2));

        currencyView = (TextView)activity.findViewById(R.id.currencyTxt);
        fromView = (TextView)activity.findViewById(R.id.fromTxt);
        toView = (TextView)activity.findViewById(R.id.toTxt);

        currencyView.setText(AppHelper.withRequiredMark("Currency"));
        fromView.setText(AppHelper.withRequiredMark("From"));
        toView.setText(AppHelper.withRequiredMark("To"));

        purposeInput = (EditText)findViewById(R.id.purposeInput);
        purposeCountView = (TextView)findViewById(R.id.purposeInputCount);
        // The counter is bound to the purpose field only; this screen applies no character filter
        // to it.
        AppHelper.bindCharCounter(purposeInput, purposeCountView);

        Bundle extras = getIntent().getExtras();
        // A missing isPopup extra reads as false.
        boolean isPopup = extras.getBoolean("isPopup");
        new OwnAccountsTransferTask(activity, isPopup).execute();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.backBtn:
                activity.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transf_own_acc_act);
        setupViews();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 unwinds the flow. This screen then reports 1000 to its own caller,
        // so the result travels further up the chain.
        if(resultCode==10)
        {
            activity.setResult(1000);
            activity.finish();
        }
    }
}
