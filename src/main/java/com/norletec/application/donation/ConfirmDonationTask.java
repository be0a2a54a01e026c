/*
 * Sends a donation funds-transfer request with ofsOperation BUILD and reports the outcome through
 * a caller-supplied callback. The constructor stores the inputs and picks the user name from the
 * SMS preference. doInBackground posts the request through CookieStore2, then parses the same
 * reply twice: once into a TransactionResult and once into TransferDetails, both kept in fields.
 * onPostExecute reads those fields to choose between onSuccess and onError, and dismisses the
 * progress dialog that onPreExecute opened, so the calls must come in that order.
 */
package com.norletec.application.donation;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConfirmDonationTask extends BusyAsyncTask {

    String creditAccount, debitAccount, transactionId, currency, amount;
    String labelOne, labelTwo;
    ArrayList<String> labels, amounts, warnings, messages, values;
    ArrayList<String[]> rows;

    Activity activity;
    ConfirmCallback callback;
    TransferDetails details;
    /**
     * doInBackground writes result and details, and onPostExecute reads them; each stays null if
     * its parse did not complete.
     */
    TransactionResult result;
    AccountSummary summary;
    JSONObject json;
    HashMap<String, String> tabValues;
    ACProgressFlower progressDialog;

    /**
     * onSuccess receives rows, labels and details in that order. onError receives either the
     * server's error text or a fixed fallback message.
     */
    public interface ConfirmCallback{
        public void onSuccess(Object labels, Object values, Object details);
        public void onError(Object fault);
    }

    /**
     * amount must be non-null because its commas are removed here; for example "1,250.00" is
     * stored and sent as "1250.00".
     */
    public ConfirmDonationTask(Activity activity, String creditAccount, String debitAccount, String currency, String amount, String transactionId, String labelOne, String labeltwo, ConfirmCallback callback) {
        this.activity = activity;
        this.creditAccount = creditAccount;
        this.debitAccount = debitAccount;
        this.currency = currency;
        this.amount = amount.replace(",", "");
        this.transactionId = transactionId;
        this.labelOne = labelOne;
        this.labelTwo = labeltwo;
        this.callback = callback;

        labels = new ArrayList<>();
        amounts = new ArrayList<>();

        // The user name comes from LoginTask3 when the SMS preference is off and from LoginTask2
        // when it is on, and it is sent as the request's user value.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
    }

    String userId;

    @Override
    protected String doInBackground(Void... params) {
        try {
            String apiUrl = VersionCheckTask.getApiUrl();

            ArrayList<NameValuePair> params3 = new ArrayList<NameValuePair>();
            List<NameValuePair> requestParams = new ArrayList<>();

            BeneficiaryXmlHandler detailsHandler = new BeneficiaryXmlHandler();
            ResponseHandler resultHandler = new ResponseHandler();


            // keys and values are paired by position, so both arrays must keep the same length and
            // order. The loop runs to keys.length, so a shorter values array throws and leaves
            // result null.
            String[] keys = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                    "routineArgs", "version", "application", "product",
                    "screenMode", "user", "transactionId",
                    "fieldName:DEBIT.ACCT.NO", "fieldName:CREDIT.ACCT.NO",
                    "fieldName:CURRENCY", "fieldName:LOCAL.AMOUNT", "fieldName:DEBIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                    "fieldName:CREDIT.AMOUNT", "fieldName:CREDIT.VALUE.DATE",
                    "fieldName:PAYMENT.DETAILS:1","fieldName:LOCAL.EXCH.RATE","fieldName:LOCAL.CVAMOUNT",
                    "fieldName:WEDDING.SIDE","fieldName:WEDDING.MOBILE"};
            // The fixed command fields are followed by userId, transactionId, the debit and credit
            // accounts, the currency and the comma-free amount; every later field is sent as an
            // empty string.
            String[] values = {"post", "globusCommand", "OFS.APPLICATION", "BUILD", "I",
                    "HOT_fieldName:LOCAL.AMOUNT", ",BLF.AI.DONATION",
                    "FUNDS.TRANSFER","FT", "I", userId,
                    transactionId,
                    debitAccount, creditAccount, currency, amount, "", "", "",
                    "", "", "", "", "", "", "", "", ""
            };

            for (int i = 0; i < keys.length; i++) {
                requestParams.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // The second task passed here is built from the stored fields; amount is already
            // comma-free, so its constructor's strip leaves it unchanged.
            String payload = CookieStore2.postRequest(activity, apiUrl, requestParams, AppPreferences.getInstance(activity).isSms(), this,
                    new ConfirmDonationTask(activity, creditAccount, debitAccount, currency, amount, transactionId, labelOne, labelTwo, callback));
            BankingUtils.logEvent("SubmitDonationAsync", ">>>>"+payload);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlreader = saxParser.getXMLReader();

            // INDICATE HOW TO DO TO THE SAX READER THAT YOU'D LIKE THE
            // OUTSIDE ENTITIES TO NOT BE RESOLVED
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xmlreader.setContentHandler(resultHandler);

            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(payload));
            xmlreader.parse(is);

            // The first pass uses ResponseHandler only to get the TransactionResult that decides
            // between onSuccess and onError.
            result = resultHandler.result;

            //Transfer Details

            SAXParserFactory factory2 = SAXParserFactory.newInstance();
            // A second parser reads the same payload string with BeneficiaryXmlHandler to get the
            // details handed to onSuccess. It needs a new StringReader because the first pass
            // consumed the old one.
            SAXParser saxParser2 = factory2.newSAXParser();
            XMLReader xmlreader2 = saxParser2.getXMLReader();

            // INDICATE HOW TO DO TO THE SAX READER THAT YOU'D LIKE THE
            // OUTSIDE ENTITIES TO NOT BE RESOLVED
            xmlreader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xmlreader2.setContentHandler(detailsHandler);

            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(payload));
            xmlreader2.parse(is2);

            details = detailsHandler.details;

        } catch (Exception e) {
            // Failures are printed and swallowed. If only the second parse fails, result is set
            // and details stays null, so onSuccess can still fire with null details.
            e.printStackTrace();
        }

        return null;
    }


    /**
     * First collects keys containing "tabfn" whose value contains the search text. For each such
     * key it then returns the non-empty value stored under the same key with "tabfn" replaced by
     * "tabv". For example, {"tabfn2":"Fee","tabv2":"3.00"} with "Fee" gives ["3.00"]. The order
     * follows HashMap iteration, so it is not fixed, and tabValues must be non-null.
     */
    public ArrayList<String> findTabValues(String value){
        ArrayList<String> matches = new ArrayList<String>();
        ArrayList<String> results = new ArrayList<String>();
        for (Map.Entry<String, String> entry : tabValues.entrySet()) {
            String key = entry.getKey();
            String entryValue = entry.getValue();
            if(entryValue.contains(value) && key.contains("tabfn")){
                matches.add(key);
            }
        }
        for(int i=0;i<matches.size();i++){
            for (Map.Entry<String, String> entry : tabValues.entrySet()) {
                String key = entry.getKey();
                String entryValue = entry.getValue();
                if(key.equals(matches.get(i).replace("tabfn", "tabv"))){
                    if(!entryValue.isEmpty())
                        results.add(entryValue);
                    // The scan stops at the first key equal to the tabv name, so an empty tabv
                    // value adds nothing for that match.
                    break;
                }
            }
        }

        return results;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            if(!activity.isFinishing()) {
                progressDialog.dismiss();
            }

            // Success needs a non-empty transaction reference. Otherwise the server's error text
            // is used, and the fixed message is used when result is null or its error text is
            // empty.
            if(result != null && !result.getReference().isEmpty()) {

                callback.onSuccess(rows, labels, details);
            }else {
                if(result != null && !result.getErrorText().isEmpty()){
                    callback.onError(result.getErrorText());
                }else {
                    callback.onError("An error has occured, try again later.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // The dialog opened here is what onPostExecute dismisses; a failure to open it is
            // printed and leaves progressDialog null.
            progressDialog = ProgressHelper.showProgress(activity);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
