/*
 * Loads statement rows for one account over a date range into the view's statement list, as an
 * async task whose steps run in order: constructors, onPreExecute, doInBackground, onPostExecute.
 * The dates come either from a period name or from the caller, and useCurrentPeriod records which
 * one, so the task copies handed to CookieStore2 are rebuilt the same way. doInBackground sends a
 * first enquiry on a fresh load, then a statement enquiry, and parses that reply as XML into rows
 * and a balance string. onPostExecute filters out placeholder rows and incomplete rows, sets
 * noData, and replaces or extends a StatementListAdapter. Callers can read the public loading,
 * noData and loadMore flags.
 */
package com.norletec.application.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.StatementListAdapter;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppConstants;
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

public class StatementLoadTask2 extends BusyAsyncTask implements View.OnClickListener {
	Activity activity;
	View view;
	int index;
	boolean silent;
	boolean refresh;
	/**
	 * Taken from LoginTask3 when the SMS preference is off, otherwise from LoginTask2, and sent as
	 * "user" in each request.
	 */
	String userId = "";
	AccountBean account;
	ArrayList<String[]> rows;
	ArrayList<String> messages;
	/**
	 * Both dates stay "" unless the period is "this month" or "previous month", or the caller
	 * passes dates to the second constructor.
	 */
	String endDate = "";
	String startDate = "";
	/**
	 * True from onPreExecute until onPostExecute begins.
	 */
	public boolean loading = false;
	/**
	 * Compared case-insensitively with the balance and with each row's first column.
	 */
	String noDataMessage = "NO DATA TO DISPLAY";
	String period = "";
	ACProgressFlower progressDialog;
	ListView statsList;
	public boolean noData = false;
	SwipeRefreshLayout swipeLayout;
	ProgressBar loadMoreBar;
	/**
	 * First parsed result's text, or "" when there is none or parsing failed.
	 */
	String balance = "";
	/**
	 * With loadMore set, a value of 2 or more is sent as the enqaction text, for example 4 gives
	 * "4"; lower values send "RUN".
	 */
	int runMode;
	public boolean loadMore;
	public boolean reloading;
	public boolean loaded;
	TextView noDataText;
	/**
	 * True only for tasks built by the period constructor; doInBackground uses it to pick which
	 * constructor builds the copy passed to each sendRequest call.
	 */
	boolean useCurrentPeriod;

	/**
	 * Builds a task for a named period, derives both dates, and finds the load-more progress bar
	 * in the view.
	 */
	public StatementLoadTask2(Activity activity, View view, int index, boolean silent,
			boolean refresh, String period, AccountBean account, int runMode, boolean loadMore) {
		this.activity = activity;
		this.view = view;
		this.index = index;
		this.silent = silent;
		this.refresh = refresh;
		this.account = account;
		this.runMode = runMode;
		this.loadMore = loadMore;
		this.period = period;
		this.useCurrentPeriod = true;

		statsList = (ListView) view.findViewById(R.id.statsList);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		noDataText = (TextView) view.findViewById(R.id.noDataTxt);

		if(!AppPreferences.getInstance(activity).isSms()) {
			userId = LoginTask3.getUserName();	
		}else {
			userId = LoginTask2.getUsername();
		}
		Calendar calender = Calendar.getInstance();
		@SuppressLint("SimpleDateFormat") SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		// The "01" in this pattern has no letters, so it is literal text: the start date is always
		// the first day of the formatted instant's month.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat currentMonthDate = new SimpleDateFormat("01-MM-yyyy", Locale.US);

		// The calendar is set to the current month's last day, so a 31-day month yields an end of
		// 31-MM-yyyy and a start of 01-MM-yyyy. Each is then passed through
		// AppHelper.reformatDateDmyToYmd with spaces removed.
		if (period.equals("this month")) {
			calender.set(Calendar.DAY_OF_MONTH, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
			long monthLastDate = calender.getTimeInMillis();
			endDate = currentDate.format(calender.getTime());
			endDate = AppHelper.reformatDateDmyToYmd(endDate);
			endDate = endDate.replace(" ","");
			startDate = currentMonthDate.format(monthLastDate);
			startDate = AppHelper.reformatDateDmyToYmd(startDate);
			startDate = startDate.replace(" ","");
		} else if(period.equals("previous month")) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -1);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			long monthLastDate = cal.getTimeInMillis();
			endDate = currentDate.format(cal.getTimeInMillis());
			endDate = AppHelper.reformatDateDmyToYmd(endDate);
			endDate = endDate.replace(" ","");
			startDate = currentMonthDate.format(monthLastDate);
			startDate = AppHelper.reformatDateDmyToYmd(startDate);
			startDate = startDate.replace(" ","");
		}

