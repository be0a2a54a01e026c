/*
 * Sends a donation funds-transfer request with ofsOperation BUILD and passes the account summary
 * parsed from the reply to a FetchCallback. doInBackground posts the paired key and value arrays
 * through CookieStore2 and parses the reply once with JsonRowHandler. It then copies the handler's
 * rows, headers, captions, footers, summary, JSON and tab values into fields. onPostExecute
 * dismisses the dialog from onPreExecute, logs the JSON, and calls onSuccess only when a summary
 * with a non-null user id was parsed.
 */
package com.norletec.application.donation;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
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

public class FetchDonationsTask extends BusyAsyncTask {

    String creditAccount, debitAccount, currency, amount;
    ArrayList<String> labels, amounts, warnings, messages, values;
    /**
     * These lists are filled from JsonRowHandler at the end of doInBackground: warnings holds its
     * headers, values its captions and messages its footers.
     */
    ArrayList<String[]> rows;

    Activity activity;
    FetchCallback callback;
    /**
     * summary is read while the request is built and written only after the reply is parsed.
     */
    AccountSummary summary;
    JSONObject json;
    HashMap<String, String> tabValues;
    ACProgressFlower progressDialog;

    /**
     * onSuccess receives the parsed summary followed by the labels and amounts lists built in the
     * constructor.
     */
    public interface FetchCallback{
        public void onSuccess(Object summary, Object values, Object mappedValues);
        public void onError(Object fault);
    }

    /**
     * Unlike the confirm and submit tasks, this one keeps amount exactly as given, commas
     * included.
     */
    public FetchDonationsTask(Activity activity, String creditAccount, String debitAccount, String currency, String amount, FetchCallback callback) {
        this.activity = activity;
        this.creditAccount = creditAccount;
        this.currency = currency;
        this.amount = amount;
        this.debitAccount = debitAccount;

        this.callback = callback;

        labels = new ArrayList<>();
        amounts = new ArrayList<>();

        // The user name comes from LoginTask3 when the SMS preference is off and from LoginTask2
        // when it is on.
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
            String payload = "";

            String apiUrl = VersionCheckTask.getApiUrl();

            ArrayList<NameValuePair> params3 = new ArrayList<NameValuePair>();
            List<NameValuePair> requestParams = new ArrayList<>();

            JsonRowHandler handler = new JsonRowHandler();


            // These are the same 28 keys as the confirm request, except that PAYMENT.DETAILS has
            // no ":1" suffix. They stay paired with values by position, so both arrays must keep
            // equal length.
            String[] keys = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                    "routineArgs", "version", "application", "product",
                    "screenMode", "user", "transactionId",
                    "fieldName:DEBIT.ACCT.NO", "fieldName:CREDIT.ACCT.NO",
                    "fieldName:CURRENCY", "fieldName:LOCAL.AMOUNT", "fieldName:DEBIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                    "fieldName:CREDIT.AMOUNT", "fieldName:CREDIT.VALUE.DATE",
                    "fieldName:PAYMENT.DETAILS","fieldName:LOCAL.EXCH.RATE","fieldName:LOCAL.CVAMOUNT",
                    "fieldName:WEDDING.SIDE","fieldName:WEDDING.MOBILE"};
            // transactionId is taken from summary's user id, but summary stays null until the
            // parse below assigns it, so a newly built task sends an empty transactionId.
            String[] values = {"post", "globusCommand", "OFS.APPLICATION", "BUILD", "I",
                    "HOT_fieldName:LOCAL.AMOUNT", ",BLF.AI.DONATION",
                    "FUNDS.TRANSFER","FT", "I", userId,
                    summary != null ? summary.getUserId() : "",
                    debitAccount, creditAccount, currency, amount, "", "", "",
                    "", "", "", "", "", "", "", "", ""
            };

            for (int i = 0; i < keys.length; i++) {
                requestParams.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // the response is kept as the payload that is logged and parsed below
            payload = CookieStore2.postRequest(activity, apiUrl, requestParams, AppPreferences.getInstance(activity).isSms(), this,
                    new FetchDonationsTask(activity, creditAccount, debitAccount, currency, amount, callback));
            BankingUtils.logEvent("GetDonationsAsync", ">>>>"+payload);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlreader = saxParser.getXMLReader();

            // INDICATE HOW TO DO TO THE SAX READER THAT YOU'D LIKE THE
            // OUTSIDE ENTITIES TO NOT BE RESOLVED
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Only JsonRowHandler reads this reply; no TransactionResult or transfer details are
            // built in this task.
            xmlreader.setContentHandler(handler);

            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(payload));
            xmlreader.parse(is);

            // If the request or the parse threw, none of these assignments run and each field
            // stays null, which onPostExecute reports as the generic error.
            this.rows = handler.rows;
            warnings = handler.headers;
            this.values = handler.captions;
            messages = handler.footers;
            summary = handler.result;
            json = handler.json;
            tabValues = handler.values;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * This lookup runs in two passes. Keys containing "tabfn" whose value contains the text are
     * mapped to their "tabv" keys, and the non-empty values are returned in HashMap order.
     * tabValues is set only after doInBackground parses, so calling this earlier finds a null map.
     * For example, {"tabfn1":"Total","tabv1":""} with "Total" gives an empty list.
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
                // The scan stops at the first matching tabv key, whether or not its value was
                // empty.
                if(key.equals(matches.get(i).replace("tabfn", "tabv"))){
                    if(!entryValue.isEmpty())
                        results.add(entryValue);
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
            // The parsed JSON is logged before a callback is chosen.
            BankingUtils.logEvent("jsonObject", ">>BLOCKKKKK>>"+json);
            // Success depends only on the summary and its user id; labels and amounts go out as
            // the constructor built them.
            if(summary != null && summary.getUserId() != null) {

                callback.onSuccess(summary, labels, amounts);
            }else {
                callback.onError("An error has occured, try again later.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // The dialog stored here is the one onPostExecute dismisses; if opening it throws,
            // progressDialog stays null.
            progressDialog = ProgressHelper.showProgress(activity);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
