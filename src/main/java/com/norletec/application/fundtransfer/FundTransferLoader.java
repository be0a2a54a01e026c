/*
 * Loads the data for a funds-transfer form. The background step sends up to three requests through
 * CookieStore2.sendRequest: one for the from-accounts, one for the currency list and one for a
 * page of beneficiaries. Each XML reply is parsed with a fresh JsonRowHandler and kept in fields.
 * onPostExecute, on the main thread, reads those fields to fill the three spinners and attach
 * their listeners. It then starts another loader, built with isRefresh true and the next
 * retryCount, which appends the next page of beneficiaries to the adapter the first run installed.
 * onPreExecute must run first, because it builds the retryTask copy that every sendRequest call
 * receives.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.AccountSpinnerAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.SpinnerAccountAdapter;
import com.norletec.application.adapters.CurrencySpinnerAdapter;
import com.norletec.application.parser.JsonRowHandler;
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

import org.xml.sax.XMLReader;

/**
 * Background task that fetches the from-accounts, the currency list and one page of beneficiaries,
 * parsing each XML reply with a JsonRowHandler. onPostExecute then fills the three spinners. It
 * also serves as the click listener for the submit button.
 */
public class FundTransferLoader extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Currency rows taken out of the sorted list so they can be put back at its head. Each stays
     * null when the reply has no row with that code.
     */
    String[] lbpRow;
    String[] usdRow;
    String[] eurRow;
    /**
     * When true, accountBean is read from the launching intent and used after loading to preselect
     * the account (its index 1) and the currency (its index 3).
     */
    boolean isEditMode;
    Activity activity;
    EditText amountInput;
    Spinner currencySpinner, accountSpinner;
    Spinner beneficiarySpinner;
    String[] accountBean;
    /**
     * Beneficiary rows from the current page. A refresh run holds only its own page, which
     * onPostExecute appends to the spinner's existing adapter.
     */
    ArrayList<String[]> beneficiaries;
    ArrayList<String[]> accounts;
    boolean isLoaded = false;
    ArrayList<String[]> currencies;
    RelativeLayout submitButton;
    String selectedCurrency;
    String selectedAccount;
    /**
     * Starts empty so that onClick asks for a beneficiary until the user picks a row other than
     * position 0.
     */
    String selectedBeneficiaryCode = "";
    String selectedAccountCode = "";
    String userName;
    ACProgressFlower progressDialog;
    String[] row;
    /**
     * Page counter. Refresh runs send it as the enquiry action, and onPostExecute pre-increments
     * it when it starts the next page.
     */
    int count;
    int retryCount;
    /**
     * False for the first load, which installs fresh adapters and placeholder rows. True for page
     * loads, which only append beneficiaries.
     */
    boolean isRefresh;
    /**
     * Written by onPostExecute. True stops paging; false makes this loader start a loader for the
     * next page.
     */
    public boolean retryNeeded = false;
    AccountSummary benDetails;
    TransactionResult transactionResult;
    SpinnerAccountAdapter beneficiaryAdapter;
    String selectedAccountName;
    ArrayList<String[]> extraRows;
    LinearLayout primaryLayout, secondaryLayout;
    Spinner airtimeTypeSpinner;
    EditText amountInput2;
    String selectedAccountCodeSeperated;
    String selectedAccountNamee;
    String selectedBeneficiaryCodeSeperated;
    String selectedBenName;
    boolean isData;
    String pendingTitle;
    String pendingMessage;
    String pendingCode;
    String pendingRef;
    String pendingStatus;
    String statusText;
    JsonRowHandler xmlHandler;

    String userId;
    ArrayList<String> accountTitles;
    /**
     * Value of the first result the beneficiary handler reports. onPostExecute inspects it to
     * decide whether more pages exist.
     */
    String enquiryResult;
    ArrayList<String> labels;
    ArrayList<String> unusedNames;
    /**
     * Created in onPreExecute with the same arguments as this loader, and handed to every
     * sendRequest call in doInBackground.
     */
    FundTransferLoader retryTask;

    /**
     * Must be built on a screen that contains all five views looked up below, because the casts
     * and setOnClickListener would fail otherwise.
     */
    public FundTransferLoader(Activity activity, boolean isEditMode, int retryCount, boolean isRefresh) {
        this.statusText = "";
        this.activity = activity;
        this.isEditMode = isEditMode;
        this.retryCount = retryCount;
        this.isRefresh = isRefresh;
        currencySpinner = (Spinner) activity.findViewById(R.id.currencySpinner);
        accountSpinner = (Spinner) activity.findViewById(R.id.fromAccSpinner);
        amountInput = (EditText) activity.findViewById(R.id.amountInput);
        beneficiarySpinner = (Spinner) activity.findViewById(R.id.beneficiarySpinner);
        submitButton = (RelativeLayout) activity.findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        // The user id sent in every request comes from LoginTask3 for a normal login and from
        // LoginTask2 when the SMS preference is set.
        if (!AppPreferences.getInstance(activity).isSms()) userId = LoginTask3.getUserName();
        else userId = LoginTask2.getUsername();

        // Edit mode needs the intent to carry a serializable String array under "accountBean";
        // with no extras at all, getExtras() returns null and this line throws.
        if (isEditMode)
            accountBean = (String[]) activity.getIntent().getExtras().getSerializable("accountBean");

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Both branches send the same from-accounts request. When getApiUrl returns "R13" an
            // extra windowName parameter with an empty value is added. The value is also passed to
            // sendRequest as its URL argument.
            String baseUrl = VersionCheckTask.getApiUrl();if(baseUrl.equals("R13")){
                    xmlHandler = new JsonRowHandler();
                    String[] keys = new String[]{"method", "command", "requestType", "ofsOperation", "routineArgs", "application", "product", "screenMode", "RecordRead", "user", "windowName"};
                    String[] values = new String[]{"post", "globusCommand", "OFS.OS.CONTEXT", "POPULATE", "BLF.AI.CUST.FROMACCTS", "FUNDS.TRANSFER", "FT", "I", "1", this.userId, ""};
                    List<NameValuePair> nameValuePairList = new ArrayList<>();
                    // keys and values are paired by index, so both arrays must keep the same
                    // length and order.
                    for (int i = 0; i < keys.length; i++) {
                        nameValuePairList.add(new BasicNameValuePair(keys[i], values[i]));
                    }

                    // Receives this task and retryTask, so the request helper can reach the
                    // running loader and the prepared copy.
                    String xmlResponse = CookieStore2.sendRequest(this.activity,baseUrl,
                            nameValuePairList, AppPreferences.getInstance(activity).isSms(), this, retryTask);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // With both external-entity features off, the parser does not resolve external
                    // general or parameter entities named in the reply.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    xr.setContentHandler(xmlHandler);

                    org.xml.sax.InputSource is = new org.xml.sax.InputSource();
                    is.setEncoding("UTF-8");
                    is.setCharacterStream(new StringReader(xmlResponse));
                    xr.parse(is);
                    // The handler exposes column titles in headers and one String array per record
                    // in rows. Only the rows feed the account spinner.
                    accountTitles = xmlHandler.headers;
                    accounts = xmlHandler.rows;
            }

            else{
                String[] keys;
                String[] values;
                xmlHandler = new JsonRowHandler();
                keys = new String[]{"method", "command", "requestType", "ofsOperation", "routineArgs", "application", "product", "screenMode", "RecordRead", "user"};
                values = new String[]{"post", "globusCommand", "OFS.OS.CONTEXT", "POPULATE", "BLF.AI.CUST.FROMACCTS", "FUNDS.TRANSFER", "FT", "I", "1", this.userId};
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                for (int i = 0; i < keys.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(keys[i], values[i]));
                }

                String xmlResponse = CookieStore2.sendRequest(this.activity,baseUrl,
                        nameValuePairList, AppPreferences.getInstance(activity).isSms(), this, retryTask);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xr.setContentHandler(xmlHandler);

                org.xml.sax.InputSource is = new org.xml.sax.InputSource();
                is.setEncoding("UTF-8");
                is.setCharacterStream(new StringReader(xmlResponse));
                xr.parse(is);
                accountTitles = xmlHandler.headers;
                accounts = xmlHandler.rows;
            }
            // The currency enquiry is the same for both values, except that the "R13" branch adds
            // a version parameter.
            if (!baseUrl.equals("R13")) {
                xmlHandler = new JsonRowHandler();
                String[] keys = new String[]{"method", "requestType", "application", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "FUNDS.TRANSFER", "globusCommand", "CURRENCY", "DROPDOWN", this.userId};
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                for (int i = 0; i < keys.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(keys[i], values[i]));
                }

                String xmlResponse = CookieStore2.sendRequest(this.activity,baseUrl,
                        nameValuePairList, AppPreferences.getInstance(activity).isSms(), this, retryTask);


                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xr.setContentHandler(xmlHandler);

                org.xml.sax.InputSource is = new org.xml.sax.InputSource();
                is.setEncoding("UTF-8");
                is.setCharacterStream(new StringReader(xmlResponse));
                xr.parse(is);
                this.currencies = xmlHandler.rows;
            } else {
                xmlHandler = new JsonRowHandler();
                String[] keys = new String[]{"method", "requestType", "application", "command", "enqname", "enqaction", "user", "version"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "FUNDS.TRANSFER", "globusCommand", "CURRENCY", "DROPDOWN", this.userId, ",BLF.AI.ACC.TO.ACC"};
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                for (int i = 0; i < keys.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(keys[i], values[i]));
                }

                String xmlResponse = CookieStore2.sendRequest(this.activity,baseUrl,
                        nameValuePairList, AppPreferences.getInstance(activity).isSms(), this, retryTask);


                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xr.setContentHandler(xmlHandler);

                org.xml.sax.InputSource is = new org.xml.sax.InputSource();
                is.setEncoding("UTF-8");
                is.setCharacterStream(new StringReader(xmlResponse));
                xr.parse(is);
                this.currencies = xmlHandler.rows;
            }

            // Removes records that parsed to zero columns. The i-- makes the loop test the element
            // that shifted into slot i; without it, the row after a removed one would be skipped.
            for (int i = 0; i < this.currencies.size(); i++) {
                if (((String[]) this.currencies.get(i)).length == 0) {
                    this.currencies.remove(i--);
                }
            }

            // Orders rows by their first column, ignoring case. For example, "eur" and "AED"
            // compare as "EUR" and "AED", so AED comes first. Every row must have at least one
            // column, which the loop above ensures.
            Comparator<String[]> comparator = new Comparator<String[]>() {
                @Override
                public int compare(String[] lhs, String[] rhs) {
                    return lhs[0].toUpperCase().compareTo(rhs[0].toUpperCase());
                }
            };

            // The sort runs before the special codes are pulled out, so the rows left behind keep
            // alphabetical order.
            Collections.sort(currencies, comparator);




            // Pull USD, LBP and EUR out so they can be placed at the top of the list
            for (int i = 0; i < this.currencies.size(); i++) {
                if (((String[]) this.currencies.get(i)).length == 0) {
                    this.currencies.remove(i--);
                } else if (((String[]) this.currencies.get(i))[0].trim().toUpperCase().equals("USD")) {
                    this.usdRow = ((String[]) this.currencies.get(i));
                    this.currencies.remove(i--);
                } else if (((String[]) this.currencies.get(i))[0].trim().toUpperCase().equals("LBP")) {
                    this.lbpRow = ((String[]) this.currencies.get(i));
                    this.currencies.remove(i--);
                } else if (((String[]) this.currencies.get(i))[0].trim().toUpperCase().equals("EUR")) {
                    this.eurRow = ((String[]) this.currencies.get(i));
                    this.currencies.remove(i--);
                }
            }

            // The three rows are each inserted at index 0, in reverse order, so the list starts
            // LBP, USD, EUR and the remaining codes follow alphabetically. A row the response
            // lacks is left out.
            if (eurRow != null) currencies.add(0, eurRow);

            if (usdRow != null) currencies.add(0, usdRow);

            if (lbpRow != null) {
                lbpRow[0] = lbpRow[0];
                // Only the display column is replaced. The code in column 0 stays as the reply
                // gave it.
                lbpRow[1] = "Lebanese Pounds";

                currencies.add(0, lbpRow);
            }

            JsonRowHandler beneficiaryParser = new JsonRowHandler();
            String xmlResponse;

            // The first load asks for the first page with the action "RUN". A page load sends
            // retryCount as text instead; for example, the second page is requested with "1".
            if (!isRefresh) {
                String[] keys = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.BEN.SELECT", "RUN", this.userId};
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                for (int i = 0; i < keys.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(keys[i], values[i]));
                }

                xmlResponse = CookieStore2.sendRequest(this.activity,baseUrl,
                        nameValuePairList, AppPreferences.getInstance(activity).isSms(), this, retryTask);


            } else {
                String[] keys = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.BEN.SELECT", this.retryCount + "", this.userId};
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                for (int i = 0; i < keys.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(keys[i], values[i]));
                }

                xmlResponse = CookieStore2.sendRequest(this.activity,baseUrl,
                        nameValuePairList, AppPreferences.getInstance(activity).isSms(), this, retryTask);


            }


            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(beneficiaryParser);

            org.xml.sax.InputSource is = new org.xml.sax.InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(xmlResponse));
            xr.parse(is);
            // Throws when the handler reports no results. The exception goes to the catch below,
            // leaving enquiryResult, labels and beneficiaries unset.
            enquiryResult = beneficiaryParser.results.get(0).getValue();
            benDetails = beneficiaryParser.result;

            labels = beneficiaryParser.headers;

            beneficiaries = beneficiaryParser.rows;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The dialog is dismissed only while the activity is still running. progressDialog is
            // null when onPreExecute found no network.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();
            // A blank four-column row at index 0 is what the spinner shows before a choice.
            // Listeners and edit-mode matching therefore count positions with it included.
            String[] accountRow = new String[4];
            for (int i = 0; i < accountRow.length; i++) accountRow[i] = "";
            accounts.add(0, accountRow);
            AccountSpinnerAdapter accountAdapter = new AccountSpinnerAdapter(accounts, activity);
            accountSpinner.setAdapter(accountAdapter);

            // The currency placeholder has two columns, like the currency rows. If no currencies
            // arrived, only a toast is shown and the spinner keeps its old adapter.
            if (this.currencies != null && this.currencies.size() > 0) {
                String[] curArray = new String[2];
                for (int i = 0; i < curArray.length; i++) curArray[i] = "";
                currencies.add(0, curArray);
                CurrencySpinnerAdapter adapter = new CurrencySpinnerAdapter(currencies, activity);
                this.currencySpinner.setAdapter(adapter);
            } else
                AppHelper.showToast(activity, "Cannot get Currencies. Try again later");


            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Positions line up with accounts because the adapter was built from that
                        // same list, placeholder included.
                        selectedAccount = accounts.get(position)[0];
                        selectedAccountName = accounts.get(position)[2];
                        selectedAccountCode = accounts.get(position)[2];


                        // The spinner's first child is the view showing the selected item, and it
                        // is turned black once a choice is made.
                        TextView label = (TextView) parent.getChildAt(0);
                        label.setTextColor(Color.BLACK);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedCurrency = currencies.get(position)[0];


                        TextView label = (TextView) parent.getChildAt(0);
                        label.setTextColor(Color.BLACK);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Every matching row calls setSelection, so the last match wins. Accounts match when
            // column 0 contains the bean value, and currencies only when it is exactly equal.
            if (this.isEditMode) {
                for (int i = 0; i < this.accounts.size(); i++) {
                    if (((String[]) this.accounts.get(i))[0].contains(this.accountBean[1])) {
                        this.accountSpinner.setSelection(i);
                    }
                }


                for (int i = 0; i < this.currencies.size(); i++) {
                    if (((String[]) this.currencies.get(i))[0].equals(this.accountBean[3])) {
                        this.currencySpinner.setSelection(i);
                    }
                }

            }

            // retryNeeded is false (next page loaded) only when enquiryResult contains "-", is not
            // "NO DATA TO DISPLAY" and shows more rows to come.
            if (enquiryResult.contains("-") && !enquiryResult.contains("NO DATA TO DISPLAY")) {
                if (AppHelper.isIndexBelowTotal(enquiryResult)) {
                    this.retryNeeded = false;
                } else {
                    this.retryNeeded = true;
                }
            } else {
                this.retryNeeded = true;
            }

            // Only the first load adds a placeholder. Page loads append to an adapter that already
            // starts with one.
            if (!this.isRefresh) {
                String[] beneficiaryRow = new String[5];
                for (int i = 0; i < beneficiaryRow.length; i++) beneficiaryRow[i] = "";
                beneficiaries.add(0, beneficiaryRow);
            }
            // Zero-column rows and "No Records Found" rows are dropped, and an empty first column
            // becomes "NA". The first load's blank placeholder therefore also reads "NA".
            for (int i = 0; i < this.beneficiaries.size(); i++) {
                if (((String[]) this.beneficiaries.get(i)).length != 0) {
                    if (((String[]) this.beneficiaries.get(i))[0].equals("No Records Found")) {
                        this.beneficiaries.remove(i);
                        i--;
                    } else if (((String[]) this.beneficiaries.get(i))[0].equals("")) {
                        this.beneficiaries.get(i)[0] = "NA";
                    }
                } else {
                    this.beneficiaries.remove(i);
                    i--;
                }
            }

            // A list holding a single "NA" row means only the placeholder is left. The dialog is
            // shown and the method returns, so the listener, the paging and the click bindings
            // below are skipped.
            if (this.beneficiaries.size() == 1 && this.beneficiaries.get(0)[0].equals("NA")) {
                AppHelper.showGoCancelDialog(activity, "You don\u2019t have any saved beneficiary. Start by creating your first one.");
                return;
            }

            // A page load reuses the adapter already on the spinner. If that adapter is missing or
            // of another type, the exception is ignored and the page is dropped.
            if (!this.isRefresh) {
                beneficiaryAdapter = new SpinnerAccountAdapter(this.beneficiaries, this.activity, false);
                this.beneficiarySpinner.setAdapter(beneficiaryAdapter);

            } else {
                try {
                    beneficiaryAdapter = (SpinnerAccountAdapter) this.beneficiarySpinner.getAdapter();
                    beneficiaryAdapter.addItems(this.beneficiaries);
                    beneficiaryAdapter.notifyDataSetChanged();
                } catch (Exception ex) {

                }
            }

            this.beneficiarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder and starts nothing.
                    if (position != 0) {
                        try {
                            ArrayList<String[]> items = beneficiaryAdapter.getItems();
                            // Column 2 of a beneficiary row holds the code that onClick checks,
                            // and column 3 is passed to BeneficiaryChargesTask along with the
                            // current currency and account selections.
                            selectedBeneficiaryCode = items.get(position)[2];


                            BeneficiaryChargesTask task = new BeneficiaryChargesTask(activity, items.get(position), position, isEditMode, accountBean, selectedCurrency, selectedAccount, currencies, accounts, items, items.get(position)[3]);
                            task.execute();
                            TextView label = (TextView) parent.getChildAt(0);
                            label.setTextColor(Color.BLACK);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Load the next page of beneficiaries
            if (!this.retryNeeded) {
                // The pre-increment also changes this loader's retryCount. Each page loader
                // repeats this step, so pages keep loading until one sets retryNeeded to true.
                FundTransferLoader nextPageLoader = new FundTransferLoader(this.activity, this.isEditMode, ++this.retryCount, true);
                nextPageLoader.execute();
            }

            // All four views share this listener, but onClick acts only on the submit button's id.
            accountSpinner.setOnClickListener(this);
            currencySpinner.setOnClickListener(this);
            beneficiarySpinner.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitBtn) {
            if (amountInput.getText().toString().equals(""))
                AppHelper.showToast(activity, "All fields are mandatory");
            else if (selectedCurrency != null && (selectedCurrency.equals("") || selectedCurrency.equals("Select Currency"))) {
                AppHelper.showToast(activity, "Select Currency");
            } else if (this.selectedAccount != null && (this.selectedAccount.equals("") || this.selectedAccount.equals("Select your Account"))) {
                AppHelper.showToast(activity, "Select From Account");
            } else if (this.selectedBeneficiaryCode != null && this.selectedBeneficiaryCode.equals("")) {
                AppHelper.showToast(activity, "Select a Beneficiary");
            }
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The copy run after a session renewal is built here, on the main thread. Its constructor
        // takes the submit button, so the button is bound back to this loader.
        retryTask = new FundTransferLoader(activity, isEditMode, retryCount, isRefresh);
        submitButton.setOnClickListener(this);

        // Without a network only a toast is shown. The background step still runs, and
        // progressDialog stays null, so onPostExecute skips the dismiss.
        try {
            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);
            else AppHelper.showNoInternetToast(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
