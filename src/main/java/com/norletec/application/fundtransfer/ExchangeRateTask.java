/*
 * Sends a FUNDS.TRANSFER BUILD request for the chosen accounts, currency and amount, and passes
 * the LOCAL.EXCH.RATE and LOCAL.CVAMOUNT values from the reply to the next screen. The constructor
 * copies nine Bundle values onto the caller's Intent before any request is made. doInBackground
 * posts the fields, parses the XML reply and fills exchangeDetails from the first window element.
 * onPostExecute adds exchange_rate and counter_value and starts the Intent for result. The String
 * result carries the outcome: null on success, "error" after any exception.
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

class ExchangeRateTask extends BusyAsyncTask {

    String userName = "";

    Activity activity;
    Bundle args;
    Intent intent;
    XmlDocumentParser xmlParser;
    Document document;

    TransferDetails exchangeDetails;

    ACProgressFlower progressDialog;

    /**
     * A missing key puts a null extra on the intent. doInBackground reads these same keys again
     * from args, not from the intent.
     */
    public ExchangeRateTask(Activity activity, Intent intent, Bundle args) {

        this.activity = activity;
        this.args = args;

        xmlParser = new XmlDocumentParser();

        this.intent = intent;
        intent.putExtra("fromDebit", args.getString("fromDebit"));
        intent.putExtra("toCredit", args.getString("toCredit"));
        intent.putExtra("amountStr", args.getString("amountStr"));
        intent.putExtra("purposeStr", args.getString("purposeStr"));
        intent.putExtra("selectedCurr", args.getString("selectedCurr"));
        intent.putExtra("transactionId", args.getString("transactionId"));
        intent.putExtra("debitCurr", args.getString("debitCurr"));
        intent.putExtra("creditCurr", args.getString("creditCurr"));
        intent.putExtra("counterValueCurr", args.getString("counterValueCurr"));


        // The user name comes from LoginTask3 when the SMS preference is off and from LoginTask2
        // when it is on.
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
            InputStream stream = null;
            // This handler is never given to a parser. It only supplies the TransferDetails object
            // that exchangeDetails points to below.
            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();

            // Names pair by index with fieldValues, 27 of each. transactionId, fromDebit,
            // toCredit, selectedCurr and amountStr fill transactionId, DEBIT.ACCT.NO,
            // CREDIT.ACCT.NO, CURRENCY and LOCAL.AMOUNT, and the eight after are sent empty. Here
            // changedFields also lists fieldName:CREDIT.ACCT.NO.
            String[] fieldNames = {"method", "command", "requestType", "ofsOperation",
                    "ofsFunction", "routineArgs", "version", "application", "product",
                    "windowName", "changedFields", "screenMode", "RecordRead", "user",
                    "transactionId", "fieldName:DEBIT.ACCT.NO", "fieldName:CREDIT.ACCT.NO",
                    "fieldName:CURRENCY", "fieldName:LOCAL.AMOUNT", "fieldName:DEBIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                    "fieldName:CREDIT.AMOUNT", "fieldName:CREDIT.VALUE.DATE",
                    "fieldName:PAYMENT.DETAILS:1", "fieldName:LOCAL.EXCH.RATE",
                    "fieldName:LOCAL.CVAMOUNT",};

            String[] fieldValues = {"post", "globusCommand", "OFS.APPLICATION", "BUILD", "I",
                    "HOT_fieldName:LOCAL.AMOUNT", ",BLF.AI.EXCHANGE", "FUNDS.TRANSFER", "FT", "",
                    "fieldName:DEBIT.ACCT.NO fieldName:CREDIT.ACCT.NO fieldName:CURRENCY fieldName:LOCAL.AMOUNT",
                    "I", "1", userName, args.getString("transactionId"), args.getString("fromDebit"),
                    args.getString("toCredit"), args.getString("selectedCurr"), args.getString("amountStr"),
                    "", "", "", "", "", "", "", ""};

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            // If fieldValues is shorter than fieldNames, the loop throws and the task returns
            // "error".
            for (int j = 0; j < fieldNames.length; j++) {
                nvps.add(new BasicNameValuePair(fieldNames[j], fieldValues[j]));
            }

            stream = CookieStore2.postForStream(activity, apiUrl, nvps, AppPreferences.getInstance
                    (activity).isSms(), ExchangeRateTask.this, new ExchangeRateTask (activity,intent,args));

            document = xmlParser.parse(stream);

            // The loop below writes the exchange rate and counter value fields, which
            // onPostExecute reads back through getExchangeRate and getCounterValue.
            exchangeDetails = beneficiaryXmlHandler.transferDetails;

            // With no window element, item(0) is null. The NullPointerException is caught below
            // and the task returns "error".
            NodeList parseResultNodes = document.getDocumentElement().
                    getElementsByTagName("window").item(0).getChildNodes();

            // each field name node is followed by its value two nodes later
            for (int i = 0; i < parseResultNodes.getLength(); i++) {

                if (parseResultNodes.item(i).getTextContent() != null) {

                    // A match in the last two positions makes item(i + 2) return null. That
                    // NullPointerException passes the DOMException catch and ends the task with
                    // "error".
                    if (parseResultNodes.item(i).getTextContent().equals("LOCAL.EXCH.RATE")) {

                        try {
                            String text = parseResultNodes.item(i + 2).getTextContent();
                            exchangeDetails.setExchangeRate(text);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }

                    } else if (parseResultNodes.item(i).getTextContent().equals("LOCAL.CVAMOUNT")) {

                        try {

                            String text = parseResultNodes.item(i + 2).getTextContent();
                            exchangeDetails.setCounterValue(text);

                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure maps to the same "error" value, whether it comes from the request, the
            // parse or the DOM walk, and onPostExecute reports it as no internet.
            return "error";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {

            // progressDialog is null when onPreExecute found no network, so it is dismissed only
            // when shown.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // Any non-null result counts as failure. Returning here leaves the intent unstarted,
            // so the user stays on the current screen.
            if (result != null) {
                AppHelper.showNoInternetToast(activity);
                return;
            }

            // In test mode no extras are added and nothing is started.
            if (!AppConstants.isTestMode) {

                intent.putExtra("exchange_rate", exchangeDetails.getExchangeRate());
                intent.putExtra("counter_value", exchangeDetails.getCounterValue());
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
            // Without a network only a toast is shown, and nothing here stops doInBackground from
            // running.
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