		loadMoreBar = (ProgressBar) view.findViewById(R.id.loadMoreProgress);        
	}

	/**
	 * Builds a task from explicit dates and a given progress bar; period stays "", and
	 * useCurrentPeriod is false so copies keep these dates.
	 */
	public StatementLoadTask2(Activity activity, View view, String endDate, String startDate, int index, boolean silent,
			boolean refresh, AccountBean account, ProgressBar loadMoreBar, int runMode, boolean loadMore) {
		this.activity = activity;
		this.view = view;
		this.index = index;
		this.silent = silent;
		this.refresh = refresh;
		this.account = account;
		this.endDate = endDate;
		this.startDate = startDate;
		this.loadMoreBar = loadMoreBar;
		this.runMode = runMode;
		this.loadMore = loadMore;
		this.useCurrentPeriod = false;
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		noDataText = (TextView) view.findViewById(R.id.noDataTxt);

		if(!AppPreferences.getInstance(activity).isSms()) {
			userId = LoginTask3.getUserName();	
		}else {
			userId = LoginTask2.getUsername();
		}

		statsList = (ListView) view.findViewById(R.id.statsList);
	}

	/**
	 * A progress dialog appears only when the network is available and the task is not silent;
	 * otherwise progressDialog stays null and only the offline toast may show.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loading = true;
		try {
			if(AppHelper.isNetworkAvailable(activity)) {
				if(!silent) {
					progressDialog = ProgressHelper.showProgress(activity);
				}
			}else {
				AppHelper.showNoInternetToast(activity);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns null; the results travel through the rows, messages and balance fields.
	 * Exceptions are printed and leave those fields untouched.
	 */
	@Override
	protected String doInBackground(Void... arg0) {
		try {
			String apiUrl = VersionCheckTask.getApiUrl();
			List < NameValuePair > nameValuePairs = new ArrayList<>();
			JsonRowHandler jsonParser;
			jsonParser = new JsonRowHandler();
			String lines;

			// On a fresh load, a first enquiry is sent with routineArgs "4_1_" + index, so index 2
			// gives "4_1_2", and with an empty transactionId. Its reply is discarded.
			if(!loadMore) {
				String parameters1[] = {"method", "requestType", "routineArgs", "transactionId", "command", "enqname", "enqaction","user","drillaction"};
				String parameterValues1[] = {"post", "OFS.ENQUIRY","4_1_" + this.index, "", "globusCommand", "BLF.AI.ACCTBAL.MYBLF", "DRILL",userId,"APP"};
				for (int i = 0; i < parameters1.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(parameters1[i], parameterValues1[i]));
				}
				if(useCurrentPeriod) {
					CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), StatementLoadTask2.this, new StatementLoadTask2(activity, view, index, silent, refresh, period, account, runMode, loadMore));
				}else {
					CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), StatementLoadTask2.this, new StatementLoadTask2(activity, view, endDate, startDate, index, silent, refresh, account, loadMoreBar, runMode, loadMore));
				}
			}

			// The statement enquiry is built the same way for a fresh load and for load-more,
			// apart from the enqaction value.
			if(!loadMore) {
				nameValuePairs = new ArrayList<>();
				lines = "RUN";
				String parameters[] = {"method", "requestType", "command", "enqname", "enqid", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1"};
				String parameterValues[] = {"post", "OFS.ENQUIRY", "globusCommand", "BLF.AI.CU.STMT.POS", "BLF.AI.CU.STMT.POS", lines, this.userId, "START.DATE", "EQ", startDate, "END.DATE", "EQ", endDate};
				for (int i = 0; i < parameters.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(parameters[i], parameterValues[i]));
				}
				// Test mode appends an "account" pair of page_index, for example "1_0" for page 1,
				// index 0.
				if(AppConstants.isTestMode) {
					nameValuePairs.add(new BasicNameValuePair("account", this.account.getAcc_page() + "_" + this.account.getAcc_index()));
				}
				if(useCurrentPeriod) {
					lines = CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), StatementLoadTask2.this, new StatementLoadTask2(activity, view, index, silent, refresh, period, account, runMode, loadMore));	
				}else {
					lines = CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), StatementLoadTask2.this, new StatementLoadTask2(activity, view, endDate, startDate, index, silent, refresh, account, loadMoreBar, runMode, loadMore));	
				}
			}else if(loadMore) {
				nameValuePairs = new ArrayList<>();
				// For example, runMode 2 sends "2", while runMode 1 sends "RUN".
				if(loadMore && runMode >= 2) {
					lines = runMode + "";
				}else {
					lines = "RUN";
				}
				String parameters[] = {"method", "requestType", "command", "enqname", "enqid", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1"};
				String parameterValues[] = {"post", "OFS.ENQUIRY", "globusCommand", "BLF.AI.CU.STMT.POS", "BLF.AI.CU.STMT.POS", lines, this.userId, "START.DATE", "EQ", startDate, "END.DATE", "EQ", endDate};
				for (int i = 0; i < parameters.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(parameters[i], parameterValues[i]));
				}
				if(AppConstants.isTestMode) {
					nameValuePairs.add(new BasicNameValuePair("account",this.account.getAcc_page() + "_" + this.account.getAcc_index()));
				}
				if(useCurrentPeriod) {
					lines = CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), StatementLoadTask2.this, new StatementLoadTask2(activity, view, index, silent, refresh, period, account, runMode, loadMore));	
				}else {
					lines = CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), StatementLoadTask2.this, new StatementLoadTask2(activity, view, endDate, startDate, index, silent, refresh, account, loadMoreBar, runMode, loadMore));	
				}
			}else {
				lines = "";
			}

			// The reply is parsed as XML by a SAX reader with external general and parameter
			// entity resolution turned off. JsonRowHandler collects rows, headers and results.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(jsonParser);
			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			inputSource.setCharacterStream(new StringReader(lines));
			xr.parse(inputSource);
			// If parse threw above, rows stays null and balance stays "", which onPostExecute
			// treats as no data.
			rows = jsonParser.rows;
			messages = jsonParser.headers;
			try {
				if(jsonParser.results.size() != 0) {
					balance = jsonParser.results.get(0).getText();
				}else {
					balance = "";
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * All UI steps sit in one try block, so an exception skips the rest, including the
	 * swipe-refresh reset at the end.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			loading = false;
			if(!activity.isFinishing() && !silent && progressDialog != null) {
				progressDialog.dismiss();	
			}
			// For a balance with "-" that is not the no-data message, noData is set to the
			// negation of AppHelper.isIndexBelowTotal. A non-empty balance without "-" leaves
			// noData as it was.
			if(balance.contains("-") && !balance.toLowerCase().equalsIgnoreCase(noDataMessage)) {
				boolean isIndexBelowTotal = AppHelper.isIndexBelowTotal(balance);
				if(isIndexBelowTotal) {
					noData = false;	
				}else {
					noData = true;
				}	
			}else {
				if(balance.equals("")) {
					noData = true;
				}	
			}
			// Drop "no data" placeholder rows and rows missing required columns
			for(int i = 0; rows != null && i < rows.size(); i++) {
				// Each row must have at least nine columns; a shorter row throws into the outer
				// catch, which ends the whole update.
				if(rows.get(i)[0].toLowerCase().equalsIgnoreCase("no data to display") || rows.get(i)[0].toLowerCase().equalsIgnoreCase("No Records are Found") || rows.get(i)[0].toLowerCase().equalsIgnoreCase(noDataMessage) || rows.get(i)[5].toLowerCase().equals("") || rows.get(i)[6].toLowerCase().equals("") || rows.get(i)[8].toLowerCase().equals("")) {
					rows.remove(i);
					// Decrementing i makes the loop re-check the element that moved into slot i
					// after the removal.
					i--;
				}
			}

			// A fresh load replaces the adapter with one built from index as text and the account;
			// a load-more casts the existing adapter and appends, so the list must already hold a
			// StatementListAdapter.
			if(rows != null && rows.size() != 0) {
				noDataText.setVisibility(View.GONE);
				if(!loadMore) {
					noDataText.setVisibility(View.GONE);
					statsList.setAdapter(null);
					StatementListAdapter adapter = new StatementListAdapter(activity, rows, true, index + "", account, false);
					statsList.setAdapter(adapter);
				}else {
					noDataText.setVisibility(View.GONE);
					StatementListAdapter adapter = (StatementListAdapter) statsList.getAdapter();
					adapter.appendItems(rows, activity);
					adapter.notifyDataSetChanged();
				}
				if(loadMore) {
					loadMoreBar.setVisibility(View.GONE);
				}
			}else {
				noData = true;
				if(loadMore) {
					loadMoreBar.setVisibility(View.GONE);
				}
				// The no-data text and toast appear only when the list has no child views, so an
				// empty extra page leaves earlier rows visible.
				if(this.statsList.getChildCount() == 0) {
					noDataText.setVisibility(View.VISIBLE);
					AppHelper.showToast(activity, "No data found.");
				}
			}
			// Stops the pull-to-refresh indicator after either outcome.
			swipeLayout.setRefreshing(false);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All clicks reach the default branch and have no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
