/*
 * Fetches the user's debit accounts in the background and hands them to a three-argument callback.
 * The constructor picks the user name according to the stored SMS preference. onPreExecute shows a
 * progress dialog when the network is up. doInBackground sends the account enquiry and parses the
 * XML reply into the rows and headers fields. onPostExecute cleans the rows, collects column 3 of
 * each row as the account list and calls the callback. If the request or parse failed, those
 * fields stay null, the exception in onPostExecute is caught and the callback is not called.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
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

public class DebitAccountTask2 extends BusyAsyncTask implements View.OnClickListener {
    ACProgressFlower progressDialog;
    ArrayList<String[]> rows;
    ArrayList<String> values;
    AccountSummary details;
    Spinner accountSpinner;
    Activity activity;
    String user;
    ThreeArgCallback callback;

    ArrayList<String> accountList;

    /**
     * Looks up the debit account spinner in the activity's layout. Takes the user name from
     * LoginTask3 when the SMS preference is off and from LoginTask2 when it is on; that name is
     * sent as the enquiry's user field.
     */
    public DebitAccountTask2(Activity activity, ThreeArgCallback callback) {
        this.activity = activity;
        this.callback = callback;
        accountSpinner = (Spinner) activity.findViewById(R.id.debitAccSpinner);
        AppPreferences pref = AppPreferences.getInstance(activity);
        boolean isSms = pref.isSms();

        if (!isSms) {
            user = LoginTask3.getUserName();
        } else {
            user = LoginTask2.getUsername();
        }

    }


    @Override
    protected String doInBackground(Void... voids) {
        try {


            String url = "";
            String xmlResult = "";

            url = VersionCheckTask.getApiUrl();

            List<NameValuePair> headingsItems = new ArrayList<NameValuePair>();

            JsonRowHandler parser = new JsonRowHandler();

            //Fetch debit accounts

            String[] headings = new String[]{"method",
                    "requestType", "routineName", "routineArgs", "command", "enqname", "enqaction", "user"};

            // Values pair with the headings by position, so both arrays must keep eight entries in
            // the same order; the loop below copies exactly eight pairs.
            String[] items = new String[]{"post",
                    "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "NONE", "globusCommand",
                    "BLF.E.MOF.LIST.ACCOUNT", "SELECTION", user};

            for (int h = 0; h < 8; h++) {
                headingsItems.add(new BasicNameValuePair(headings[h], items[h]));
            }


            try {

                // Passes this task and a fresh task built from the same activity and callback; the
                // reply comes back as an XML string.
                xmlResult = CookieStore2.sendRequest(activity, url, headingsItems, AppPreferences.getInstance(activity).isSms(), this, new DebitAccountTask2(activity, callback));


                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // External general and parameter entities are turned off so the parser does not
                // load outside resources named in the reply.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(parser);


                InputSource source = new InputSource();
                source.setEncoding("UTF-8");
                source.setCharacterStream(new StringReader(xmlResult));
                xr.parse(source);


                // A failure before this point leaves these fields unchanged, which on a new task
                // means null.
                details = parser.result;
                values = parser.headers;
                rows = parser.rows;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null; onPostExecute works only from the fields.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (progressDialog != null && !activity.isFinishing())
                progressDialog.dismiss();

            String[] emptyRow = new String[]{"", "", "", "", ""};

            // The blank row keeps its place in rows, but its empty fourth cell is later dropped
            // from the account list. For example, rows [A, B] become rows [blank, A, B] and list
            // [A3, B3].
            rows.add(0, emptyRow);

            accountList = new ArrayList<>();

            for (int x = 0; x < rows.size(); x++) {
                // Repeats the checks up to values.size() times at the same index, so that many
                // consecutive empty or "No Records Found" rows can be removed before the row at x
                // is read; an empty headers list removes nothing.
                for (int v = 0; v < values.size() && x < rows.size(); v++) {
                    if (rows.get(x).length == 0) {
                        rows.remove(x);
                    } else if (rows.get(x)[0].equals("No Records Found")) {
                        rows.remove(x);
                    }
                }

                // A kept row with fewer than four cells throws here; the outer catch swallows it
                // and the callback is skipped.
                if (x < rows.size())
                    accountList.add(rows.get(x)[3]);

            }


            // Drops blank entries; decrementing x after a removal re-checks the element that
            // shifted into that slot.
            for (int x = 0; x < accountList.size(); x++) {
                if (accountList.get(x).equals("")) {
                    accountList.remove(x--);
                }
            }
            callback.accept(rows, accountList, null);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        try {
            // Without network no dialog is created, so progressDialog stays null and onPostExecute
            // skips dismissing it.
            if (AppHelper.isNetworkAvailable(activity)) {
                this.progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
