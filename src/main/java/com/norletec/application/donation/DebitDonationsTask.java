/*
 * Loads the accounts that can be debited for a donation, using two back-to-back requests to the
 * banking API, and hands the result to a Listener. doInBackground first runs an enquiry for the
 * chosen type and subtype and parses the XML reply with one JsonRowHandler. It then takes the
 * transaction id from that reply, requests a populated funds-transfer context and parses it with a
 * second handler, whose output replaces the first. onPreExecute shows a progress dialog, and
 * onPostExecute dismisses it before calling onLoaded or onError. findTabValues reads the tab map
 * that only the second parse fills.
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

public class DebitDonationsTask extends BusyAsyncTask {

    Activity activity;
    ACProgressFlower progress;
    Listener listener;
    /**
     * transactionId keeps its "" start value if doInBackground throws before the first reply's id
     * is read, and that "" is what onLoaded then receives.
     */
    String userName, transactionId="", user;
    ArrayList<String> accountIds, accountNames, balances, selectedIds, selectedNames;
    ArrayList<String[]> accounts;
    AccountSummary donationFields;
    int typeId = 0, subtypeId = 0;

    HashMap<String, String> tabValues;
    JSONObject json;


    /**
     * type and subtype only feed the enquiry's routineArgs. user is sent in the CREDIT.ACCT.NO
     * slot of the second request.
     */
    public DebitDonationsTask(Activity activity, int type, int subtype, String user, Listener listener) {
        this.activity = activity;
        this.user = user;
        this.typeId = type;
        this.subtypeId = subtype;
        this.listener = listener;

        selectedIds = new ArrayList<>();
        selectedNames = new ArrayList<>();

        // An SMS session takes the user name from LoginTask2; any other session takes it from
        // LoginTask3.
        if (! AppPreferences.getInstance(activity).isSms() ) {
            userName = LoginTask3.getUserName();
        }else
            userName = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... arg0) {

        try
        {
            String url = VersionCheckTask.getApiUrl();

            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            List<NameValuePair> listNameValuePairs2 = new ArrayList<NameValuePair>();
            JsonRowHandler handler = new JsonRowHandler();
            JsonRowHandler handler2 = new JsonRowHandler();
            String[] keys = {"method","requestType","routineArgs","command","enqname", "enqaction", "user" };
            // Keys and values pair up by position. With type 3 and subtype 5, routineArgs becomes
            // "1_3_5".
            String[] values = {"post", "OFS.ENQUIRY", "1_"+ typeId +"_"+ subtypeId, "globusCommand", "BLF.AI.DONATION.ACCTS", "DRILL", userName };

            // The bound 7 matches both arrays, so a new key needs a matching value and a larger
            // bound.
            for (int i = 0; i < 7; i++) {
                listNameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // Besides this task, postRequest also gets a fresh task built from the same
            // constructor arguments.
            String response = CookieStore2.postRequest(activity, url, listNameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new DebitDonationsTask(activity, typeId, subtypeId, user, listener));
            BankingUtils.logEvent("GetDebitDonationsAccounts", ">>>>"+response);

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Turning off external general and parameter entities stops the parser from loading
            // entities that the reply declares.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(handler);
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
            reader.parse(is);

            // These fields are set from the first reply before the second request. If a later step
            // throws, they remain, so onPostExecute can still call onLoaded with the first reply's
            // accounts.
            this.accounts = handler.rows;
            balances = handler.headers;
            accountNames = handler.captions;
            accountIds = handler.footers;
            donationFields = handler.result;

            String[] keys2 = {"method", "command", "requestType", "ofsOperation", "ofsFunction", "ofsMessage", "routineName", "routineArgs", "version", "application", "product", "name",
                             "operation", "windowName", "screenMode", "user", "transactionId",
                             "fieldName:DEBIT.ACCT.NO", "fieldName:CREDIT.ACCT.NO", "fieldName:CURRENCY", "fieldName:LOCAL.AMOUNT", "fieldName:DEBIT.CURRENCY", "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                             "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY", "fieldName:CREDIT.AMOUNT", "fieldName:CREDIT.VALUE.DATE", "fieldName:PAYMENT.DETAILS","fieldName:LOCAL.EXCH.RATE",
                             "fieldName:LOCAL.CVAMOUNT", "fieldName:WEDDING.SIDE", "fieldName:WEDDING.MOBILE"};

            // The id from the first parse drives the second request. A null handler result throws
            // here, and the catch skips the second request.
            transactionId = donationFields.getTransactionId();
            // By position, the routine name goes into routineArgs, the window name into
            // windowName, "I" into screenMode and the constructor's user into CREDIT.ACCT.NO. Both
            // arrays hold 33 entries.
            String[] values2 = {"post", "globusCommand", "OFS.OS.CONTEXT", "POPULATE", "", "", "", "BLF.AI.CUST.FROMACCTS.DONATION", ",BLF.AI.DONATION", "FUNDS.TRANSFER", "FT", "", "",
                               "DataAreas692775172603", "I", userName, donationFields.getTransactionId(), "", user, "", "", "", "", "", "",
                               "", "", "", "", "", "", "", ""};

            for (int i = 0; i < 33; i++) {
                listNameValuePairs2.add(new BasicNameValuePair(keys2[i], values2[i]));
            }
            response = CookieStore2.postRequest(activity, url, listNameValuePairs2, AppPreferences.getInstance(activity).isSms(), this, new DebitDonationsTask(activity, typeId, subtypeId, user, listener));
            BankingUtils.logEvent("GetDebitDonationsAccounts", ">>>>"+response);

            SAXParserFactory parserFactory2 = SAXParserFactory.newInstance();
            SAXParser parser2 = parserFactory2.newSAXParser();
            XMLReader reader2 = parser2.getXMLReader();
            reader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader2.setContentHandler(handler2);
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(response));
            reader2.parse(is2);

            // The second parse overwrites every field that the first one set. json and tabValues
            // come only from this reply.
            this.accounts = handler2.rows;
            balances = handler2.headers;
            accountNames = handler2.captions;
            accountIds = handler2.footers;
            donationFields = handler2.result;
            json = handler2.json;
            tabValues = handler2.values;

        }catch (Exception e) {
            // A failure before the second parse leaves json null. onPostExecute still calls the
            // listener.
            e.printStackTrace();
        }
        return null;
    }


    // returns the non-empty "tabv" values whose matching "tabfn" entry contains the key
    public ArrayList<String> findTabValues(String key){

        ArrayList<String> tabFns = new ArrayList<>(), tabVals = new ArrayList<>();

        // Pass one collects the keys that contain "tabfn" and whose value contains key as a
        // substring, so "AMT" also matches "COMMISSION.AMT". tabValues is null until the second
        // parse, so calling this earlier throws.
        for (Map.Entry<String, String> entry: tabValues.entrySet()){

            String entryKey = entry.getKey();
            String entryValue = entry.getValue();

            if (entryValue.contains(key) && entryKey.contains("tabfn"))
                tabFns.add(entryKey);
        }

        // Example: with {"tabfn3": "AMOUNT", "tabv3": "100"} and key "AMOUNT", pass one finds
        // "tabfn3" and this pass returns ["100"].
        for (int i = 0; i < tabFns.size(); i++) {

            for (Map.Entry<String, String> entry: tabValues.entrySet()){

                String entryKey = entry.getKey();
                String entryValue = entry.getValue();

                // replace swaps every "tabfn" in the key. The break stops at the first match, and
                // an empty value is dropped. The result follows HashMap iteration order.
                if (entryKey.equals(tabFns.get(i).replace("tabfn", "tabv")))
                {
                    if (!entryValue.isEmpty())
                        tabVals.add(entryValue);
                    break;
                }

            }

        }
        return tabVals;
    }




    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try
        {
            // If onPreExecute could not create the dialog, progress is null here, and the catch
            // then skips both listener calls.
            if (!activity.isFinishing())
                progress.dismiss();

            // This runs before either listener call and logs a null json as "null".
            BankingUtils.logEvent("jsonObject", ">>BLOCKKKKK>>"+String.valueOf(json));


            // A null or empty account list counts as a failure, whatever the second reply held.
            if (accounts!= null && accounts.size() > 0)
                listener.onLoaded(accounts, transactionId, selectedNames);
            else listener.onError("An error has occured, try again later.");

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progress = ProgressHelper.showProgress(activity);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both methods are called from onPostExecute on the main thread, at most one per run.
     */
    public interface Listener
    {
        void onError(Object object);
        void onLoaded(Object accounts, Object transactionId, Object selectedNames);
    }
}
