/*
 * Lists the customer's cards through a banking API enquiry and delivers the parsed rows to a
 * callback. The constructor chooses the user id by the SMS preference. doInBackground posts an
 * enquiry filtered on the stored customer number and parses the XML reply with JsonRowHandler into
 * a summary, headers and rows. onPostExecute shows an error toast if no rows were parsed;
 * otherwise it prepends a blank row, removes empty and "No Records Found" rows, and calls back. A
 * progress dialog covers the request when the network is up.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ThreeArgCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CardListTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * Set from the parser's result after a successful parse; onPostExecute works from rows only.
     */
    AccountSummary summary;
    Activity activity;
    ArrayList<String[]> rows;
    ArrayList<String> headers;
    ACProgressFlower progressDialog;
    ThreeArgCallback resultCallback;
    String userId;

    public CardListTask(Activity activity, ThreeArgCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }

    }

    @Override
    protected String doInBackground(Void... voids) {

        try {

            String url = VersionCheckTask.getApiUrl();

            JsonRowHandler handler = new JsonRowHandler();

            // The keys and values arrays are parallel, fourteen entries each, paired by index. The
            // numbered fieldName, operand, value and sort keys form two selection criteria:
            // CUSTOMER.NO equal to the stored CIF, and NO.SORT.OPTION equal to an empty value.
            String[] keys = {"method", "requestType","command","enqname","enqaction","user","fieldName:1:1:1","operand:1:1:1","value:1:1:1","sort:1:1:1","fieldName:2:1:1","operand:2:1:1","value:2:1:1","sort:2:1:1"};
            String[] values = {"post", "OFS.ENQUIRY", "globusCommand","BLF.E.CARDS.LIST","RUN",userId,"CUSTOMER.NO", "EQ",AppPreferences.getInstance(activity).getCif(),"none","NO.SORT.OPTION","EQ","","none"};

            List<NameValuePair> pairs = new ArrayList<>();

            for (int i = 0; i < keys.length; i++) {
                pairs.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // The post helper also receives this task and a fresh task built with the same
            // activity and callback.
            String responseXML = CookieStore2.postForm(activity, url, pairs, AppPreferences.getInstance(activity).isSms(), this, new CardListTask(activity, resultCallback));

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = parserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();

            // External entity resolution is switched off on the reader before the reply is parsed.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xmlReader.setContentHandler(handler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(responseXML));
            xmlReader.parse(inputSource);
            summary = handler.result;
            headers = handler.headers;
            rows = handler.rows;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (!activity.isFinishing() && progressDialog != null) {

                progressDialog.dismiss();
            }
            // rows stays null when the request or parse threw, so the user gets a toast and the
            // callback is not called.
            if (rows == null) {
                AppHelper.showToast(activity, "An error has occured, try again later");
                return;
            }
            String[] emptyHeaders = new String[5];
            for (int i = 0; i < emptyHeaders.length; i++) {
                emptyHeaders[i] = "";
            }

            // The placeholder has five empty cells, so the filter below never removes it and it
            // always leads the list.
            rows.add(0, emptyHeaders);

            // Removal happens on the first pass over headers, with i stepped back so the shifted
            // next row is still checked; if headers is empty, no row is removed. For example,
            // [placeholder, [], ["A"]] becomes [placeholder, ["A"]].
            for (int i = 0; i < rows.size(); i++) {
                for (int j = 0; j < headers.size(); j++) {

                    if (rows.get(i).length == 0 || rows.get(i)[0].equals("No Records Found")) {
                        rows.remove(i);
                        i--;
                        break;
                    }

                }
            }

            // The callback gets the filtered rows and two null arguments.
            resultCallback.accept(rows, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
        }
    }


}
