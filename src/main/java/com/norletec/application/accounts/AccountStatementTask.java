/*
 * Loads one account's statement transactions for a date range and shows them in a list, either as
 * a fresh list or by appending a further page. One constructor derives the range from a period
 * label and the other takes explicit from and to dates; usePeriod records which, so the request
 * code can build an equivalent copy task. On a first load doInBackground posts an account
 * drill-down and then the statement enquiry, while with refreshing set it posts only the enquiry
 * with the page number as its action. The reply is parsed as XML, either directly or from the JSON
 * "arc" member, with optional PFM entries attached to matching transactions. onPostExecute drops
 * placeholder rows and fills or extends a StatementAdapter.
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

public class AccountStatementTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * Set by the caller before execute; when true, doInBackground fetches the next page and
     * onPostExecute appends to the existing adapter instead of replacing it.
     */
    public boolean refreshing;
    /**
     * True when built from a period label and false when built from explicit dates; it decides
     * which constructor the copy tasks passed to sendRequest use.
     */
    boolean usePeriod;
    String userId = "", fromDate = "", toDate = "";
    ArrayList<StatementItem> transactions;
    Activity activity;
    View rootView;
    /**
     * Read only in onPreExecute, where a refresh that is not cached shows the bottom progress bar
     * and every other case shows the swipe spinner.
     */
    boolean cached;
    AccountBean account;
    SwipeRefreshLayout swipeRefresh;
    public boolean loading = false;
    ListView listView;
    /**
     * noDataMessage is compared with the first cell of each row in onPostExecute to find
     * placeholder rows.
     */
    String summary, noDataMessage = "NO DATA TO DISPLAY", accountType, period = "";
    ArrayList<String[]> rows, extraRows;
    ArrayList<PfmEntry> pfmList;
    ProgressBar progressBar;
    ArrayList<String> headings;
    /**
     * On refresh, page is sent as the enquiry action, for example page 3 sends "3" where a first
     * load sends "RUN".
     */
    int page = 2;
    boolean showBalance;
    TextView noDataView;
    /**
     * Selects the enquiry name with the .ASC suffix in doInBackground.
     */
    private boolean sortAscending;
    /**
     * Set by onPostExecute from the summary check, and always set when no rows arrive.
     */
    public boolean hasError = false;
    /**
     * Set when doInBackground throws, so an empty result shows the network error rather than the
     * "No Transactions found" toast.
     */
    private boolean loadFailed = false;

    public AccountStatementTask(Activity activity, View rootView, AccountBean account, boolean cached, final String period, String accountType,
                                int page, boolean showBalance, boolean sortAscending) {
        this.activity = activity;
        this.rootView = rootView;
        this.cached = cached;
        this.account = account;
        this.page = page;
        this.accountType = accountType;
        this.period = period;
        this.showBalance = showBalance;
        this.sortAscending = sortAscending;
        usePeriod = true;

        // All views are looked up under rootView rather than the activity, so rootView must be the
        // layout holding the statement list.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        noDataView = (TextView) rootView.findViewById(R.id.noDataTxt);
        listView = (ListView) rootView.findViewById(R.id.statsList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadMoreProgress);
        // A page number below 2 means a first page, which has no load-more bar.
        if (page < 2) {
            progressBar.setVisibility(View.GONE);
        }
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();

        // Both formatters print the same instant, but formatter2's pattern has the day fixed as
        // the literal 01, so it always yields the first of that month.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat formatter2 = new SimpleDateFormat("01-MM-yyyy", Locale.US);
        // For a 30-day month, fromDate is formatted as 30-MM-yyyy and toDate as 01-MM-yyyy, each
        // then passed through AppHelper.convertDate with spaces removed; any other label leaves
        // both strings empty.
        if (period.equals("this month")) {
            cal.set(Calendar.DAY_OF_MONTH,
                    cal.getActualMaximum(Calendar.DAY_OF_MONTH));

            long dateMillis = cal.getTimeInMillis();
            fromDate = formatter.format(cal.getTime());
            fromDate = AppHelper.convertDate(fromDate).replace(" ", "");

            toDate = formatter2.format(dateMillis);
            toDate = AppHelper.convertDate(toDate).replace(" ", "");
        } else if (period.equals("previous month")) {
            Calendar c = Calendar.getInstance();
            // The month is stepped back before the day is set, so getActualMaximum returns the
            // earlier month's length, for example 28 or 29 when it is February.
            c.add(Calendar.MONTH, -1);
            c.set(Calendar.DAY_OF_MONTH,
                    c.getActualMaximum(Calendar.DAY_OF_MONTH));

            long dateMillis = c.getTimeInMillis();
            fromDate = formatter.format(c.getTimeInMillis());
            fromDate = AppHelper.convertDate(fromDate).replace(" ", "");

            toDate = formatter2.format(dateMillis);
            toDate = AppHelper.convertDate(toDate).replace(" ", "");

        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            // A new list is made on each run, so on refresh it holds only the newly fetched page,
            // which onPostExecute appends to the adapter.
            transactions = new ArrayList<>();

            String urlStr = VersionCheckTask.getApiUrl();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();

            JsonRowHandler rowHandler = null;
            rowHandler = new JsonRowHandler();
            // The only difference between the two sort orders is the enquiry name sent; the
            // parsing below is the same.
            String enquiryName = "BLF.ARC.CUS.STMTBOOK.MYBLF";
            if (sortAscending) {
                enquiryName = "BLF.ARC.CUS.STMTBOOK.MYBLF.ASC";
            }
            String resp = "";
            if (!refreshing) {

                // The account drill-down is requested before the statement enquiry itself
                String[] fields = {"method", "requestType", "routineArgs", "command", "enqname",
                        "enqaction", "previousEnqs", "drillaction"};
                // routineArgs is "1_", the account page, "_" and the account index, so page 2 and
                // index 5 give "1_2_5".
                String[] values = {"post", "OFS.ENQUIRY", "1_" + account.getAcc_page()
                        + "_" + account.getAcc_index(),
                        "globusCommand", "BLF.AI.ACCTBAL.MYBLF", "DRILL", "_BLF.AI.ACCTBAL.MYBLF_", "COS"};


                for (int i = 0; i < fields.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair(fields[i], values[i]));
                }
                // This drill-down reply is overwritten by the next request, so only the statement
                // enquiry's reply is parsed.
                if (usePeriod)
                    resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, rootView, account, cached, period, accountType, page, showBalance, sortAscending));
                else
                    resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, rootView, account, fromDate, toDate, cached, page, accountType, showBalance, sortAscending));


                // The parallel arrays form two filter rows: START.DATE EQ fromDate and END.DATE EQ
                // toDate, each with sort "none".
                String[] fields2 =
                        {"method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1",
                                "operand:1:1:1", "value:1:1:1", "sort:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1",
                                "sort:2:1:1"};
                String[] values2 =
                        {"post", "OFS.ENQUIRY", "globusCommand", enquiryName, "RUN", userId,
                                "START.DATE", "EQ", fromDate, "none", "END.DATE", "EQ", toDate, "none"};

                for (int i = 0; i < fields2.length; i++) {
                    nameValuePairs2.add(new BasicNameValuePair(fields2[i], values2[i]));
                }
                // In test mode the account position is also sent as "page_index", for example
                // "2_5".
                if (AppConstants.isTestMode) {
                    nameValuePairs2.add(new BasicNameValuePair("account", account.getAcc_page()
                            + "_" + account.getAcc_index()));
                }
                if (usePeriod)
                    resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs2, AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, rootView, account, cached, period, accountType, page, showBalance, sortAscending));
                else
                    resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs2, AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, rootView, account, fromDate, toDate, cached, page, accountType, showBalance, sortAscending));


            } else {
                String[] fields2 =
                        {"method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1",
                                "operand:1:1:1", "value:1:1:1", "sort:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1",
                                "sort:2:1:1"};
                // This is the same enquiry as on a first load, except that enqaction carries the
                // page number instead of RUN and no drill-down precedes it.
                String[] values2 =
                        {"post", "OFS.ENQUIRY", "globusCommand", enquiryName, page + "", userId,
                                "START.DATE", "EQ", fromDate, "none", "END.DATE", "EQ", toDate, "none"};

                for (int i = 0; i < fields2.length; i++) {
                    nameValuePairs2.add(new BasicNameValuePair(fields2[i], values2[i]));
                }

                if (AppConstants.isTestMode) {
                    nameValuePairs2.add(new BasicNameValuePair("account", account.getAcc_page()
                            + "_" + account.getAcc_index()));
                }
                if (usePeriod)
                    resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs2, AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, rootView, account, cached, period, accountType, page, showBalance, sortAscending));
                else
                    resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs2, AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, rootView, account, fromDate, toDate, cached, page, accountType, showBalance, sortAscending));

            }

            // With PFM enabled outside test mode the reply must be a JSON object; a plain XML
            // reply makes the JSONObject constructor throw, which sets loadFailed.
            if (AppPreferences.getInstance(activity).isPfm() && !AppConstants.isTestMode) {
                BankingUtils.logEvent("sTATETTTTTTT>>1111>", resp);
                JSONObject jsonObject = new JSONObject(resp);
                if (jsonObject.has("arc")) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xr.setContentHandler(rowHandler);

                    BankingUtils.logEvent("aCCOUNTsTATEMENT>>Arccc>>>>>>", jsonObject.getString("arc"));
                    InputSource inStream = new InputSource();
                    inStream.setEncoding("UTF-8");
                    inStream.setCharacterStream(new StringReader(jsonObject.getString("arc")));
                    xr.parse(inStream);
                    // If the handler collected no results, get(0) throws before rows is assigned,
                    // so rows stays null and onPostExecute takes the empty branch.
                    summary = rowHandler.results.get(0).getText();

                    rows = rowHandler.rows;
                    headings = rowHandler.headers;

                    // Rows become StatementItems in the same order, so index i in rows and in
                    // transactions names the same entry; onPostExecute relies on this when it
                    // removes from both.
                    for (int i = 0; i < rows.size(); i++) {
                        StatementItem item = new StatementItem();
                        item.setFields(rows.get(i));
                        transactions.add(item);
                    }
                }
                if (jsonObject.has("pfm")) {
                    pfmList = PfmEntry.fromJson(jsonObject.getJSONArray("pfm").toString());
                }
                // Attach each PFM entry to the transaction with the matching reference
                for (int i = 0; i < pfmList.size(); i++) {
                    for (int y = 0; y < transactions.size(); y++) {
                        // A transaction matches when userId, a dot and its field at index 10 equal
                        // the entry's transaction id, so user "A" and reference "R" match "A.R";
                        // the loops do not stop at a match, so a later entry with the same id
                        // replaces an earlier one.
                        if ((userId + "." + transactions.get(y).getFields()[10]).equals(pfmList.get(i).getTransactionId())) {
                            transactions.get(y).setPfmEntry(pfmList.get(i));
                        }
                    }
                }
            } else {
                // Outside PFM mode a reply that is not valid JSON is parsed directly as XML; a
                // JSON reply is read through its "arc" member, and a JSON reply without "arc"
                // leaves rows null.
                if (!BankingUtils.isValidJson(resp)) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xr.setContentHandler(rowHandler);

                    BankingUtils.logEvent("aCCOUNTsTATEMENT>>>>>>>>", resp);
                    InputSource inStream = new InputSource();
                    inStream.setEncoding("UTF-8");
                    inStream.setCharacterStream(new StringReader(resp));
                    xr.parse(inStream);
                    summary = rowHandler.results.get(0).getText();

                    rows = rowHandler.rows;
                    headings = rowHandler.headers;

                    for (int i = 0; i < rows.size(); i++) {
                        StatementItem item = new StatementItem();
                        item.setFields(rows.get(i));
                        transactions.add(item);
                    }

                } else {
                    // This branch builds the same transactions as the direct XML branch; only the
                    // source string differs.
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.has("arc")) {
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        xr.setContentHandler(rowHandler);

                        BankingUtils.logEvent("aCCOUNTsTATEMENT>>>>>>>>", resp);
                        InputSource inStream = new InputSource();
                        inStream.setEncoding("UTF-8");
                        inStream.setCharacterStream(new StringReader(jsonObject.getString("arc")));
                        xr.parse(inStream);
                        summary = rowHandler.results.get(0).getText();

                        rows = rowHandler.rows;
                        headings = rowHandler.headers;

                        for (int i = 0; i < rows.size(); i++) {
                            StatementItem item = new StatementItem();
                            item.setFields(rows.get(i));
                            transactions.add(item);
                        }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a thrown exception sets this; a reply that parses to zero rows leaves it false.
            loadFailed = true;
        }

        return null;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            loading = false;
            try {
                // The index check runs only when summary has a dash and is not the no-data text;
                // otherwise hasError keeps its earlier value. A null summary throws here and
                // counts as an error.
                if (summary.contains("-")) {
                    if (!summary.contains("NO DATA TO DISPLAY")) {
                        if (AppHelper.isIndexBelowTotal(summary)) {
                            hasError = false;
                        } else {
                            hasError = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }

            if (rows != null && rows.size() > 0) {
                // Walking backwards keeps the remaining indexes valid during removal; a row whose
                // first cell is empty or contains the no-data text is dropped together with the
                // StatementItem at the same index.
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (rows.get(i).length > 0 && rows.get(i)[0] != null &&
                            (rows.get(i)[0].contains(noDataMessage) ||
                                    rows.get(i)[0].equals(""))) {
                        rows.remove(i);
                        transactions.remove(i);
                    }
                }
                noDataView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Filtering can remove every row; the no-data text then appears only on a first
                // load, so a refresh leaves the existing list as it was.
                if (rows.size() > 0) {
                    if (!refreshing) {
                        // A first load detaches the old adapter and installs a new one holding
                        // only this run's transactions.
                        listView.setAdapter(null);
                        try {
                            StatementAdapter adapter = new StatementAdapter(activity, transactions, account, accountType, showBalance, true, false);
                            listView.setAdapter(adapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A refresh needs an earlier first load to have installed a
                            // StatementAdapter; otherwise the exception is caught and the new page
                            // is not shown.
                            StatementAdapter adapter = (StatementAdapter) listView.getAdapter();
                            adapter.addItems(transactions);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!refreshing)
                        noDataView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            } else {
                // Null or empty rows always count as an error, and loadFailed chooses between the
                // network-error message and the toast.
                hasError = true;
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                if (loadFailed)
                    AppHelper.showNetworkError(activity);
                else
                    AppHelper.showToast(activity, "No Transactions found");
                noDataView.setVisibility(View.VISIBLE);
            }
            // Stops the swipe spinner on both the data path and the empty path; the outer catch
            // below skips this call.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showToast(activity, "No Transactions found");
            noDataView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading = true;
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // Loading a further page shows the bottom progress bar, while a first load or a
                // cached refresh shows the pull-to-refresh spinner.
                if (refreshing && !cached) {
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


    /**
     * Builds a task for explicit dates, which are sent without conversion; unlike the period
     * constructor it leaves the load-more bar's visibility as it is for every page number.
     */
    public AccountStatementTask(Activity activity, View rootView, AccountBean account,
                                String fromDate, String toDate, boolean cached, int page,
                                String accountType, boolean showBalance, boolean sortAscending) {
        this.activity = activity;
        this.rootView = rootView;
        this.cached = cached;
        this.account = account;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.accountType = accountType;
        this.showBalance = showBalance;
        this.page = page;
        this.sortAscending = sortAscending;
        usePeriod = false;

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        noDataView = (TextView) rootView.findViewById(R.id.noDataTxt);
        listView = (ListView) rootView.findViewById(R.id.statsList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadMoreProgress);
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }


}
