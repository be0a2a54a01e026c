/*
 * Loads the accounts and currencies for an account-to-account transfer screen, lets the user pick
 * them, and checks the input before handing it to an exchange-rate step. doInBackground posts a
 * request that opens a transfer record and keeps its transaction id, then posts three more
 * requests for from-accounts, to-accounts and currencies, parsing each XML reply with its own SAX
 * handler. onPostExecute turns the rows into labels such as "12345 (x USD)", fills the spinners,
 * and keeps only currencies the accounts are held in. Clicks on the two account text views open
 * popups whose picks change selectedAccounts and the opposite list. The submit button validates
 * everything and starts ExchangeRateTask.
 */
package com.norletec.application.fundtransfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.transfers.TransfeNewType151AccountsConfirmationActivity;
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

public class FundsTransferTask4 extends BusyAsyncTask implements View.OnClickListener{
	Activity activity;
	boolean isEditMode;
	String userId;
    /**
     * The two account fields hold the whole label picked in a popup, prompt text included, and are
     * compared by text at submit; selectedCurrency holds a three-letter code.
     */
    String selectedFromAccount = "", selectedToAccount = "", selectedCurrency = "";
    ACProgressFlower progressDialog;
    private PopupWindow accountPopup;
    EditText amountInput;
    EditText purposeInput;
    RelativeLayout submitButton;
    /**
     * Filled only when submit passes validation and the bundle is built.
     */
    String counterValue = "",debitAccountNo = "", creditAccountNo = "" ;
    /**
     * The label lists are the full lists built in onPostExecute, prompt first. The item lists are
     * what the popups show: a copy of the labels with the account picked on the other side
     * removed.
     */
    ArrayList<String> fromAccountLabels;
    ArrayList<String> toAccountLabels ;
    ArrayList<String> fromAccountItems;
    ArrayList<String> toAccountItems;
    ArrayList<String> fromAccountFields;
    ArrayList<String> toAccountFields;
    TextView fromAccountText;
    TextView toAccountText;
    /**
     * Rows come straight from the parser; labels use columns 0, 3 and 2, and column 2 is collected
     * as the account's currency.
     */
    ArrayList<String[]> fromAccounts;
    ArrayList<String[]> toAccounts;
    TransactionResult transferData;
    Spinner currencySpinner;
    /**
     * Each row's column 0 is compared to currency codes such as "USD", and column 1 is shown
     * before it in the currency labels.
     */
    ArrayList<String[]> currencyRates;
    String transactionId;
    /**
     * Rows taken out of currencyRates during reordering in doInBackground; usdRate is put back at
     * the front.
     */
    String[] usdRate, lbpRate, eurRate;
    /**
     * Currency labels of the form "text (CODE)", limited to codes the user's accounts use; set in
     * onPostExecute and read by selectCurrencyAccounts, so a popup pick before that runs would
     * throw.
     */
    ArrayList<String> accountList;
    /**
     * Slot 0 holds the accountList label matching the from account's currency, slot 1 the one
     * matching the to account's; after a pick these slots become the currency spinner's contents.
     */
    String[] selectedAccounts = new String[2];
    String debitCurrencyAccount = "", creditCurrencyAccount = "";
    Spinner fromAccSpinner, toAccSpinner;
    String fromDebitName = "";
    String fromAccountNo ;
    String toAccountNo;
    String fromAccountNumber;
    /**
     * Set only in edit mode from the launching intent; index 1 is a from-account number that may
     * contain dashes and index 3 is searched for in accountList.
     */
    String[] accountBean;

    /**
     * Binds to views already in the activity's layout, so the activity must have set its content
     * view first; a view missing from the layout makes findViewById return null and the listener
     * calls throw.
     */
    public FundsTransferTask4(Activity activity, boolean isEditMode){
    	this.activity = activity;
    	this.isEditMode = isEditMode;
        if(isEditMode){
            // The extra must exist and hold a String[]; otherwise the cast or getExtras() fails
            // here.
            accountBean = (String[]) activity.getIntent().getExtras().getSerializable("accountBean");
        }
        submitButton = (RelativeLayout) activity.findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
        amountInput = (EditText) activity.findViewById(R.id.amountInput);
        purposeInput = (EditText) activity.findViewById(R.id.purposeInput);
        currencySpinner = (Spinner) activity.findViewById(R.id.currencySpinner);
        fromAccSpinner = (Spinner) activity.findViewById(R.id.fromAccSpinner);
        toAccSpinner = (Spinner) activity.findViewById(R.id.toAccSpinner);
        fromAccountText = (TextView)activity.findViewById(R.id.fromAccTxt);
        fromAccountText.setOnClickListener(this);
        toAccountText = (TextView)activity.findViewById(R.id.toAccTxt);
        toAccountText.setOnClickListener(this);
        // A default code, so the submit check on selectedCurrency can pass even if the currency
        // spinner never fires its listener.
        selectedCurrency = "USD";
        // The SMS preference picks which login task supplies the user name; that name goes out as
        // "user" in every request below.
        boolean sms = AppPreferences.getInstance(activity).isSms();
        if(!sms){
        	userId = LoginTask3.getUserName();
        }
        else{
        	userId = LoginTask2.getUsername();
        }
        
    }
    
