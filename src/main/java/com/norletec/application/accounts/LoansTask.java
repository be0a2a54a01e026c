/*
 * Loads one kind of loan-like product list from the core banking API and shows it in the
 * activity's loans list, with pull-to-refresh. The loanType string selects one of five fixed
 * enquiry requests. doInBackground sends the chosen request as form pairs through
 * CookieStore2.postRequest, parses the XML reply with a SAX reader and JsonRowHandler, and keeps
 * the handler's rows in records. onPostExecute removes the server's "no records" rows, shows
 * either the adapter or the no-data text and toast, and installs a refresh listener that runs a
 * silent new task. onPreExecute shows the spinner only when the task is online and not silent.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.LoansAdapter;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoansTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    ListView loansList;
    ACProgressFlower progressDialog;
    boolean silent;
    SwipeRefreshLayout refreshLayout;
    TextView noDataText;
    String loanType;

    public LoansTask(Activity activity, boolean silent, String loanType) {
        this.activity = activity;
        this.silent = silent;
        this.loanType = loanType;
        loansList = (ListView) activity.findViewById(R.id.loansList);
        refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        noDataText = (TextView) activity.findViewById(R.id.noDataTxt);
    }

    /**
     * Parsed reply rows, each a String array whose first cell is checked for empty-result wording.
     * The field stays null if any step in doInBackground failed.
     */
    ArrayList<String[]> records;

    @Override
    protected String doInBackground(Void... params) {
        try {

            String apiUrl = VersionCheckTask.getApiUrl();
            JsonRowHandler handler = new JsonRowHandler();
            // Any loanType other than the five handled below leaves both arrays null, so the pair
            // loop throws, the catch logs it, records stays null, and the no-data text appears.
            String[] methodKeys = null;
            String[] methodValues = null;
            // Keys and values pair up by position, so each branch's two arrays must keep the same
            // order. Corporate loans send six pairs and run the enquiry with RUN.
            if (loanType.equals("corporate_loans")) {
                methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineName"
                        , "command"
                        , "enqname"
                        , "enqaction"
                };
                methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "OS.GET.COMPOSITE.SCREEN.XML"
                        , "globusCommand"
                        , "BLF.AI.CORPORATE.LOANS"
                        , "RUN"
                };

            } else if (loanType.equals("letters_credit")) {
                // Letters of credit and letters of guarantee add routineArgs NONE, for seven
                // pairs, and use the SELECTION action instead of RUN.
                methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineName"
                        , "routineArgs"
                        , "command"
                        , "enqname"
                        , "enqaction"
                };
                methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "OS.GET.COMPOSITE.SCREEN.XML"
                        , "NONE"
                        , "globusCommand"
                        , "BLF.AI.LETTER.OFCREDIT"
                        , "SELECTION"
                };
            } else if (loanType.equals("letters_guar")) {
                methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineName"
                        , "routineArgs"
                        , "command"
                        , "enqname"
                        , "enqaction"
                };
                methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "OS.GET.COMPOSITE.SCREEN.XML"
                        , "NONE"
                        , "globusCommand"
                        , "BLF.AI.NOFILE.LG"
                        , "SELECTION"
                };
            } else if (loanType.equals("retail_loans")) {
                // Retail loans and card loans reuse the corporate six-pair layout and differ only
                // in the enquiry name.
                methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineName"
                        , "command"
                        , "enqname"
                        , "enqaction"
                };
                methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "OS.GET.COMPOSITE.SCREEN.XML"
                        , "globusCommand"
                        , "BLF.AI.RETLOANS.MYBLF"
                        , "RUN"
                };
            } else if (loanType.equals("cards_loans")) {
                methodKeys = new String[]{
                        "method"
                        , "requestType"
                        , "routineName"
                        , "command"
                        , "enqname"
                        , "enqaction"
                };
                methodValues = new String[]{
                        "post"
                        , "OFS.ENQUIRY"
                        , "OS.GET.COMPOSITE.SCREEN.XML"
                        , "globusCommand"
                        , "BLF.AI.CREDIT.CARDS"
                        , "RUN"
                };
            }

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The loop runs over methodKeys.length, so each values array must be at least as long
            // as its keys array.
            for (int i = 0; i < methodKeys.length; i++) {
                BasicNameValuePair nameValuePair = new BasicNameValuePair(methodKeys[i], methodValues[i]);
                nameValuePairs.add(nameValuePair);
            }
            // The SMS preference flag goes into the request along with this task and a new
            // LoansTask built from the same arguments.
            String response = CookieStore2.postRequest(activity, apiUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new LoansTask(activity, silent, loanType));
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser()
                    .getXMLReader();
            // Switching off external general and parameter entities stops the parser from loading
            // outside resources named in the reply's DTD.
            xmlReader.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
            InputSource inputSource = new InputSource();
            // Because a character stream is set, the reader reads characters directly, and the
            // encoding value applies only to byte streams.
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(response));
            xmlReader.parse(inputSource);
            // AsyncTask runs onPostExecute on the UI thread after doInBackground returns, so
            // records is complete when it is read there.
            records = handler.rows;
        } catch (Exception e) {
            // Any failure while building, sending or parsing is only logged and leaves records
            // null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // dismiss the progress dialog after receiving data from API
        try {
            if (!activity.isFinishing()) {
                // The spinner exists only for non-silent runs that found a network.
                if (!silent && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // drop the server's "no records" placeholder rows
            for (int i = 0; records != null && i < records.size(); i++) {
                // Each first cell is compared case-insensitively with three fixed phrases, and the
                // extra lowercasing does not change the result. After a removal, i steps back so
                // the row that slid into slot i is checked too. For example, if rows 0 and 1 both
                // match, removing row 0 moves the old row 1 to index 0, and i-- makes the next
                // pass test it.
                if (records.get(i)[0].toLowerCase().equalsIgnoreCase("no records found")
                        || records.get(i)[0].toLowerCase().equalsIgnoreCase("no records are found")
                        || records.get(i)[0].toLowerCase().equalsIgnoreCase("no records could be found")) {
                    records.remove(i);
                    i--;
                }
            }
            // If every row was a placeholder, the list is now empty and takes the no-data path.
            if (records == null || records.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "No data found.");
            } else {
                noDataText.setVisibility(View.GONE);
                LoansAdapter adapter = new LoansAdapter(activity, records, loanType);
                loansList.setAdapter(adapter);
            }

            refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Each pull runs a fresh silent task of the same loanType, because an
                            // AsyncTask executes only once.
                            new LoansTask(activity, true, loanType).execute();
                        }
                    }
            );
            // The refresh indicator is stopped whether or not rows were found.
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // before making http calls

        try {
            // Offline runs show only the no-internet toast and leave progressDialog null.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
