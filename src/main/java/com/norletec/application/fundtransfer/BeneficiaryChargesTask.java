/*
 * Loads beneficiary transfer details in the background, then wires the transfer form and hands a
 * validated request to BeneficiaryTransferTask. doInBackground posts an OFS enquiry and parses the
 * same XML response twice: once into a ResponseHandler result, whose message decides the
 * beneficiary kind, and once into a JsonRowHandler row, whose tab values are kept in fields. When
 * that message contains "Non", it posts a second enquiry for charge options. onPostExecute reads
 * these fields to fill the spinners, whose listeners keep the chosen currency, account and charge
 * in fields that onClick validates and packs into Bundle extras.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.AccountSpinnerAdapter;
import com.norletec.application.adapters.ChargeSpinnerAdapter;
import com.norletec.application.adapters.CurrencySpinnerAdapter;
import com.norletec.application.ebanking_activities.transfers.TransferBeneficiaryConfirmationActivity;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.AppPreferences;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Acts both as the background loader and as the click listener for the form views it looks up from
 * the given activity.
 */
public class BeneficiaryChargesTask extends BusyAsyncTask implements
        OnClickListener {
    /**
     * Filled from the enquiry row in doInBackground and read by onClick when building the
     * confirmation extras.
     */
    String transferKeyValue, tab3Value, tab12Value, tab5Value, tab6Value,
            tab14Value, tab16Value, tab15Value, tab18Value, tab21Value;

    ACProgressFlower progressDialog;

    AccountSummary transferInfo;

    JsonRowHandler enquiryHandler;
    /**
     * False when the response message contains "Non", true otherwise; it keeps its default false
     * if the message is null.
     */
    boolean isBeneficiary;
    TransactionResult benefResult;

    String amountHint = "";

    ScrollView scrollView;
    Activity activity;

    /**
     * Rows of the charge enquiry; the spinner position indexes this list and column 0 becomes
     * selectedCharges.
     */
    ArrayList<String[]> chargeRows;
    ArrayList<String> chargeLabels;
    ArrayList<String> chargeCodes;
    /**
     * Stays null until the charge spinner reports a selection, and so is sent as null when the
     * charge section is hidden.
     */
    String selectedCharges;

    /**
     * ofsIndex and ofsPrefix are derived in the constructor and used only to build routineArgs;
     * ofsArg keeps the raw constructor argument.
     */
    int ofsIndex;
    int ofsPrefix;
    int ofsArg;
    /**
     * Set by any exception in doInBackground; onPostExecute and onClick then show the no-network
     * dialog instead of continuing.
     */
    boolean loadFailed;
    boolean isChargeable;
    String[] benefParams;

    String userName;

    TextView titleText;
    boolean busy2 = false;

    /**
     * Indexes 0, 2 and 3 are read, so the array needs at least four entries.
     */
    String[] beneficiaryInfo;
    /**
     * An empty string or "Select Currency" both count as no currency chosen, here and in onClick.
     */
    String selectedCurrency;
    String selectedFromAcc;
    String selectedFromAccBranch;
    String currencyToDisplay;

    String accountBranch = "";

    /**
     * Column 0 of each row is taken as the currency code when its spinner position is selected.
     */
    ArrayList<String[]> currencyRows;
    /**
     * Column 0 is the account and column 2 its branch, so each row needs at least three entries.
     */
    ArrayList<String[]> accountRows;
    ArrayList<String[]> benefRows;

    LinearLayout mainLayout;
    LinearLayout chargesLayout;
    RelativeLayout submitButton;
    EditText amountInput;
    Spinner currencySpinner;
    Spinner fromAccSpinner;
    Spinner beneficiarySpinner;
    Spinner chargesSpinner;
    EditText purposeInput;
    String[] beneficiaryFieldsB;
    String[] beneficiaryFieldsC;
    String[] beneficiaryFieldsD;

    /**
     * Looks up every form view at construction, so the activity's current layout must contain all
     * these ids or the casts and listener calls below fail.
     */
    public BeneficiaryChargesTask(Activity activity_, String[] beneficiaryInfo_, int ofsPrefix_, boolean isChargeable_, String[] benefParams_, String selectedCurrency_, String selectedFromAcc_, ArrayList<String[]> currencyRows_, ArrayList<String[]> accountRows_, ArrayList<String[]> benefRows_, String currencyToDisplay_) {
        activity = activity_;
        beneficiaryInfo = beneficiaryInfo_;
        // Both derived values come from the raw argument; ofsArg keeps that raw value so a rebuilt
        // task derives them again rather than feeding already derived values through the helpers.
        ofsPrefix = AppHelper.pageCount(ofsPrefix_);
        ofsIndex = AppHelper.reduceMod20(ofsPrefix_);
        ofsArg = ofsPrefix_;
        isChargeable = isChargeable_;
        benefParams = benefParams_;
        selectedCurrency = selectedCurrency_;
        selectedFromAcc = selectedFromAcc_;

        currencyToDisplay = currencyToDisplay_;

        currencyRows = currencyRows_;
        accountRows = accountRows_;
        benefRows = benefRows_;

        chargesLayout = (LinearLayout) activity.findViewById(R.id.chargesLin);

        submitButton = (RelativeLayout) activity.findViewById(R.id.submitBtn);
        // Registered before the background load runs, so submit is live while loading and is
        // registered again in onPostExecute.
        submitButton.setOnClickListener(this);
        amountInput = (EditText) activity.findViewById(R.id.amountInput);
        currencySpinner = (Spinner) activity.findViewById(R.id.currencySpinner);
        fromAccSpinner = (Spinner) activity.findViewById(R.id.fromAccSpinner);
        beneficiarySpinner = (Spinner) activity.findViewById(R.id.beneficiarySpinner);
        chargesSpinner = (Spinner) activity.findViewById(R.id.chargesSpinner);
        amountHint = beneficiaryInfo[3];
        purposeInput = (EditText) activity.findViewById(R.id.purposeInput);

        // The user name sent with both enquiries comes from a different login task depending on
        // the SMS preference.
        if (!AppPreferences.getInstance(activity_).isSms()) {
            userName = LoginTask3.getUserName();
        } else {
            userName = LoginTask2.getUsername();
        }

    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            String myUrl = VersionCheckTask.getApiUrl();

            enquiryHandler = new JsonRowHandler();
            ResponseHandler responseHandler = new ResponseHandler();

            // Names and values are parallel arrays matched by index; with ofsPrefix 2 and ofsIndex
            // 5 routineArgs becomes "1_2_5".
            String[] keyValuePairs = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            String[] expressions = new String[]{"post", "OFS.ENQUIRY", ("1_" + ofsPrefix + "_" + ofsIndex), "globusCommand", "BLF.AI.BEN.SELECT", "DRILL", userName};

            List<NameValuePair> urlParameters = new ArrayList<>();
            for (int x = 0; x < keyValuePairs.length; x++) {
                urlParameters.add(new BasicNameValuePair(keyValuePairs[x], expressions[x]));
            }


            // postRequest gets this task and also a new task built from the same inputs. The
            // second argument of that new task is the raw value this task was given.
            String responseString = CookieStore2.postRequest(activity, myUrl, urlParameters, AppPreferences.getInstance(activity).isSms(), this, new BeneficiaryChargesTask(activity, beneficiaryInfo, ofsArg, isChargeable, benefParams, selectedCurrency, selectedFromAcc, currencyRows, accountRows, benefRows, currencyToDisplay));

            // send to enquiry summary handler

            SAXParserFactory spfA = SAXParserFactory.newInstance();
            SAXParser spA = spfA.newSAXParser();
            XMLReader xrA = spA.getXMLReader();
            // External entity expansion is turned off on this reader and on the second one before
            // either parses server XML.
            xrA.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xrA.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xrA.setContentHandler(responseHandler);

            InputSource isA = new InputSource();
            isA.setEncoding("UTF-8");
            isA.setCharacterStream(new StringReader(responseString));
            // This first pass fills responseHandler.result, whose message decides the beneficiary
            // branch below.
            xrA.parse(isA);

            // Enquiry handler
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(enquiryHandler);

            // A fresh StringReader is needed because the first parse consumed the earlier one;
            // both passes read the same response text.
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(responseString));

            xr.parse(is);

            benefResult = responseHandler.result;
            // Enquiry row summary
            transferInfo = enquiryHandler.result;

            // Reads the summary row that the enquiry handler built from the second pass; these
            // values are forwarded later as extras.
            transferKeyValue = transferInfo.getTransferKey();


            tab3Value = transferInfo.getTab3();
            tab12Value = transferInfo.getTab12();
            tab5Value = transferInfo.getTab5();
            tab6Value = transferInfo.getTab6();
            tab14Value = transferInfo.getTab14();
            tab16Value = transferInfo.getTab16();
            tab15Value = transferInfo.getTab15();
            tab18Value = transferInfo.getTab18();
            tab21Value = transferInfo.getTab21();

            // Only a non-null message can set isBeneficiary to true.
            if (benefResult.getMessage() != null) {
                if (benefResult.getMessage().contains("Non")) {
                    isBeneficiary = false;
                } else {
                    isBeneficiary = true;
                }
            }

            // When the message is null, this call throws and the catch below marks the load as
            // failed.
            if (benefResult.getMessage().contains("Non")) {

                // A new handler keeps the charge rows separate from the beneficiary enquiry parsed
                // above.
                enquiryHandler = new JsonRowHandler();
                String[] keyValuePairs5 = new String[]{"method", "requestType", "routineArgs", "application", "version", "command", "enqname", "enqaction", "user"};
                // This enquiry uses a fixed routineArgs value and does not depend on ofsPrefix or
                // ofsIndex.
                String[] expressions5 = new String[]{"post", "OFS.ENQUIRY", "ENQUIRY_", "FUNDS.TRANSFER", ",BLF.AI.TRANSFER.BENEF", "globusCommand", "BLF.E.AI.BEN.CHARGES", "DROPDOWN", userName};

                List<NameValuePair> urlParameters5 = new ArrayList<>();
                for (int x = 0; x < keyValuePairs5.length; x++) {
                    urlParameters5.add(new BasicNameValuePair(keyValuePairs5[x], expressions5[x]));
                }

                String responseString5 = CookieStore2.postRequest(activity, myUrl, urlParameters5, AppPreferences.getInstance(activity).isSms(), this, new BeneficiaryChargesTask(activity, beneficiaryInfo, ofsArg, isChargeable, benefParams, selectedCurrency, selectedFromAcc, currencyRows, accountRows, benefRows, currencyToDisplay));

                SAXParserFactory spf5 = SAXParserFactory.newInstance();
                SAXParser sp5 = spf5.newSAXParser();
                XMLReader xr5 = sp5.getXMLReader();
                xr5.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr5.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr5.setContentHandler(enquiryHandler);

                InputSource is5 = new InputSource();
                is5.setEncoding("UTF-8");
                is5.setCharacterStream(new StringReader(responseString5));

                xr5.parse(is5);

                // Both lists stay null when the message has no "Non", and the charge UI is then
                // hidden rather than read.
                chargeCodes = enquiryHandler.headers;
                chargeRows = enquiryHandler.rows;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in either request or parse ends here; the fields filled before the
            // failure keep their values.
            loadFailed = true;
            return null;
        }

        return null;
    }


    @Override

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Dismisses only when a dialog was shown in onPreExecute and the activity is still
            // alive.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }

            // Returning here leaves the spinners without adapters or listeners; onClick also
            // checks loadFailed.
            if (loadFailed) {
                AppHelper.showNoNetworkDialog(activity);
                return;
            }

            // benefResult is set whenever loadFailed is false, so this repeats the background
            // decision on the UI thread.
            if (benefResult.getMessage().contains("Non")) {
                ChargeSpinnerAdapter chargeAdapter = new ChargeSpinnerAdapter(chargeRows, activity);
                chargesSpinner.setAdapter(chargeAdapter);

                chargesLayout.setVisibility(View.VISIBLE);

                // Preselects the second entry; selectedCharges is filled when the spinner delivers
                // this selection to the listener below.
                chargesSpinner.setSelection(1);
                chargesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        try {
                            // A bad position or a short row is only logged, leaving the previous
                            // selectedCharges in place.
                            selectedCharges = chargeRows.get(position)[0];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                chargesLayout.setVisibility(View.GONE);
            }

            // The adapter is replaced only when no currency was passed in; otherwise the spinner
            // keeps its current adapter, but the listener still indexes currencyRows, so their
            // positions must line up.
            if (selectedCurrency.equals("") || selectedCurrency.equals("Select Currency")) {
                CurrencySpinnerAdapter currencyAdapter = new CurrencySpinnerAdapter(currencyRows, activity);
                currencySpinner.setAdapter(currencyAdapter);
            }

            currencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    try {
                        selectedCurrency = currencyRows.get(position)[0];
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Same rule as the currency spinner: an account passed in keeps the current adapter
            // while the listener indexes accountRows.
            if (selectedFromAcc.equals("") || selectedFromAcc.equals("Select your Account")) {
                AccountSpinnerAdapter accountAdapter = new AccountSpinnerAdapter(accountRows, activity);
                fromAccSpinner.setAdapter(accountAdapter);
            }

            fromAccSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    try {
                        // Any exception here is dropped without logging, and fields set before it
                        // keep their new values.
                        selectedFromAcc = accountRows.get(position)[0];
                        selectedFromAccBranch = accountRows.get(position)[2];
                        accountBranch = accountRows.get(position)[2];
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Clicks on every one of these views are routed to onClick, which acts only for the
            // submit button's id.
            submitButton.setOnClickListener(this);
            fromAccSpinner.setOnClickListener(this);
            beneficiarySpinner.setOnClickListener(this);
            currencySpinner.setOnClickListener(this);
            chargesSpinner.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Validation checks run in order, and the first failing check shows its message and stops
        // the submit.
        if (v.getId() == R.id.submitBtn) {
            String amountStr = amountInput.getText().toString();
            String purposeStr = purposeInput.getText().toString();

            if (loadFailed) {
                AppHelper.showNoNetworkDialog(activity);
            } else if (amountStr.equals("")) {
                AppHelper.showMessage(activity, "Fill amount");
            } else if (selectedCurrency.equals("") || selectedCurrency.equals("Select Currency")) {
                AppHelper.showMessage(activity, "Select Currency");
            } else if (selectedFromAcc.equals("") || selectedFromAcc.equals("Select your Account")) {
                AppHelper.showMessage(activity, "Select From Account");
            } else if (!purposeStr.matches("[a-zA-Z0-9.? ]*")) {
                AppHelper.showMessage(activity, "No special characters (&,_,\",!,$,#,%,etc..) are allowed");
            } else {


                // An empty purpose is sent as a single dot.
                if (purposeStr.equals("")) {
                    purposeStr = ".";
                }

                Intent intent = new Intent(activity, TransferBeneficiaryConfirmationActivity.class);
                Bundle extras = new Bundle();
                extras.putString("transferKey", transferKeyValue);
                extras.putString("tabv6", tab6Value);
                extras.putString("tabv14", tab14Value);
                extras.putString("tabv16", tab16Value);
                extras.putBoolean("isBenef", isBeneficiary);

                extras.putString("selectedTransferFromAcc", selectedFromAcc);
                extras.putString("selectedCurr", selectedCurrency);
                extras.putString("selectedCharges", selectedCharges);

                extras.putString("tabv3", tab3Value);
                extras.putString("tabv15", tab15Value);
                extras.putString("tabv18", tab18Value);
                extras.putString("tabv21", tab21Value);
                // Grouping commas are removed, so "1,250.50" is sent as "1250.50".
                extras.putString("amountStr", amountStr.replace(",", ""));
                extras.putString("purposeStr", purposeStr.trim());
                extras.putString("IBAN", beneficiaryInfo[2]);
                extras.putString("benefName", beneficiaryInfo[0]);
                extras.putString("currencyToDisplay", currencyToDisplay);

                intent.putExtras(extras);
                // Checked on the raw text after the extras are built, so "1.5" in LBP is refused
                // while "1,000" passes and becomes "1000".
                if (selectedCurrency.equals("LBP") && amountStr.contains(".")) {
                    AppHelper.showMessage(activity, "Decimals are not allowed in LBP");
                } else {
                    // The confirmation intent is not started here; the transfer task receives it
                    // together with the extras.
                    BeneficiaryTransferTask task = new BeneficiaryTransferTask(activity, intent, extras);
                    task.execute();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network, this method shows the dialog but does not cancel the task, so
            // doInBackground still runs and its failure sets loadFailed.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoNetworkDialog(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
