/*
 * Fetches a card client's block information from the banking API and hands it to a ResultListener.
 * The constructor fixes the user name, onPreExecute shows a spinner, and doInBackground posts an
 * OFS enquiry. It parses the XML reply with JsonRowHandler, copies the handler's outputs into
 * fields, and then uses collectTabValues to pull block counts and block reasons out of the parsed
 * key/value map. onPostExecute reads only those fields to choose between onSuccess and onFailure,
 * so the fields are the sole channel from doInBackground to the callback.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BlockInfoTask extends BusyAsyncTask {

    Activity c;
    String tag;
    /**
     * Both lists start empty in the constructor and are replaced only by collectTabValues, which
     * always returns a new list, so they are never null when passed to onSuccess, even if parsing
     * stops after the summary is set.
     */
    ArrayList<String> blockCounts, blockReasons;
    ArrayList<String[]> rows;
    ArrayList<String> values, types;
    AccountSummary summary;
    JSONObject json;
    /**
     * Key/value pairs from the parsed reply; collectTabValues searches this map, so it must be set
     * before that method runs.
     */
    HashMap<String, String> fields;
    int typeCode, customerId;
    ACProgressFlower progressDialog;
    ResultListener listener;
    CardInfo model;
    String usn;
    ArrayList<String> labels;

    /**
     * Shows the progress indicator.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog = ProgressHelper.showProgress(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BlockInfoTask(Activity c, int typeCode, int customerId, CardInfo model, ResultListener listener) {
        this.c = c;
        this.typeCode = typeCode;
        this.customerId = customerId;
        this.model = model;
        this.listener = listener;
        blockCounts = new ArrayList<>();
        blockReasons = new ArrayList<>();

        // The user name source depends on the SMS login mode flag when the task is constructed,
        // not when it runs.
        if (!AppPreferences.getInstance(c).isSms())
            usn = LoginTask3.getUserName();
        else
            usn = LoginTask2.getUsername();
    }


    /**
     * Runs the card client info enquiry and parses the response, including
     * the block counts and block reasons.
     *
     * @return always null
     */

    protected String doInBackground(Void... urls) {
        String result = "";
        try {
            String glbUrl = VersionCheckTask.getApiUrl();
            JsonRowHandler jsonHandler = new JsonRowHandler();

            List<NameValuePair> data = new ArrayList<NameValuePair>();
            // The two arrays are paired by index, so they must keep the same length and order;
            // with customerId 1234 and typeCode 5, routineArgs is "3_1234_5".
            String[] dataNvp = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"},
                    values = {"post", "OFS.ENQUIRY", "3_" + customerId + "_" + typeCode, "globusCommand", "BLF.AI.CARD.CLIENT.INFO", "DRILL", usn};

            for (int i = 0; i < dataNvp.length; i++)
                data.add(new BasicNameValuePair(dataNvp[i], values[i]));
            boolean isSms = AppPreferences.getInstance(c).isSms();
            // Along with this task, a new task built from the same constructor arguments is passed
            // to postRequest, and the reply comes back as a string.
            result = CookieStore2.postRequest(c, glbUrl, data, isSms, this, new BlockInfoTask(c, typeCode, customerId, model, listener));

            BankingUtils.logEvent("Reactivateeee", ">>>>"+result);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(jsonHandler);
            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            inStream.setCharacterStream(new StringReader(result));
            reader.parse(inStream);

            // Copies every list and map the handler built; onPostExecute reads summary and json,
            // and collectTabValues reads fields.
            rows = jsonHandler.rows;
            labels = jsonHandler.headers;
            this.values = jsonHandler.captions;
            types = jsonHandler.footers;
            this.summary = jsonHandler.result;
            this.json = jsonHandler.json;
            fields = jsonHandler.values;

            blockCounts = collectTabValues("BLF.BLOCK.CNT");
            blockReasons = collectTabValues("BLF.BLK.REASON");


        } catch (Exception e) {
            e.printStackTrace();
        }
        // No result is returned; onPostExecute works only from the fields set above.
        return null;
    }

    /**
     * Finds the "tabfn" keys whose value contains the lookup text and returns the
     * non-empty values of the matching "tabv" keys.
     */
    public ArrayList<String> collectTabValues(String lookupText) {
        ArrayList<String> retVal = new ArrayList<>();
        ArrayList<String> earmark = new ArrayList<>();

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Both tests are substring matches, so a key such as "tabfn12" counts, and the value
            // only has to contain the lookup text somewhere.
            if (value.contains(lookupText) && key.contains("tabfn"))
                earmark.add(key);
        }
        // HashMap order is undefined, so the matched keys are put in key order, shorter keys
        // first, so that numbered keys follow their numbers.
        Collections.sort(earmark, CardBlockInfoTask.KEY_ORDER);

        for (int i = 0; i < earmark.size(); i++) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Each tabfn key names its value key: for "tabfn3" the value is read from "tabv3".
                // If fields holds tabfn3 = BLF.BLOCK.CNT and tabv3 = 2,
                // collectTabValues("BLF.BLOCK.CNT") returns ["2"].
                if (key.equals(earmark.get(i).replace("tabfn", "tabv"))) {
                    if (!value.isEmpty())
                        retVal.add(value);
                    // The search stops at the first matching key, and an empty value adds nothing,
                    // so the result can be shorter than earmark.
                    break;
                }
            }
        }

        return retVal;
    }


    /**
     * Dismisses the progress indicator and reports the result to the listener.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!c.isFinishing()) {
                progressDialog.dismiss();
            }

            // A null summary means the request or parse failed, and is reported as a failure.
            if (summary == null) {
                listener.onFailure("An error has occured, try again later.");
                return;
            }

            // If json is null, the catch below ends the method without calling the listener.
            BankingUtils.logEvent("jsonObject", ">>BLOCKKKKK>>" + json.toString());

            // A summary with null details counts as a failure, so onSuccess only ever gets a
            // summary whose details are set.
            if (summary.getDetails() != null) {
                listener.onSuccess(summary, blockCounts, blockReasons);
            } else {
                listener.onFailure("An error has occured, try again later.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome callback; onPostExecute calls onSuccess or onFailure at most once per run, and
     * neither if an exception is caught first.
     */
    public interface ResultListener {
        void onSuccess(Object summary, Object blockCounts, Object blockReasons);

        void onFailure(Object message);
    }
}
