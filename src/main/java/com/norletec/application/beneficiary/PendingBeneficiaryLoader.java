/*
 * Fetches one page of the pending-beneficiary enquiry, parses its rows and page indicator, and
 * shows them in a list inside rootView. The constructor finds the views and shows the load-more
 * bar for pages after the first. onPreExecute sets refreshing and may show a progress dialog.
 * doInBackground sends the request and parses the response twice. onPostExecute sets hasData,
 * removes placeholder rows, and either creates the adapter for page 1 or appends to the existing
 * one.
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

public class PendingBeneficiaryLoader extends BusyAsyncTask{
	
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
	PendingBeneficiaryLoader nextLoader;
	/**
	 * Page indicator text; it stays "" when the request or parse fails, which later counts as
	 * hasData true.
	 */
	String footerText="";
	/**
	 * Set in onPostExecute from footerText; see the mapping there.
	 */
	public boolean hasData=false;
	
	/**
	 * rootView must contain swipePendingBenef, noDataLin, pendingBenefList and loadMoreProg. Page
	 * 2 or more shows the load-more bar.
	 */
	public PendingBeneficiaryLoader(Activity activity,View rootView,boolean silent,int page) {
		this.activity=activity;
		this.rootView=rootView;
		this.silent=silent;
		this.page=page;
		
		swipeLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipePendingBenef);
		noDataLayout=(RelativeLayout) rootView.findViewById(R.id.noDataLin);
		listView=(ListView) rootView.findViewById(R.id.pendingBenefList);
		loadMoreBar=(ProgressBar) rootView.findViewById(R.id.loadMoreProg);
		if(page>1)
			loadMoreBar.setVisibility(View.VISIBLE);
		
	}
	
	@Override 
	 protected void onPreExecute() {
	 super.onPreExecute();
	 try{
		 refreshing=true;
		// With a network, a dialog is shown unless silent; otherwise only a toast, and the request
		// is still attempted.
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
			TableHandler pageHandler=new TableHandler();
			
			// Page 0 or 1 sends "RUN", and page 2 or more sends its number, for example "2".
			String nextPage="RUN";
			
			if(page>=2)
			nextPage=""+page;
			
			String[] keys=new String[]{"method","requestType","routineName","command","enqname","enqaction"};
			String[] values=new String[]{"post","OFS.ENQUIRY","OS.GET.COMPOSITE.SCREEN.XML","globusCommand","BLF.AI.BEN.LCL.OVERVIEW.NAU",nextPage};
			
			List < NameValuePair > tableParams = new ArrayList < NameValuePair > (); 
			for (int i = 0; i < keys.length; i++) {
				tableParams.add(new BasicNameValuePair(keys[i], values[i])); 
			} 
			
			// A new loader with the same arguments is passed as the retry task next to this one.
			String resultString=CookieStore2.sendRequest(activity, url, tableParams, AppPreferences.getInstance(activity).isSms(),this,new PendingBeneficiaryLoader(activity, rootView, silent, page));

			// Reader for the rows. It is set up here but parsed only after the page-info pass
			// below.
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(tableHandler);
			
			InputSource source = new InputSource();
			source.setEncoding("UTF-8");
			source.setCharacterStream(new StringReader(resultString));
			
			
			// Page-info pass with TableHandler on its own reader and source over the same response
			// string.
			XMLReader pageReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			pageReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			pageReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			pageReader.setContentHandler(pageHandler);
			
			InputSource pageSource = new InputSource();
			pageSource.setEncoding("UTF-8");
			pageSource.setCharacterStream(new StringReader(resultString));
			pageReader.parse(pageSource);
				AccountSummary pageInfo=pageHandler.result;
					
			// Rows are parsed second; a failure here leaves items null, and footerText stays "".
			xr.parse(source);
			items=tableHandler.rows;
			
			footerText=pageInfo.getPageIndicator();
			
			
			
			
			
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
	
			 // Its own try, so a failure while dismissing doesn't stop the list update below. The
			 // dialog is dismissed only for a non-silent task while the activity isn't finishing.
			 try{
	
				 if(!this.activity.isFinishing())if(!silent)
					 if(progressDialog!=null)progressDialog.dismiss(); 
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
	
			 // A null or "" indicator gives hasData true. Otherwise hasData is the opposite of
			 // AppHelper.isIndexBelowTotal for the indicator.
			 if(footerText!=null)
			 {
				 if(!footerText.equals(""))
				 {
					 if(AppHelper.isIndexBelowTotal(footerText))
						 hasData=false;
					 else
						 hasData=true;
				 }
				 else
				 {
					 hasData=true;
				 }
			 }
			 else if(footerText==null)hasData=true;
			 
			 
			 // Removes rows whose first column, lower-cased, exactly equals one of the placeholder
			 // texts. "N/A" is removed, "n/a branch" is kept, and j-- rechecks the element that
			 // shifts into the removed slot.
			 for(int j=0;items!=null&&j<items.size();j++)
				{
						if(items.get(j)[0].toLowerCase().equals("n/a")||items.get(j)[0].toLowerCase().equals("no records found")||items.get(j)[0].toLowerCase().equals("no records are found")||items.get(j)[0].toLowerCase().equals("no data to display"))
						{
							items.remove(j);
							j--;
						}
				}

					 BeneficiaryAdapter adapter;
					 // When nothing is left, a toast is shown, and page 1 also shows the no-data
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
						 // Page 1 installs a new "pending" adapter. Later pages append to the
						 // adapter already on listView, which must be a BeneficiaryAdapter.
						 if(page==1)
						 {
							 adapter=new BeneficiaryAdapter(activity, items, "pending");
							 listView.setAdapter(adapter);
						 }
						 else
						 {
	
							 adapter=(BeneficiaryAdapter) listView.getAdapter();
							 adapter.addItems(items, activity);
							 adapter.notifyDataSetChanged();
	
						 }
	
					 }
	
					 // Stops the swipe spinner and hides the load-more bar for both outcomes,
					 // unless an exception was thrown above.
					 swipeLayout.setRefreshing(false);
					 loadMoreBar.setVisibility(View.GONE);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		}

}
