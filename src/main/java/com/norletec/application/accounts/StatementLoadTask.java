/*
 * Loads one account statement page from the enquiry API and shows it in a list inside a given
 * view. The period constructor works out start and end dates from "this month" or "previous month"
 * and marks the task as a first load. The other constructor takes explicit dates and an enquiry
 * action. When refreshMode is false, doInBackground sends a drill request and then a RUN request;
 * when it is true, it sends one request that carries actionType. It then reads the XML directly or
 * from a JSON "arc" field, builds StatementItems and, with the PFM preference on, attaches
 * PfmEntry objects by reference. onPostExecute drops placeholder rows, sets showEmpty and then
 * either creates a new list adapter or appends to the existing one. Callers must set refreshMode
 * before execute, because both onPreExecute and doInBackground read it.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.adapters.StatementAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.PfmEntry;
import com.norletec.application.model.StatementItem;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.common.beans.AccountBean;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StatementLoadTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * Stays null unless the PFM preference is on and the response has a "pfm" array.
     */
    ArrayList<PfmEntry> pfmItems;
    String userId = "";
    String startDate = "";
    String endDate = "";
    /**
     * Read nowhere except to forward it to the tasks built for sendRequest.
     */
    boolean current;
    /**
     * Set to true in onPreExecute and back to false in onPostExecute, even when no network was
     * found.
     */
    public boolean loading = false;
    /**
     * Value of the handler's first result; onPostExecute uses it to decide showEmpty.
     */
    String summary;
    ProgressBar progressBar;
    /**
     * rowValues and statementRows are index-aligned: item k wraps row k, and onPostExecute removes
     * the same index from both lists.
     */
    ArrayList<String[]> rowValues;
    ArrayList<String> headers;
    ArrayList<StatementItem> statementRows;
    /**
     * Rows whose first value contains this marker are removed in onPostExecute.
     */
    String noEntryMarker = "NO ENT";
    Activity activity;
    AccountBean account;
    View view;
    /**
     * Set by the caller before execute. When true, the task sends one request with actionType,
     * shows the progress bar instead of the swipe spinner, and appends rows to the existing
     * adapter instead of replacing it.
     */
    public boolean refreshMode;
    String period = "";
    /**
     * Defaults to 2 for the period constructor and is sent as enqaction only in refresh mode.
     */
    int actionType = 2;
    /**
     * Starts false and is set only in onPostExecute, from the summary text or from finding no
     * rows.
     */
    public boolean showEmpty = false;
    SwipeRefreshLayout swipeRefresh;
    TextView noDataText;
    ListView listView;
    boolean allowEdit = true;
    /**
     * True only for the period constructor. It decides which constructor builds the task copy
     * passed to each sendRequest, so that copy carries the same period or the same dates.
     */
    boolean firstLoad;
    /**
     * True selects the enquiry name ending in ".ASC".
     */
    boolean sortAscending;
    String enquiryName;

    public StatementLoadTask(Activity activity, View view, AccountBean account, boolean current,
                             String period, ProgressBar progressBar, String enquiryName, boolean allowEdit, boolean sortAscending) {
        this.activity = activity;
        this.view = view;
        this.current = current;
        this.account = account;
        this.period = period;
        this.progressBar = progressBar;
        this.firstLoad = true;
        this.allowEdit = allowEdit;
        this.sortAscending = sortAscending;
        this.enquiryName = enquiryName;
        // The view must contain these three ids. If one is missing, the field is null and later
        // calls on it throw inside the try blocks, which only print the error.
        swipeRefresh = view.findViewById(R.id.swipe);
        noDataText = view.findViewById(R.id.noDataTxt);
        listView = view.findViewById(R.id.statsList);

        // userId comes from whichever login flow is active and is sent as the "user" request
        // parameter.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }


        // Both date fields stay "" for any other period value and are sent empty. A null period
        // throws a NullPointerException here.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US);
        // The digits in this pattern are literal text, so it always prints day 01 of the month of
        // the date it formats.
        SimpleDateFormat dfMonth = new SimpleDateFormat("01-MM-yyyy", java.util.Locale.US);
        if (period.equals("this month")) {
            // For a 30-day month, startDate is built from day 30 and endDate from day 01 of the
            // same month. Each value is then passed through AppHelper.reformatDateDmyToYmd and has
            // its spaces removed.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            long monthEnd = c.getTimeInMillis();
            startDate = df.format(c.getTime());
            startDate = AppHelper.reformatDateDmyToYmd(startDate);
            startDate = startDate.replace(" ", "");
            endDate = dfMonth.format(monthEnd);
            endDate = AppHelper.reformatDateDmyToYmd(endDate);
            endDate = endDate.replace(" ", "");
        } else if (period.equals("previous month")) {
            Calendar calendarPv = Calendar.getInstance();
            // Subtracting a month and then setting the day to that month's maximum gives the last
            // day of the previous month, whatever today's day number is.
            calendarPv.add(Calendar.MONTH, -1);
            calendarPv.set(Calendar.DAY_OF_MONTH, calendarPv.getActualMaximum(Calendar.DAY_OF_MONTH));
            long monthPvEnd = calendarPv.getTimeInMillis();
            // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long
            // value formats as a date.
            startDate = df.format(calendarPv.getTimeInMillis());
            startDate = AppHelper.reformatDateDmyToYmd(startDate);
            startDate = startDate.replace(" ", "");

            endDate = dfMonth.format(monthPvEnd);
            endDate = AppHelper.reformatDateDmyToYmd(endDate);
            endDate = endDate.replace(" ", "");
        }
    }

    public StatementLoadTask(Activity activity, View view, AccountBean account, String startDate,
                             String endDate, boolean current, ProgressBar progressBar, int actionType,
                             String enquiryName, boolean allowEdit, boolean sortAscending) {
        this.activity = activity;
        this.view = view;
        this.current = current;
        this.account = account;
        this.startDate = startDate;
        this.endDate = endDate;
        this.progressBar = progressBar;
        this.actionType = actionType;
        this.enquiryName = enquiryName;
        this.allowEdit = allowEdit;
        this.sortAscending = sortAscending;

        this.firstLoad = false;
        swipeRefresh = view.findViewById(R.id.swipe);
        noDataText = view.findViewById(R.id.noDataTxt);
        listView = (ListView) view.findViewById(R.id.statsList);
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
    }


    @Override
    protected String doInBackground(Void... params) {
        String response = "";
        // Reset on every run, so a refresh holds only the newly fetched rows, which onPostExecute
        // then appends.
        statementRows = new ArrayList<>();
        String url = VersionCheckTask.getApiUrl();
        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
        JsonRowHandler rowHandler = new JsonRowHandler();
        try {
            String enq = "BLF.ARC.CUS.STMTBOOK.MYBLF";
            if (sortAscending)
                enq = "BLF.ARC.CUS.STMTBOOK.MYBLF.ASC";
            if (!refreshMode) {
                params1 = new ArrayList<NameValuePair>();
                String[] initialParams = {
                        "method", "requestType", "routineArgs", "command", "enqname", "enqaction", "previousEnqs", "drillaction",
                };
                // routineArgs is "1_" followed by the account page and index; page 2 and index 5
                // give "1_2_5".
                String[] initialParamValues = {"post", "OFS.ENQUIRY", "1_" + account.getAcc_page() + "_" + account.getAcc_index(),
                        "globusCommand", "BLF.AI.TERM.DEP.MYBLF", "DRILL", "_BLF.AI.TERM.DEP.MYBLF_", "COS"};
                for (int k = 0; k < initialParams.length; k++) {
                    params1.add(new BasicNameValuePair(initialParams[k], initialParamValues[k]));
                }

                // Drill request first; its response is not used
                if (firstLoad) {
                    // The drill request always uses the fixed term deposit enquiry names, whatever
                    // enq is set to.
                    CookieStore2.sendRequest(activity, url, params1, AppPreferences.getInstance(activity).isSms(), this,
                            new StatementLoadTask(activity, view, account, current, period, progressBar, enquiryName, allowEdit, sortAscending));
                } else {
                    CookieStore2.sendRequest(activity, url, params1, AppPreferences.getInstance(activity).isSms(), this,
                            new StatementLoadTask(activity, view, account, startDate, endDate, current, progressBar, actionType,
                                    enquiryName, allowEdit, sortAscending));
                }

                params1 = new ArrayList<NameValuePair>();
                String[] runParams = {
                        "method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1",
                        "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1"
                };
                // The RUN request filters START.DATE and END.DATE with EQ on the computed dates
                // and uses enq as the enquiry name.
                String[] runParamValues = {"post", "OFS.ENQUIRY", "globusCommand", enq, "RUN",
                        userId, "START.DATE", "EQ", startDate, "none", "END.DATE", "EQ", endDate, "none"};

                for (int i = 0; i < runParams.length; i++) {
                    params1.add(new BasicNameValuePair(runParams[i], runParamValues[i]));
                }

                // Test mode adds an "account" pair of the form page_index, for example "2_5".
                if (AppConstants.isTestMode) {
                    params1.add(new BasicNameValuePair("account", account.getAcc_page() + "_" + account.getAcc_index()));
                }

                if (firstLoad) {
                    response = CookieStore2.sendRequest(activity, url, params1, AppPreferences.getInstance(activity).isSms(), this,
                            new StatementLoadTask(activity, view, account, current, period, progressBar, enquiryName, allowEdit, sortAscending));
                } else {
                    response = CookieStore2.sendRequest(activity, url, params1, AppPreferences.getInstance(activity).isSms(), this,
                            new StatementLoadTask(activity, view, account, startDate, endDate, current, progressBar, actionType,
                                    enquiryName, allowEdit, sortAscending));
                }

            } else {
                if (refreshMode) {
                    params1 = new ArrayList<NameValuePair>();
                    String[] otherParams = {
                            "method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1",
                            "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1"
                    };
                    // actionType is turned into a string here; the default gives "2".
                    String[] otherParamValues = {"post", "OFS.ENQUIRY", "globusCommand", enq, actionType + "",
                            userId, "START.DATE", "EQ", startDate, "none", "END.DATE", "EQ", endDate, "none"};

                    for (int i = 0; i < otherParams.length; i++) {
                        params1.add(new BasicNameValuePair(otherParams[i], otherParamValues[i]));
                    }

                    if (AppConstants.isTestMode) {
                        params1.add(new BasicNameValuePair("account", account.getAcc_page() + "_" + account.getAcc_index()));
                    }


                    if (firstLoad) {
                        response = CookieStore2.sendRequest(activity, url, params1, AppPreferences.getInstance(activity).isSms(), this,
                                new StatementLoadTask(activity, view, account, current, period, progressBar, enquiryName, allowEdit, sortAscending));
                    } else {
                        response = CookieStore2.sendRequest(activity, url, params1, AppPreferences.getInstance(activity).isSms(), this,
                                new StatementLoadTask(activity, view, account, startDate, endDate, current, progressBar, actionType,
                                        enquiryName, allowEdit, sortAscending));
                    }
                }
            }
            // With PFM off, a response that is not valid JSON is parsed whole as XML, and a JSON
            // response is parsed only through its "arc" string. With PFM on, the response must be
            // JSON; otherwise JSONObject throws and the catch leaves rowValues null.
            if (!AppPreferences.getInstance(activity).isPfm()) {
                if (!BankingUtils.isValidJson(response)) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xr.setContentHandler(rowHandler);
                    BankingUtils.logEvent("aCCOUNTsTATEMENT>>>>>>>>", response);
                    InputSource is = new InputSource();
                    is.setEncoding("UTF-8");
                    is.setCharacterStream(new StringReader(response));
                    xr.parse(is);
                    // If the handler produced no results, get(0) throws before rowValues is
                    // assigned, so onPostExecute takes its no-data branch.
                    summary = rowHandler.results.get(0).getValue();
                    rowValues = rowHandler.rows;
                    headers = rowHandler.headers;

                    // One StatementItem is made for each row, in the same order, which keeps the
                    // two lists index-aligned.
                    for (int k = 0; k < rowValues.size(); k++) {
                        StatementItem item = new StatementItem();
                        item.setValues(rowValues.get(k));
                        statementRows.add(item);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // JSON without "arc" leaves rowValues null and statementRows empty, so
                    // onPostExecute reports no transactions.
                    if (jsonObject.has("arc")) {
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        xr.setContentHandler(rowHandler);
                        BankingUtils.logEvent("aCCOUNTsTATEMENT>>>>>>>>", response);
                        InputSource is = new InputSource();
                        is.setEncoding("UTF-8");
                        is.setCharacterStream(new StringReader(jsonObject.getString("arc")));
                        xr.parse(is);
                        summary = rowHandler.results.get(0).getValue();
                        rowValues = rowHandler.rows;
                        headers = rowHandler.headers;

                        for (int k = 0; k < rowValues.size(); k++) {
                            StatementItem item = new StatementItem();
                            item.setValues(rowValues.get(k));
                            statementRows.add(item);
                        }
                    }

                }
            } else {
                // In PFM mode, "arc" is parsed first so that statementRows already exist when PFM
                // items are matched below.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("arc")) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xr.setContentHandler(rowHandler);
                    BankingUtils.logEvent("aCCOUNTsTATEMENT>>Arccc>>>>>>", jsonObject.getString("arc"));
                    InputSource is = new InputSource();
                    is.setEncoding("UTF-8");
                    is.setCharacterStream(new StringReader(jsonObject.getString("arc")));
                    xr.parse(is);
                    summary = rowHandler.results.get(0).getValue();
                    rowValues = rowHandler.rows;
                    headers = rowHandler.headers;

                    for (int k = 0; k < rowValues.size(); k++) {
                        StatementItem item = new StatementItem();
                        item.setValues(rowValues.get(k));
                        statementRows.add(item);
                    }
                }

                // Without "pfm", pfmItems stays null and the loop below is skipped; the statement
                // rows already parsed are kept.
                if (jsonObject.has("pfm")) {
                    pfmItems = PfmEntry.parseList(jsonObject.getJSONArray("pfm").toString());
                }

                // Every PFM item is compared with every row, so the work grows with items times
                // rows, and one item can attach to several rows that share a reference.
                for (int k = 0; pfmItems != null && k < pfmItems.size(); k++) {
                    for (int n = 0; n < statementRows.size(); n++) {
                        // Column 2 of each row is matched to the PFM reference. A row with fewer
                        // than three values is skipped. When references
                        // repeat, the later PFM item wins.
                        if (statementRows.get(n).getValues().length > 2
                                && statementRows.get(n).getValues()[2].equals(pfmItems.get(k).getReference())) {
                            statementRows.get(n).setPfmEntry(pfmItems.get(k));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Cleared first, so loading is false even if a later step throws.
            loading = false;

            // A null summary throws inside this inner try and leaves showEmpty unchanged, so the
            // list handling below still runs.
            try {
                // showEmpty changes only when the summary contains "-" and is not the no-data
                // text. It becomes false when AppHelper.isIndexBelowTotal returns true and true
                // otherwise.
                if (summary.contains("-") && !summary.contains("NO DATA TO DISPLAY")) {
                    if (AppHelper.isIndexBelowTotal(summary)) {
                        showEmpty = false;
                    } else {
                        showEmpty = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (rowValues != null && rowValues.size() > 0) {
                // Going backwards keeps removals from shifting rows not yet checked. A row is
                // dropped when its first value contains the marker, is empty, or is the no-data
                // text. Rows with no values, or with a null first value, are kept. For example,
                // three rows with an empty first value in the middle one leave two.
                for (int i = rowValues.size() - 1; i >= 0; i--) {
                    if (rowValues.get(i).length > 0 && rowValues.get(i)[0] != null && (rowValues.get(i)[0].contains(noEntryMarker) ||
                            rowValues.get(i)[0].equals("") || rowValues.get(i)[0].equals("NO DATA TO DISPLAY"))) {
                        rowValues.remove(i);
                        statementRows.remove(i);
                    }
                }
                // The filtered count only decides visibility. The adapter receives statementRows,
                // which is filtered alongside rowValues.
                if (rowValues.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    // On a first load, a new adapter replaces the list contents. On refresh, rows
                    // are appended to the current adapter, and if the list has no adapter yet the
                    // rows are not shown.
                    if (!refreshMode) {
                        StatementAdapter adapter = new StatementAdapter(activity, statementRows, account, enquiryName, false, allowEdit, false);
                        listView.setAdapter(adapter);
                    } else {
                        StatementAdapter statementAdapter = (StatementAdapter) listView.getAdapter();
                        if (statementAdapter != null) {
                            statementAdapter.addItems(statementRows);
                            statementAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // In refresh mode, a page that is empty after filtering leaves the list
                    // already shown and does not reveal the no-data text.
                    if (!refreshMode) {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
                // The progress bar is hidden on this branch and on the empty branch below.
                progressBar.setVisibility(View.GONE);

            } else {
                // Reached when rowValues is null or empty, for example after a failed request, a
                // parse error or JSON without "arc".
                showEmpty = true;
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                AppHelper.showToast(activity, "No Transactions found");
                noDataText.setVisibility(View.VISIBLE);
            }
            // Stops the swipe spinner started in onPreExecute. If an earlier step throws, this is
            // skipped and only the progress bar is hidden.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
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

        // Set before the network check, so loading is true while the background step runs, even
        // when no network was found.
        loading = true;

        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // Refresh mode shows the progress bar; a first load uses the swipe spinner.
                // Without a network, neither is shown, but doInBackground still runs.
                if (refreshMode) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    swipeRefresh.setRefreshing(true);
                }
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
