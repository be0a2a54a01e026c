/*
 * Runs the BLF.AI.DONATION.ACCTS enquiry in RUN mode, filtered on DONATION.ID equal to a given id,
 * and reports the returned rows to a DonationsCallback. onPreExecute shows a progress dialog.
 * doInBackground builds the request from two parallel arrays, posts it through CookieStore2 and
 * parses the XML reply with a JsonRowHandler. onPostExecute dismisses the dialog and picks
 * onSuccess or onError from the row count. The parse also fills json and tabMap, which
 * findTabValues searches once the background phase is done.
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

public class GetDonationsTask extends BusyAsyncTask {
    Activity activity;
    DonationsCallback callback;
    String userId;
    String donationId;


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
     * The user id is fixed at construction: it comes from LoginTask3 when the SMS preference is
     * off and from LoginTask2 when it is on.
     */
    public GetDonationsTask(Activity activity, String donationId,  DonationsCallback callback) {
        this.activity = activity;
        this.donationId = donationId;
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

            // There are twenty-nine keys, matched by index with twenty-nine values below. Editing
            // one array without the other shifts every later pair, and a shorter values array
            // throws into the catch before any request is sent.
            String[] keys = new String[]{
                    "method",
                    "requestType",
                    "command",
                    "routineName",
                    "enqname",
                    "enqid",
                    "enqaction",
                    "user",
                    "skin",
                    "reqTabid",
                    "WS_replaceAll",
                    "downloadType",
                    "tempSortField:1",
                    "tempSortDir:1",
                    "tempSortDir:1",
                    "tempSortField:2",
                    "tempSortDir:2",
                    "tempSortDir:2",
                    "tempSortField:3",
                    "tempSortDir:3",
                    "tempSortDir:3",
                    "fieldName:1:1:1",
                    "operand:1:1:1",
                    "value:1:1:1",
                    "sort:1:1:1",
                    "fieldName:2:1:1",
                    "operand:2:1:1",
                    "value:2:1:1",
                    "sort:2:1:1",

            };

            // This local array shadows the values field. Each tempSortDir:n key appears twice, so
            // it is sent twice, first with A and then with D, because a list keeps duplicates. The
            // first criterion compares DONATION.ID with EQ against donationId; the second names
            // NO.SORT.OPTION with an empty value.
            String[] values = new String[]{
                    "post",
                    "OFS.ENQUIRY",
                    "globusCommand",
                    "",
                    "BLF.AI.DONATION.ACCTS",
                    "",
                    "RUN",
                    userId,
                    "arc-ib",
                    "",
                    "",
                    "display",
                    "",
                    "A",
                    "D",
                    "",
                    "A",
                    "D",
                    "",
                    "A",
                    "D",
                    "DONATION.ID",
                    "EQ",
                    donationId,
                    "none",
                    "NO.SORT.OPTION",
                    "EQ",
                    "",
                    "none",

            };
            for (int i = 0; i < keys.length; i++) {
                cookies.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // Returns the reply text directly. A new task with the same id and callback is passed
            // along with this one.
            String messageResponse = CookieStore2.sendRequest(activity, url, cookies, AppPreferences.getInstance(activity).isSms(), this, new GetDonationsTask(activity, donationId, callback));
            BankingUtils.logEvent("GetDonationsAsync", ">>>>>>>" + messageResponse);


            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(messageHandler);
            InputSource source = new InputSource();
            source.setEncoding("UTF-8");
            source.setCharacterStream(new StringReader(messageResponse));
            xmlReader.parse(source);

            // A failure before this point leaves every field below null, and onPostExecute treats
            // a null rows as an error.
            rows = messageHandler.rows;
            types = messageHandler.headers;
            labels = messageHandler.captions;
            ids = messageHandler.footers;
            response = messageHandler.result;
            json = messageHandler.json;
            // findTabValues reads this map, so it can only be used after doInBackground has
            // finished without an exception.
            tabMap = messageHandler.values;




        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the keys containing tabfn whose value contains the search text, then returns the
     * non-empty values stored under those keys with tabfn changed to tabv. Example: tabfn1 is
     * "Type" and tabv1 is "Monthly", so searching "Type" returns ["Monthly"]; if tabv1 were empty,
     * nothing would be added. The order follows HashMap iteration, duplicate values are kept, and
     * the inner scan stops at the first matching key.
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
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
            BankingUtils.logEvent("jsonObject", ">>BLOCKKKKK>>" + json);
            // A null row list means the request or parse failed, and an empty one means the
            // enquiry matched nothing. Both cases give the same onError message.
            if (rows != null) {
                if (rows.size() > 0) {
                    // headers and values are the lists the constructor created empty, and this
                    // class never adds to them, so rows carries all the returned data.
                    callback.onSuccess(rows, headers, values);
                } else
                    callback.onError("An error has occured, try again later.");
            } else {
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
            // The dialog stored here is the one onPostExecute dismisses. If showing it throws,
            // progressDialog stays null, the later dismiss throws into that method's catch, and no
            // callback runs.
            progressDialog = ProgressHelper.showProgress(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface DonationsCallback {
        public void onSuccess(Object rows, Object headers, Object values);

        public void onError(Object error);
    }
}
