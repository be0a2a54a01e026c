/*
 * Collects a donation transfer in three server steps. GetDonationsTask loads the source accounts
 * into the first spinner. Picking one runs DebitDonationsTask through loadToAccounts, which fills
 * the destination spinner and stores a transaction id. The submit button then runs
 * ConfirmDonationTask through startTransfer, and on success opens
 * TransferDonationConfirmationActivity for a result. The selected accounts and the transaction id
 * live in fields that the spinner listeners write and the submit handler reads, so submitting
 * before both selections sends the initial empty strings.
 */
package com.norletec.application.ebanking_activities.transfers.donations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.adapters.StringSpinnerAdapter;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.donation.ConfirmDonationTask;
import com.norletec.application.donation.DebitDonationsTask;
import com.norletec.application.donation.GetDonationsTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CurrencyTextWatcher;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;

public class TransferDonationActivity extends GlobalLogoutActivity implements View.OnClickListener {

    LinearLayout backBtn;
    RelativeLayout submitBtn;
    TextView purposeInputCount;
    Activity activity = this;
    String ngoId = "";
    RelativeLayout rootLayout;

    EditText amountInput;
    EditText purposeInput;

    TextView currencyTxt, fromTxt, toTxt;
    Spinner fromAccSpinner;

    PopupWindow popupWindow;
    RelativeLayout headerRel;

    /**
     * These stay empty until the spinners are used; transactionId is replaced each time a
     * destination list loads.
     */
    String toAccount = "", fromAccount = "", transactionId = "";
    Spinner toAccSpinner;

