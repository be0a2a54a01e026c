/*
 * Fetches card block information for one page of results. The constructor picks the user name. The
 * pre-execute step shows a progress dialog. The background step posts an OFS enquiry, parses the
 * XML reply with JsonRowHandler into fields, and pulls the block counts and block reasons out of
 * the parsed key/value map through collectTabValues. The post-execute step reads those fields,
 * dismisses the dialog and calls the listener once, with either the summary and both lists or a
 * fixed error message.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CardBlockInfoTask extends BusyAsyncTask {

    /** Field keys in order, shorter keys first, so that numbered keys follow their numbers. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // For "tabfn2" and "tabfn10" the lengths are 6 and 7, so the result is negative and
            // "tabfn2" comes first, where plain string order would put "tabfn10" first. Keys of
            // equal length fall back to compareTo.
            return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
        }
    };

    Activity activity;
    CardBlockInfoListener listener;
    int pageNumber, pageSize;
    AccountSummary result;
    JSONObject jsonResponse;
    /**
     * Copied from the parser's values map in doInBackground and read by collectTabValues, so
     * collectTabValues must not run before this is set.
     */
    HashMap<String, String> fieldMap;
    String userId, label;
    ACProgressFlower progressDialog;
    ArrayList<String[]> rows;
    ArrayList<String> headers;
    ArrayList<String> captions;
    ArrayList<String> footers;
    CardInfo cardDetail;
    /**
     * Both lists are built at the end of doInBackground and passed to onLoaded. They stay null if
     * anything earlier in the background step throws.
     */
    ArrayList<String> blockCounts;
    ArrayList<String> blockReasons;

    public CardBlockInfoTask(Activity activity, int pageSize, int pageNumber, CardInfo cardDetail, CardBlockInfoListener listener) {
        this.activity = activity;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.cardDetail = cardDetail;
        this.listener = listener;

        // LoginTask3 supplies the user name normally and LoginTask2 in SMS mode. The same isSms
        // flag is passed to postRequest later.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String URL = VersionCheckTask.getApiUrl();
            List<NameValuePair> params_ = new ArrayList<NameValuePair>();
            JsonRowHandler jsonRowHandler = new JsonRowHandler();
            String parameters[] = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            // The values pair with the names above by index, seven of each. routineArgs joins page
            // number then page size, so page 2 of size 10 gives "4_2_10".
            String values[] = new String[]{"post", "OFS.ENQUIRY", "4_" + pageNumber + "_" + pageSize, "globusCommand", "BLF.AI.CARD.CLIENT.INFO", "DRILL", userId};
            for (int i = 0; i < parameters.length; i++)
                params_.add(new BasicNameValuePair(parameters[i], values[i]));
            // CookieStore2 gets this task and also a fresh task built from the same constructor
            // arguments. The reply string is then parsed as XML.
            String result = CookieStore2.postRequest(activity, URL, params_, AppPreferences.getInstance(activity).isSms(), CardBlockInfoTask.this, new CardBlockInfoTask(activity, pageSize, pageNumber, cardDetail, listener));
            BankingUtils.logEvent("Reactivateeee", ">>>>" + result);
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Loading of external general and parameter entities is switched off, so entities
            // declared in the reply are not fetched while parsing.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(jsonRowHandler);
            InputSource ips = new InputSource();
            ips.setEncoding("UTF-8");
            ips.setCharacterStream(new StringReader(result));
            xmlReader.parse(ips);
            this.rows = jsonRowHandler.rows;
            headers = jsonRowHandler.headers;
            captions = jsonRowHandler.captions;
            footers = jsonRowHandler.footers;
            this.result = jsonRowHandler.result;
            jsonResponse = jsonRowHandler.json;
            // The handler's outputs are kept in fields because onPostExecute and collectTabValues
            // read them after the parse.
            fieldMap = jsonRowHandler.values;

            blockCounts = collectTabValues("BLF.BLOCK.CNT");
            blockReasons = collectTabValues("BLF.BLK.REASON");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Finds the "tabfn" keys whose value contains the search text and returns the values of the matching "tabv" keys.
    public ArrayList<String> collectTabValues(String search) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> tabs = new ArrayList<>();

        // A value matches when it contains the search text anywhere. The key must also contain
        // "tabfn". The matches are then put in key order, shorter keys first, so that numbered
        // keys follow their numbers.
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value.contains(search)) {
                if (key.contains("tabfn")) {
                    tabs.add(key);
                }
            }
        }
        Collections.sort(tabs, KEY_ORDER);

        for (int i = 0; i < tabs.size(); i++) {
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // replace swaps every "tabfn" in the key, so "tabfn3" looks up "tabv3". The inner
                // scan stops at the first equal key. A tabfn key with no matching tabv key adds
                // nothing, so the result can be shorter than tabs.
                if (key.equals(tabs.get(i).replace("tabfn", "tabv"))) {
                    values.add(value);
                    break;
                }
            }
        }

        return values;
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

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

            if (!activity.isFinishing())
                progressDialog.dismiss();

            // Success needs a parsed summary whose first value is non-null and non-empty. In every
            // other case, including a failed background step, the listener gets the fixed error
            // text.
            if (this.result != null && this.result.getFirstValue() != null && !this.result.getFirstValue().isEmpty())
                listener.onLoaded(this.result,blockCounts,blockReasons);
            else
                listener.onError("An error has occured, try again later.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both callbacks come from onPostExecute. onLoaded gets the AccountSummary and the counts and
     * reasons lists, and onError gets a message string.
     */
    public interface CardBlockInfoListener {
        void onLoaded(Object result, Object resultCounts, Object resultReasons);

        void onError(Object result);

    }
}
