/*
 * Loads an account statement from the banking API in the background, then updates the screen's
 * refresh spinner, load-more bar and empty-state text. Either constructor fixes the date range:
 * one derives it from a period label, the other takes explicit dates, and usePeriod records which.
 * doInBackground posts a drill-down request and then the statement query on a first load, or only
 * a paged query when loadingMore is set, and parses the XML into balance, rows and headers.
 * onPreExecute raises the loading flag and progress UI; onPostExecute clears them and filters
 * placeholder rows.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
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

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AccountStatementTask extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Rows parsed from the latest response; they stay null when the request or parse fails, and
     * onPostExecute then reports a network error.
     */
    ArrayList<String[]> statementRows;
    ArrayList<String[]> cachedRows;
    /**
     * Value of the parse handler's first result; onPostExecute only inspects it when it holds a
     * hyphen and lacks the no-data text.
     */
    String balance;
    ArrayList<String> columnHeaders;
    Activity activity;
    View view;
    ProgressBar loadMoreBar;
    SwipeRefreshLayout swipeRefresh;
    TextView noDataView;
    /**
     * loading is true from onPreExecute until onPostExecute; loadingMore switches doInBackground
     * to the paged query and suppresses the full-screen dialog.
     */
    public boolean loading = false, loadingMore;
    /**
     * silent suppresses both the progress dialog and the load-more bar; retryOnError is only
     * passed on to the task copies handed to CookieStore2.post.
     */
    boolean silent, retryOnError;
    String period = "", accountId, userId = "";
    AccountBean account;
    ACProgressFlower progressDialog;
    String startDate = "",endDate = "";
    ListView statsList;
    /**
     * Marker that identifies placeholder rows to drop; it is matched with contains, so any first
     * cell that includes it is removed.
     */
    String noDataText = "NO DATA TO DISPLAY";
    /**
     * Page number sent as the enquiry action on a load-more request; both constructors overwrite
     * this default.
     */
    int pageNumber=2;
    /**
     * Public so callers can read it; set true when a response has no rows or the balance check
     * fails.
     */
    public boolean noData = false;
    /**
     * Selects which constructor form rebuilds the task copy that is passed with each request.
     */
    boolean usePeriod;

    /**
     * Period-based constructor: it resolves the layout views from view, picks the user name by
     * login mode and turns the period label into start and end dates. Any label other than the two
     * matched ones leaves both dates empty.
     */
    public AccountStatementTask(Activity activity, View view, AccountBean account, boolean silent, String period, String accountId, int pageNumber,
                                boolean retryOnError) {
        this.activity = activity;
        this.view = view;
        this.silent = silent;
        this.account = account;
        this.pageNumber = pageNumber;
        this.accountId = accountId;
        this.period = period;
        this.retryOnError = retryOnError;
        usePeriod = true;
        swipeRefresh = view.findViewById(R.id.swipe);
        noDataView = view.findViewById(R.id.noDataTxt);
        statsList = view.findViewById(R.id.statsList);
        loadMoreBar = view.findViewById(R.id.loadMoreProgress);
        // A first page, with pageNumber below 2, hides the load-more bar from the start.
        if(pageNumber<2){
            loadMoreBar.setVisibility(View.GONE);
        }

        // Users who did not log in by SMS get their name from LoginTask3, others from LoginTask2.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Digits are literal text in a SimpleDateFormat pattern, so this formatter always prints
        // day 01 with the given month and year.
        SimpleDateFormat sdf2 = new SimpleDateFormat("01-MM-yyyy", Locale.US);

        // The start date is formatted from today and the end date from day 01 of the same month.
        // On day 17, for example, the start uses 17 and the end uses 01, each with the current
        // month and year. Both then go through AppHelper.reformatDateDmyToYmd and have their
        // spaces stripped.
        if (period.equals("this month")) {
            long startTime = cal.getTimeInMillis();
            startDate = sdf.format(cal.getTime());
            startDate = AppHelper.reformatDateDmyToYmd(startDate).replace(" ", "");
            endDate = sdf2.format(startTime);
            endDate = AppHelper.reformatDateDmyToYmd(endDate).replace(" ", "");
        } else if (period.equals("previous month")) {
            // Steps back one month and moves to that month's last day; getActualMaximum gives 30
            // for a 30-day month. The start date takes that last day and the end date takes day 01
            // of the same month.
            Calendar cal2 = Calendar.getInstance();
            cal2.add(Calendar.MONTH, -1);
            cal2.set(Calendar.DATE, cal2.getActualMaximum(Calendar.DATE));
            long endTime = cal2.getTimeInMillis();
            startDate = sdf.format(cal2.getTimeInMillis());
            startDate = AppHelper.reformatDateDmyToYmd(startDate).replace(" ", "");
            endDate = sdf2.format(endTime);
            endDate = AppHelper.reformatDateDmyToYmd(endDate).replace(" ", "");
        }

    }

    /**
     * Explicit-range constructor: the dates are used exactly as passed, without the reformatting
     * the period constructor applies, and it leaves the load-more bar as it is.
     */
    public AccountStatementTask(Activity activity, View view, AccountBean account, String startDate, String endDate,
                                boolean silent, int pageNumber, String accountId, boolean retryOnError) {
        this.activity = activity;
        this.view = view;
        this.silent = silent;
        this.account = account;
        this.startDate = startDate;
        this.endDate = endDate;
        this.accountId = accountId;
        this.retryOnError = retryOnError;
        this.pageNumber = pageNumber;
        usePeriod = false;
        swipeRefresh = view.findViewById(R.id.swipe);
        noDataView = view.findViewById(R.id.noDataTxt);
        statsList = view.findViewById(R.id.statsList);
        loadMoreBar = view.findViewById(R.id.loadMoreProgress);

        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
    }


    /**
     * Returns null in every case. Results reach onPostExecute only through the balance,
     * statementRows and columnHeaders fields, and any exception leaves them as they were.
     */
    @Override
    protected String doInBackground(Void... params) {

        try {

            String url = VersionCheckTask.getApiUrl();
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            List<NameValuePair> nvp2 = new ArrayList<NameValuePair>();

            String xmlString;

            JsonRowHandler jsonRowhandler = new JsonRowHandler();

            if (!loadingMore) {
                String[] nvpNames = {"method", "requestType","routineName", "routineArgs", "command", "enqname", "enqaction", "user"};
                // routineArgs joins the account's page and index after a leading 3, so page 1 and
                // index 4 give 3_1_4.
                String[] nvpValues = {
                        "post",
                        "OFS.ENQUIRY",
                        "",
                        "3_" + account.getAcc_page() + "_" + account.getAcc_index(),
                        "globusCommand",
                        "BLF.ARC.CUS.STMTBOOK.MYBLF",
                        "DRILL",
                        userId
                };

                // Names and values pair by position, so both arrays must keep the same length and
                // order.
                for (int i = 0; i < nvpNames.length; i++) {
                    nvp.add(new BasicNameValuePair(nvpNames[i], nvpValues[i]));
                }

                // the drill-down request's response is not used; it precedes the statement query
                if (usePeriod) {
                    xmlString = CookieStore2.post(activity, url, nvp,
                            AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, view, account, silent,
                                    period, accountId, pageNumber, retryOnError));
                } else {
                    xmlString = CookieStore2.post(activity, url, nvp,
                            AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, view, account, startDate, endDate,
                                    silent, pageNumber, accountId, retryOnError));
                }

                // The statement query filters START.DATE and END.DATE for equality with the
                // computed dates and asks for no sorting.
                String[] nvpNames2 = {"method", "requestType", "command", "enqname", "enqaction", "user",
                        "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1",
                        "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1"};
                String[] nvpValues2 = {
                        "post",
                        "OFS.ENQUIRY",
                        "globusCommand",
                        "BLF.ARC.CUS.STMTBOOK.MYBLF",
                        "RUN",
                        userId,
                        "START.DATE", "EQ", startDate, "none",
                        "END.DATE", "EQ", endDate, "none"
                };
                for (int i = 0; i < nvpNames2.length; i++) {
                    nvp2.add(new BasicNameValuePair(nvpNames2[i], nvpValues2[i]));
                }

                if (usePeriod) {
                    xmlString = CookieStore2.post(activity, url, nvp2,
                            AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, view, account, silent,
                                    period, accountId, pageNumber, retryOnError));
                } else {
                    xmlString = CookieStore2.post(activity, url, nvp2,
                            AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, view, account, startDate, endDate,
                                    silent, pageNumber, accountId, retryOnError));
                }


            } else {
                // A load-more request skips the drill-down and sends pageNumber instead of RUN as
                // the enquiry action, so page 3 sends 3.
                String[] nvpNames = {"method", "requestType", "command", "enqname", "enqaction", "user",
                        "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1",
                        "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1"};
                String[] nvpValues = {
                        "post",
                        "OFS.ENQUIRY",
                        "globusCommand",
                        "BLF.ARC.CUS.STMTBOOK.MYBLF",
                        pageNumber+"",
                        userId,
                        "START.DATE", "EQ", startDate, "none",
                        "END.DATE", "EQ", endDate, "none"
                };
                for (int i = 0; i < nvpNames.length; i++) {
                    nvp2.add(new BasicNameValuePair(nvpNames[i], nvpValues[i]));
                }

                if (usePeriod) {
                    xmlString = CookieStore2.post(activity, url, nvp2,
                            AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, view, account, silent, period,
                                    accountId, pageNumber, retryOnError));
                } else {
                    xmlString = CookieStore2.post(activity, url, nvp2,
                            AppPreferences.getInstance(activity).isSms(), this,
                            new AccountStatementTask(activity, view, account, startDate, endDate,
                                    silent, pageNumber, accountId, retryOnError));
                }
            }

            // External general and parameter entities are switched off, so entity references in
            // the response are not loaded from outside the text.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(jsonRowhandler);
            InputSource in = new InputSource();
            in.setEncoding("UTF-8");
            in.setCharacterStream(new StringReader(xmlString));
            xr.parse(in);


            // Any exception on this line happens before statementRows is assigned, so the rows
            // stay null and onPostExecute reports a network error.
            balance = jsonRowhandler.results.get(0).getValue();
            statementRows = jsonRowhandler.rows;
            columnHeaders = jsonRowhandler.headers;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            loading = false;
            // The dialog is only created for non-silent first loads, so it is dismissed under the
            // same condition, and not while the activity is finishing.
            if (!silent && !loadingMore) {
                if (!this.activity.isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // The noData flag only changes for a balance text with a hyphen and without the
            // placeholder; AppHelper.isIndexBelowTotal then decides whether to clear it or set it.
            if (balance != null && balance.contains("-") && !balance.contains("NO DATA TO DISPLAY")) {
                if (AppHelper.isIndexBelowTotal(balance)) {
                    noData=false;
                } else {
                    noData=true;
                }
            }


            if(statementRows!=null && statementRows.size() > 0){
                // Walks backwards so that removing row i does not shift rows not yet visited; rows
                // [A, empty, B] become [A, B]. Rows with no cells or a null first cell are kept.
                for(int i=statementRows.size()-1;i >= 0;i--){
                    if(statementRows.get(i).length > 0 && statementRows.get(i)[0]!=null
                            && (statementRows.get(i)[0].contains(noDataText) || statementRows.get(i)[0].equals(""))){
                        statementRows.remove(i);
                    }
                }
                noDataView.setVisibility(View.GONE);
                // The empty message only appears on a first load; an empty load-more page leaves
                // the rows already listed in view.
                if(statementRows.size() == 0 && !loadingMore){
                    noDataView.setVisibility(View.VISIBLE);
                }
                loadMoreBar.setVisibility(View.GONE);
            }else{
                // No rows at all means there are no further pages. A failed load leaves the rows
                // null, and its failure is shown.
                noData=true;
                loadMoreBar.setVisibility(View.GONE);
                if (statementRows == null)
                    AppHelper.showNetworkError(activity);
            }

            // Reached from both branches, so the pull-to-refresh spinner stops unless an earlier
            // step threw.
            swipeRefresh.setRefreshing(false);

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
        // Set before the network check, so loading stays true until onPostExecute even without a
        // connection; this method only shows a toast and does not cancel the task.
        loading = true;
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                // Load-more shows only the inline bar; a first load shows the full-screen dialog,
                // which onPostExecute dismisses.
                if(loadingMore) {
                    if (!silent) {
                        loadMoreBar.setVisibility(View.VISIBLE);
                    }
                }
                if (!silent && !loadingMore) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception eXception) {
            eXception.printStackTrace();
        }
    }
}
