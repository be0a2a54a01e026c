/*
 * Loads the list shown in R.id.billDomiList by posting an OFS.ENQUIRY request for enquiry
 * BLF.AI.NOFILE.DOM.MYBLF, parsing the XML reply into rows and showing them once the background
 * work ends. onPreExecute may open a progress dialog, and doInBackground stores the parsed rows in
 * the bills field. onPostExecute then reads that field, closes the dialog, drops placeholder rows
 * and either fills the list or shows the no-data text. Every swipe-to-refresh starts a new
 * instance with silent set to true, so refreshes never create the dialog.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.TransactionAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.tasks.VersionCheckTask;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BillDomiListTask extends BusyAsyncTask implements View.OnClickListener{

	Activity activity;
	/**
	 * Parsed rows, each a String array whose first cell is tested for placeholder text; stays null
	 * if the request or the parse throws.
	 */
	ArrayList<String[]> bills;
	ACProgressFlower progress;
	SwipeRefreshLayout refreshLayout;
	/**
	 * When true, onPreExecute creates no progress dialog and onPostExecute dismisses none.
	 */
	boolean silent;

	ListView listView;
	TextView noDataText;

	/**
	 * Views are looked up here, so the activity's layout must already hold swipe, billDomiList and
	 * noDataTxt when the task is built.
	 */
	public BillDomiListTask(Activity activity,boolean silent) {
		this.activity = activity;
		this.silent = silent;

		refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
		listView = (ListView)activity.findViewById(R.id.billDomiList);
		noDataText = (TextView)activity.findViewById(R.id.noDataTxt);

	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			String url = VersionCheckTask.getApiUrl();

			JsonRowHandler jsonHandler = new JsonRowHandler();

			// keys and vals are paired by index into form fields, so both arrays must keep the
			// same length and order; for example keys[5] "enqname" goes with vals[5].
			String[] keys = {"method","requestType","routineName","routineArgs","command","enqname","enqaction"};
			String[] vals = {"post","OFS.ENQUIRY","OS.GET.COMPOSITE.SCREEN.XML","NONE","globusCommand","BLF.AI.NOFILE.DOM.MYBLF","SELECTION"};

			List<NameValuePair> pairs = new ArrayList<>();
			for(int i=0;i<keys.length;i++){
				pairs.add(new BasicNameValuePair(keys[i],vals[i]));
			}

			// postRequest gets this task and a new instance with the same activity and silent
			// flag; the returned text is parsed as XML below.
			String response = CookieStore2.postRequest(activity, url, pairs, AppPreferences.getInstance(activity).isSms(),this ,new BillDomiListTask(activity,silent));

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxPrs = factory.newSAXParser();
			XMLReader xmlReader = saxPrs.getXMLReader();

			// Turning off external general and parameter entities keeps the parser from loading
			// outside content named in the reply.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xmlReader.setContentHandler(jsonHandler);

			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(response));

			xmlReader.parse(is);

			BankingUtils.logEvent("Bills:", ">>" + response);

			// Assigned only after a successful parse; any exception above leaves bills null, which
			// onPostExecute treats as no data.
			bills = jsonHandler.rows;


		} catch (Exception e) {
			// Errors are only printed; doInBackground still returns null and onPostExecute still
			// runs.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {

			// progress is only created when not silent and the network is available, so it is
			// only dismissed when it was created
			if(!activity.isFinishing()){
				if(!silent && progress != null){
					progress.dismiss();
				}
			}
			// Removing a row shifts the next one into slot p, so p is stepped back to recheck that
			// slot; with rows ["No Records Found"], ["123"], p goes to -1, then back to 0, where
			// "123" is kept.
			for(int p=0;bills !=null && p<bills.size();p++){
				if(bills.get(p)[0].toLowerCase().equals("no records are found") || bills.get(p)[0].toLowerCase().equals("no records found") || bills.get(p)[0].toLowerCase().equals("n/a") || bills.get(p)[0].equals("")){
					bills.remove(p);
					p--;
				}
			}

			// A new TransactionAdapter replaces any earlier one on each run, so a refresh redraws
			// the whole list.
			if(bills !=null && bills.size() > 0){
				noDataText.setVisibility(View.GONE);
				TransactionAdapter adapter = new TransactionAdapter(activity,bills,true);
				listView.setAdapter(adapter);

			}
			else{
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity,"No data found.");
			}
			// The listener is set again after every load, and each refresh builds its own silent
			// task instead of rerunning this one.
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					(new BillDomiListTask(activity,true)).execute();

				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				}
			});

			// Stops the swipe spinner for both filled and empty results, but it is skipped if an
			// earlier step in this try block throws.
			refreshLayout.setRefreshing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {


			default:
				break;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try{
			// When offline, this method only shows a toast; it does not stop the task, so
			// doInBackground still runs.
			if (AppHelper.isNetworkAvailable(activity)) {
				if(!silent){
					progress = ProgressHelper.showProgress(activity);
				}
			} else {
				AppHelper.showNoInternetToast(activity);
			}

		}catch (Exception e){
			e.printStackTrace();

		}

	}


}
