/*
 * Fetches one page of the non-beneficiary enquiry, parses its rows and page indicator, and shows
 * them in a list inside rootView. The constructor finds the views and shows the load-more bar for
 * pages after the first. onPreExecute sets refreshing and may show a progress dialog.
 * doInBackground sends the request and parses the response twice. onPostExecute sets hasData,
 * drops placeholder rows, and either creates the adapter (page 1) or appends to the one already on
 * the list.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters2.BeneficiaryAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.TableHandler;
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

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public  class NonBeneficiaryLoader extends BusyAsyncTask{
	
	ArrayList<String[]>items;
	Activity activity;
	int page;
	/**
	 * True from onPreExecute until onPostExecute.
	 */
	public boolean refreshing;
	ACProgressFlower progressDialog;
	View rootView;
	SwipeRefreshLayout swipeLayout;
	RelativeLayout  noDataLayout;
	ListView listView ;
	ProgressBar loadMoreBar;
	boolean silent;
	/**
	 * Set in onPostExecute from the page indicator; see the mapping there.
	 */
	public boolean hasData=false;
	/**
	 * Page indicator text; it stays "" if the request or parse fails, which later gives hasData
	 * true.
	 */
	String noDataMessage="";
	
	/**
	 * rootView must contain swipeNonBenef, noDataLin, nonBenefList and loadMoreProg. Page 2 or
	 * more shows the load-more bar, and onPostExecute hides it again.
	 */
	public NonBeneficiaryLoader(Activity activity,View rootView,boolean silent,int page) {
		this.activity=activity;
		this.rootView=rootView;
		this.silent=silent;
		this.page=page;
		
		swipeLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipeNonBenef);
		noDataLayout=(RelativeLayout) rootView.findViewById(R.id.noDataLin);
		listView=(ListView) rootView.findViewById(R.id.nonBenefList);
		loadMoreBar=(ProgressBar) rootView.findViewById(R.id.loadMoreProg);
		if(page>1)
		loadMoreBar.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * With a network, a dialog is shown unless silent; without one, only a toast is shown, and the
	 * task still goes on to the request.
	 */
	@Override 
	 protected void onPreExecute() {
	 super.onPreExecute();
	 try{
		 refreshing=true;
		 if(AppHelper.isNetworkAvailable(activity)){
				if(!silent)
				progressDialog=ProgressHelper.showProgress(activity);
			}
			else
			AppHelper.showNoInternetToast(activity);

	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
		}

	@Override
	protected String doInBackground(Void...arg0) {
		try{
			
			
			String url=VersionCheckTask.getApiUrl();
			JsonRowHandler tableHandler=new JsonRowHandler();
			TableHandler pageInfoHandler=new TableHandler();
			
			String[] keys=new String[]{"method","requestType","routineName","command","enqname","enqaction"};
			// Page 1 sends "RUN", and page 2 or more sends the number in its place.
			String[] values=new String[]{"post","OFS.ENQUIRY","OS.GET.COMPOSITE.SCREEN.XML","globusCommand","BLF.AI.NOFILE.NON.BEN",page>=2?""+page:"RUN"};
			
			List < NameValuePair > tableParams = new ArrayList < NameValuePair > (); 
			for (int i = 0; i < keys.length; i++) {
				tableParams.add(new BasicNameValuePair(keys[i], values[i])); 
			} 
			
			
			// A new loader with the same arguments is passed as the retry task next to this one.
			String resultString=CookieStore2.sendRequest(activity, url, tableParams, AppPreferences.getInstance(activity).isSms(),this,new NonBeneficiaryLoader(activity, rootView, silent, page));

			// First pass: JsonRowHandler collects the table rows.
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(tableHandler);
			
			InputSource source = new InputSource();
			source.setEncoding("UTF-8");
			source.setCharacterStream(new StringReader(resultString));
			xr.parse(source);
			
			
			// Second pass over the same string with TableHandler, which provides the page
			// indicator.
			xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(pageInfoHandler);
			
			source = new InputSource();
			source.setEncoding("UTF-8");
			source.setCharacterStream(new StringReader(resultString));
			xr.parse(source);
			
			AccountSummary pageInfo=pageInfoHandler.result;
			
			items=tableHandler.rows;
			
			// If anything above throws, the catch skips these assignments, leaving items null and
			// noDataMessage "".
			noDataMessage=pageInfo.getPageIndicator();
			
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	 @Override 
	 protected void onPostExecute(String result) 
	 { 
		 super.onPostExecute(result); 
		 try{

			refreshing=false;

			if(!this.activity.isFinishing())
				if(progressDialog!=null)
				progressDialog.dismiss(); 

			// A null or "" indicator gives hasData true. Otherwise hasData is the opposite of
			// AppHelper.isIndexBelowTotal for the indicator.
			if(noDataMessage!=null)
			{
				if(!noDataMessage.equals(""))
				{
					if(AppHelper.isIndexBelowTotal(noDataMessage))
						hasData=false;
					else
						hasData=true;
				}
				else
				{
					hasData=true;
				}
			}
			else if(noDataMessage==null)hasData=true;
			
			//removing unwanted rows before passing on to adapter,,
			BeneficiaryAdapter adapter;
			// Placeholder rows are removed in place, and j-- keeps the index on the element that
			// shifts into the freed slot. With rows A, "No records found", B: index 1 is removed,
			// j goes back to 0 and then to 1, which now holds B. Column 1 is read first, so each
			// row needs at least two columns.
			for(int j=0;items!=null&&j<items.size();j++)
												{
											if(items.get(j)[1].toLowerCase().contains("n/a")||items.get(j)[0].toLowerCase().contains("no records found")||items.get(j)[0].toLowerCase().contains("no records are found")||items.get(j)[0].toLowerCase().equals("no data to display"))
											{
												items.remove(j);
												j--;
											}
								}
			
			// If nothing is left after filtering, a toast is shown, and on page 1 the no-data
			// layout instead of the list.
			if(items==null||items.size()==0)
			{

				if(page==1)
				{
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				AppHelper.showToast(activity, "No data found.");
			}
			else
			{
				noDataLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// Page 1 installs a new "nonbenef" adapter. Later pages append to the adapter
				// already on listView, which must be a BeneficiaryAdapter.
				if(page==1)
				{
					adapter=new BeneficiaryAdapter(activity, items, "nonbenef");
					listView.setAdapter(adapter);
				}
				else
				{

					adapter=(BeneficiaryAdapter) listView.getAdapter();
					adapter.addItems(items, activity);
					adapter.notifyDataSetChanged();

				}

			}

			// Runs whether or not rows were found, unless something above threw.
			swipeLayout.setRefreshing(false);
			loadMoreBar.setVisibility(View.GONE);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		 
		 
		}

}
