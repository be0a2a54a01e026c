/*
 * Shows the details of one standing order from a String array passed in the Intent under "data".
 * setupViews swaps empty entries for "NA", then fills ten labelled fields by fixed position 0 to
 * 9. The credit account is formatted with the first pattern that succeeds.
 */
package com.norletec.application.ebanking_activities.services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalLogoutActivity;

public class StandingOrdersDetails_Activity extends GlobalLogoutActivity implements View.OnClickListener
{
    Activity activity = this;
    LinearLayout backLayout;
    RelativeLayout headerLayout;
    LinearLayout mainLayout;
    TextView referenceView,typeView,debitAccountView,creditAccountView,payeeView,currencyView,amountView,lastPaymentView,nextPaymentView,descriptionView;
    /**
     * Positional record: 0 reference, 1 type, 2 debit account, 3 credit account, 4 payee, 5
     * currency, 6 amount, 7 last payment, 8 next payment, 9 description. An array with fewer than
     * ten entries throws ArrayIndexOutOfBoundsException.
     */
    String[] details;

    private void setupViews() {
        mainLayout = findViewById(R.id.mainLin);
        mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        headerLayout = findViewById(R.id.headerRel);
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        backLayout = findViewById(R.id.backBtn);
        backLayout.setOnClickListener(this);
        details = getIntent().getExtras().getStringArray("data");
        referenceView = findViewById(R.id.referenceVal);
        typeView = findViewById(R.id.typeVal);
        debitAccountView = findViewById(R.id.debitAccVal);
        creditAccountView = findViewById(R.id.credAccVal);
        payeeView = findViewById(R.id.payToVal);
        currencyView = findViewById(R.id.currVal);
        amountView = findViewById(R.id.amountVal);
        lastPaymentView = findViewById(R.id.lastPayVal);
        nextPaymentView = findViewById(R.id.nextPayVal);
        descriptionView = findViewById(R.id.descVal);
        // Empty strings become "NA" so that no field shows blank. This also affects the credit
        // account before any pattern is applied. A null entry would throw NullPointerException on
        // equals.
        for (int i = 0;i<details.length;i++)
        {
            if(details[i].equals(""))
            {
                details[i] = "NA";
            }
        }
        referenceView.setText(details[0]);
        typeView.setText(details[1]);
        debitAccountView.setText(details[2]);
        // Tries the longer account pattern first and falls back to the shorter one. If both throw,
        // the raw value is shown, so the screen always shows some text.
        try
        {
            creditAccountView.setText(AppHelper.applyPattern(details[3],"##-#######-###-###"));
        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                creditAccountView.setText(AppHelper.applyPattern(details[3],"##-####-###-###"));
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                creditAccountView.setText(details[3]);
            }

        }
        payeeView.setText(details[4]);
        currencyView.setText(details[5]);
        amountView.setText(details[6]);
        lastPaymentView.setText(details[7]);
        nextPaymentView.setText(details[8]);
        descriptionView.setText(details[9]);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backBtn:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standing_orders_details_act);
        setupViews();
    }
}
