/*
 * Fetches exchange rates by running an enquiry in the background and reports the result through
 * ResultCallback. The constructor picks a user name from the login task that matches the SMS
 * preference. doInBackground sends six fixed request fields, logs the raw reply and parses it into
 * rows, headers, summary, captions and footers. onPostExecute then calls onResult when at least
 * one row was parsed and onError otherwise, with no progress dialog shown at any step.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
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

public class ExchangeRateTask extends BusyAsyncTask {
    AccountSummary details;
    ArrayList<String> labels;
    ArrayList<String[]> rows;
    ArrayList<String> values;
    Activity activity;
    ArrayList<String> extras;
    ResultCallback callback;
    String user;

    public ExchangeRateTask(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        AppPreferences pref = AppPreferences.getInstance(activity);
        boolean isSms = pref.isSms();

        if(!isSms){
            user = LoginTask3.getUserName();

        }else{
            user = LoginTask2.getUsername();
        }
    }


    /**
     * Results are passed as plain Objects: onResult receives the rows list and the captions list,
     * and onError receives a message string.
     */
    public interface ResultCallback {
        void onResult(Object details, Object result);

        void onError(Object details);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {

            String url = "";

            url = VersionCheckTask.getApiUrl();

            List<NameValuePair> headingsItems=new ArrayList<NameValuePair>();
            List<NameValuePair> results = new ArrayList<NameValuePair>();

            JsonRowHandler parser = new JsonRowHandler();

            String[] headings=new String[]{"method",
                    "requestType", "routineName", "command","enqname","enqaction"};

            // Six values matched by position to the six headings above; the enquiry action is RUN
            // and no user field is sent.
            String[] items=new String[]{"post",
                    "OFS.ENQUIRY","OS.GET.COMPOSITE.SCREEN.XML","globusCommand",
                    "BLF.E.AI.151","RUN"};

            for(int h=0; h<6; h++)
            {
                headingsItems.add(new BasicNameValuePair(headings[h],items[h]));
            }


            String xmlResult;
            try
            {
                // Copies the stored SMS preference into a local flag that is passed on to the
                // request.
                boolean isSms = false;
                if (!AppPreferences.getInstance(activity).isSms()) {
                    isSms = false;
                } else {
                    isSms = true;
                }

                xmlResult = CookieStore2.sendRequest(activity, url,headingsItems, isSms, this, new ExchangeRateTask(activity, callback));

                // Logs the whole raw reply before parsing.
                BankingUtils.logEvent("GetExchangeRateAsync", ">>>>>>" + xmlResult);


                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(parser);


                InputSource source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(xmlResult));
                xr.parse(source);


                // Only rows and captions reach the callback; headers, summary and footers are kept
                // as fields only.
                rows = parser.rows;
                values = parser.headers;
                details = parser.result;
                labels = parser.captions;
                extras = parser.footers;

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null; onPostExecute decides success from the rows field.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

            // A failed request or parse leaves rows null, and an empty reply leaves it empty; both
            // cases go to onError with a fixed message. For example, zero parsed rows gives
            // onError and one row gives onResult.
            if (rows != null && rows.size() > 0)
                callback.onResult(rows, this.labels);
            else
                callback.onError("An error has occured, try again later.");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
