/*
 * Fetches a card's client info and reports the result to a caller-supplied callback. onPreExecute
 * shows a progress dialog unless the task is silent. doInBackground posts a fixed enquiry request
 * through CookieStore2, parses the XML reply with a JsonRowHandler, and keeps its rows and summary
 * in fields. onPostExecute then reads those fields, dismisses the dialog and calls onSuccess or
 * onError on the listener.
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
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CardInfoTask2 extends BusyAsyncTask {
    String userId;
    ACProgressFlower progressDialog;
    /**
     * Set from the handler only after a successful parse; it stays null if any earlier step
     * throws, and onPostExecute treats that as an error.
     */
    ArrayList<String[]> rows;
    ArrayList<String> titles;
    ArrayList<String> subtitles;
    AccountSummary clientInfo;
    int enquiryAction;
    Activity activity;
    ArrayList<String> headers;
    boolean silent;
    ArrayList<CardInfo> cards;
    ResultCallback listener;
    /**
     * Starts empty so onSuccess still gets a string when rows were parsed but reading the summary
     * failed, for example when handler.result is null and getSummary throws after rows was already
     * assigned.
     */
    String summary = "";

    public CardInfoTask2(Activity activity, boolean isSplash, int accountSeq, ArrayList<CardInfo> cards, ResultCallback listener) {
        this.activity = activity;
        this.silent = isSplash;
        this.enquiryAction = accountSeq;
        this.cards = cards;
        this.listener = listener;
        // The username source follows the login mode: LoginTask2 when SMS mode is on, otherwise
        // LoginTask3.
        if (AppPreferences.getInstance(activity).isSms())
            userId = LoginTask2.getUsername();
        else
            userId = LoginTask3.getUserName();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String baseUrl = VersionCheckTask.getApiUrl();
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            JsonRowHandler handler = new JsonRowHandler();
            // headerMap and headerValues are parallel arrays: entry k of one names entry k of the
            // other. The loop below walks headerMap's length, so a missing value would throw and
            // be caught below. The enquiry action is the constructor's accountSeq as text, for
            // example 3 becomes "3".
            String[] headerMap = new String[]{"method", "requestType", "routineName", "command", "enqname", "enqaction",};
            String[] headerValues = new String[]{"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.CARD.CLIENT.INFO", this.enquiryAction + ""};


            for (int k = 0; k < headerMap.length; k++) {
                nameValuePairs.add(new BasicNameValuePair(headerMap[k], headerValues[k]));
            }

            String xml = CookieStore2.sendRequest(activity, baseUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new CardInfoTask2(activity, silent, enquiryAction, cards, listener));

            BankingUtils.logEvent("GetCardsMoreeeeeeeee", ">>>>" + xml);
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();

            // Create an XMLReader from the SAXParser
            XMLReader xmlReader = saxParser.getXMLReader();
            // Turning off external general and parameter entities stops a DOCTYPE in the reply
            // from making the parser load outside resources.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);


            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            // With a character stream set, InputSource ignores the declared encoding and the text
            // is read exactly as it sits in the string.
            inputSource.setCharacterStream(new StringReader(xml));


            // Parse the XML response.
            xmlReader.parse(inputSource);
            this.rows = handler.rows;
            clientInfo = handler.result;
            // If the handler produced no result object this throws and is caught, but rows keeps
            // the value assigned just above.
            summary = clientInfo.getSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null; the outcome travels through rows and summary instead.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The dialog exists only when not silent, matching onPreExecute; it is left alone if
            // the activity is already finishing.
            if (!silent) {
                if (!activity.isFinishing())
                    progressDialog.dismiss();
            }
            // Success needs at least one row, so a null or empty list gives the caller the fixed
            // error message instead.
            if (rows != null && rows.size() != 0) {
                listener.onSuccess(rows, summary);
            } else {
                listener.onError("An error has occured, try again later.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (!silent)
                progressDialog = ProgressHelper.showProgress(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess receives the parsed row list and the summary string typed as Object; onError
     * receives the message text.
     */
    public interface ResultCallback {
        void onSuccess(Object result, Object Summary);

        void onError(Object error);
    }
}
