/*
 * Loads cheque rows for one account over a date range and shows them in the view's statement list,
 * as an async task whose steps run in order: constructors, onPreExecute, doInBackground, then
 * onPostExecute. A constructor works out the start and end dates, either from a period name or
 * from dates passed in, and reads the user name. doInBackground sends two enquiry requests through
 * CookieStore2, or one when loading more, and parses the second reply as XML into rows and a
 * balance string. onPostExecute drops placeholder rows, sets noData, and then replaces or extends
 * the list adapter. The public loading, noData and loadMore flags let callers see the task's
 * state.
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
import com.norletec.application.adapters.StatementAdapter2;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.tasks.VersionCheckTask;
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

public class ChequesLoadTask extends BusyAsyncTask implements View.OnClickListener {
	Activity activity;
	View view;
	int index;
	boolean silent;
	boolean refresh;
	/**
	 * Filled by both constructors from LoginTask3 when the SMS preference is off, otherwise from
	 * LoginTask2, and sent as the "user" parameter in every request.
	 */
	String userId = "";
	AccountBean account;
	ArrayList<String[]> rows;
	ArrayList<String> messages;
	/**
	 * Both dates stay "" when the first constructor gets a period other than "this month" or
	 * "previous month", so the enquiry is then sent with empty START.DATE and END.DATE values.
	 */
	String endDate = "";
	String startDate = "";
	/**
	 * True from onPreExecute until onPostExecute starts, so callers can avoid starting a second
	 * load while one is running.
	 */
	public boolean loading = false;
	/**
	 * Compared case-insensitively against both the balance text and the first column of each row.
	 */
	String noDataMessage = "NO DATA TO DISPLAY";
	String period = "";
	ACProgressFlower progressDialog;
	ListView statsList;
	/**
	 * Set in onPostExecute from the balance text and from whether any rows are left after
	 * filtering.
	 */
	public boolean noData = false;
	SwipeRefreshLayout swipeLayout;
	ProgressBar loadMoreBar;
	/**
	 * Text of the parser's first result, or "" when there are no results or parsing failed.
	 */
	String balance = "";
	/**
	 * When loadMore is set and this is 2 or more, its decimal text replaces "RUN" as the enqaction
	 * value.
	 */
	int runMode;
	public boolean loadMore;
	public boolean reloading;
	public boolean loaded;
	TextView noDataText;
	
	/**
	 * Builds a task for a named period; the dates are derived here, and the load-more progress bar
	 * is looked up in the given view.
	 */
	public ChequesLoadTask(Activity activity, View view, int index, boolean silent,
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
		// In this pattern "01" has no pattern letters, so it is copied as literal text: any
		// instant formats as day 01 of its own month and year.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat currentMonthDate = new SimpleDateFormat("01-MM-yyyy", Locale.US);
		
		// The calendar is moved to the last day of the current month, so a 30-day month gives an
		// end of 30-MM-yyyy and a start of 01-MM-yyyy from the same instant. Both are then passed
		// through AppHelper.reformatDateDmyToYmd and stripped of spaces.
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
	 * Builds a task for dates the caller already has; period stays "", and the progress bar is
	 * taken from the argument rather than from the view.
	 */
	public ChequesLoadTask(Activity activity, View view, String endDate, String startDate, int index, boolean silent,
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
	 * Runs on the UI thread before the request. A progress dialog appears only when the network is
	 * available and the task is not silent, so progressDialog stays null in the other cases and
	 * onPostExecute checks for that.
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
	 * Returns null in every case; the results reach onPostExecute through the rows, messages and
	 * balance fields. Any exception is printed and leaves those fields as they were.
	 */
	@Override
	protected String doInBackground(Void... arg0) {
		try {
			String apiUrl = VersionCheckTask.getApiUrl();
			List < NameValuePair > nameValuePairs = new ArrayList<>();
			JsonRowHandler jsonParser;
			jsonParser = new JsonRowHandler();
			String lines;
			// For a fresh load, a first enquiry carries routineArgs built as "5_" + page + "_" +
			// index, so page 2, index 3 gives "5_2_3". Its reply is not kept; only the later reply
			// is parsed.
			if(!loadMore) {
				String parameters1[] = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "previousEnqs","user","drillaction"};
				String parameterValues1[] = {"post", "OFS.ENQUIRY","5_" + this.account.getAcc_page() + "_" + this.account.getAcc_index(), "globusCommand", "BLF.AI.ACCTBAL.MYBLF", "DRILL","_BLF.AI.ACCTBAL.MYBLF_",userId,"COS"};
				for (int i = 0; i < parameters1.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(parameters1[i], parameterValues1[i]));
				}
				// Each sendRequest call gets this task and also a new copy built through the
				// period constructor from this task's fields.
				CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), ChequesLoadTask.this, new ChequesLoadTask(activity, view, index, silent, refresh, period, account, runMode, loadMore));
			}
			
			// Both the fresh-load and load-more branches send the same cheque enquiry; they differ
			// only in the enqaction value.
			if(!loadMore) {
				nameValuePairs = new ArrayList<>();
				lines = "RUN";
				String parameters[] = {"method", "requestType", "command", "enqname", "enqid", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1"};
				String parameterValues[] = {"post", "OFS.ENQUIRY", "globusCommand", "BLF.ARC.CHEQUE.MYBLF", "BLF.ARC.CHEQUE.MYBLF", lines, this.userId, "START.DATE", "EQ", startDate, "END.DATE", "EQ", endDate};
				for (int i = 0; i < parameters.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(parameters[i], parameterValues[i]));
				}
				// In test mode an extra "account" parameter of page_index is appended after the
				// other pairs.
				if(AppConstants.isTestMode) {
					nameValuePairs.add(new BasicNameValuePair("account",this.account.getAcc_page() + "_" + this.account.getAcc_index()));
				}
				lines = CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), ChequesLoadTask.this, new ChequesLoadTask(activity, view, index, silent, refresh, period, account, runMode, loadMore));	
			
			}else if(loadMore) {
				nameValuePairs = new ArrayList<>();
				// For example, runMode 3 sends enqaction "3", while runMode 1 or 0 sends "RUN".
				if(loadMore && runMode >= 2) {
					lines = runMode + "";
				}else {
					lines = "RUN";
				}
				String parameters[] = {"method", "requestType", "command", "enqname", "enqid", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1"};
				String parameterValues[] = {"post", "OFS.ENQUIRY", "globusCommand", "BLF.ARC.CHEQUE.MYBLF", "BLF.ARC.CHEQUE.MYBLF", lines, this.userId, "START.DATE", "EQ", startDate, "END.DATE", "EQ", endDate};
				for (int i = 0; i < parameters.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(parameters[i], parameterValues[i]));
				}
				if(AppConstants.isTestMode) {
					nameValuePairs.add(new BasicNameValuePair("account",this.account.getAcc_page() + "_" + this.account.getAcc_index()));
				}
				lines = CookieStore2.sendRequest(activity, apiUrl,nameValuePairs, AppPreferences.getInstance(activity).isSms(), ChequesLoadTask.this, new ChequesLoadTask(activity, view, index, silent, refresh, period, account, runMode, loadMore));	
			}else {
				lines = "";
			}
			
			// The reply string is read as XML by a SAX reader with JsonRowHandler as the content
			// handler, which fills its rows, headers and results lists.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Stops the reader from resolving external general or parameter entities named in the
			// reply.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(jsonParser);
			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			inputSource.setCharacterStream(new StringReader(lines));
			xr.parse(inputSource);
			// If parse threw above, these lines are skipped, so rows stays null and balance stays
			// "".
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
	 * Runs on the UI thread; a single outer catch means an exception at any step skips the rest,
	 * including the swipe-refresh reset.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			loading = false;
			// The dialog is dismissed only while the activity is not finishing and only if one was
			// shown.
			if(!activity.isFinishing() && !silent && progressDialog != null) {
				progressDialog.dismiss();	
			}
			// A balance containing "-" that is not the no-data message is checked by
			// AppHelper.isIndexBelowTotal, and noData is the negation of its answer.
			if(balance.contains("-") && !balance.toLowerCase().equalsIgnoreCase(noDataMessage)) {
				boolean isIndexBelowTotal = AppHelper.isIndexBelowTotal(balance);
				if(isIndexBelowTotal) {
					noData = false;	
				}else {
					noData = true;
				}	
			}else {
				// A non-empty balance without "-" leaves noData unchanged.
				if(balance.equals("")) {
					noData = true;
				}	
			}
			// Drop placeholder rows that only carry a "no data" message
			for(int i = 0; rows != null && i < rows.size(); i++) {
				if(rows.get(i)[0].toLowerCase().equalsIgnoreCase("no data to display") || rows.get(i)[0].toLowerCase().equalsIgnoreCase("No Records are Found") || rows.get(i)[0].toLowerCase().equalsIgnoreCase(noDataMessage)) {
					// Stepping i back after a removal re-checks the element that shifted into slot
					// i, so two placeholders in a row are both removed.
					rows.remove(i);
					i--;
				}
			}
			
			// noData is not cleared here, so a list that gets rows can still report noData from
			// the balance check above.
			if(rows != null && rows.size() != 0) {
				noDataText.setVisibility(View.GONE);
				// A fresh load throws away the old adapter, while a load-more appends to the
				// existing one. That cast needs the list to already hold a StatementAdapter2.
				if(!loadMore) {
					noDataText.setVisibility(View.GONE);
					statsList.setAdapter(null);
					StatementAdapter2 adapter = new StatementAdapter2(activity, rows, this.account, "", false, true, true);
					statsList.setAdapter(adapter);
				}else {
					noDataText.setVisibility(View.GONE);
					StatementAdapter2 adapter = (StatementAdapter2) statsList.getAdapter();
					adapter.addRows(rows, activity);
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
				// The no-data text and toast appear only when the list shows no child views, so an
				// empty load-more page keeps the rows already on screen.
				if(this.statsList.getChildCount() == 0) {
					noDataText.setVisibility(View.VISIBLE);
					AppHelper.showToast(activity, "No data found.");
				}
			}
			// Ends the pull-to-refresh spinner whether or not rows were found.
			swipeLayout.setRefreshing(false);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every click falls to the default branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
	
}
