/*
 * Loads an account's statement entries in the background and shows them in a list, one page at a
 * time. A constructor resolves the views, the user name and the date range, either from a period
 * label or from explicit dates. onPreExecute shows progress, doInBackground posts the enquiry
 * requests through CookieStore2 and parses the XML reply into rows, and onPostExecute fills or
 * extends the list adapter. When a page comes back with rows and its status does not mark it as
 * empty, onPostExecute starts a new task for the next page, so pages keep loading until one is
 * empty. isInward switches every request to the inward enquiry names.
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
import com.norletec.application.adapters.StatementListAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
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

/**
 * One instance handles one page; later pages are handled by new instances created in
 * onPostExecute, which share the same rootView and list adapter.
 */
public class StatementLoadTask3 extends BusyAsyncTask implements View.OnClickListener {

	ListView							statsList;
	SwipeRefreshLayout					swipeRefresh;
	TextView							noDataText;

	/**
	 * Sent as the "user" value in every request; chosen in the constructor from LoginTask3 or
	 * LoginTask2 depending on whether the SMS login preference is set.
	 */
	String								userToken							= "";
	String								endDate								= "", startDate = "";
	/**
	 * True from onPreExecute until onPostExecute runs.
	 */
	public boolean						isLoading							= false;

	Activity							activity;
	int									accountIndex;
	boolean								isSilent, isCached;

	AccountStatementTask				detailsCallback;
	public	boolean						isRefreshing, isInitialLoad;
	AccountBean							account;
	/**
	 * Statement rows parsed from the reply; stays null if parsing fails, which onPostExecute
	 * treats as no data.
	 */
	ArrayList	<String[]>				rows;
	ArrayList<String>					notes;
	ACProgressFlower					progressDialog;
	ProgressBar							loadMoreBar;
	View								rootView;
	AccountSummary						parsedStatement;
	String								noEntryMarker						= "NO ENT";
	String								period								= "";
	public boolean						isEmpty								= false;
	/**
	 * First result value from the parser; onPostExecute reads it to decide whether more pages
	 * remain, and an empty value counts as the last page.
	 */
	String								statusMessage						= "";
	/**
	 * Page 1 is requested with command RUN; from page 2 on, the number itself is sent as the
	 * command.
	 */
	int									pageNumber;
	public boolean						isLoadMore;
	/**
	 * useSelectedPeriod records which constructor built the task, and each request passes a copy
	 * of this task built with that same constructor.
	 */
	boolean								useSelectedPeriod, isInward = false;


