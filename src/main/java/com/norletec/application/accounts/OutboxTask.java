/*
 * Fetches one page of rows from the server enquiry, parses the XML reply with JsonRowHandler and
 * shows the rows in a ListView, either replacing the list or appending to it. onPreExecute shows
 * progress, doInBackground builds the request parameters, sends them through
 * CookieStore2.sendRequest and parses the reply into the fields records, message and pageInfo, and
 * onPostExecute reads those fields on the UI thread to fill the list. The loadMore flag drives
 * both the last request parameter and whether the list is replaced or appended.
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
import com.norletec.application.adapters.MessageListAdapter;
import com.norletec.application.model.AccountSummary;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OutboxTask extends BusyAsyncTask implements View.OnClickListener{

	Activity activity;
	View rootView;
	/**
	 * Filled by the parser in doInBackground and read in onPostExecute; it stays null if the
	 * request or parsing throws before it is assigned.
	 */
	ArrayList<String[]> records;
	ListView listView;
	TextView noDataText;
	ProgressBar progressBar;

	/**
	 * Message of the first parser result; onPostExecute uses it to set hasFailure.
	 */
	String message;
	SwipeRefreshLayout swipeRefresh;
	MessageListAdapter adapter;
	public boolean loadMore;
	boolean silent;
	int page;
	AccountSummary pageInfo;
	/**
	 * Changed only in onPostExecute, and only when message contains "-" but not the no-data text;
	 * otherwise it keeps its previous value.
	 */
	public boolean hasFailure = false;
	/**
	 * True from onPreExecute until onPostExecute starts.
	 */
	public boolean loading = false;

	ACProgressFlower progressDialog;
	
	/**
	 * The given view must contain the outbox list, swipe layout, no-data text and load-more
	 * progress ids.
	 */
	public OutboxTask(Activity activity, View view, boolean silent, int page, boolean loadMore){
		this.activity = activity;
		this.silent = silent;
		this.page = page;
		this.loadMore = loadMore;
		this.rootView = view;
		listView = (ListView) view.findViewById(R.id.outboxList);
		swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeOutbox);
		noDataText = (TextView)view.findViewById(R.id.noDataTxt);
		progressBar = (ProgressBar) view.findViewById(R.id.loadMoreProgress);
		swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeOutbox);
	}
	
	/**
	 * Returns the raw reply, or "" if sendRequest throws before the reply is assigned.
	 */
	protected String doInBackground(Void... arg0){
		String html = "";

		try{
			String serverURL = VersionCheckTask.getApiUrl();
			JsonRowHandler parser = new JsonRowHandler();
			String[] keyNames, values;
			if (!loadMore) {
				keyNames = new String[] { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
				values = new String[] {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.MESSAGE.SENT", "RUN"};
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        for (int i = 0; i < keyNames.length; i++) {
		            params.add(new BasicNameValuePair(keyNames[i], values[i]));
		        }

		        // A second task built from the same arguments is passed along with this one,
		        // because an AsyncTask instance can be executed only once.
		        html = CookieStore2.sendRequest(activity, serverURL, params, AppPreferences.getInstance(activity).isSms(), this, new OutboxTask(activity, rootView, silent, page, loadMore));
			}
			else {
				keyNames = new String[] { "method", "requestType", "routineName", "command", "enqname", "enqaction"};
				// Same request as above, except the last value carries the page number as text,
				// e.g. page 3 gives "3" instead of "RUN".
				values = new String[] {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "globusCommand", "BLF.AI.MESSAGE.SENT", page+""};
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        for (int i = 0; i < keyNames.length; i++) {
		            params.add(new BasicNameValuePair(keyNames[i], values[i]));
		        }

		        html = CookieStore2.sendRequest(activity, serverURL, params, AppPreferences.getInstance(activity).isSms(), this, new OutboxTask(activity, rootView, silent, page, loadMore));
			}
	      	
	        
	      	/* Get a SAXParser from the SAXPArserFactory. */
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        
	        /* Get the XMLReader of the SAXParser we created. */
	        XMLReader xr = sp.getXMLReader();
	        // External entities are turned off so the reply cannot make the parser fetch outside
	        // resources.
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        /* Create a new ContentHandler and apply it to the XML-Reader*/
	        xr.setContentHandler(parser);
	        
	        /* Parse the xml-data from the response. */
	        InputSource is = new InputSource();
			// With a character stream set, the parser reads characters directly and this encoding
			// is not used.
			is.setEncoding("UTF-8");
	        is.setCharacterStream(new StringReader(html));
	        xr.parse(is);

	        // Assigned before records, so if the parser has no results, get(0) throws and records
	        // stays null, which onPostExecute shows as no data.
	        message = parser.results.get(0).getMessage();
	        
	        records = parser.rows;
	        pageInfo = parser.result;
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return html;
	}

	protected void onPostExecute(String result){
		super.onPostExecute(result);

		try {
			loading = false;
			swipeRefresh.setRefreshing(false);
			if (!activity.isFinishing()) {
				if (!silent && progressDialog != null)
					progressDialog.dismiss();
			}
			
			try {
				// A null message throws here and is caught just below, leaving hasFailure
				// unchanged.
				if (message.contains("-") && !message.contains("NO DATA TO DISPLAY")) {
					if (AppHelper.isIndexBelowTotal(message))
						hasFailure = false;
					else
						hasFailure = true;					
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			//remove the "No Records Found" row
			if (records != null) {
				for (int i = 0; i < records.size(); i++) {
					// The comparison ignores case here.
					if (records.get(i)[0].equalsIgnoreCase("No Records Found")) {
						records.remove(i);
						// Stepping back after a removal makes the row that shifted into position i
						// get checked too; e.g. two placeholder rows in a row are both removed.
						i--;
					}
				}
			}
			
			// If only placeholder rows came back, the else branch runs and shows the toast, in
			// load-more mode too.
			if (records != null && records.size() != 0) {
				noDataText.setVisibility(View.GONE);
				if (records.size() > 0) {
					if (!loadMore) {
						// The adapter is cleared before a new one is set, so a refresh replaces
						// the earlier rows instead of adding to them.
						listView.setAdapter(null);
						listView.setAdapter(new MessageListAdapter(activity, records, false));
					}
					else {
						try {
							// In load-more mode the new rows are appended to the existing adapter;
							// if the cast or append fails, the exception is swallowed and the list
							// is left as it was.
							adapter = (MessageListAdapter) listView.getAdapter();
							adapter.appendItems(records, activity);
							adapter.notifyDataSetChanged();
						}
						catch(Exception e){
						}
					}
				}
				else {
					if (!loadMore) {
						noDataText.setVisibility(View.VISIBLE);
					}
				}
				
				progressBar.setVisibility(View.GONE);
			}
			else {
				AppHelper.showToast(activity, "No data found.");
				noDataText.setVisibility(View.VISIBLE);
			}
			
			// The load-more spinner is hidden on both the data and no-data paths.
			progressBar.setVisibility(View.GONE);
		}
		catch(Exception e){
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
		loading = true;
		try {
			// When offline, only the toast is shown; the task itself still runs.
			if (AppHelper.isNetworkAvailable(activity)) {

				if (!silent) {
					progressDialog = ProgressHelper.showProgress(activity);
				}

				// The bottom spinner appears only for later pages, so the first page uses just the
				// dialog or the swipe indicator.
				if (page > 1)
					progressBar.setVisibility(View.VISIBLE);
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
