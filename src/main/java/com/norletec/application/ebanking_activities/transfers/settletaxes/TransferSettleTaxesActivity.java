/*
 * Collects a tax payment (debit account, tax type, amount, currency, phone, taxpayer number and
 * purpose), asks the server to prepare it, and then opens the confirmation screen. Loading is
 * chained. DebitAccountTask2 fills the account spinner, picking an account runs
 * TaxPaymentTypesTask, and that task fills the tax-type spinner and supplies transferKey; picking
 * a type then sets taxPaymentCode. Submit sends these shared values with the typed fields through
 * TaxPaymentContinueTask and passes transferKey and the returned TransferDetails to
 * TransferSettleTaxesConfirmationActvity. The shared fields always hold the latest choices, and
 * submit does nothing until the required ones are non-empty.
 */
package com.norletec.application.ebanking_activities.transfers.settletaxes;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.DebitAccountTask2;
import com.norletec.application.accounts.TaxPaymentContinueTask;
import com.norletec.application.accounts.TaxPaymentTypesTask;
import com.norletec.application.adapters.AccountSpinnerAdapter4;
import com.norletec.application.adapters.TaxTypeAdapter;
import com.norletec.application.fragments.TaxesInfoDialogFragment;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;
import com.norletec.application.utils.ThreeArgCallback;

import java.util.ArrayList;

public class TransferSettleTaxesActivity extends GlobalLogoutActivity implements View.OnClickListener {

    Activity activity;
    Spinner debitAccountSpinner, taxPaymentSpinner;
    ImageView infoIcon;
    EditText amountInput, currencyInput, phoneInput, taxPayerNumberInput, purposeInput;
    RelativeLayout submitButtonLayout, headerLayout;
    LinearLayout backButtonLayout;
    /**
     * Each spinner row is a String array: index 2 holds the account number for debit accounts, and
     * index 0 holds the code for tax types.
     */
    ArrayList<String[]> debitAccounts;
    ArrayList<String[]> taxPaymentOptions;

    /**
     * An empty string means not chosen yet; onClick's isEmpty checks rely on these starting
     * values.
     */
    String debitAccountNumber = "", taxPaymentCode = "", transferKey = "";
    /**
     * Both are derived from the chosen account's spinner position through the AppHelper helpers,
     * the same values handed to TaxPaymentTypesTask.
     */
    int selectedDebitType = 1, selectedDebitSubtype = 1;

