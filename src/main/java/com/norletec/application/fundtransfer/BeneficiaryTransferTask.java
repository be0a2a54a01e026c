/*
 * Builds a FUNDS.TRANSFER request from values passed in a Bundle, posts it as form fields, and
 * reads the exchange rate, counter value and debit and credit currencies from the XML reply. The
 * constructor copies the Bundle values into fields. doInBackground picks one of two field layouts
 * by isBeneficiary, posts the request, parses the reply into document and fills exchangeDetails.
 * onPostExecute copies the results onto the caller's Intent and, outside test mode, starts it for
 * result. exchangeDetails is the state the background and UI steps share: a null value marks a
 * failed build.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.TransferDetails;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class BeneficiaryTransferTask extends BusyAsyncTask {

    String[] fieldNames;
    String[] fieldValues;
    String transferDetails;
    String userName = "";

    Activity activity;
    Bundle args;
    Intent intent;
    XmlDocumentParser xmlParser;
    Document document;

    String amount;
    String transferKey;
    String tabValue6;
    String tabValue14;
    String tabValue16;
    String tabValue18;
    String tabValue21;
    String selectedCurrency;
    String debitAccount;

    /**
     * Chooses the request layout in doInBackground and is read again in onPostExecute. The
     * constructor defaults it to true when the Bundle has no isBenef key.
     */
    boolean isBeneficiary;

    /**
     * Filled on the background thread in doInBackground and read on the UI thread in
     * onPostExecute.
     */
    TransferDetails exchangeDetails;

    ACProgressFlower progressDialog;

    /**
     * Every request value is read from args here, once. getString returns null for a missing key,
     * and that null is then sent as the field's value.
     */
    public BeneficiaryTransferTask(Activity activity, Intent intent, Bundle args) {

        this.activity = activity;
        this.args = args;
        this.intent = intent;

        xmlParser = new XmlDocumentParser();

        transferKey = args.getString("transferKey");
        amount = args.getString("amountStr");
        tabValue6 = args.getString("tabv6");
        tabValue14 = args.getString("tabv14");
        tabValue16 = args.getString("tabv16");
        tabValue18 = args.getString("tabv18");
        tabValue21 = args.getString("tabv21");

        isBeneficiary = args.getBoolean("isBenef", true);
        debitAccount = args.getString("selectedTransferFromAcc");
        selectedCurrency = args.getString("selectedCurr");

        // The user name comes from LoginTask3 when the SMS preference is off and from LoginTask2
        // when it is on. The same isSms flag is read again for each post.
        if (!AppPreferences.getInstance(activity).isSms()) {
            this.userName = LoginTask3.getUserName();
        } else {
            this.userName = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            String apiUrl = VersionCheckTask.getApiUrl();
            new BeneficiaryXmlHandler();
            InputStream stream = null;

            // Both layouts share the first fifteen field names. Among those fifteen values only
            // version differs: ,BLF.AI.TRANSFER.BLFBENEF here and ,BLF.AI.TRANSFER.BENEF below.
            if (isBeneficiary) {

                // Names and values pair by index, 28 of each. transferKey fills transactionId,
                // debitAccount DEBIT.ACCT.NO, tabValue6 CREDIT.ACCT.NO, selectedCurrency CURRENCY,
                // amount LOCAL.AMOUNT, tabValue14 CREDIT.VALUE.DATE and tabValue16 BENEFICIARY.ID.
                // The rest go out empty. A new name needs a value at the same position.
                String[] fieldNames = new String[]{"method", "command", "requestType", "ofsOperation",
                        "ofsFunction", "routineArgs", "version", "application", "product","windowName",
                        "changedFields", "screenMode", "RecordRead", "user", "transactionId",
                        "fieldName:DEBIT.ACCT.NO", "fieldName:CREDIT.ACCT.NO", "fieldName:CURRENCY",
                        "fieldName:LOCAL.AMOUNT","fieldName:DEBIT.CURRENCY","fieldName:DEBIT.AMOUNT",
                        "fieldName:CREDIT.CURRENCY", "fieldName:CREDIT.AMOUNT" ,
                        "fieldName:CREDIT.VALUE.DATE","fieldName:PAYMENT.DETAILS:1",
                        "fieldName:BENEFICIARY.ID","fieldName:LOCAL.EXCH.RATE",
                        "fieldName:LOCAL.CVAMOUNT"};

                String[] fieldValues = new String[]{"post", "globusCommand", "OFS.APPLICATION", "BUILD",
                        "I", "HOT_fieldName:LOCAL.AMOUNT", ",BLF.AI.TRANSFER.BLFBENEF", "FUNDS.TRANSFER",
                        "FT", "", "fieldName:DEBIT.ACCT.NO fieldName:CURRENCY fieldName:LOCAL.AMOUNT",
                        "I", "1", userName, transferKey, debitAccount, tabValue6, selectedCurrency,
                        amount, "", "", "", "", tabValue14, "", tabValue16, "", ""};

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                // The loop runs to fieldNames.length. A shorter fieldValues throws
                // ArrayIndexOutOfBoundsException, which the outer catch turns into a null
                // exchangeDetails.
                for (int j = 0; j < fieldNames.length; j++) {
                    nvps.add(new BasicNameValuePair(fieldNames[j], fieldValues[j]));
                }

                // The second BeneficiaryTransferTask passed here is built from the same activity,
                // intent and args. Building it runs the constructor again, which rereads the
                // Bundle and the user name.
                stream = CookieStore2.postForStream(activity, apiUrl, nvps, AppPreferences.getInstance
                        (activity).isSms(), BeneficiaryTransferTask.this, new BeneficiaryTransferTask
                        (activity,intent,args));

                document = xmlParser.parse(stream);

            } else {

                // This layout has 32 pairs. tabValue6 fills BEN.ACCT.NO, the literal Commercial
                // fills Commercial.Y.N., tabValue18 fills BENEFICIARY.ID and tabValue21 fills
                // BEN.CUSTOMER:1. tabValue14 and tabValue16 are not sent here.
                String[] fieldNames = new String[]{"method", "command", "requestType", "ofsOperation",
                        "ofsFunction", "routineArgs", "version", "application", "product","windowName",
                        "changedFields", "screenMode", "RecordRead", "user", "transactionId",
                        "fieldName:DEBIT.ACCT.NO", "fieldName:BEN.ACCT.NO", "fieldName:CURRENCY",
                        "fieldName:LOCAL.AMOUNT","fieldName:DEBIT.CURRENCY","fieldName:DEBIT.AMOUNT",
                        "fieldName:CREDIT.CURRENCY", "fieldName:CREDIT.AMOUNT" ,
                        "fieldName:CREDIT.VALUE.DATE","fieldName:PAYMENT.DETAILS:1",
                        "fieldName:Commercial.Y.N.","fieldName:ORDERING.CUST:1",
                        "fieldName:BEN.OUR.CHARGES","fieldName:BENEFICIARY.ID",
                        "fieldName:LOCAL.EXCH.RATE","fieldName:LOCAL.CVAMOUNT",
                        "fieldName:BEN.CUSTOMER:1"};

                String[] fieldValues = new String[]{"post", "globusCommand", "OFS.APPLICATION", "BUILD",
                        "I", "HOT_fieldName:LOCAL.AMOUNT", ",BLF.AI.TRANSFER.BENEF", "FUNDS.TRANSFER",
                        "FT", "", "fieldName:DEBIT.ACCT.NO fieldName:CURRENCY fieldName:LOCAL.AMOUNT",
                        "I", "1", userName, transferKey, debitAccount, tabValue6, selectedCurrency,
                        amount, "", "", "", "", "", "", "Commercial", "", "", tabValue18, "", "", tabValue21};

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                for (int k = 0; k < fieldNames.length; k++) {
                    nvps.add(new BasicNameValuePair(fieldNames[k], fieldValues[k]));
                }

                stream = CookieStore2.postForStream(activity, apiUrl, nvps, AppPreferences.getInstance
                        (activity).isSms(), BeneficiaryTransferTask.this, new BeneficiaryTransferTask
                        (activity,intent,args));

                document = xmlParser.parse(stream);
            }

            // If the request, the parse or the field loop throws, exchangeDetails is left null.
            // onPostExecute then does not start the next screen.
            exchangeDetails = new TransferDetails();

            // Only the children of the first window element are scanned. With no window element,
            // item(0) returns null, and the NullPointerException reaches the outer catch.
            NodeList parseResultNodes = document.getDocumentElement().
                    getElementsByTagName("window").item(0).getChildNodes();

            // each field name node is followed by its value two nodes later
            for (int i = 0; i < parseResultNodes.getLength(); i++) {
                if (parseResultNodes.item(i).getTextContent() != null) {

                    // getTextContent returns the whole text of a node and its descendants, so a
                    // match needs a node whose text is exactly the field name. Example: children
                    // [LOCAL.EXCH.RATE, x, 3.75] match at i = 0 and store the text of item 2. A
                    // match in the last two positions makes item(i + 2) return null. The resulting
                    // NullPointerException is not a DOMException, so it escapes to the outer
                    // catch.
                    if (parseResultNodes.item(i).getTextContent().equals("LOCAL.EXCH.RATE")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            // The local* setters are used here. ExchangeRateTask fills
                            // setExchangeRate and setCounterValue on the same model type.
                            exchangeDetails.setLocalExchangeRate(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("LOCAL.CVAMOUNT")) {
                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            exchangeDetails.setLocalCounterValue(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (parseResultNodes.item(i).getTextContent().equals("DEBIT.CURRENCY")) {
                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            exchangeDetails.setDebitCurrency(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (parseResultNodes.item(i).getTextContent().equals("CREDIT.CURRENCY")) {
                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            exchangeDetails.setCreditCurrency(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            exchangeDetails = null;
        }
        // The only return value is null, so success or failure shows only through exchangeDetails.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // progressDialog is null when onPreExecute found no network, so it is dismissed only when
        // shown.
        try {

            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                // When exchangeDetails is null, this first getter throws. The catch then puts
                // empty exchange_rate and counter_value extras, and tabv9 and tabv11 keep whatever
                // the intent already had.
                intent.putExtra("tabv9", exchangeDetails.getTabValue9());
                intent.putExtra("tabv11", exchangeDetails.getTabValue11());

                if (isBeneficiary) {
                    intent.putExtra("exchange_rate", exchangeDetails.getLocalExchangeRate());
                    intent.putExtra("counter_value", exchangeDetails.getLocalCounterValue());
                } else {
                    intent.putExtra("exchange_rate", exchangeDetails.getLocalExchangeRate());
                    intent.putExtra("counter_value", exchangeDetails.getLocalCounterValue());
                }

            } catch (Exception e) {
                e.printStackTrace();
                intent.putExtra("exchange_rate", "");
                intent.putExtra("counter_value", "");
            }

            // In test mode, or when the build failed, the next screen is never started. Request
            // code 1000 is what the calling activity receives in onActivityResult.
            if (!AppConstants.isTestMode && exchangeDetails != null) {
                activity.startActivityForResult(intent, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        try {

            // Without a network only a toast is shown. Nothing here cancels the task, so
            // doInBackground still makes the post.
            if (AppHelper.isNetworkAvailable(activity)) {

                progressDialog = ProgressHelper.showProgress(activity);

            } else {

                AppHelper.showNoInternetToast(activity);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