    /**
     * Takes labels ending in "CUR)" and reads the three characters before the closing parenthesis,
     * e.g. "12345 (x USD)" has length 13, so substring(9, 12) gives "USD". Each accountList entry
     * is cut the same way, and a matching entry fills slot 0 for the from side or slot 1 for the
     * to side. An empty argument yields "", which never equals a three-character suffix, so that
     * side's slot keeps its earlier value. If several entries share a code the last one wins. Any
     * label or entry shorter than four characters makes substring throw.
     */
    private void selectCurrencyAccounts(String fromAccount, String toAccount){
        
        // the currency code is the three characters before the closing parenthesis
        String fromCurrency = "";
        String toCurrency = "";

        if(!fromAccount.equals("")){
            int startIndex = fromAccount.length()-4;
            int endIndex = fromAccount.length()-1;
            fromCurrency = fromAccount.substring(startIndex, endIndex);
        }

        if(!toAccount.equals("")){
            int startIndex = toAccount.length()-4;
            int endIndex = toAccount.length()-1;
            toCurrency = toAccount.substring(startIndex, endIndex);
        }

        for (int u = 0; u < accountList.size(); u++) {

            int startIndex = accountList.get(u).length() - 4;
            int endIndex = accountList.get(u).length() - 1;

            if (fromCurrency.equals(accountList.get(u).substring(startIndex, endIndex))) {
                debitCurrencyAccount = accountList.get(u);
                selectedAccounts[0] = (debitCurrencyAccount);
            }

            if (toCurrency.equals(accountList.get(u).substring(startIndex, endIndex))) {
                creditCurrencyAccount = accountList.get(u);
                selectedAccounts[1] = (creditCurrencyAccount);
            }
        }
    }
			    