    private void initViews() {
        fromAccSpinner = findViewById(R.id.fromAccSpinner);
        toAccSpinner = findViewById(R.id.toAccSpinner);
        headerRel = findViewById(R.id.headerRel);
        // The preference holds a drawable resource id stored as a decimal string; parseInt throws
        // NumberFormatException if the key holds anything else.
        headerRel.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).
                getPref(AppPreferences.headerBackgroundKey)));
        rootLayout = findViewById(R.id.db1_root);
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).
                getPref(AppPreferences.blurredBackgroundKey)));

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        amountInput = findViewById(R.id.amountInput);

        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint(Html.fromHtml("<small>Amount</small>"));
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

        amountInput.addTextChangedListener(new CurrencyTextWatcher(amountInput, 2));

        currencyTxt = activity.findViewById(R.id.currencyTxt);
        fromTxt = activity.findViewById(R.id.fromTxt);
        toTxt = activity.findViewById(R.id.toTxt);

        currencyTxt.setText(AppHelper.withRequiredMark("Currency"));
        fromTxt.setText(AppHelper.withRequiredMark("From"));
        toTxt.setText(AppHelper.withRequiredMark("To"));

        purposeInput = findViewById(R.id.purposeInput);
        purposeInputCount = findViewById(R.id.purposeInputCount);
        // The purpose text is counted and filtered here, but it is later sent only as an extra to
        // the confirmation screen, not to ConfirmDonationTask.
        AppHelper.bindCharCounter(purposeInput, purposeInputCount);
        AppHelper.restrictToAlphanumeric(purposeInput);
        getIntent().getExtras().getBoolean("isPopup");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Currency is fixed to USD, and the amount is sent as the field's text; toAccount
                // and fromAccount are whatever the spinner listeners last stored.
                startTransfer(toAccount, fromAccount, "USD", amountInput.getText().toString());
            }
        });

        GetDonationsTask donationTask = new GetDonationsTask(activity, ngoId, new GetDonationsTask.DonationsCallback() {
            @Override
            public void onSuccess(Object result, Object details, Object service) {
                // Each row is a String array with at least three entries, and a row {a, b, c} is
                // shown as "a (b c)". The placeholder at position 0 shifts every account down one
                // place, so spinner position p maps to accounts.get(p - 1).
                final ArrayList<String[]> accounts = (ArrayList<String[]>) result;

                ArrayList<String> accountsToShow = new ArrayList<String>();
                accountsToShow.add("Select From Account");
                for (String[] acc : accounts) {
                    accountsToShow.add(acc[0] + " (" + acc[1] + " " + acc[2] + ")");
                }

                StringSpinnerAdapter fromSpinnerAdapter = new StringSpinnerAdapter(accountsToShow, activity);

                fromAccSpinner.setVisibility(View.VISIBLE);
                fromAccSpinner.setAdapter(fromSpinnerAdapter);

                try {
                    fromAccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            try {
                                // Spinner calls this once with position 0 right after the adapter
                                // is set, and selecting the placeholder does the same. Index -1
                                // makes get throw, the catch prints it, and fromAccount keeps its
                                // previous value. For a real row, the third entry becomes
                                // fromAccount and is also passed to loadToAccounts as user_name.
                                fromAccount = accounts.get(fromAccSpinner.getSelectedItemPosition() - 1)[2];
                                loadToAccounts(1, 1, accounts.get(fromAccSpinner.getSelectedItemPosition() - 1)[2]);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
        // The task delivers its rows to onSuccess; onError is empty, so a failed load leaves the
        // source spinner without accounts.
        donationTask.execute();
    }

    /**
     * Loads the destination accounts for the chosen source; oprType and payType are forwarded
     * unchanged, and the one caller here passes 1 for both. The response also carries the
     * transaction id that the confirm step sends.
     */
    public void loadToAccounts(int oprType, int payType, String user_name) {
        DebitDonationsTask task = new DebitDonationsTask(activity, oprType, payType, user_name, new DebitDonationsTask.Listener() {
            @Override
            public void onLoaded(Object result, Object id, Object details) {
                // Overwritten on each load, so it reflects the last response received.
                transactionId = (String) id;

                final ArrayList<String[]> accounts = (ArrayList<String[]>) result;

                ArrayList<String> accountsToShow = new ArrayList<String>();
                accountsToShow.add("Select To Account");
                for (String[] acc : accounts) {
                    accountsToShow.add(acc[0] + " (" + acc[1] + " " + acc[2] + ")");
                }

                StringSpinnerAdapter toSpinnerAdapter = new StringSpinnerAdapter(accountsToShow, activity);

                toAccSpinner.setVisibility(View.VISIBLE);
                toAccSpinner.setAdapter(toSpinnerAdapter);

                try {
                    toAccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // The > 0 check skips the placeholder, so choosing it keeps the
                            // previous toAccount. Here the first entry of the row is used, not the
                            // third as on the source side.
                            if (toAccSpinner.getSelectedItemPosition() > 0) {
                                toAccount = accounts.get(toAccSpinner.getSelectedItemPosition() - 1)[0];
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
        task.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the confirmation screen, started with request code 1, returns 10, this screen
        // reports 1000 to its own caller and closes; any other result leaves it open.
        if (resultCode == 10) {
            setResult(1000);

            finish();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.backBtn) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transf_own_acc_act);


        // Read before initViews because the donations request built there uses it; a missing extra
        // gives null.
        ngoId = getIntent().getStringExtra("NGO_ID");
        initViews();
    }


    public void startTransfer(final String toAccount, final String fromAccount, final String currency, final String amount) {

        // The two empty strings fill ConfirmDonationTask parameters that this screen leaves blank.
        // transactionId is whatever the last destination load stored.
        ConfirmDonationTask donationTask = new ConfirmDonationTask(activity, toAccount, fromAccount, currency, amount, transactionId, "", "", new ConfirmDonationTask.ConfirmCallback() {
            @Override
            public void onSuccess(Object result, Object id, Object details) {

                TransferDetails infoMessageBean = (TransferDetails) details;

                Intent in = new Intent(activity, TransferDonationConfirmationActivity.class);

                in.putExtra("debitCurr", currency);
                in.putExtra("creditCurr", currency);

                in.putExtra("fromDebit", fromAccount);
                in.putExtra("toCredit", toAccount);
                // Only this extra has its commas stripped, so 1,250.00 becomes 1250.00 for the
                // confirmation screen.
                in.putExtra("amountStr", amount.replace(",", ""));
                in.putExtra("purposeStr", purposeInput.getText().toString());

                in.putExtra("selectedCurr", currency);
                in.putExtra("counterValueCurr", currency);
                in.putExtra("transactionId", transactionId);

                // Empty exchange data and matching debit and credit currencies make the
                // confirmation screen hide its exchange rows.
                in.putExtra("exchange_rate", "");
                in.putExtra("counter_value", "");

                in.putExtra("infoMessageBean", infoMessageBean);

                activity.startActivityForResult(in, 1);
            }

            @Override
            public void onError(Object error) {

            }
        });
        donationTask.execute();
    }
}