	/**
	 * Builds a task whose date range comes from the period label; only "this month" and "previous
	 * month" set dates, and any other label leaves both dates empty.
	 */
	public StatementLoadTask3(Activity activity, View child, int accountIndex, boolean silent, boolean cached, String period, AccountBean account,
			int pageNumber, boolean loadMore, boolean isInward)
	{
		this.activity = activity;
		this.rootView = child;
		this.useSelectedPeriod = true;
		this.accountIndex = accountIndex;
		this.isSilent = silent;
		this.isCached = cached;
		this.account = account;
		this.account = account;
		this.pageNumber = pageNumber;
		this.isLoadMore = loadMore;
		this.period = period;
		this.isInward = isInward;

		statsList 	= (ListView)rootView.findViewById(R.id.statsList);
		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
		noDataText = (TextView)rootView.findViewById(R.id.noDataTxt);
		// The SMS preference decides which login task supplies the user name.
		if(!AppPreferences.getInstance(activity).isSms())
			this.userToken = LoginTask3.getUserName();
		else
			this.userToken = LoginTask2.getUsername();

		Calendar c = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US); 
		// Formatting with this pattern keeps month and year but forces the day to 01, so applying
		// it to the month's last day gives that month's first day.
		SimpleDateFormat sdf = new SimpleDateFormat("01-MM-yyyy",Locale.US); 
		// For a month with 30 days the calendar is moved to day 30, so endDate is day 30 and
		// startDate is day 01 of the same month, both reformatted to year-month-day with spaces
		// removed.
		if(period.equals("this month"))
		{
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			final long last = c.getTimeInMillis();
			endDate = simpleDateFormat.format(c.getTime());
			endDate = AppHelper.reformatDateDmyToYmd(endDate);
			endDate = endDate.replace(" ", "");
			startDate = AppHelper.reformatDateDmyToYmd(sdf.format(last));
			startDate = startDate.replace(" ", "");
		}
		else if(period.equals("previous month"))
		{
			final Calendar instance = Calendar.getInstance();
			// Steps back one month before taking that month's last day, then derives both dates
			// the same way as the current-month case.
			instance.add(Calendar.MONTH, -1);
			instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
			final long last = instance.getTimeInMillis();
			endDate = simpleDateFormat.format(instance.getTimeInMillis());
			endDate = AppHelper.reformatDateDmyToYmd(endDate);
			endDate = endDate.replace(" ", "");
			startDate = AppHelper.reformatDateDmyToYmd(sdf.format(last));
			startDate = startDate.replace(" ", "");
		}
		loadMoreBar = (ProgressBar)rootView.findViewById(R.id.loadMoreProgress);
	}

	/**
	 * Posts the requests and parses the reply; every exception is caught and printed, so on
	 * failure the fields keep their defaults and onPostExecute shows no data.
	 */
	@Override
	protected String doInBackground(Void... params) {

		try
		{
			String serverResponse = "";
			String requestURL = VersionCheckTask.getApiUrl();
			XMLReader xmlReader = null; 
			String operand_values[] = null;
			String field_values[] = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			JsonRowHandler handler = new JsonRowHandler();

			// On a first load a drill request is sent before the statement request; its response
			// is not kept and only the second response is parsed. Load-more pages skip it.
			if(!isLoadMore)
			{
				if(!isInward)
				{
					// Make Drill Request...             
					field_values = new String[] {"method","requestType","routineArgs","command","enqname","enqaction","user","drillaction"};
					// Built as prefix, account page and index: page 1 and index 0 give "2_1_0";
					// the inward branch uses the prefix "3_" and adds previousEnqs.
					String id_args = "2_" + account.getAcc_page() + "_" + accountIndex;
					operand_values = new String[] {  "post","OFS.ENQUIRY", id_args,"globusCommand","BLF.AI.ACCTBAL.MYBLF","DRILL",userToken,"APP"};
					for(int i=0;i<field_values.length;++i)
						nameValuePairs.add(new BasicNameValuePair(field_values[i],operand_values[i]));
					// Each call also passes a new task with the same arguments as this one, built
					// with whichever constructor created this task.
					if(useSelectedPeriod)
						CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, accountIndex, isSilent, isCached, period, account, pageNumber, isLoadMore, isInward));
					else
						CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, endDate, startDate, accountIndex, isSilent, isCached, account, loadMoreBar, pageNumber, isLoadMore, isInward));

				}
				else
				{
					field_values = new String[] {"method","requestType","routineArgs","command","enqname","enqaction","user","drillaction","previousEnqs"};
					String id_args = "3_" + account.getAcc_page() + "_" + accountIndex;
					operand_values = new String[] {  "post","OFS.ENQUIRY", id_args,"globusCommand","BLF.AI.ACCTBAL.MYBLF","DRILL",userToken,"COS","_BLF.AI.ACTBAL.MYBLF_"};
					for(int i=0;i<field_values.length;++i)
						nameValuePairs.add(new BasicNameValuePair(field_values[i],operand_values[i]));
					if(useSelectedPeriod)
						CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, accountIndex, isSilent, isCached, period, account, pageNumber, isLoadMore, isInward));
					else
						CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, endDate, startDate, accountIndex, isSilent, isCached, account, loadMoreBar, pageNumber, isLoadMore, isInward));
				}

			}

			// field_values and operand_values are paired by position, so both arrays must keep the
			// same length and order.
			if(!isLoadMore)
			{
				nameValuePairs = new ArrayList<NameValuePair>();
				if(!isInward)
				{
					field_values = new String[] {"method","requestType","command","enqname","enqid","enqaction","user","fieldName:1:1:1","operand:1:1:1","value:1:1:1","fieldName:2:1:1","operand:2:1:1","value:2:1:1"};
					operand_values = new String[] {  "post","OFS.ENQUIRY","globusCommand","BLF.ARC.SWIFT.STMT","BLF.ARC.SWIFT.STMT","RUN",userToken,"START.DATE","EQ",endDate,"END.DATE","EQ",startDate};          
					for(int i=0;i<field_values.length;++i)
						nameValuePairs.add(new BasicNameValuePair(field_values[i],operand_values[i]));
				}
				else
				{
					field_values = new String[] {"method","requestType","command","enqname","enqid","enqaction","user","fieldName:1:1:1","operand:1:1:1","value:1:1:1","fieldName:2:1:1","operand:2:1:1","value:2:1:1"};
					operand_values = new String[] {  "post","OFS.ENQUIRY","globusCommand","BLF.ARC.SWIFT.STMT.INWARD","BLF.ARC.SWIFT.STMT.INWARD","RUN",userToken,"START.DATE","EQ",endDate,"END.DATE","EQ",startDate};          
					for(int i=0;i<field_values.length;++i)
						nameValuePairs.add(new BasicNameValuePair(field_values[i],operand_values[i]));
				}
				// In test mode the request also names the account as page and index joined by an
				// underscore.
				if(AppConstants.isTestMode)
					nameValuePairs.add(new BasicNameValuePair("account", account.getAcc_page() + "_" + account.getAcc_index()));
				if(useSelectedPeriod)
					serverResponse = CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, accountIndex, isSilent, isCached, period, account, pageNumber, isLoadMore, isInward));
				else
					serverResponse = CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, endDate, startDate, accountIndex, isSilent, isCached, account, loadMoreBar, pageNumber, isLoadMore, isInward));

			}
			else if(isLoadMore)
			{
				// Pages after the first are requested by their number instead of RUN
				String commandVal = "RUN";
				// pageNumber 1 keeps RUN; pageNumber 3 sends the command "3".
				if(isLoadMore && pageNumber >= 2)
					commandVal = ""+pageNumber;
				nameValuePairs = new ArrayList<NameValuePair>();
				if(!isInward)
				{
					field_values = new String[] {"method","requestType","command","enqname","enqid","enqaction","user","fieldName:1:1:1","operand:1:1:1","value:1:1:1","fieldName:2:1:1","operand:2:1:1","value:2:1:1"};
					operand_values = new String[] {  "post","OFS.ENQUIRY","globusCommand","BLF.ARC.SWIFT.STMT","BLF.ARC.SWIFT.STMT",commandVal,userToken,"START.DATE","EQ",endDate,"END.DATE","EQ",startDate};          
					for(int i=0;i<field_values.length;++i)
						nameValuePairs.add(new BasicNameValuePair(field_values[i], operand_values[i]));
				}
				else
				{
					field_values = new String[] {"method","requestType","command","enqname","enqid","enqaction","user","fieldName:1:1:1","operand:1:1:1","value:1:1:1","fieldName:2:1:1","operand:2:1:1","value:2:1:1"};
					operand_values = new String[] {  "post","OFS.ENQUIRY","globusCommand","BLF.ARC.SWIFT.STMT.INWARD","BLF.ARC.SWIFT.STMT.INWARD",commandVal,userToken,"START.DATE","EQ",endDate,"END.DATE","EQ",startDate};          
					for(int i=0;i<field_values.length;++i)
						nameValuePairs.add(new BasicNameValuePair(field_values[i], operand_values[i]));
				}
				if(AppConstants.isTestMode)
					nameValuePairs.add(new BasicNameValuePair("account", account.getAcc_page() + "_" + account.getAcc_index()));

				if(useSelectedPeriod)
					serverResponse = CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, accountIndex, isSilent, isCached, period, account, pageNumber, isLoadMore, isInward));
				else
					serverResponse = CookieStore2.sendRequest(activity, requestURL, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new StatementLoadTask3(activity, rootView, endDate, startDate, accountIndex, isSilent, isCached, account, loadMoreBar, pageNumber, isLoadMore, isInward));
			}

			// Logs the raw reply, empty if the request returned nothing.
			BankingUtils.logEvent("SwiftsTATEMENT", serverResponse);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			xmlReader = sp.getXMLReader();					
			// External general and parameter entities are turned off before parsing the reply.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setContentHandler(handler);
			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(serverResponse));
			xmlReader.parse(is);
			// The handler collects the parsed result, the row arrays and the header strings, and
			// they are copied here for onPostExecute.
			parsedStatement = handler.result;
			rows = handler.rows;
			notes = handler.headers;
			try
			{
				// Only the first result value is used; with no results the status stays empty,
				// which later marks the page as empty.
				if(handler.results.size()!=0)
					statusMessage = handler.results.get(0).getValue();
				else
					statusMessage = "";
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String response) {
		// Runs on the UI thread after doInBackground; all work is inside one try so a failure
		// leaves the list as it was.
		super.onPostExecute(response);
		try	
		{
			isLoading = false;
			// The progress dialog exists only when the task is not silent and the network was
			// available in onPreExecute.
			if(!activity.isFinishing())
			{
				if(!isSilent && progressDialog != null)
					progressDialog.dismiss();
			}
			// A status with a hyphen that is not the no-data text is passed to
			// AppHelper.isIndexBelowTotal, and a true result keeps loading; any other non-empty
			// status leaves isEmpty unchanged.
			if(statusMessage.contains("-") && !statusMessage.contains("NO DATA TO DISPLAY"))
			{
				if(AppHelper.isIndexBelowTotal(statusMessage))
					isEmpty = false;
				else
					isEmpty = true;
			}
			else if(statusMessage.equals(""))
				isEmpty = true;

			// Removing the no data to display Statements

			for(int i=0;rows != null && i<rows.size();++i)
			{
				// Drops placeholder rows whose first column matches either no-data text in any
				// case; the index is stepped back so the row shifted into the removed slot is
				// checked too.
				if(rows.get(i)[0].toLowerCase().equalsIgnoreCase("no data to display") || rows.get(i)[0].toLowerCase().equalsIgnoreCase("No Records are Found"))
				{
					rows.remove(i);
					--i;
				}
			}

			// A page with no real rows always stops further loading; a first load clears the list
			// and shows the no-data text, while a later page only hides the load-more bar.
			if((rows == null)||(rows.size()==0))
			{
				isEmpty = true;
				if(!isLoadMore)
				{

					if(rows == null)
					{
						statsList.setAdapter(null);
						noDataText.setVisibility(View.VISIBLE);
					}
					else if(rows.size()==0)
					{
						statsList.setAdapter(null);
						noDataText.setVisibility(View.VISIBLE);
					}

				}
				else
					loadMoreBar.setVisibility(View.GONE);
			}
			else
			{
				noDataText.setVisibility(View.GONE);	
				statsList.setVisibility(View.VISIBLE);
				// A first load replaces the adapter with a new one, so rows from an earlier
				// account or period are not kept.
				if(!isLoadMore)
				{
					// Clear the list and populate it with the new rows.
					statsList.setAdapter(null);
					StatementListAdapter currencyAdapter  = new StatementListAdapter(activity, rows, false, ""+accountIndex, account, isInward);
					statsList.setAdapter(currencyAdapter);
				}
				else
				{
					// Later pages reuse the adapter installed by the first page and append their
					// rows to it.
					StatementListAdapter adapter = (StatementListAdapter) statsList.getAdapter();
					adapter.appendItems(rows, activity);
					adapter.notifyDataSetChanged();
				}
				if(isLoadMore)
				{
					loadMoreBar.setVisibility(View.GONE);
				}
			}
			// Stops the swipe indicator whether or not rows arrived.
			swipeRefresh.setRefreshing(false);
			// More pages remain: load the next one
			if(!isEmpty)
			{
				// For example, a task for page 1 that got rows starts a task for page 2 in
				// load-more mode, which sends the command "2".
				pageNumber = pageNumber + 1;
				// The next task uses the explicit-date constructor with this task's computed dates
				// and the same load-more bar, so it skips the drill request and does not recompute
				// the period.
				new StatementLoadTask3(activity, rootView, endDate, startDate, accountIndex, isSilent, isCached, account, loadMoreBar, pageNumber, true, isInward).execute();
			}
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{						
		}			
	}

	/**
	 * Marks the task as loading and shows a progress dialog unless silent; with no network it only
	 * shows a toast, and doInBackground still runs.
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		try
		{
			isLoading = true;
			if(AppHelper.isNetworkAvailable(activity))
			{
				if(!isSilent)
					progressDialog = ProgressHelper.showProgress(activity);
			}
			else
				AppHelper.showNoInternetToast(activity);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a task from explicit dates and a load-more bar; useSelectedPeriod is false, so copies
	 * of it passed with each request use this constructor as well.
	 */
	public StatementLoadTask3(Activity activity, View child, String endDate, String startDate, int accountIndex, boolean silent, boolean cached, AccountBean account, ProgressBar bar, int pageNumber, boolean loadMore, boolean isInward)
	{
		this.activity = activity;
		this.rootView = child;
		this.useSelectedPeriod = false;
		this.accountIndex = accountIndex;
		this.isSilent = silent;
		this.isCached = cached;
		this.account = account;
		this.endDate = endDate;
		this.startDate = startDate;
		this.loadMoreBar = bar;
		this.pageNumber = pageNumber;
		this.isLoadMore = loadMore;
		this.isInward = isInward;

		statsList 	= (ListView)rootView.findViewById(R.id.statsList);
		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
		noDataText = (TextView)rootView.findViewById(R.id.noDataTxt);
		if(!AppPreferences.getInstance(activity).isSms())
			this.userToken = LoginTask3.getUserName();
		else
			this.userToken = LoginTask2.getUsername();
	}
}