	@SuppressLint("InflateParams")
    private void showAccountPopup(ArrayList<String> items,final String type,TextView anchor) throws Exception {
        // anchor is the text view that acts as a spinner
        // initialize a pop up window
        View layout = LayoutInflater.from(activity).inflate(R.layout.custom_popup, null);
        // Each account label is inflated as a row and added to this container, so the popup grows
        // with the list.
        final LinearLayout accountLayout = (LinearLayout) layout.findViewById(R.id.acc_lin);
        int width = AppHelper.getScreenWidth(activity);
        // Popup spans the screen width less 20 dp, converted to pixels for this device; height
        // wraps the rows.
        accountPopup = new PopupWindow(layout, width-AppHelper.dpToPx(activity, 20), LayoutParams.WRAP_CONTENT);
        // show the popup below the anchor
        accountPopup.showAsDropDown(anchor);
        // Elevation exists only from Lollipop on, so older devices show the popup flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	accountPopup.setElevation(50.0f);
        }
        for(int i=0;i<items.size();i++){
            View view = LayoutInflater.from(activity).inflate(R.layout.spinner_item, null);
            TextView textItem = (TextView) view.findViewById(R.id.textItem);
            textItem.setText(items.get(i));
            // The tag carries the row's label so the shared click handler can read which account
            // was tapped.
            view.setTag(items.get(i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String item = (String) v.getTag();
                    // "from" and "to" are the only type values passed by onClick; any other value
                    // just dismisses the popup.
                    if(type.equals("from")){
                        fromAccountText.setText(item);
                        // Any label containing "Select" is treated as the prompt and drawn grey;
                        // real account labels are drawn black.
                        if (!item.contains("Select")) {
                            fromAccountText.setTextColor(Color.BLACK);
                        }
                        else {
                            fromAccountText.setTextColor(Color.parseColor("#A8A098"));
                        }
                        selectedFromAccount = item;
                        // Picking the prompt still stores it in selectedFromAccount, which submit
                        // rejects, but skips the currency and list updates.
                        if(!selectedFromAccount.contains("Select")) {
                            selectCurrencyAccounts(selectedFromAccount, "");
                            // When both slots hold the same currency label the spinner shows it
                            // once instead of twice, e.g. a USD-to-USD transfer offers only
                            // "(USD)".
                            if (selectedAccounts[0] != null && selectedAccounts[1] != null && selectedAccounts[0].equals(selectedAccounts[1])) {
                                String[] newArray = { selectedAccounts[0] };
                                currencySpinner.setAdapter(new StringArrayAdapter(newArray, activity));
                            }
                            else{
                                currencySpinner.setAdapter(new StringArrayAdapter(selectedAccounts, activity));
                            }
                            // The destination list is rebuilt from the full labels each time, so
                            // an account excluded by an earlier pick comes back before the new
                            // pick is removed.
                            toAccountItems.clear();
                            toAccountItems.addAll(toAccountLabels);
                            for(int g=0; g<toAccountItems.size(); g++){
                                String tempTo = toAccountItems.get(g);
                                // Only the first match is removed; labels are built one per row,
                                // so this takes the chosen from account out of the to list.
                                if(tempTo.equals(item)){
                                    toAccountItems.remove(tempTo);
                                    break;
                                }
                            }
                        }
                    }
                    else if(type.equals("to")){
                        toAccountText.setText(item);
                        try{
                            if (!item.contains("Select")) {
                                toAccountText.setTextColor(Color.BLACK);
                            } else {
                                toAccountText.setTextColor(Color.parseColor("#A8A098"));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            toAccountText.setTextColor(Color.parseColor("#A8A098"));
                        }
                        selectedToAccount = item;
                        if(!selectedToAccount.contains("Select")) {
                            // Same flow as the from branch, filling slot 1 and passing "" so slot
                            // 0 keeps the from account's currency.
                            selectCurrencyAccounts("", selectedToAccount);
                            if (selectedAccounts[0] != null && selectedAccounts[1] != null && selectedAccounts[0].equals(selectedAccounts[1])) {
                                String[] newArray = { selectedAccounts[1] };
                                currencySpinner.setAdapter(new StringArrayAdapter(newArray, activity));
                            }
                            else{
                                currencySpinner.setAdapter(new StringArrayAdapter(selectedAccounts, activity));
                            }
                            fromAccountItems.clear();
                            fromAccountItems.addAll(fromAccountLabels);
                            for (int g = 0; g < fromAccountItems.size(); g++) {
                                String tempFrom = fromAccountItems.get(g);
                                // Compares against the text just set from item, so the chosen to
                                // account is dropped from the from list.
                                if (tempFrom.equals(toAccountText.getText().toString())) {
                                    fromAccountItems.remove(tempFrom);
                                    break;
                                }
                            }
                        }
                    }
                    // Runs after either branch, so any tap on a row closes the popup.
                    accountPopup.dismiss();

                }
            });
            accountLayout.addView(view);
        }
        accountPopup.setOutsideTouchable(true);
        accountPopup.showAtLocation(toAccountText, Gravity.CENTER, 0, 0);
    }
	
	@Override
	protected String doInBackground(Void... arg0) {
		String responseBody = "";
		try{
			
			// Every request in this method goes to this URL; its value also chooses between the
			// two request sets further down.
			String baseUrl = VersionCheckTask.getApiUrl();
			ResponseHandler responseHandler = new ResponseHandler();
			JsonRowHandler rowHandler = new JsonRowHandler();
            JsonRowHandler toAccountsHandler = new JsonRowHandler();
            JsonRowHandler currencyRatesHandler = new JsonRowHandler();
			
			String command = "globusCommand";
			
			String requestType = "UTILITY.ROUTINE";
			String routineName = "OS.NEW.DEAL";
			String routineArgs = "FUNDS.TRANSFER,BLF.AI.EXCHANGE I F3";
			String applications = "FUNDS.TRANSFER";
			String ofsFunction = "I";
			String version = ",BLF.AI.EXCHANGE";
			String transactionId = "F3";

            // Names and values are paired by index over names.length, so both arrays must stay the
            // same length and order: a missing value throws ArrayIndexOutOfBoundsException, an
            // extra one is dropped.
            String names[] = {"method","user","command",
                    "requestType","routineName","routineArgs",
                    "application","ofsFunction","version",
                    "transactionId"};

			String values[] = {"post", userId, command,
                    requestType, routineName, routineArgs,
                    applications,ofsFunction,version,
                    transactionId};

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (int index = 0; index < names.length; index++) {
	            nameValuePairs.add(new BasicNameValuePair(names[index], values[index]));
	        }
			// This reply opens the transfer record; its id is read from the parsed result below.
			responseBody = CookieStore2.postRequest(activity,baseUrl, nameValuePairs,AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// External general and parameter entities are switched off so the reply cannot make
			// the parser load outside content; each parser below repeats the same two settings.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setContentHandler(responseHandler);
			InputSource source = new InputSource();
			source.setEncoding("UTF-8");
			source.setCharacterStream(new StringReader(responseBody));
			xmlReader.parse(source);
			// If the handler produced no result, getTransactionId throws, the catch below returns,
			// and currencyRates stays null, which onPostExecute reports as a failure.
			transferData = responseHandler.result;
            this.transactionId = transferData.getTransactionId();
            // The next requests reuse the first request's variables; command and version keep the
            // values they already had, and routineName and applications change below.
            command = "globusCommand";
            requestType = "OFS.OS.CONTEXT";
            String ofsOperation = "POPULATE";
            version = ",BLF.AI.EXCHANGE";
            applications = "FUNDS.TRANSFER";
            String product = "FT";
            String screenMode = "I";
            String RecordRead = "1";
            String listResponse;

            String windowName = "";
            // The two branches send the same three requests in the same order; they differ in the
            // routine names, the version sent, and whether windowName is included.
            if(baseUrl.equals("R13")){
                routineName = "BLF.AI.BDL.CUST.FROMACCTS";
                String[] names13 = {"method","command","requestType",
                        "ofsOperation","routineArgs", "version",
                        "application", "product", "screenMode",
                        "RecordRead", "user", "windowName"};
                String[] values13 = {"post", command, requestType,
                        ofsOperation, routineName, version,
                        applications, product, screenMode,
                        RecordRead, userId, windowName};

                List<NameValuePair> nameValuePairs13 = new ArrayList<NameValuePair>();
                for (int index = 0; index < names13.length; index++) {
                    nameValuePairs13.add(new BasicNameValuePair(names13[index], values13[index]));
                }
                // Same sending and parsing steps as the first request, but the handler collects
                // header and row data instead of a single result.
                listResponse = CookieStore2.postRequest(activity, baseUrl, nameValuePairs13, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
                parser = factory.newSAXParser();
                xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(rowHandler);
                source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(listResponse));
                xmlReader.parse(source);
                // Headers and rows come from the handler that parsed the from-accounts reply; the
                // to-accounts and currency replies each use their own handler, so the rows stay
                // separate.
                fromAccountFields = rowHandler.headers;
                fromAccounts = rowHandler.rows;

                String names13to[] = {"method","command","requestType",
                        "ofsOperation","routineArgs", "version",
                        "application", "product", "screenMode",
                        "RecordRead", "user", "windowName"};
                String[] values13to = {"post", command, requestType,
                        ofsOperation, "BLF.AI.BDL.CUST.TOACCTS", version,
                        applications, product, screenMode,
                        RecordRead, userId, windowName};

                List<NameValuePair> nameValuePairsTo = new ArrayList<NameValuePair>();
                for (int index = 0; index < names13to.length; index++) {
                    nameValuePairsTo.add(new BasicNameValuePair(names13to[index], values13to[index]));
                }
                listResponse = CookieStore2.postRequest(activity, baseUrl, nameValuePairsTo, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
                parser = factory.newSAXParser();
                xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(toAccountsHandler);
                source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(listResponse));
                xmlReader.parse(source);
                toAccountFields = toAccountsHandler.headers;
                toAccounts = toAccountsHandler.rows;

                // The currency request is an enquiry rather than a routine call, and in this
                // branch it also sends ",BLF.AI.ACC.TO.ACC" as its version.
                requestType = "OFS.ENQUIRY";
                applications = "FUNDS.TRANSFER";
                String enqname = "CURRENCY";
                String enqaction = "DROPDOWN";

                String namesCurr[] = {"method", "requestType", "application",
                        "command", "enqname", "enqaction", "user", "version"};
                String valuesCurr[] = {"post", requestType, applications,
                        command, enqname, enqaction, userId,",BLF.AI.ACC.TO.ACC"};

                List<NameValuePair> nameValuePairsCurr = new ArrayList<NameValuePair>();
                for (int index = 0; index < namesCurr.length; index++) {
                    nameValuePairsCurr.add(new BasicNameValuePair(namesCurr[index], valuesCurr[index]));
                }
                listResponse = CookieStore2.postRequest(activity, baseUrl, nameValuePairsCurr, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
                parser = factory.newSAXParser();
                xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(currencyRatesHandler);
                source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(listResponse));
                xmlReader.parse(source);

                // Assigned only after all three list requests have parsed, so a failure in any of
                // them leaves this field as it was.
                currencyRates = currencyRatesHandler.rows;


            }
            else {

                // This set has no windowName entry, so the name and value arrays are one shorter
                // than in the other branch.
                String[] names13 = {"method", "command", "requestType",
                        "ofsOperation", "routineArgs", "version",
                        "application", "product", "screenMode",
                        "RecordRead", "user"};
                String[] values13 = {"post", command, requestType,
                        ofsOperation, "BLF.AI.CUST.FROMACCTS", ",BLF.AI.ACC.TO.ACC",
                        applications, product, screenMode,
                        RecordRead, userId};

                List<NameValuePair> nameValuePairs13 = new ArrayList<NameValuePair>();
                for (int index = 0; index < names13.length; index++) {
                    nameValuePairs13.add(new BasicNameValuePair(names13[index], values13[index]));
                }
                listResponse = CookieStore2.postRequest(activity, baseUrl, nameValuePairs13, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
                parser = factory.newSAXParser();
                xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(rowHandler);
                source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(listResponse));
                xmlReader.parse(source);
                fromAccountFields = rowHandler.headers;
                fromAccounts = rowHandler.rows;

                String names13to[] = {"method", "command", "requestType",
                        "ofsOperation", "routineArgs", "version",
                        "application", "product", "screenMode",
                        "RecordRead", "user"};
                String[] values13to = {"post", command, requestType,
                        ofsOperation, "BLF.AI.CUST.TOACCTS", ",BLF.AI.ACC.TO.ACC",
                        applications, product, screenMode,
                        RecordRead, userId};

                List<NameValuePair> nameValuePairsTo = new ArrayList<NameValuePair>();
                for (int index = 0; index < names13to.length; index++) {
                    nameValuePairsTo.add(new BasicNameValuePair(names13to[index], values13to[index]));
                }
                listResponse = CookieStore2.postRequest(activity, baseUrl, nameValuePairsTo, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
                parser = factory.newSAXParser();
                xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(toAccountsHandler);
                source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(listResponse));
                xmlReader.parse(source);
                toAccountFields = toAccountsHandler.headers;
                toAccounts = toAccountsHandler.rows;

                requestType = "OFS.ENQUIRY";
                applications = "FUNDS.TRANSFER";
                String enqname = "CURRENCY";
                String enqaction = "DROPDOWN";

                // This currency request sends no version entry.
                String namesCurr[] = {"method", "requestType","application",
                        "command","enqname","enqaction","user"};
                String valuesCurr[] = {"post", requestType, applications,
                        command,enqname,enqaction, userId};

                List<NameValuePair> nameValuePairsCurr = new ArrayList<NameValuePair>();
                for (int index = 0; index < namesCurr.length; index++) {
                    nameValuePairsCurr.add(new BasicNameValuePair(namesCurr[index], valuesCurr[index]));
                }
                listResponse = CookieStore2.postRequest(activity, baseUrl, nameValuePairsCurr, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask4(activity, isEditMode));
                parser = factory.newSAXParser();
                xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(currencyRatesHandler);
                source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(listResponse));
                xmlReader.parse(source);

                currencyRates = currencyRatesHandler.rows;

            }


		}
		catch(Exception e){
			e.printStackTrace();
			// responseBody here is either "" or the first reply; onPostExecute reads the fields,
			// not this value.
			return responseBody;
		}
		
		
	    // A null currencyRates makes the size() call throw; the catch logs it and the method still
	    // returns responseBody.
	    try {
			for (int y = 0; y <currencyRates.size(); y++) {
				if(currencyRates.get(y).length == 0)
				{
					currencyRates.remove(y);
					y--;
				}
			}

			Comparator<String[]> comparator = new Comparator<String[]>() {
				@Override
				public int compare(String[] arr1, String[] arr2) {
					// Sorts by the code in column 0, ignoring case, so every row must have at
					// least one column; the loop above removes empty rows for this reason.
					return arr1[0].toUpperCase().compareTo(arr2[0].toUpperCase());
				}
			};
	    	Collections.sort(currencyRates, comparator);

            // Walking from the end means remove(v) only shifts rows already visited, so no row is
            // skipped.
            for (int v = currencyRates.size() - 1; v >= 0; v--) {

				if (currencyRates.get(v).length == 0)
				{
					currencyRates.remove(v);
				}


				else if (currencyRates.get(v)[0].trim().toUpperCase().equals("USD")) {
                    usdRate = currencyRates.get(v);
                    currencyRates.remove(v);
                }
                else if (currencyRates.get(v)[0].trim().toUpperCase().equals("LBP")) {
                    lbpRate = currencyRates.get(v);
                    currencyRates.remove(v);
                }
                else if (currencyRates.get(v)[0].trim().toUpperCase().equals("EUR")) {
                    eurRate = currencyRates.get(v);
                    currencyRates.remove(v);
                }
            }

            // Puts USD first and leaves the rest in sorted order, e.g. [AED, CHF, USD] becomes
            // [USD, AED, CHF]; with no USD row the list stays sorted.
            if (usdRate != null) {
                currencyRates.add(0, usdRate);
            }
	    	

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		return responseBody;
	}
	

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

        StringSpinnerAdapter fromAccSpinnerAdapter = null;
        StringSpinnerAdapter toAccSpinnerAdapter = null;
		try{
            // The dialog is dismissed only while the activity is alive, and it may be null when
            // onPreExecute found no network.
            if (!this.activity.isFinishing() && progressDialog != null){
                progressDialog.dismiss();
            }
            // currencyRates is set last in doInBackground, so null means a request or parse failed.
            if (currencyRates == null) {
                BankingUtils.showMessageDialog(activity, "", "Cannot get Accounts. Try again later", true);
                return;
            }
            fromAccountLabels = new ArrayList<String>();
            toAccountLabels = new ArrayList<String>();
            fromAccountItems = new ArrayList<String>();
            toAccountItems = new ArrayList<String>();
            ArrayList<String> accountCurrencies = new ArrayList<String>();
            ArrayList<String> distinctAccountCurrencies = new ArrayList<String>();
            ArrayList<String> currencyLabels = new ArrayList<String>();
            accountList = new ArrayList<String>();


            if(fromAccounts != null && fromAccounts.size() > 0){
                // The prompt is index 0, so each account row sits one place later in the spinner;
                // edit mode relies on this offset.
                fromAccountLabels.add("Select From Account");
                for(String[] row : fromAccounts){
                    for(int m=0; m<row.length; m++){
                        // Column 2 is added once per column of the row; the copies collapse in
                        // distinctList below. Rows with fewer than four columns throw here and end
                        // the whole setup in the outer catch.
                        accountCurrencies.add(row[2]);
                    }
                    fromAccountLabels.add(row[0]+" (" +row[3]+" "+row[2]+")");
                }
                fromAccountItems.addAll(fromAccountLabels);
                fromAccSpinnerAdapter = new StringSpinnerAdapter(fromAccountItems, activity);
                fromAccSpinner.setAdapter(fromAccSpinnerAdapter);

            }
            else{
                // Shown but setup continues, so with neither list present two dialogs appear.
                BankingUtils.showMessageDialog(activity, "", "You are not eligible to use this feature. Please contact your branch.", true);
            }

            if(toAccounts != null && toAccounts.size() > 0){
                toAccountLabels.add("Select To Account");
                for(String[] row : toAccounts){
                    for(int m=0; m<row.length; m++){
                        accountCurrencies.add(row[2]);
                    }
                    toAccountLabels.add(row[0]+" (" +row[3]+" "+row[2]+")");
                }
                toAccountItems.addAll(toAccountLabels);
                toAccSpinnerAdapter = new StringSpinnerAdapter(toAccountItems, activity);
                toAccSpinner.setAdapter(toAccSpinnerAdapter);

            }
            else{
                BankingUtils.showMessageDialog(activity, "", "You are not eligible to use this feature. Please contact your branch.", true);
            }

            distinctAccountCurrencies = AppHelper.distinctList(accountCurrencies);

            // Each label is likewise added once per column; distinctList below removes the copies.
            for(int i = 0; i <currencyRates.size(); i++){
                for(int j = 0; j <currencyRates.get(i).length; j++){
                    currencyLabels.add(currencyRates.get(i)[1] +" ("+currencyRates.get(i)[0] + ")");
                }
            }

            // keep only the currencies that the user's accounts are held in
            for(int s = 0; s < currencyLabels.size(); s++){
                for(int f = 0; f < distinctAccountCurrencies.size(); f++) {
                    // A plain substring test, so a code matches wherever it appears in the label,
                    // e.g. "USD" matches "x (USD)".
                    if (currencyLabels.get(s).contains(distinctAccountCurrencies.get(f))){
                        accountList.add(currencyLabels.get(s));
                    }
                }
            }

            accountList = AppHelper.removeEmptyStrings(AppHelper.distinctList(accountList));


            // With no matching currencies the spinner keeps whatever adapter it had.
            if(accountList.size() > 0){
                StringListAdapter2 simpleSpinnerArrayAdapter = new StringListAdapter2(accountList, activity);
                currencySpinner.setAdapter(simpleSpinnerArrayAdapter);
            }

            try {
                    currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                            try {
                                // Until an account is picked the spinner shows accountList; once
                                // one is picked it shows selectedAccounts. A slot still null
                                // throws here and is only logged, which leaves selectedCurrency
                                // unchanged.
                                String currItem = arg0.getAdapter() instanceof StringListAdapter2 ? accountList.get(position) : selectedAccounts[position];
                                // Takes the last four characters, e.g. "x (USD)" gives "USD)", and
                                // the next line drops the parenthesis to leave "USD".
                                selectedCurrency = currItem.substring(currItem.length()-4, currItem.length());
                                selectedCurrency = selectedCurrency.substring(0, selectedCurrency.length()-1);

                                ((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

            }catch(Exception e){
                e.printStackTrace();
            }

            if(isEditMode){
                // Dashes are removed so the number can match column 0 of a from-account row, e.g.
                // "12-345" becomes "12345".
                fromAccountNumber = accountBean[1].replace("-", "");
                toAccountNo = accountBean[3];
                for(int y=0; y<fromAccounts.size(); y++){
                    if(fromAccountNumber.equals(fromAccounts.get(y)[0])){
                        // y + 1 skips the prompt at index 0 of the spinner list.
                        fromAccSpinner.setSelection(y+1);
                        break;
                    }
                }

                for(int h=0; h<fromAccountItems.size(); h++){
                    // A containment match with no break, so every item containing the number is
                    // applied and the last one ends up shown and selected; each match is also
                    // removed from the destination list.
                    if(fromAccountItems.get(h).contains(fromAccountNumber)) {
                        fromAccountText.setText(fromAccountItems.get(h));
                        selectedFromAccount = fromAccountItems.get(h);
                        toAccountItems.remove(fromAccountItems.get(h));
                    }
                }

                for(int k=0; k<accountList.size(); k++){
                    // The first accountList label containing accountBean[3] becomes slot 0 and the
                    // selected spinner row.
                    if(accountList.get(k).contains(toAccountNo)){
                        selectedAccounts[0] = accountList.get(k);
                        currencySpinner.setSelection(k);
                        selectedCurrency = accountList.get(k);
                        break;
                    }
                }
            }

            // Listeners are set again after setup, which also restores them if the views were
            // re-bound.
            fromAccountText.setOnClickListener(this);
            toAccountText.setOnClickListener(this);
            submitButton.setOnClickListener(this);

		} catch(Exception e){
			e.printStackTrace();
    	}
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two account text views open their popups with the current filtered lists; an
        // exception such as a null list before onPostExecute is logged and no popup opens.
        if (id == R.id.fromAccTxt) {
                try{
                    showAccountPopup(fromAccountItems, "from", fromAccountText);
                }catch(Exception e){
                    e.printStackTrace();
                }
        } else if (id == R.id.toAccTxt) {
                try{
                    showAccountPopup(toAccountItems, "to", toAccountText);
                }catch(Exception e){
                    e.printStackTrace();
                }
        } else if (id == R.id.submitBtn) {
                String amount = amountInput.getText().toString();
                String purpose = purposeInput.getText().toString();
                    // Checks run in a fixed order and only the first failing one shows a toast:
                    // currency, from account, to account, distinct accounts, currency held by
                    // either account, purpose characters, then amount.
                    if((selectedCurrency == null) || (selectedCurrency.equals(""))){
                        AppHelper.showToast(activity, "Please select currency");
                    } else if(selectedFromAccount.equals("Select From Account") || selectedFromAccount.equals("")){
                        AppHelper.showToast(activity, "Please select from account");
                    } else if(selectedToAccount.equals("Select To Account") || selectedToAccount.equals("")){
                        AppHelper.showToast(activity, "Please select to account");
                    } else if(selectedFromAccount.equals(selectedToAccount)){
                        AppHelper.showToast(activity, "Same Debit and Credit Account");
                    } else if(!selectedFromAccount.contains(selectedCurrency) && !selectedToAccount.contains(selectedCurrency)){
                        AppHelper.showToast(activity, "Currency not allowed");
                    } else if(!purpose.matches("[a-zA-Z0-9.? ]*")){
                        AppHelper.showToast(activity, "No special characters (&,_,\",!,$,#,%,etc..) are allowed");
                    } else if(amount.equals("")){
                        AppHelper.showToast(activity, "Fill amount");
                    }  else {
                        if(purpose.equals("")){
                            // An empty purpose becomes "." after passing validation.
                            purpose = ".";
                        }
                        final Intent intent = new Intent(activity, TransfeNewType151AccountsConfirmationActivity.class);
                        final Bundle bundle = new Bundle();
                        fromDebitName = "";
                        fromAccountNo = "";

                        // Splitting "12345 (x USD)" on spaces gives ["12345", "(x", "USD)"]; index
                        // 0 is the account number and index 2 is the code with its parenthesis,
                        // when the middle part holds no space.
                        String[] fromAccSpl = selectedFromAccount.split(" ");
                        String[] toAccSpl = selectedToAccount.split(" ");

                        // These hold the codes of the two accounts, e.g. "USD" from "USD)", and go
                        // with selectedCurrency to calculateCounterValue.
                        debitAccountNo = fromAccSpl[2].replace(")", "");
                        creditAccountNo = toAccSpl[2].replace(")", "");

                        counterValue = AppHelper.calculateCounterValue(debitAccountNo, creditAccountNo, selectedCurrency);

                        if(fromAccSpl.length > 0 && toAccSpl.length > 0){
                            fromDebitName = fromAccSpl[0].replaceAll("\\*","");
                            // Asterisks are stripped from both account numbers; the to account's
                            // number is stored in fromAccountNo and sent as "toCredit".
                            fromAccountNo = toAccSpl[0].replaceAll("\\*","");
                            String debitCurr = "";
                            String creditCurr = "";
                            try{
                                // Same three-characters-before-parenthesis rule as
                                // selectCurrencyAccounts; a short label throws, is logged, and
                                // leaves that code empty.
                                debitCurr = selectedFromAccount.substring(selectedFromAccount.length()-4, selectedFromAccount.length()-1);
                                creditCurr = selectedToAccount.substring(selectedToAccount.length()-4, selectedToAccount.length()-1);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            bundle.putString("debitCurr", debitCurr);
                            bundle.putString("creditCurr", creditCurr);
                            bundle.putString("fromDebit", fromDebitName);
                            bundle.putString("toCredit", fromAccountNo);
                            // Thousands separators are dropped, e.g. "1,250.50" is sent as
                            // "1250.50".
                            bundle.putString("amountStr", amount.replace(",", ""));
                            bundle.putString("purposeStr", purpose.trim());
                            bundle.putString("selectedCurr", selectedCurrency);
                            bundle.putString("counterValueCurr", counterValue);
                            bundle.putString("transactionId", transactionId);

                            // Checked after the bundle is filled but before the task starts, so an
                            // LBP amount such as "10.5" stops here with nothing sent.
                            if(selectedCurrency.equals("LBP")){
                                if(amount.contains(".")){
                                    AppHelper.showToast(activity, "Decimals are not allowed in LBP");
                                    return;
                                }

                            }

                            // The intent is built but not started here; it goes with the filled
                            // bundle to ExchangeRateTask.
                            ExchangeRateTask exchangeRateTask = new ExchangeRateTask(activity, intent, bundle);
                            exchangeRateTask.execute();
                        }

                    }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{
            // Without a network only a toast is shown and progressDialog stays null; the task
            // still runs, and onPostExecute's null check covers the missing dialog.
            if(AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            }
            else{
                AppHelper.showNoInternetToast(activity);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