    public void setupViews() {
        activity = this;

        infoIcon = findViewById(R.id.ivInfo);
        amountInput = findViewById(R.id.amountInput);
        currencyInput = findViewById(R.id.etCurrency);
        phoneInput = findViewById(R.id.etPhoneNumber);
        purposeInput = findViewById(R.id.purposeInput);

        submitButtonLayout = findViewById(R.id.submitBtn);

        debitAccountSpinner = findViewById(R.id.debitAccSpinner);
        taxPaymentSpinner = findViewById(R.id.taxPaymentSpinner);
        taxPayerNumberInput = findViewById(R.id.etTaxPayerNumber);
        headerLayout = findViewById(R.id.headerRel);
        // The header background resource id is stored as a decimal string; a missing or
        // non-numeric preference makes parseInt throw, and the screen fails to set up.
        headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
        backButtonLayout = findViewById(R.id.backBtn);
        backButtonLayout.setOnClickListener(this);
        submitButtonLayout.setOnClickListener(this);
        infoIcon.setOnClickListener(this);

        amountInput = (EditText) findViewById(R.id.amountInput);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint(Html.fromHtml("<small>Amount</small>"));

        submitButtonLayout = (RelativeLayout) findViewById(R.id.submitBtn);
        submitButtonLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput,2));
        // Runs asynchronously, so both spinners stay empty until the callback fires. A submit
        // before then is ignored, because debitAccountNumber is still empty.
        new DebitAccountTask2(activity, new ThreeArgCallback() {
            @Override
            public void accept(Object data, Object o1, Object o2) {
                debitAccounts = (ArrayList<String[]>) data;
                AccountSpinnerAdapter4 debitAccountAdapter =
                        new AccountSpinnerAdapter4(debitAccounts, activity, true);
                debitAccountSpinner.setAdapter(debitAccountAdapter);
                debitAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        // Position 0 is the spinner's placeholder entry
                        if (position != 0) {
                            // Spaces and dashes are stripped, for example "12 345-678" becomes
                            // "12345678".
                            debitAccountNumber = debitAccounts.get(position)[2].replace(" ", "").replace("-", "");
                            selectedDebitType = AppHelper.pageCount(position);
                            selectedDebitSubtype = AppHelper.reduceMod20(position);
                            // Each new account choice starts a fresh lookup and replaces the tax
                            // type adapter. taxPaymentCode is cleared and stays empty until a type
                            // is picked from the new list.
                            taxPaymentCode = "";
                            // Receives the two position-derived values and the whole account list.
                            new TaxPaymentTypesTask(activity,
                                    AppHelper.pageCount(position),
                                    AppHelper.reduceMod20(position),
                                    debitAccounts,
                                    new TaxPaymentTypesTask.TaxPaymentListener() {
                                        @Override
                                        public void onResult(Object data, Object key) {
                                            // Each successful lookup replaces both the option list
                                            // and transferKey, so a later submit uses the key from
                                            // the most recent account choice.
                                            taxPaymentOptions = (ArrayList<String[]>) data;
                                            transferKey = (String) key;

                                            TaxTypeAdapter taxTypeAdapter = new TaxTypeAdapter(taxPaymentOptions, activity);
                                            taxPaymentSpinner.setAdapter(taxTypeAdapter);
                                            taxPaymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(AdapterView<?> parent, View view,
                                                                           int position, long id) {
                                                    if (position != 0) {
                                                        // Only real entries set the code. The displayed
                                                        // selection is recoloured black, and the placeholder
                                                        // at position 0 keeps its own styling.
                                                        taxPaymentCode = taxPaymentOptions.get(position)[0];
                                                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                                                    }
                                                }
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Object data, Object o1) {

                                        }
                                    }).execute();
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivInfo: {
                // Uses the framework DialogFragment with getFragmentManager, so
                // TaxesInfoDialogFragment must extend android.app.DialogFragment.
                DialogFragment newFragment = TaxesInfoDialogFragment.newInstance();
                newFragment.show(activity.getFragmentManager(),
                        "PopupCustomize_Fragment");
            }
            break;
            case R.id.submitBtn: {
                String amount = amountInput.getText().toString().trim();
                String currency = currencyInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                String taxPayerNumber = taxPayerNumberInput.getText().toString().trim();
                String purpose = purposeInput.getText().toString().trim();
                // Taxpayer number and purpose are optional and are sent even when empty. When a
                // required value is missing, nothing happens and no message is shown.
                if (!amount.isEmpty() && !debitAccountNumber.isEmpty() && !currency.isEmpty() && !phone.isEmpty() && !taxPaymentCode.isEmpty()) {
                    new TaxPaymentContinueTask(activity,
                            transferKey,
                            amount,
                            debitAccountNumber,
                            taxPaymentCode,
                            taxPayerNumber,
                            currency,
                            phone,
                            purpose,
                            new TaxPaymentContinueTask.TaxPaymentContinueListener() {
                                @Override
                                public void onResult(Object data, Object details) {
                                    TransferDetails transferDetails = (TransferDetails) details;
                                    Intent confirmIntent = new Intent(activity, TransferSettleTaxesConfirmationActvity.class);
                                    // transferKey is passed on so the confirmation screen submits
                                    // under the same key that the prepare step used.
                                    confirmIntent.putExtra("transferKey", transferKey);
                                    confirmIntent.putExtra("infoMessageBean", transferDetails);
                                    activity.startActivity(confirmIntent);
                                }

                                // Failures leave the user on this screen, and no confirmation
                                // screen opens.
                                @Override
                                public void onError(Object data, Object o1) {

                                }
                            }).execute();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_settle_taxes);
        setupViews();
    }
}
