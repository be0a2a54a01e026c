/*
 * Prepares the tuition fee payment form and starts TuitionListTask with this activity once the
 * views are configured. setupViews runs from onCreate and applies background resources stored in
 * preferences. It attaches currency formatting to the amount field, marks the account, school and
 * student labels as required, and makes a long press on the student ID field show the keyboard.
 * When a later step returns result code 10, the screen reports 1000 to its caller and closes.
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
import com.norletec.application.fundtransfer.TuitionListTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

public class TransferTuitionFeesActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity = this;

    RelativeLayout rootLayout, headerLayout;

    TextView studentNameView, schoolNameView, accountDebitView;
    EditText amountInput, studentIdInput;

    LinearLayout backButton;

    private void setupViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.headerRel);
        // The stored header and background values are resource ids kept as strings and parsed to
        // ints; a non-numeric value throws here.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = (RelativeLayout) findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));
        backButton = (LinearLayout) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        amountInput = (EditText) findViewById(R.id.amountInput);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint(Html.fromHtml("<small>Amount</small>"));
        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, 2));

        accountDebitView = (TextView) findViewById(R.id.accDebitTxt);
        schoolNameView = (TextView) findViewById(R.id.schoolNameTxt);
        studentNameView = (TextView) findViewById(R.id.studentNameTxt);

        accountDebitView.setText(AppHelper.withRequiredMark("Account to be Debited"));
        schoolNameView.setText(AppHelper.withRequiredMark("School Name"));
        // The label held in studentNameView reads Student ID, matching the studentIdInput field
        // set up below.
        studentNameView.setText(AppHelper.withRequiredMark("Student ID"));

        studentIdInput = (EditText) activity.findViewById(R.id.studentIdInput);
        studentIdInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppHelper.showKeyboard(activity);
                // Returning false leaves the long click unconsumed. The field's default long-press
                // handling, such as text selection, therefore still runs after the keyboard is
                // requested.
                return false;
            }
        });

        // Started last, after every field on the form has been configured.
        new TuitionListTask(activity).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                activity.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 closes this form, after passing 1000 to its caller; other codes
        // leave the form open.
        if(resultCode==10)
        {
            activity.setResult(1000);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transf_tuition_fees_act);
        // setupViews needs the layout inflated first, because every view lookup in it targets this
        // layout.
        setupViews();
    }
}
