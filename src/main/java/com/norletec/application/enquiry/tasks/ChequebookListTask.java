/*
 * Fetches the user's chequebook requests with an OFS.ENQUIRY SELECTION on BLF.AI.CHB.REQ and shows
 * them in a StickyListHeadersListView. The constructor picks the user id from one of two login
 * tasks, depending on the SMS preference, and that id is sent as the "user" field. doInBackground
 * parses the XML reply into records and headers, and onPostExecute reads records, removes
 * placeholder rows and sets a ChequeBookAdapter or shows the no-data text. Swipe-to-refresh reruns
 * the load as a new silent instance.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.ChequeBookAdapter;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChequebookListTask extends BusyAsyncTask {

	Activity activity;
	/**
	 * Parsed rows from the reply; null when the request or the parse fails.
	 */
	ArrayList<String[]> records;
	ArrayList<String> headers;
	ACProgressFlower progress;

	/**
	 * Starts as an empty string and is replaced in the constructor, so it never reaches the
	 * request as null from this class's own code.
	 */
	String userId = "";

	StickyListHeadersListView listView;
	private SwipeRefreshLayout refreshLayout;
	boolean silent;

	TextView noDataText;

	public ChequebookListTask(Activity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;

		listView = (StickyListHeadersListView)activity.findViewById(R.id.chequebook_list);
		refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
		noDataText = (TextView)activity.findViewById(R.id.noDataTxt);


		// The SMS preference decides which login task holds the current user name: LoginTask3 when
		// SMS is off, LoginTask2 when it is on.
		if(!AppPreferences.getInstance(activity).isSms()){
			userId = LoginTask3.getUserName();
		}else{
			userId = LoginTask2.getUsername();
		}

	}



	@Override
	protected String doInBackground(Void... params) {

		String result = "";

		try {

			String url = VersionCheckTask.getApiUrl();

			JsonRowHandler jsonHandler = new JsonRowHandler();

			String[] keys = {"method","requestType","routineArgs","command","enqname","enqaction","user"};
			// vals[6] is userId, matching keys[6] "user"; the two arrays are zipped by index, so
			// their order must stay in step.
			String[] vals = {"post","OFS.ENQUIRY","NONE","globusCommand","BLF.AI.CHB.REQ","SELECTION",userId};

			List<NameValuePair> pairs = new ArrayList<>();
			for(int i=0;i<keys.length;i++){
				pairs.add(new BasicNameValuePair(keys[i],vals[i]));
			}

			// result keeps the raw reply, so doInBackground returns it even if parsing below
			// fails; it stays "" only if postRequest itself throws.
			result = CookieStore2.postRequest(activity, url, pairs, AppPreferences.getInstance(activity).isSms(),this ,new ChequebookListTask(activity,silent));

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxPrs = factory.newSAXParser();
			XMLReader xmlReader = saxPrs.getXMLReader();

			// External general and parameter entities are disabled so the parser does not fetch
			// outside content named in the reply.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xmlReader.setContentHandler(jsonHandler);

			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(result));

			xmlReader.parse(is);

			records = jsonHandler.rows;
			// headers is taken from the same handler run as records.
			headers = jsonHandler.headers;


		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {

			// progress only exists when not silent and online, so it is dismissed only when it was created
			if(!activity.isFinishing()){
				if(!silent && progress != null){
					progress.dismiss();
				}
			}
			for(int p=0;records !=null && p<records.size();p++){
				// "Aucun Compte" is matched as a case-sensitive substring, while the other markers
				// are whole-cell matches after lowercasing; removal steps p back so the row that
				// slides into slot p is also checked.
				if(records.get(p)[0].contains("Aucun Compte") || records.get(p)[0].toLowerCase().equals("no records are found") || records.get(p)[0].toLowerCase().equals("no records found") || records.get(p)[0].toLowerCase().equals("n/a") || records.get(p)[0].equals("")){
					records.remove(p);
					p--;
				}
			}


			// Each run builds a new ChequeBookAdapter, so a refresh replaces the list instead of
			// appending to it.
			if(records !=null && records.size() > 0){
				noDataText.setVisibility(View.GONE);
				ChequeBookAdapter adapter = new ChequeBookAdapter(activity,records);
				listView.setAdapter(adapter);

			}
			else{
				noDataText.setVisibility(View.VISIBLE);
				AppHelper.showToast(activity,"No data found.");
			}

			// Each pull builds a new silent task, so refreshes show only the swipe spinner and
			// never the dialog.
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					(new ChequebookListTask(activity,true)).execute();

				}
			});

			// Reached for both data and no data; an exception earlier in the try block leaves the
			// spinner running.
			refreshLayout.setRefreshing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try{
			// Offline, only a toast is shown; the task is not cancelled here.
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
