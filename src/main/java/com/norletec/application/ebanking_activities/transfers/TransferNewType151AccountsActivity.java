/*
 * Sets up the entry form for a transfer between the user's own accounts, with the circular number
 * shown in the header, then starts FundsTransferTask4. setupViews runs from onCreate and themes
 * the header and background from stored resource ids. It attaches currency formatting to the
 * amount field, and a character counter plus an alphanumeric restriction to the purpose field. It
 * marks the currency, from and to labels as required, and finally starts the task with the isPopup
 * flag from the extras. onActivityResult closes the screen when a later step reports result code
 * 10.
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
import com.norletec.application.fundtransfer.FundsTransferTask4;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferNewType151AccountsActivity extends GlobalLogoutActivity implements View.OnClickListener{

    Activity activity = this;

    RelativeLayout rootLayout, headerLayout;

    TextView toView, fromView, currencyView;
    EditText amountInput, purposeInput;

    RelativeLayout submitButton;

    LinearLayout backButton;

    TextView headerTitleView, purposeCountView, disclaimerView;


    private void setupViews()
    {
        headerTitleView = (TextView)findViewById(R.id.headerTitle);
        // The header text appends AppConstants.circularNumber to the fixed title.
        headerTitleView.setText("Between Own Accounts Circ. " + AppConstants.circularNumber);
        headerLayout = (RelativeLayout)findViewById(R.id.headerRel);
        // Header and root backgrounds are drawable resource ids stored as strings in preferences
        // and parsed back to ints. A non-numeric value throws at this point.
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
        disclaimerView = (TextView)activity.findViewById(R.id.tvDisclaimer);
        disclaimerView.setVisibility(View.VISIBLE);
        currencyView = (TextView)activity.findViewById(R.id.currencyTxt);
        fromView = (TextView)activity.findViewById(R.id.fromTxt);
        toView = (TextView)activity.findViewById(R.id.toTxt);

        currencyView.setText(AppHelper.withRequiredMark("Currency"));
        fromView.setText(AppHelper.withRequiredMark("From"));
        toView.setText(AppHelper.withRequiredMark("To"));

        purposeInput = (EditText)findViewById(R.id.purposeInput);
        purposeCountView = (TextView)findViewById(R.id.purposeInputCount);
        AppHelper.bindCharCounter(purposeInput, purposeCountView);
        AppHelper.restrictToAlphanumeric(purposeInput);
        // The disclaimer was made visible above, and this later call wins. It ends up invisible
        // but still takes up its layout space.
        disclaimerView.setVisibility(View.INVISIBLE);
        Bundle extras = getIntent().getExtras();
        // getBoolean yields false when the extra is absent, so a caller that omits isPopup passes
        // false to the task.
        boolean isPopup = extras.getBoolean("isPopup");
        // The task is started only after every field has been configured. It receives just this
        // activity and the flag.
        new FundsTransferTask4(activity, isPopup).execute();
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
        // Result code 10 from a screen launched here is passed up to this screen's caller as 1000,
        // and this form closes. Any other result code leaves the form open.
        if(resultCode==10)
        {
            activity.setResult(1000);
            activity.finish();
        }
    }
}
