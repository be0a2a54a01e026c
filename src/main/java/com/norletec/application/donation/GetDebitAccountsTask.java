/*
 * Posts an OFS.ENQUIRY request for the enquiry BLF.AI.DONATION.ACCTS in DRILL mode and passes the
 * parsed reply to a DebitAccountsCallback. onPreExecute shows a progress dialog. doInBackground
 * builds name/value pairs from two parallel arrays, sends them through CookieStore2 and parses the
 * XML reply into fields with a JsonRowHandler. onPostExecute dismisses the dialog and calls
 * onSuccess or onError. Those fields are the only link between the phases, because doInBackground
 * always returns null.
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

public class GetDebitAccountsTask extends BusyAsyncTask {
    Activity activity;
    DebitAccountsCallback callback;
    String userId;
    String routineArgs;


    ArrayList<String[]> rows;
    ArrayList<String> types;
    ArrayList<String> labels;
    ArrayList<String> ids;
    AccountSummary response;
    ArrayList<String> headers;
    ArrayList<String> values;
    JSONObject json;
    ACProgressFlower progressDialog;
    HashMap<String, String> tabMap;
    /**
     * Starts as an empty string and is replaced only when the parsed result has a non-empty
     * account name, just before onSuccess is called.
     */
    String accountName = "";
    String amount;


    /**
     * The SMS preference is read once here. When it is off the user id comes from LoginTask3,
     * otherwise from LoginTask2, and that id is sent as the user parameter.
     */
    public GetDebitAccountsTask(Activity activity, String routineArgs, DebitAccountsCallback callback) {
        this.activity = activity;
        this.routineArgs = routineArgs;
        this.callback = callback;
        headers = new ArrayList<>();
        values = new ArrayList<>();
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            List<NameValuePair> args = new ArrayList<>();
            List<NameValuePair> cookies = new ArrayList<>();
            JsonRowHandler messageHandler = new JsonRowHandler();
            JsonRowHandler messageHandler2 = new JsonRowHandler();

            // These keys and the values array below are paired by index, so both must keep the
            // same order. If values were shorter, the loop would throw into the catch and every
            // result field would stay null.
            String[] keys = new String[]{
                    "method",
                    "requestType",
                    "routineArgs",
                    "command",
                    "enqname",
                    "enqaction",
                    "user",

            };

            // This local array shadows the values field, so the field keeps the empty list made in
            // the constructor, and that empty list is what onSuccess receives.
            String[] values = new String[]{
                    "post",
                    "OFS.ENQUIRY",
                    routineArgs,
                    "globusCommand",
                    "BLF.AI.DONATION.ACCTS",
                    "DRILL",
                    userId,

            };
            for (int i = 0; i < keys.length; i++) {
                cookies.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // Returns the reply text directly. A fresh task built from the same arguments is
            // handed over along with this one.
            String messageResponse = CookieStore2.sendRequest(activity, url, cookies, AppPreferences.getInstance(activity).isSms(), this, new GetDebitAccountsTask(activity, routineArgs,callback));
            BankingUtils.logEvent("GetDebitDonationsAccounts", ">>>>" + messageResponse);


            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Both external entity features are switched off before parsing, so entities in the
            // reply are not fetched from outside it.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(messageHandler);
            InputSource source = new InputSource();
            source.setEncoding("UTF-8");
            source.setCharacterStream(new StringReader(messageResponse));
            xmlReader.parse(source);

            // The handler's headers, captions and footers land in types, labels and ids, but
            // onPostExecute reads only response and rows.
            rows = messageHandler.rows;
            types = messageHandler.headers;
            labels = messageHandler.captions;
            ids = messageHandler.footers;
            response = messageHandler.result;




        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes two passes over tabMap. The first keeps each key containing tabfn whose value contains
     * the search text. The second turns each kept key into the key with tabfn replaced by tabv and
     * adds that entry's value if it is non-empty. Example: tabfn2 holds "Amount", so searching
     * "Amount" returns the value under tabv2, say "250". Results follow HashMap order, and an
     * empty search text matches every tabfn key.
     */
    public ArrayList<String> findTabValues(String string) {
        ArrayList<String> tabNames = new ArrayList<>();
        ArrayList<String> tabValues = new ArrayList<>();
        for (Map.Entry<String, String> entry : tabMap.entrySet()) {
            String tabKey = entry.getKey();
            String tabValue = entry.getValue();
            if (tabValue.contains(string)) {
                if (tabKey.contains("tabfn")) {
                    tabNames.add(tabKey);
                }
            }
        }

        for (int i = 0; i < tabNames.size(); i++) {
            for (Map.Entry<String, String> entry : tabMap.entrySet()) {
                String tabKey = entry.getKey();
                String tabValue = entry.getValue();
                String tabName = tabNames.get(i).replace("tabfn", "tabv");
                if (tabKey.equals(tabName)) {
                    if (!tabValue.isEmpty()) {
                        tabValues.add(tabValue);
                    }
                    break;
                }
            }
        }
        return tabValues;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The dialog is dismissed only while the activity is not finishing. Any exception in
            // this method, such as a null account name, is printed and no callback runs.
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }

                if (response != null) {

                    if (!response.getAccountName().isEmpty()) {
                        accountName = response.getAccountName();
                        callback.onSuccess(rows, accountName, values);
                    }
                    else
                        callback.onError("An error has occured, try again later.");
                }
                else {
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
            progressDialog = ProgressHelper.showProgress(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface DebitAccountsCallback {
        public void onSuccess(Object rows, Object accountName, Object values);

        public void onError(Object error);
    }
}
