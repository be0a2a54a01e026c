/*
 * Runs two OFS.ENQUIRY requests in sequence on the worker thread and hands currency choices and
 * account details to a ThreeArgCallback. The first request asks the BLF.AI.ACCOUNT.WED enquiry for
 * a DRILL with routine arguments built from tabIndex, and a BeneficiaryXmlHandler parses the reply
 * into a TransferDetails. The second asks for the CURRENCY dropdown of the FUNDS.TRANSFER
 * ,AI.WEDDING version, and a JsonRowHandler parses it into rows. onPostExecute cleans, sorts and
 * reorders those rows, builds the currency labels that match filterNames and passes them, with the
 * TransferDetails, to the callback.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CurrencyListTask extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Substrings tested against the fixed currency labels in onPostExecute. A label is kept when
     * it contains any of them.
     */
    ArrayList<String> filterNames;
    String userId, sessionKey, companyId;
    ACProgressFlower progressDialog;
    Activity activity;
    /**
     * Rows from the CURRENCY dropdown reply. Their first cell is compared with USD, EUR and LBP
     * during reordering.
     */
    ArrayList<String[]> currencyRows;
    String tabValue, accountId;
    /**
     * usdRow, eurRow and lbpRow hold the rows pulled out during reordering. Each stays null when
     * no row has that code.
     */
    String userKey, usdRow[], eurRow[], lbpRow[];

    /**
     * Filled from the first reply and passed as the callback's second argument.
     */
    TransferDetails result;
    int tabIndex;
    ThreeArgCallback resultCallback;

    public CurrencyListTask(Activity activity, int tabIndex, ArrayList<String> filterNames,
                            ThreeArgCallback resultCallback) {
        this.activity = activity;
        this.tabIndex = tabIndex;
        this.resultCallback = resultCallback;
        this.filterNames = filterNames;
        // userId is sent as the user parameter of the first request. It comes from LoginTask3 when
        // the SMS preference is off and from LoginTask2 when it is on.
        if (!AppPreferences.getInstance(activity).isSms())
            this.userId = LoginTask3.getUserName();
        else
            this.userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String link = VersionCheckTask.getApiUrl();
            String method = "post";
            String requestType = "OFS.ENQUIRY";
            String command = "globusCommand";
            String enqName = "BLF.AI.ACCOUNT.WED";
            String operation = "DRILL";
            String response = "";

            JsonRowHandler currencyHandler = new JsonRowHandler();
            BeneficiaryXmlHandler beneficiaryHandler = new BeneficiaryXmlHandler();

            String context = Integer.toString(tabIndex);
            // For tabIndex 2 this gives "1_1_2".
            String routineArgs = "1_1_" + context;
            String[] w = new String[]{
                    "method", "requestType", "routineArgs",
                    "command", "enqname", "enqaction", "user"
            };

            String[] q = new String[]{method, requestType, routineArgs, command, enqName,
                    operation, userId};

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < w.length; ++i) {
                pairs.add(new BasicNameValuePair(w[i], q[i]));
            }
            // Here and for the second request, sendRequest is given this task and a new task built
            // with the same constructor arguments.
            response = CookieStore2.sendRequest(activity, link, pairs, AppPreferences.getInstance(activity)
                            .isSms(),
                    this, new CurrencyListTask(activity, tabIndex, filterNames, resultCallback));

            SAXParserFactory spf2 = SAXParserFactory.newInstance();
            SAXParser sp2 = spf2.newSAXParser();
            XMLReader xr = sp2.getXMLReader();

            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            ContentHandler handler = beneficiaryHandler;
            xr.setContentHandler(handler);
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(response));
            xr.parse(is2);
            // The first reply supplies only result. The rows used below come from the second
            // request.
            result = ((BeneficiaryXmlHandler) handler).result;

            w = new String[]{
                    "method", "requestType", "application",
                    "version", "command", "enqname", "enqaction"
            };

            q = new String[]{method, requestType, "FUNDS.TRANSFER", ",AI.WEDDING", command,
                    "CURRENCY", "DROPDOWN"};

            List<NameValuePair> pairs2 = new ArrayList<NameValuePair>();
            for (int i = 0; i < w.length; ++i) {
                pairs2.add(new BasicNameValuePair(w[i], q[i]));
            }
            response = CookieStore2.sendRequest(activity, link, pairs2, AppPreferences.getInstance(activity)
                            .isSms(),
                    this, new CurrencyListTask(activity, tabIndex, filterNames, resultCallback));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr2 = sp.getXMLReader();

            xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);

            xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            ContentHandler handler2 = currencyHandler;
            xr2.setContentHandler(handler2);

            InputSource is3 = new InputSource();
            is3.setEncoding("UTF-8");
            is3.setCharacterStream(new StringReader(response));
            xr2.parse(is3);
            // currencyRows stays null if either request or either parse threw. In that case
            // onPostExecute shows the failure instead of invoking the callback.
            currencyRows = ((JsonRowHandler) handler2).rows;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // Zero-length rows are dropped first. The i-- after each removal re-checks the index
            // that the next row has shifted into, so [[], [], ["USD"]] ends as [["USD"]].
            for (int i = 0; i < currencyRows.size(); i++) {

                String[] parts = currencyRows.get(i);
                if (parts.length == 0) {
                    currencyRows.remove(i--);
                }
            }
            // Sorts by first cell, ignoring case by upper-casing both sides, so "eur" sorts after
            // "AED" and before "GBP".
            Comparator<String[]> comparator = new Comparator<String[]>() {
                @Override
                public int compare(String[] arg0, String[] arg1) {
                    return arg0[0].toUpperCase().compareTo(arg1[0].toUpperCase());
                }
            };
            Collections.sort(currencyRows, comparator);
            // take USD, EUR & LBP out and re-insert them after the first row
            for (int i = 0; i < currencyRows.size(); i++) {
                String[] parts = currencyRows.get(i);
                if (parts.length == 0) {
                    currencyRows.remove(i--);
                } else if (currencyRows.get(i)[0].trim().toUpperCase().equals("USD")) {
                    usdRow = currencyRows.get(i);
                    currencyRows.remove(i--);
                } else if (currencyRows.get(i)[0].trim().toUpperCase().equals("LBP")) {
                    lbpRow = currencyRows.get(i);
                    currencyRows.remove(i--);
                } else if (currencyRows.get(i)[0].trim().toUpperCase().equals("EUR")) {
                    eurRow = currencyRows.get(i);
                    currencyRows.remove(i--);
                }
            }
            // Each insert at index 1 pushes the earlier ones down. [X, Y] becomes [X, EUR, Y],
            // then [X, USD, EUR, Y], then [X, LBP, USD, EUR, Y]. With no other row left they go
            // in at index 0.
            int at = Math.min(1, currencyRows.size());
            if (eurRow != null)
                currencyRows.add(at, eurRow);
            if (usdRow != null)
                currencyRows.add(at, usdRow);

            if (lbpRow != null) {
                lbpRow[0] = lbpRow[0];
                // The LBP row needs at least two cells, and its second cell is replaced with a
                // fixed label before re-insertion. A shorter row throws, and since currencyRows is
                // not null, the catch then shows no toast.
                lbpRow[1] = "Lebanese Pounds";
                currencyRows.add(at, lbpRow);
            }


            ArrayList<String> currencies = new ArrayList<String>();
            ArrayList<String> filteredCurrencies = new ArrayList<String>();

            // The labels passed to the callback come from these two fixed strings.
            currencies.add(0, "Lebanese Pounds (LBP)");
            currencies.add(1, "US Dollar (USD)");
            for (int i = 0; i < currencies.size(); i++) {
                for (int j = 0; j < filterNames.size(); j++) {
                    // This is a case-sensitive substring test. A filter of "USD" or "Dollar" keeps
                    // "US Dollar (USD)", and a label matching two filters is added twice.
                    if (currencies.get(i).contains(filterNames.get(j))) {
                        filteredCurrencies.add(currencies.get(i));
                    }
                }
            }

            // Removes the duplicates the nested loop can add.
            filteredCurrencies = AppHelper.distinctList(filteredCurrencies);
            // The third argument is null here. The TransferDetails comes from the field, because
            // the result parameter shadows it.
            resultCallback.accept(filteredCurrencies, this.result, null);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request has no currencies to pass on, so its failure is shown here.
            if (currencyRows == null)
                AppHelper.showToast(activity, "Transaction cannot be processed");
        }

    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
        switch (view) {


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

}
