/*
 * Loads a card statement for a date range and shows it in a list inside a supplied root view. The
 * constructors look up the swipe layout, list, subtitle, no-data text and load-more bar. One
 * constructor derives the first and last dates from a period phrase; the other takes them
 * directly. doInBackground picks the enquiry names from the statement mode. On a first load it
 * sends a client-info drill request and then a RUN statement request; on a refresh it sends only
 * the statement request. It parses the XML into rows, headers and a statement date. onPostExecute
 * decides whether there is data, then either installs a new adapter or appends rows to the
 * existing one.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.AccountStatementAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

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

public class CardStatementTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    View rootView;
    ListView statementList;
    ProgressBar loadMoreBar;
    ArrayList<String[]> entries;
    ArrayList<String> headers;
    ArrayList<String[]> statements;
    ACProgressFlower progressDialog;
    int branchId;
    int accountSeq;
    String accountName;
    /**
     * Set by the caller before running. It makes the request use loadLevel as the enquiry action
     * and skips the drill request. onPostExecute then appends to the current adapter instead of
     * replacing it, and the bottom bar is shown in place of the progress dialog.
     */
    public boolean isRefresh;
    SwipeRefreshLayout swipeRefresh;
    TextView noDataText;
    String user = "";
    /**
     * Both dates stay empty unless the period matches one of the two phrases the constructor
     * handles; empty dates are then sent as they are in the request.
     */
    String lastDate = "";
    String firstDate = "";
    /**
     * True from onPreExecute until onPostExecute, so a caller can check whether a load is still
     * running.
     */
    public boolean loading = false;
    String noDataMessage = "NO DATA TO DISPLAY";
    boolean silent;
    String period = "";
    TextView subtitleText;
    int statementMode;
    /**
     * Sent as the enquiry action on refresh requests; in the period constructor a value below 2
     * hides the load-more bar from the start.
     */
    int loadLevel = 2;
    /**
     * Set in doInBackground when no statement date is found, then recomputed in onPostExecute from
     * the date and the returned rows.
     */
    public boolean noData = false;
    String statementDate;
    int statementType;
    String clientInfoEnquiry = "";
    String statementEnquiry = "";
    String statementNote = "";
    public CardStatementTask(Activity context, View rootView, int mode, int branchId, int accountSeq, boolean silent, String period, String accountName, int loadLevel) {
        this.activity = context;
        this.rootView = rootView;
        this.silent = silent;
        this.loadLevel = loadLevel;
        this.accountName = accountName;
        this.period = period;
        this.branchId = branchId;
        this.accountSeq = accountSeq;
        this.statementMode = mode;
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        noDataText = (TextView) rootView.findViewById(R.id.noDataTxt);
        subtitleText = (TextView) rootView.findViewById(R.id.tvSub);
        statementList = (ListView) rootView.findViewById(R.id.statsList);
        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadMoreProgress);
        // Only this constructor hides the bar for a low load level; the other constructor leaves
        // it as laid out.
        if (loadLevel < 2)
            loadMoreBar.setVisibility(View.GONE);

        if (!AppPreferences.getInstance(context).isSms())
            user = LoginTask3.getUserName();
        else
            user = LoginTask2.getUsername();


        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The pattern puts a literal "01" in the day position, so any instant in a month formats
        // as the first day of that month.
        SimpleDateFormat formatter2 = new SimpleDateFormat("01-MM-yyyy", Locale.US);
        if (period.equals("this month")) {
            // Moves to the month's real last day, 28 to 31 depending on the month and leap year;
            // the first-day string is then formatted from this same instant.
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
            long time = calendar.getTimeInMillis();
            lastDate = formatter.format(calendar.getTime());
            // The converted text has its spaces removed before it is sent as a filter value.
            lastDate = AppHelper.convertDate(lastDate).replace(" ", "");
            firstDate = formatter2.format(time);
            firstDate = AppHelper.convertDate(firstDate).replace(" ", "");
        } else if (period.equals("previous month")) {
            Calendar cal = Calendar.getInstance();
            // Stepping back a month first means getActualMaximum is taken for the previous month;
            // going back from a 31-day month into a 30-day month yields day 30.
            cal.add(Calendar.MONTH, -1);
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            lastDate = formatter.format(cal.getTimeInMillis());
            lastDate = AppHelper.convertDate(lastDate).replace(" ", "");
            long time = cal.getTimeInMillis();
            firstDate = formatter2.format(time);
            firstDate = AppHelper.convertDate(firstDate).replace(" ", "");
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        try {
            String baseUrl = VersionCheckTask.getApiUrl();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            String[] headerMap = null;
            String[] headerValues = null;
            JsonRowHandler handler = new JsonRowHandler();
            String xml = "";
            // Mode 0 selects the settled statement (type 2), mode 1 the pending one (type 6), and
            // any other value the rejected one (type 7). The note text becomes the list subtitle.
            if (statementMode == 0) {
                statementType = 2;
                clientInfoEnquiry = "BLF.AI.CARD.CLIENT.INFO";
                statementEnquiry = "BLF.AI.CARD.STATEMENT";
                statementNote = "This statement displays card transactions only, excluding commissions, fees, interests, minimum dues and others.";
            } else if (statementMode == 1) {
                statementType = 6;
                clientInfoEnquiry = "BLF.AI.CARD.CLIENT.INFO";
                statementEnquiry = "BLF.AI.CARD.STATEMENT.PENDING";
                statementNote = "The locked amount is only indicative and does not reflect the final amount to be paid.";

            } else {
                statementType = 7;
                clientInfoEnquiry = "BLF.AI.CARD.CLIENT.INFO";
                statementEnquiry = "BLF.AI.CARD.STATEMENT.REJECT";
                statementNote = "";
            }
            // A refresh sends one 14-pair statement request whose action is the load level; both
            // branches build 14 names and 14 values, and the loop below relies on that.
            if (isRefresh) {
                headerMap = new String[]{"method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1"};
                headerValues = new String[]{"post", "OFS.ENQUIRY", "globusCommand", statementEnquiry, loadLevel + "", user, "FIRST.DATE", "EQ", firstDate, "none", "LAST.DATE", "EQ", lastDate, "none"};

            } else {


                List<NameValuePair> nameValuePairs2 = new ArrayList<>();
                String[] headerMap2 = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                // routineArgs joins type, branch and sequence with underscores, for example mode 0
                // with branch 1 and sequence 5 gives "2_1_5".
                String[] headerValues2 = new String[]{"post", "OFS.ENQUIRY", statementType + "_" + branchId + "_" + accountSeq, "globusCommand", clientInfoEnquiry, "DRILL", user};

                for (int k = 0; k < headerMap2.length; k++) {
                    nameValuePairs2.add(new BasicNameValuePair(headerMap2[k], headerValues2[k]));
                }

                // The client info drill request is sent first; its response is not used.
                String clientInfoXml = CookieStore2.sendRequest(activity, baseUrl, nameValuePairs2, AppPreferences.getInstance(activity).isSms(), this, new CardStatementTask(activity, rootView, statementMode, branchId, accountSeq, silent, period, accountName, loadLevel));
                headerMap = new String[]{"method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1"};
                // The first load asks for the statement with action RUN, after the drill request
                // above has gone out.
                headerValues = new String[]{"post", "OFS.ENQUIRY", "globusCommand", statementEnquiry, "RUN", user, "FIRST.DATE", "EQ", firstDate, "none", "LAST.DATE", "EQ", lastDate, "none"};


            }

            for (int k = 0; k < headerMap.length; k++) {
                nameValuePairs.add(new BasicNameValuePair(headerMap[k], headerValues[k]));
            }

            // In test mode the account is also sent explicitly as branch and sequence, for example
            // "1_5".
            if (AppConstants.isTestMode) {
                nameValuePairs.add(new BasicNameValuePair("account", branchId + "_" + accountSeq));
            }


            xml = CookieStore2.sendRequest(activity, baseUrl, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new CardStatementTask(activity, rootView, statementMode, branchId, accountSeq, silent, period, accountName, loadLevel));
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();

            // Create an XMLReader from the SAXParser
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);

            BankingUtils.logEvent("CardStatementtttttttttttttt>>>>>>>>", xml);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(xml));


            // Parse the XML response.
            xmlReader.parse(inputSource);
            try {
                // The first handler result holds the statement date. When the results list is
                // empty, get(0) throws, so the date becomes null and noData is set, but the rows
                // are still read below.
                statementDate = handler.results.get(0).getValue();
            } catch (Exception e) {
                statementDate = null;
                noData = true;
                e.printStackTrace();
            }

            statements = handler.rows;
            headers = handler.headers;

        } catch (Exception e) {
            e.printStackTrace();
            // A non-null return means the request or parse failed; onPostExecute shows a network
            // error for any non-null result.
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            loading = false;
            swipeRefresh.setRefreshing(false);
            // The dialog is only shown for non-silent first loads, so this dismiss uses the same
            // condition and also guards against a null dialog.
            if (!silent && !isRefresh) {
                if (!activity.isFinishing() && progressDialog != null)
                    progressDialog.dismiss();
            }
            if (result != null)
                AppHelper.showNetworkError(activity);
            try {
                // There is data only when the date contains a dash, does not contain the no-data
                // text and passes isValidDate; every other case, including an exception, sets
                // noData.
                if (statementDate != null) {
                    if (statementDate.contains("-") && !statementDate.contains("NO DATA TO DISPLAY")) {
                        if (AppHelper.isValidDate(statementDate)) {
                            noData = false;
                        } else {
                            noData = true;
                        }
                    } else {
                        noData = true;
                    }
                } else {
                    noData = true;
                }
            } catch (Exception e) {
                noData = true;
                e.printStackTrace();
            }

            if (statements != null && statements.size() > 0) {
                subtitleText.setText(statementNote);

                if (statements.size() > 0) {
                    statementList.setVisibility(View.VISIBLE);
                    // The subtitle note is shown only for modes 0 and 1; the rejected mode has an
                    // empty note and hides it.
                    if (statementMode == 1 || statementMode == 0)
                        subtitleText.setVisibility(View.VISIBLE);
                    else
                        subtitleText.setVisibility(View.GONE);
                } else {
                    subtitleText.setVisibility(View.GONE);
                    statementList.setVisibility(View.GONE);
                }
                noDataText.setVisibility(View.GONE);
                if (statements.size() > 0) {
                    // A first load swaps in a new adapter over the rows. A refresh appends to the
                    // adapter already on the list; if that adapter is missing or of another type,
                    // the exception is swallowed and nothing is appended.
                    if (!isRefresh) {
                        statementList.setAdapter(null);
                        AccountStatementAdapter adapter = new AccountStatementAdapter(activity, statements, accountName);
                        statementList.setAdapter(adapter);
                    } else {
                        try {
                            final AccountStatementAdapter adapter = (AccountStatementAdapter) statementList.getAdapter();
                            adapter.addRows(statements, activity);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }


                } else if (!isRefresh) {
                    subtitleText.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }

                loadMoreBar.setVisibility(View.GONE);


            } else {
                // No rows marks noData. On a first load the list is hidden and the no-data text
                // shown. On a refresh the list stays visible, so earlier pages remain on screen.
                noData = true;
                loadMoreBar.setVisibility(View.GONE);
                if (!isRefresh) {

                    statementList.setVisibility(View.GONE);
                    subtitleText.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);

                } else {

                    statementList.setVisibility(View.VISIBLE);
                    if (statementMode == 1 || statementMode == 0)
                        subtitleText.setVisibility(View.VISIBLE);
                    else
                        subtitleText.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);

                }
            }
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            // Any failure while updating views falls back to showing the no-data text without the
            // subtitle.
            e.printStackTrace();
            subtitleText.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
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

        loading = true;
        try {
            // When offline, the error is shown but the task is not stopped, so doInBackground
            // still runs and loading stays true until onPostExecute.
            if (AppHelper.isNetworkAvailable(activity)) {
                // A refresh shows the bottom load-more bar and a first load shows the progress
                // dialog, both only when not silent.
                if (isRefresh) {
                    if (!silent)
                        loadMoreBar.setVisibility(View.VISIBLE);
                }
                if (!silent) {
                    if (!isRefresh) {
                        progressDialog = ProgressHelper.showProgress(activity);
                    }
                }
            } else {
                AppHelper.showNetworkError(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given paymentId becomes lastDate and paymentRef becomes firstDate, with no period
     * conversion. period keeps its empty default and loadLevel does not affect the load-more bar
     * here.
     */
    public CardStatementTask(Activity context, View rootView, int mode, int branchId, int counterPartySeq, String paymentId, String paymentRef, boolean isSilent, int loadLevel, String accountName) {
        this.activity = context;
        this.rootView = rootView;
        this.silent = isSilent;
        this.lastDate = paymentId;
        this.firstDate = paymentRef;
        this.accountName = accountName;
        this.branchId = branchId;
        this.accountSeq = counterPartySeq;
        this.loadLevel = loadLevel;
        this.statementMode = mode;
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        noDataText = (TextView) rootView.findViewById(R.id.noDataTxt);
        statementList = (ListView) rootView.findViewById(R.id.statsList);
        subtitleText = (TextView) rootView.findViewById(R.id.tvSub);
        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadMoreProgress);
        if (!AppPreferences.getInstance(context).isSms())
            user = LoginTask3.getUserName();
        else
            user = LoginTask2.getUsername();
    }


}
