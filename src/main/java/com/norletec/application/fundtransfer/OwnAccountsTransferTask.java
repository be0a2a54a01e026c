/*
 * Builds and runs the form for moving money between a customer's own accounts. As an async task it
 * first asks the server for a new transaction id, then loads the source accounts, the destination
 * accounts and a currency list, each as an XML reply parsed with SAX. onPostExecute turns those
 * rows into labelled options for the account popups and the currency spinner, puts any LBP, USD
 * and EUR rows first, and in edit mode preselects the account and currency passed in the launching
 * intent. Picking an account narrows the other side's list and the currency choices, and the
 * chosen labels and codes are kept in fields that the submit click validates, bundles with the
 * transaction id and hands to FundTransferRateTask. The views must already be in the activity's
 * layout when the constructor runs.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.StringArrayAdapter;
import com.norletec.application.adapters.StringListAdapter2;
import com.norletec.application.adapters.StringSpinnerAdapter;
import com.norletec.application.ebanking_activities.transfers.TransferOwnAccountsConfirmationActivity;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The background step loads the form data and the UI steps fill the views. The same instance also
 * listens for clicks on both account fields and the submit button, so its fields carry the form
 * state from one click to the next.
 */
public class OwnAccountsTransferTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * The two account spinners get adapters in onPostExecute, but accounts are actually picked
     * through the popup on the text fields.
     */
    Spinner fromAccountSpinner, toAccountSpinner, currencySpinner;
    TextView fromAccountText, toAccountText;
    Activity activity;
    boolean editMode;
    String[] accountBean;
    RelativeLayout submitButton;
    String userId;
    EditText amountInput, purposeInput;

    /**
     * Raw rows from the parsed replies. onPostExecute reads account rows as number in column 0,
     * currency code in column 2 and a prefix text in column 3. It reads currency rows as code in
     * column 0 and name in column 1.
     */
    ArrayList<String[]> fromAccounts, toAccounts, currencyRates;
    /**
     * The label lists hold every account label built from the server rows and stay unchanged once
     * built. The options lists start as copies, are the lists actually shown, and are rebuilt from
     * the labels whenever the other side's account changes.
     */
    ArrayList<String> fromAccountLabels, toAccountLabels, fromAccountOptions, toAccountOptions, currencyOptions;

    /**
     * The USD, LBP and EUR rows, taken out of currencyRates so they can be put back at the front.
     */
    String eurRate[], usdRate[], lbpRate[];
    /**
     * The two account fields hold whole labels, while selectedCurrency holds only the three-letter
     * code. An empty value means nothing is picked yet, which the submit checks reject.
     */
    String selectedFromAccount = "", selectedToAccount = "", selectedCurrency = "", counterValue = "";
    /**
     * Slot 0 holds the currency option matching the from account and slot 1 the option matching
     * the to account. Each slot is filled only when a matching account is picked, or slot 0 in
     * edit mode.
     */
    String[] selectedCurrencies;

    /**
     * Currency codes cut out of the two account labels when the form is submitted.
     */
    String fromAccountCode = "", toAccountCode = "";
    String fromAccountId = "";
    /**
     * Reassigned on every popup, so a row click dismisses the popup that was opened last.
     */
    private PopupWindow popupWindow;

    ACProgressFlower progressDialog;

    String fromCurrencyOption = "", toCurrencyOption = "";

    /**
     * Used only in edit mode: the account number with dashes removed and the currency text, both
     * taken from the accountBean extra.
     */
    String editAccountId, editCurrency;
    String toAccountId;
    /**
     * Set by doInBackground from the first server reply; the id goes into the bundle at submit.
     */
    TransactionResult transferResponse;
    String transactionId;


    /**
     * Binds the form views and listeners at once, so the activity must have set its layout before
     * this runs. In edit mode the intent must carry a String array extra under "accountBean",
     * which onPostExecute reads. The user name comes from LoginTask3 unless the SMS preference is
     * on, in which case LoginTask2 supplies it.
     */
    public OwnAccountsTransferTask(Activity activity, boolean editMode) {

        this.activity = activity;
        this.selectedCurrencies = new String[2];

        this.editMode = editMode;

        if (editMode) {
            Bundle extras = activity.getIntent().getExtras();
            this.accountBean = (String[]) extras.getSerializable("accountBean");
        }

        this.submitButton = (RelativeLayout) activity.findViewById(R.id.submitBtn);
        this.submitButton.setOnClickListener(this);

        this.amountInput = (EditText) activity.findViewById(R.id.amountInput);
        this.purposeInput = (EditText) activity.findViewById(R.id.purposeInput);
        // The submit step still checks the purpose text against its own pattern.
        AppHelper.restrictToAlphanumeric(purposeInput);
        this.currencySpinner = (Spinner) activity.findViewById(R.id.currencySpinner);
        this.fromAccountSpinner = (Spinner) activity.findViewById(R.id.fromAccSpinner);
        this.toAccountSpinner = (Spinner) activity.findViewById(R.id.toAccSpinner);

        this.fromAccountText = (TextView) activity.findViewById(R.id.fromAccTxt);
        this.toAccountText = (TextView) activity.findViewById(R.id.toAccTxt);
        this.fromAccountText.setOnClickListener(this);
        this.toAccountText.setOnClickListener(this);

        if (!AppPreferences.getInstance(activity).isSms()) {
            this.userId = LoginTask3.getUserName();
        } else {
            this.userId = LoginTask2.getUsername();
        }

    }


    // The currency code is the three characters before the closing parenthesis of a label
    private void selectCurrencies(String fromAccountParam, String toAccountParam) {

        // An empty argument gives an empty code, which never equals the three characters cut from
        // an option, so that side's slot keeps its earlier value. This lets each popup branch
        // update only its own side. Example: "1001 (SAV LBP)" gives "LBP", which matches the
        // option "Lebanese Pounds (LBP)".
        String fromAccountCurrency = (fromAccountParam.equals("")) ? "" : fromAccountParam.substring(fromAccountParam.length() - 4, fromAccountParam.length() - 1);
        String toAccountCurrency = (toAccountParam.equals("")) ? "" : toAccountParam.substring(toAccountParam.length() - 4, toAccountParam.length() - 1);
        // The scan never stops early, so if two options end in the same code, the later one wins
        // for that slot.
        for (int i = 0; i < currencyOptions.size(); i++) {

            if (fromAccountCurrency.equals(currencyOptions.get(i).substring(currencyOptions.get(i).length() - 4, currencyOptions.get(i).length() - 1))) {

                selectedCurrencies[0] = currencyOptions.get(i);
                fromCurrencyOption = currencyOptions.get(i);
            }

            if (toAccountCurrency.equals(currencyOptions.get(i).substring(currencyOptions.get(i).length() - 4, currencyOptions.get(i).length() - 1))) {
                selectedCurrencies[1] = currencyOptions.get(i);
                toCurrencyOption = currencyOptions.get(i);
            }
        }
    }

    /**
     * Lists the given options as tappable rows in a popup below textView. A tap stores the choice
     * for the side named by accountType ("from" or "to") and rebuilds the other side's list, so
     * one account cannot be chosen on both sides. Exceptions reach onClick, which prints them.
     */
    private void showAccountPopup(ArrayList<String> options, final String accountType, TextView textView) throws Exception {


        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.custom_popup, null);
        final LinearLayout parentLayout = (LinearLayout) layout.findViewById(R.id.acc_lin);


        // The width is the screen width less 20 dp, and the height fits the rows.
        popupWindow = new PopupWindow(layout, AppHelper.getScreenWidth(activity) - AppHelper.dpToPx(activity, 20),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(textView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(50f);
        }

        for (int i = 0; i < options.size(); i++) {

            final View spinnerItemCurr = LayoutInflater.from(activity).inflate(R.layout.spinner_item, null);

            TextView item = (TextView) spinnerItemCurr.findViewById(R.id.textItem);
            item.setText(options.get(i));
            // The tag carries the label to the click handler, which reads it back from there.
            spinnerItemCurr.setTag(options.get(i));
            spinnerItemCurr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String s = (String) view.getTag();
                    if (accountType.equals("from")) {
                        fromAccountText.setText(s);

                        // Labels containing "Select" are the placeholder rows. They get the other
                        // colour and leave the currencies and the lists unchanged.
                        if (!s.contains("Select"))
                            fromAccountText.setTextColor(Color.BLACK);
                        else
                            fromAccountText.setTextColor(Color.parseColor("#A8A098"));
                        selectedFromAccount = s;

                        if (!s.contains("Select")) {
                            // Only slot 0 is refreshed; slot 1 keeps the to account's currency, if
                            // one was picked.
                            selectCurrencies(selectedFromAccount, "");

                            // When both accounts share a currency, the spinner lists it once;
                            // otherwise it lists both slots as they stand.
                            if (selectedCurrencies[0] != null && selectedCurrencies[1] != null && selectedCurrencies[0].equals(selectedCurrencies[1]))
                                currencySpinner.setAdapter(new StringArrayAdapter(new String[]{selectedCurrencies[0]}, activity));

                            else
                                currencySpinner.setAdapter(new StringArrayAdapter(selectedCurrencies, activity));

                            // The list is rebuilt from the full labels each time, so an account
                            // removed for an earlier from choice comes back when the from choice
                            // changes.
                            toAccountOptions.clear();
                            toAccountOptions.addAll(toAccountLabels);

                            for (int i = 0; i < toAccountOptions.size(); i++) {

                                String option = toAccountOptions.get(i);
                                // Only the first equal label is removed, and the break stops the
                                // loop from running on over the shortened list.
                                if (option.equals(s)) {
                                    toAccountOptions.remove(option);
                                    break;
                                }
                            }
                        }


                    } else if (accountType.equals("to")) {
                        toAccountText.setText(s);
                        // If the colour update fails, the field falls back to the placeholder
                        // colour.
                        try {
                            if (!s.contains("Select"))
                                toAccountText.setTextColor(Color.BLACK);
                            else
                                toAccountText.setTextColor(Color.parseColor("#A8A098"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toAccountText.setTextColor(Color.parseColor("#A8A098"));
                        }
                        selectedToAccount = s;

                        if (!s.contains("Select")) {
                            // Mirrors the from branch: only slot 1 is refreshed.
                            selectCurrencies("", selectedToAccount);

                            if (selectedCurrencies[0] != null && selectedCurrencies[1] != null && selectedCurrencies[0].equals(selectedCurrencies[1]))
                                currencySpinner.setAdapter(new StringArrayAdapter(new String[]{selectedCurrencies[1]}, activity));
                            else
                                currencySpinner.setAdapter(new StringArrayAdapter(selectedCurrencies, activity));

                            fromAccountOptions.clear();
                            fromAccountOptions.addAll(fromAccountLabels);

                            for (int i = 0; i < fromAccountOptions.size(); i++) {

                                String option = fromAccountOptions.get(i);
                                // toAccountText was set to s above, so this compares against the
                                // chosen to label.
                                if (option.equals(toAccountText.getText().toString())) {
                                    fromAccountOptions.remove(option);
                                    break;

                                }
                            }
                        }
                    }

                    // This also runs for placeholder rows, so any tap closes the popup.
                    popupWindow.dismiss();
                }
            });

            parentLayout.addView(spinnerItemCurr);
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(toAccountText, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs off the UI thread and makes four posts in a fixed order: a new-deal routine call whose
     * reply gives the transaction id, then the from accounts, the to accounts and the currency
     * list. Each reply is parsed before the next post is sent. Any exception ends the sequence in
     * the catch at the end and leaves the later fields unset.
     */
    @Override
    protected String doInBackground(Void... params) {

        String fromAccResponse, response = "";
        String rootUrl;

        try {

            rootUrl = VersionCheckTask.getApiUrl();

            ResponseHandler responseHandler = new ResponseHandler();
            JsonRowHandler fromAccountHandler = new JsonRowHandler();
            JsonRowHandler toAccountHandler = new JsonRowHandler();
            JsonRowHandler currencyCodeHandler = new JsonRowHandler();


            // The names and values arrays are paired by index, so they must keep the same length
            // and order. The loop below reads both with one index.
            String paramNames[] = new String[]{
                    "method",
                    "user",
                    "command",
                    "requestType",
                    "routineName",
                    "routineArgs",

            };
            String paramValues[] = new String[]{
                    "post",
                    userId,


                    "globusCommand",
                    "UTILITY.ROUTINE",
                    "OS.NEW.DEAL",
                    "FUNDS.TRANSFER,BLF.AI.ACC.TO.ACC I F3",
            };

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            for (int i = 0; i < paramNames.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
            }

            // Along with the context and parameters, each post gets the SMS preference, this task
            // and a new task built with the same activity and edit flag.
            response = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));


            // Both external entity features are turned off before parsing, so entity declarations
            // in a reply do not pull in outside content.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();

            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xmlreader.setContentHandler(responseHandler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(response));
            xmlreader.parse(inputSource);

            // A null transactionResult would throw here, and the account and currency posts would
            // all be skipped.
            transferResponse = responseHandler.transactionResult;
            transactionId = transferResponse.getTransactionId();

            // The API URL string chooses between two request layouts. When it equals "R13", each
            // account request adds an empty "windowName" parameter and the currency request adds a
            // "version" parameter; everything else is the same.
            if (rootUrl.equals("R13"))
            /*For R13*/
            {
                //From Accounts
                paramNames = new String[]{
                        "method",
                        "command",
                        "requestType",
                        "ofsOperation",
                        "routineArgs",
                        "version",
                        "application",
                        "product",
                        "screenMode",
                        "RecordRead",
                        "user",
                        "windowName",

                };
                paramValues = new String[]{
                        "post",
                        "globusCommand",
                        "OFS.OS.CONTEXT",
                        "POPULATE",
                        "BLF.AI.CUST.FROMACCTS",
                        ",BLF.AI.ACC.TO.ACC",
                        "FUNDS.TRANSFER",
                        "FT",
                        "I",
                        "1",

                        userId,
                        ""

                };

                nameValuePairs = new ArrayList<NameValuePair>();

                for (int i = 0; i < paramNames.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
                }

                fromAccResponse = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));

                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                xmlreader = parser.getXMLReader();

                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlreader.setContentHandler(fromAccountHandler);
                inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(fromAccResponse));

                xmlreader.parse(inputSource);


                // Each reply has its own handler instance, so every headers or rows list comes
                // from one reply only.
                fromAccountNames = fromAccountHandler.headers;
                fromAccounts = fromAccountHandler.rows;

                //To Accounts
                paramNames = new String[]{
                        "method",
                        "command",
                        "requestType",
                        "ofsOperation",
                        "routineArgs",
                        "version",
                        "application",
                        "product",
                        "screenMode",
                        "RecordRead",
                        "user",
                        "windowName",

                };
                paramValues = new String[]{
                        "post",
                        "globusCommand",
                        "OFS.OS.CONTEXT",
                        "POPULATE",
                        "BLF.AI.CUST.TOACCTS",
                        ",BLF.AI.ACC.TO.ACC".toUpperCase(),
                        "FUNDS.TRANSFER",
                        "FT",
                        "I",
                        "1",

                        userId,
                        ""
                };

                nameValuePairs = new ArrayList<NameValuePair>();

                for (int i = 0; i < paramNames.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
                }

                // fromAccResponse is reused for the to-account and currency replies; each is
                // parsed before it is overwritten.
                fromAccResponse = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));

                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                xmlreader = parser.getXMLReader();

                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlreader.setContentHandler(toAccountHandler);
                inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(fromAccResponse));

                xmlreader.parse(inputSource);

                toAccountNames = toAccountHandler.headers;
                toAccounts = toAccountHandler.rows;

                //Currency Codes
                paramNames = new String[]{
                        "method",
                        "requestType",
                        "application",
                        "command",
                        "enqname",
                        "enqaction",
                        "user",
                        "version",

                };

                paramValues = new String[]{
                        "post",
                        "OFS.ENQUIRY",
                        "FUNDS.TRANSFER",
                        "globusCommand",
                        "CURRENCY",
                        "DROPDOWN",
                        userId,
                        ",BLF.AI.ACC.TO.ACC"

                };

                nameValuePairs = new ArrayList<NameValuePair>();

                for (int i = 0; i < paramNames.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
                }

                fromAccResponse = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));

                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                xmlreader = parser.getXMLReader();

                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlreader.setContentHandler(currencyCodeHandler);
                inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(fromAccResponse));

                xmlreader.parse(inputSource);

                // currencyRates refers to the handler's rows list itself, which the steps below
                // edit in place.
                currencyRates = currencyCodeHandler.rows;

            } else {

                //From Accounts
                paramNames = new String[]{
                        "method",
                        "command",
                        "requestType",
                        "ofsOperation",
                        "routineArgs",
                        "version",
                        "application",
                        "product",
                        "screenMode",
                        "RecordRead",
                        "user",

                };
                paramValues = new String[]{
                        "post",
                        "globusCommand",
                        "OFS.OS.CONTEXT",
                        "POPULATE",
                        "BLF.AI.CUST.FROMACCTS",
                        ",BLF.AI.ACC.TO.ACC",
                        "FUNDS.TRANSFER",
                        "FT",
                        "I",
                        "1",

                        userId

                };

                nameValuePairs = new ArrayList<NameValuePair>();

                for (int i = 0; i < paramNames.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
                }

                fromAccResponse = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));


                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                xmlreader = parser.getXMLReader();

                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlreader.setContentHandler(fromAccountHandler);
                inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(fromAccResponse));

                xmlreader.parse(inputSource);


                fromAccountNames = fromAccountHandler.headers;
                fromAccounts = fromAccountHandler.rows;

                //To Accounts
                paramNames = new String[]{
                        "method",
                        "command",
                        "requestType",
                        "ofsOperation",
                        "routineArgs",
                        "version",
                        "application",
                        "product",
                        "screenMode",
                        "RecordRead",
                        "user",

                };
                paramValues = new String[]{
                        "post",
                        "globusCommand",
                        "OFS.OS.CONTEXT",
                        "POPULATE",
                        "BLF.AI.CUST.TOACCTS",
                        ",BLF.AI.ACC.TO.ACC",
                        "FUNDS.TRANSFER",
                        "FT",
                        "I",
                        "1",

                        userId
                };

                nameValuePairs = new ArrayList<NameValuePair>();

                for (int i = 0; i < paramNames.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
                }

                fromAccResponse = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));

                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                xmlreader = parser.getXMLReader();

                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlreader.setContentHandler(toAccountHandler);
                inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(fromAccResponse));

                xmlreader.parse(inputSource);

                toAccountNames = toAccountHandler.headers;
                toAccounts = toAccountHandler.rows;

                //Currency Codes
                paramNames = new String[]{
                        "method",
                        "requestType",
                        "application",
                        "command",
                        "enqname",
                        "enqaction",
                        "user",

                };

                paramValues = new String[]{
                        "post",
                        "OFS.ENQUIRY",
                        "FUNDS.TRANSFER",
                        "globusCommand",
                        "CURRENCY",
                        "DROPDOWN",
                        userId

                };

                nameValuePairs = new ArrayList<NameValuePair>();

                for (int i = 0; i < paramNames.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
                }

                fromAccResponse = CookieStore2.postRequest(activity, rootUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), OwnAccountsTransferTask.this, new OwnAccountsTransferTask(activity, editMode));


                factory = SAXParserFactory.newInstance();
                parser = factory.newSAXParser();
                xmlreader = parser.getXMLReader();

                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlreader.setContentHandler(currencyCodeHandler);
                inputSource = new InputSource();
                inputSource.setEncoding("UTF-8");
                inputSource.setCharacterStream(new StringReader(fromAccResponse));

                xmlreader.parse(inputSource);

                currencyRates = currencyCodeHandler.rows;

            }

            // Empty rows are dropped before sorting because the comparator reads index 0 of every
            // row. The decrement after a removal re-checks the row that shifted into that index.
            for(int i = 0; i < currencyRates.size(); i++){

                if(currencyRates.get(i).length==0) {
                    currencyRates.remove(i);
                    i--;
                }
            }

            // Sorts rows by code ignoring case, so "chf" comes before "EUR".
            Comparator<String[]> comparator = new Comparator<String[]>() {
                public int compare(String s1[], String s2[]) {

                    return s1[0].toUpperCase().compareTo(s2[0].toUpperCase());

                }
            };
            Collections.sort(currencyRates, comparator);

            // Takes out the USD, LBP and EUR rows, matching each code trimmed and upper-cased. If
            // a code appears twice, the last such row is the one kept and re-added.
            for(int i = 0; i < currencyRates.size(); i++){

                if(currencyRates.get(i).length==0) {
                    currencyRates.remove(i);
                    i--;
                }
                else

                    if(currencyRates.get(i)[0].trim().toUpperCase().equals("USD")){
                        usdRate = currencyRates.get(i);
                        currencyRates.remove(i);
                        i--;
                    }

                    else
                        if(currencyRates.get(i)[0].trim().toUpperCase().equals("LBP")){
                            lbpRate = currencyRates.get(i);
                            currencyRates.remove(i);
                            i--;
                        }

                        else
                            if(currencyRates.get(i)[0].trim().toUpperCase().equals("EUR")){
                                eurRate = currencyRates.get(i);
                                currencyRates.remove(i);
                                i--;
                            }
            }

            // Each insert goes to index 0, so the final order is LBP, USD, EUR, then the rest
            // alphabetically. Example: [CHF, EUR, GBP, LBP, USD] becomes [CHF, GBP], then [EUR,
            // CHF, GBP], then [USD, EUR, CHF, GBP], and finally [LBP, USD, EUR, CHF, GBP].
            if (eurRate != null) currencyRates.add(0,eurRate);
            if (usdRate != null) currencyRates.add(0,usdRate);

            lbpRate[0] = lbpRate[0];
            // The LBP row is required here. With none, lbpRate is null and the exception goes to
            // the catch below after EUR and USD are already back, so no LBP option is listed.
            // Column 1 is set to a fixed name, so the option reads "Lebanese Pounds (LBP)".
            lbpRate[1] = "Lebanese Pounds";

            currencyRates.add(0,lbpRate);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The first post's reply is returned; it stays empty only if that post itself threw.
        return response;
    }

    /**
     * Column headers of the two account replies, set in doInBackground.
     */
    ArrayList<String> fromAccountNames, toAccountNames;

    /**
     * Runs on the UI thread after the loads and fills the pickers. Every step sits in one try
     * block, so an exception, such as currencyRates being null after a failed load, stops
     * everything after it, including edit-mode preselection.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            // Skipped when the activity is finishing, or when onPreExecute found no network and
            // never created the dialog.
            if(!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();


            // Until these lists are created they are null, and a tap on an account field ends in
            // the exception that onClick catches.
            this.fromAccountLabels = new ArrayList<String>();
            this.toAccountLabels = new ArrayList<String>();
            this.fromAccountOptions = new ArrayList<>();
            this.toAccountOptions = new ArrayList<>();
            ArrayList<String> distinctCurrencyOptions, availableCurrencies = new ArrayList<>();

            this.currencyOptions = new ArrayList<>();


            if (fromAccounts != null && fromAccounts.size() > 0) {

                // The placeholder sits at index 0, so account row i appears at index i + 1; edit
                // mode relies on this offset.
                fromAccountLabels.add("Select From Account");
                for (String[] accountRow : fromAccounts) {

                    // The row's column 2 currency is added once per column; distinctList below
                    // collapses the repeats.
                    for(int i = 0; i < accountRow.length; i++)
                        availableCurrencies.add(accountRow[2]);

                    // Example: the row ["1001", "A", "LBP", "SAV"] gives "1001 (SAV LBP)". The
                    // submit step splits this label on spaces and reads piece 2, so column 3 must
                    // not contain a space.
                    fromAccountLabels.add(accountRow[0] + " (" + accountRow[3] + " " + accountRow[2] + ")");
                }

                // The options start as a copy of the labels, so later filtering of the options
                // leaves the labels intact.
                this.fromAccountOptions.addAll(fromAccountLabels);
                StringSpinnerAdapter myLabelsAdapter = new StringSpinnerAdapter(fromAccountOptions, activity);
                fromAccountSpinner.setAdapter(myLabelsAdapter);
            } else {
                AppHelper.showToast(activity, "Cannot get Accounts. Try again later");
            }

            if (toAccounts != null && toAccounts.size() > 0) {

                toAccountLabels.add("Select To Account");
                for (String[] accountRow : toAccounts) {

                    for(int i = 0; i < accountRow.length; i++)
                        availableCurrencies.add(accountRow[2]);
                    toAccountLabels.add(accountRow[0] + " (" + accountRow[3] + " " + accountRow[2] + ")");
                }

                this.toAccountOptions.addAll(toAccountLabels);
                StringSpinnerAdapter myLabelsAdapter2 = new StringSpinnerAdapter(toAccountOptions, activity);
                toAccountSpinner.setAdapter(myLabelsAdapter2);
            } else {
                AppHelper.showToast(activity, "Cannot get Accounts. Try again later");
            }


            // Currencies of the accounts on both sides, each listed once.
            distinctCurrencyOptions = AppHelper.distinctList(availableCurrencies);

            // Builds "Name (CODE)" strings; for example, the LBP row gives "Lebanese Pounds
            // (LBP)". Each row is added once per column, and distinctList below removes the
            // repeats.
            ArrayList<String> currencyRatesFull = new ArrayList<>();
            for (int i = 0; i < currencyRates.size(); i++) {

                for (int j = 0; j < currencyRates.get(i).length; j++) {

                    currencyRatesFull.add(currencyRates.get(i)[1] + " " + "(" + currencyRates.get(i)[0] + ")");
                }
            }

            // Keeps only currencies that the customer's accounts use. An option stays if its text
            // contains any account currency code, and it is added once per matching code.
            for(int i = 0; i < currencyRatesFull.size(); i++){
                    for(int j = 0; j < distinctCurrencyOptions.size(); j++)
                    if(currencyRatesFull.get(i).contains(distinctCurrencyOptions.get(j)))
                        this.currencyOptions.add(currencyRatesFull.get(i));
            }

            // Duplicates from both loops above are gone before the placeholder is added.
            this.currencyOptions = AppHelper.distinctList(currencyOptions);

            if (currencyOptions.size() > 0) {

                // The placeholder goes first, so currency option i sits at spinner position i.
                currencyOptions.add(0, "Select a currency");
                StringListAdapter2 currencyAdapter = new StringListAdapter2(currencyOptions, activity);
                currencySpinner.setAdapter(currencyAdapter);

            } else
                AppHelper.showToast(activity, "Cannot get Currencies. Try again later");

            try {
                // Turns each spinner pick into a three-letter code in selectedCurrency, which is
                // the value the submit checks read.
                currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                        try {
                            // Until an account is picked the spinner shows currencyOptions; its
                            // placeholder row 0 reads slot 0, empty unless edit mode has filled it.
                            // Once an account is picked the spinner shows selectedCurrencies.
                            selectedCurrency = adapterView.getAdapter() instanceof StringListAdapter2 && position > 0 ? currencyOptions.get(position) : selectedCurrencies[position];
                            // The stored option ends in "(XXX)". The last four characters give
                            // "XXX)", and dropping the last one leaves the code, e.g. "Lebanese
                            // Pounds (LBP)" becomes "LBP". An empty slot leaves selectedCurrency
                            // null.
                            selectedCurrency = selectedCurrency.substring(selectedCurrency.length() - 4, selectedCurrency.length());
                            selectedCurrency = selectedCurrency.substring(0, selectedCurrency.length() - 1);

                            ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            // The account number is accountBean[1] with dashes removed, so "1001-23" becomes
            // "100123". It is matched against column 0 of the from rows, and the spinner index
            // adds 1 for the placeholder.
            if (editMode) {
                this.editAccountId = this.accountBean[1].replace("-", "");
                this.editCurrency = this.accountBean[3];


                for (int i = 0; i < fromAccounts.size(); i++) {
                    if (editAccountId.equals(fromAccounts.get(i)[0])) {
                        fromAccountSpinner.setSelection(i + 1);

                        break;
                    }
                }

                // Matching is by substring over the whole list with no break, so the last option
                // containing the number wins. That label is also removed from the to list.
                for (int i = 0; i < fromAccountOptions.size(); i++) {

                    if (fromAccountOptions.get(i).contains(editAccountId)) {
                        fromAccountText.setText(fromAccountOptions.get(i));
                        selectedFromAccount = fromAccountOptions.get(i);
                        toAccountOptions.remove(fromAccountOptions.get(i));
                    }
                }

                // The first currency option containing the bean's currency text fills slot 0,
                // selects that spinner position and sets selectedCurrency to its code; "Lebanese
                // Pounds (LBP)" gives "LBP".
                for (int i = 0; i < currencyOptions.size(); i++) {
                    if (currencyOptions.get(i).contains(editCurrency)) {
                        selectedCurrencies[0] = currencyOptions.get(i);
                        currencySpinner.setSelection(i);
                        selectedCurrency = currencyOptions.get(i).substring(currencyOptions.get(i).length() - 4, currencyOptions.get(i).length() - 1);
                        break;
                    }
                }
            }

            fromAccountText.setOnClickListener(this);
            toAccountText.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * Routes taps by view id. The two account fields open the popup with their current option
     * list, and the submit button validates the form and starts the rate step.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fromAccTxt:
                try {
                    showAccountPopup(fromAccountOptions, "from", fromAccountText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.toAccTxt:
                try {
                    showAccountPopup(toAccountOptions, "to", toAccountText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.submitBtn:

                String amountInputText = amountInput.getText().toString();
                String purposeInputText = purposeInput.getText().toString();

                // Checks run in this order and stop at the first failure with a toast: a currency
                // is picked, both accounts are picked, the accounts differ, and the currency
                // belongs to one of them.
                if (selectedCurrency == null || selectedCurrency.equals("")) {
                    AppHelper.showToast(activity, "Please select currency");
                    return;
                }

                if (selectedFromAccount.equals("Select From Account") || selectedFromAccount.equals("")) {
                    AppHelper.showToast(activity, "Please select from account");
                    return;
                }

                if (selectedToAccount.equals("Select To Account") || selectedToAccount.equals("")) {
                    AppHelper.showToast(activity, "Please select to account");
                    return;
                }

                if (selectedFromAccount.equals(selectedToAccount)) {
                    AppHelper.showToast(activity, "Same Debit and Credit Account");
                    return;
                }

                // A plain substring test on the labels, so "LBP" passes for "1001 (SAV LBP)".
                if (!selectedFromAccount.contains(selectedCurrency) && !selectedToAccount.contains(selectedCurrency)) {
                    AppHelper.showToast(activity, "Currency not allowed");
                    return;
                }

                // Allows only letters, digits, dot, question mark and space. An empty purpose
                // passes here and is replaced by "." below.
                if (!purposeInputText.matches("[a-zA-Z0-9.? ]*")) {
                    AppHelper.showToast(activity, "No special characters (&,_,\",!,$,#,%,etc..) are allowed");
                    return;
                }

                // Only emptiness is checked here, not the amount's format.
                if (amountInputText.equals("")) {
                    AppHelper.showToast(activity, "Fill amount");
                    return;
                }

                if (purposeInputText.equals("")) {
                    purposeInputText = ".";
                }

                Intent intent = new Intent(activity, TransferOwnAccountsConfirmationActivity.class);
                Bundle bundle = new Bundle();
                fromAccountId = "";
                toAccountId = "";
                String debitCurr = "", creditCurr = "";
                // Splitting "1001 (SAV LBP)" on spaces gives ["1001", "(SAV", "LBP)"]. Piece 2
                // without its ")" is the code "LBP", and piece 0 is the account number.
                String fromAcc[] = selectedFromAccount.split(" ");
                String toAcc[] = selectedToAccount.split(" ");
                fromAccountCode = fromAcc[2].replace(")", "");
                toAccountCode = toAcc[2].replace(")", "");
                // AppHelper derives counterValue from the two account codes and the chosen
                // currency.
                counterValue = AppHelper.calculateCounterValue(fromAccountCode, toAccountCode, selectedCurrency);
                if (fromAcc.length > 0 && toAcc.length > 0) {

                    // Asterisks are removed from the account numbers before they go into the
                    // bundle.
                    fromAccountId = fromAcc[0].replaceAll("\\*", "");
                    toAccountId = toAcc[0].replaceAll("\\*", "");


                    try {
                        // Uses the same cut of the three characters before ")" as
                        // selectCurrencies; for these labels it gives the same codes as the split
                        // above.
                        debitCurr = selectedFromAccount.substring(selectedFromAccount.length() - 4, selectedFromAccount.length() - 1);
                        creditCurr = selectedToAccount.substring(selectedToAccount.length() - 4, selectedToAccount.length() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    bundle.putString("debitCurr", debitCurr);
                    bundle.putString("creditCurr", creditCurr);
                    bundle.putString("fromDebit", fromAccountId);
                    bundle.putString("toCredit", toAccountId);
                    // Thousands separators are removed, so "1,500" becomes "1500". The purpose is
                    // trimmed.
                    bundle.putString("amountStr", amountInputText.replace(",", ""));
                    bundle.putString("purposeStr", purposeInputText.trim());
                    bundle.putString("selectedCurr", selectedCurrency);
                    bundle.putString("counterValueCurr", counterValue);
                    bundle.putString("transactionId", transactionId);

                    // This is tested on the raw input after the bundle is built, so a rejected LBP
                    // amount returns before any task starts. Otherwise FundTransferRateTask
                    // receives the intent aimed at the confirmation activity together with the
                    // bundle, which is not attached to the intent here.
                    if (selectedCurrency.equals("LBP") && amountInputText.contains(".")) {

                        AppHelper.showToast(activity, "Decimals are not allowed in LBP");
                        return;
                    }
                    (new FundTransferRateTask(activity, intent, bundle)).execute();
                }
                break;
        }
    }

    /**
     * Shows the progress dialog only when the network is available and a toast otherwise. Either
     * way the background step still runs, and with no network progressDialog stays null, which
     * onPostExecute checks for.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);

            else
                AppHelper.showNoInternetToast(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
