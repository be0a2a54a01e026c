/*
 * Requests the card information for one account in the background and hands the parsed rows to a
 * caller-supplied callback. The constructor records the account position and picks the user name
 * according to the SMS preference. doInBackground posts a drill-down enquiry and parses the XML
 * reply through JsonRowHandler into cards. onPostExecute then reports onError when nothing was
 * parsed and onSuccess with the row list otherwise.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import com.norletec.application.model.CardInfo;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CardsInfoTask extends BusyAsyncTask {

    Activity activity;
    boolean silent;
    /**
     * Invoked from onPostExecute with either an error message or the parsed card rows; an
     * exception thrown inside it is caught and printed.
     */
    ResultCallback callback;
    int accPage, accIndex;
    /**
     * Here cardList is only handed on to the copy task given to sendRequest; the parsed results go
     * to cards instead.
     */
    ArrayList<CardInfo> cardList;
    String userId, message;
    ArrayList<String[]> cards;

    public CardsInfoTask(Activity activity, boolean silent, int accPage, int accIndex, ArrayList<CardInfo> cardList, ResultCallback callback) {
        this.activity = activity;
        this.accPage = accPage;
        this.accIndex = accIndex;
        this.silent = silent;
        this.cardList = cardList;
        this.callback = callback;
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            String urlStr = VersionCheckTask.getApiUrl();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            JsonRowHandler rowHandler = new JsonRowHandler();
            String[] fields =
                    {"method", "requestType", "routineArgs", "command", "enqname", "enqaction"};
            String[] values =
                    {"post", "OFS.ENQUIRY", "1_" + accIndex + "_" + accPage,
                            "globusCommand", "BLF.AI.CARD.CLIENT.INFO", "DRILL"};
            for (int i = 0; i < fields.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(fields[i], values[i]));
            }
            // The reply body comes back as a string; a new task built from the same arguments,
            // including the callback, is passed alongside this one.
            String resp =
                    CookieStore2.sendRequest(activity, urlStr, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this,
                            new CardsInfoTask(activity, silent, accPage, accIndex, cardList, callback));

            BankingUtils.logEvent("GetCardsInfooooo", ">>>>" + resp);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Entity references in the reply are not resolved from outside sources because both
            // external entity features are switched off.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(rowHandler);
            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            inStream.setCharacterStream(new StringReader(resp));
            xr.parse(inStream);
            // If the request or the parse throws, cards stays null and the callback receives the
            // error path.
            cards = rowHandler.rows;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // An empty row list is reported exactly like a failed request, with the same fixed
            // message.
            if (cards == null || cards.size() == 0) {
                callback.onError("An error has occured, try again later.");
            } else
                callback.onSuccess(cards);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Both methods take Object; this class passes a message string to onError and its ArrayList of
     * String[] card rows to onSuccess.
     */
    public interface ResultCallback {
        void onError(Object error);

        void onSuccess(Object response);
    }
}
