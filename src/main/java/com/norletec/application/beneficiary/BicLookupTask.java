/*
 * Loads a bank-code lookup list of type "Swift", "Sort" or "Bank" from the API in the background,
 * shows it in the activity's main list, then sets up the search box for that type. The constructor
 * finds the views and picks the user id. onPreExecute marks the task as loading, prepares a retry
 * copy and may show a progress dialog. doInBackground sends the enquiry and parses the response
 * twice to fill rows, headers, page info and two tokens. onPostExecute creates or extends the
 * adapter and attaches search listeners; these can start a SearchTask with the tokens, or a new
 * BicLookupTask to reload.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.BicSearchAdapter;
import com.norletec.application.ebanking_activities.beneficiaries.BIC_SwiftActivity;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public  class BicLookupTask extends BusyAsyncTask implements OnClickListener{
	Activity activity;
	public boolean silent;
	/**
	 * Rows handed to the adapter: the Bank path appends every page here, while Swift and Sort
	 * replace it with the rows of their single response.
	 */
	public ArrayList<String[]> rows = new ArrayList<String[]>();;
	ListView mainList;
	ListView searchList;
	public ArrayList<String> displayNames ;
	EditText searchInput;
	BicSearchAdapter adapter;
	/**
	 * Page to request: 0 or 1 means the first page and is sent as "RUN", 2 or more is sent as the
	 * number. onPostExecute also uses 0 and 1 to choose between a new adapter and appending.
	 */
	int pageNumber=1;
	public boolean noMoreData=false;
	/**
	 * Tokens read from the response by BeneficiaryXmlHandler; a Swift search passes both to
	 * SearchTask.
	 */
	String firstToken="";
	String secondToken="";
	/**
	 * Set by the Sort watcher: true while the trimmed search text is non-empty.
	 */
	public boolean searching=false;
	/**
	 * True from onPreExecute until onPostExecute; the Bank watcher reads it on the activity's
	 * loader so it doesn't start a second reload.
	 */
	public boolean loading;
	String type;
	ArrayList<String> filterList;
	AccountSummary pageInfo;
	ACProgressFlower progressDialog;
	String userId;
	TransferDetails parsedResult;
	LinearLayout backButton;
	/**
	 * Copy of this task with the same arguments, built in onPreExecute and passed to
	 * CookieStore2.sendRequest next to this task.
	 */
	BicLookupTask retryTask;
	
	/**
	 * The layout of the given activity must contain swiftListView, swiftListSearchView,
	 * searchInput and backBtn. The search box is forced to upper case, and back clicks go to
	 * onClick.
	 */
	public BicLookupTask(Activity activity,boolean silent,int pageNumber,String type,ArrayList<String> filterList)
	
	{
		this.activity=activity;
		this.pageNumber=pageNumber;
		this.silent=silent;
		this.type=type;
		this.filterList=filterList;
		mainList=(ListView) activity.findViewById(R.id.swiftListView);
		searchList=(ListView) activity.findViewById(R.id.swiftListSearchView);
		
		searchInput=(EditText) activity.findViewById(R.id.searchInput);
		searchInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		searchInput.setTextColor(Color.WHITE);
		searchInput.setHintTextColor(Color.WHITE);
		AppHelper.applyTypeface(searchInput, activity);
		backButton=(LinearLayout) activity.findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		// The user id comes from LoginTask3 unless the SMS preference is set, in which case it
		// comes from LoginTask2; Swift and Bank requests send it.
		if (!AppPreferences.getInstance(activity).isSms()) {
			userId = LoginTask3.getUserName();

		} else {
			userId = LoginTask2.getUsername();
		}
	}

	/**
	 * Builds parallel keys/values arrays for the type. Bank runs its own request loop, while Swift
	 * and Sort make one request after the if-chain. Any exception is printed and leaves the fields
	 * as far as they were filled, and onPostExecute then works with those. A type other than the
	 * three leaves keys null, so the request block throws and the catch ends the work.
	 */
	@Override
	protected String doInBackground(Void... arg0) {
		
		try{
			String url=VersionCheckTask.getApiUrl();
			JsonRowHandler tableHandler=new JsonRowHandler();
			BeneficiaryXmlHandler tempHandler=new BeneficiaryXmlHandler();
			
			String[] keys=null;
			String[] values=null;
			
			if(type.equals("Swift"))
			{
				// Swift example: pageNumber 0 or 1 sends "RUN", pageNumber 3 sends "3".
				String nextPage="RUN";
				if(pageNumber>=2)
				nextPage=""+pageNumber;
				if(pageNumber==0)nextPage="RUN";
				
				keys=new String[]{"method","user","command","enqaction","requestType","enqname","routineArgs"};
				 values=new String[]{"post",userId,"globusCommand",nextPage,"OFS.ENQUIRY","BLF.AI.BIC","NONE"};
			}
			else if(type.equals("Sort"))
			{
				
				// The sort-code list is a single DROPDOWN request with no page number.
				keys=new String[]{"method","requestType","application","version","command","enqname","enqaction","user"};
				 values=new String[]{"post","OFS.ENQUIRY","BENEFICIARY",",BLF.AI.NEW.NONBLF","globusCommand","BC.SORT.CODE","DROPDOWN",userId};
			}
			else if(type.equals("Bank"))
			{
				// Bank list: keep fetching pages until the page indicator reports no more pages
				while(!noMoreData) 
				{
					String nextPage="RUN";
					// A fresh handler per page, so its rows, headers and result describe only this
					// page.
					tableHandler=new JsonRowHandler();
					if(pageNumber>=2)
						nextPage=""+pageNumber;
					// Starting from 0 behaves like page 1: the first request sends "RUN", the
					// counter is set to 1 and then advanced to 2.
					if(pageNumber==0)pageNumber=1;
					
					keys=new String[]{"method","user","command","enqaction","requestType","enqname","routineArgs"};
					 values=new String[]{"post",userId,"globusCommand",nextPage,"OFS.ENQUIRY","BLF.AI.COUNTRY","NONE"};
					 List < NameValuePair > tableParams = new ArrayList < NameValuePair > (); 
						for (int i = 0; i < keys.length; i++) {
							tableParams.add(new BasicNameValuePair(keys[i], values[i])); 
						} 
						
						// Blocking network call on the background thread; the response string is
						// fed to both parsers below.
						String resultString=CookieStore2.sendRequest(activity, url, tableParams, AppPreferences.getInstance(activity).isSms(),this,retryTask);

						// First pass: JsonRowHandler collects rows, headers and page info.
						// External entities are switched off on each reader.
						XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						xr.setContentHandler(tableHandler);
						
						InputSource source = new InputSource();
						source.setEncoding("UTF-8");
						source.setCharacterStream(new StringReader(resultString));
						xr.parse(source);
						
						// Second pass over the same string with a separate reader, so
						// BeneficiaryXmlHandler reads the tokens independently of the table data.
						xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						xr.setContentHandler(tempHandler);
						
						source = new InputSource();
						source.setEncoding("UTF-8");
						source.setCharacterStream(new StringReader(resultString));
						xr.parse(source);
						firstToken=(parsedResult=tempHandler.transferDetails).getFirstToken();		
						secondToken=parsedResult.getSecondToken();
						if(!type.equals("Bank"))
						{
							if(resultString.contains("NO DATA TO DISPLAY"))noMoreData=true;else noMoreData=false;
						}
						
						if(!noMoreData)
						{
							// Rows from each page are added to the same list, so after three pages
							// rows holds all three pages' rows.
							rows.addAll(tableHandler.rows);
						}
						displayNames=tableHandler.headers;
						pageInfo=tableHandler.result;
						if(type.equals("Bank"))
						{
							// The loop goes on while AppHelper.isIndexBelowTotal returns true for
							// this page's indicator. For example, if page 2 returns false, the
							// loop stops with pageNumber at 3.
							if(AppHelper.isIndexBelowTotal(pageInfo.getPageIndicator()))
								noMoreData=false;else noMoreData=true;
						}
						pageNumber++;
						
				}
				
			}
			
			// Swift and Sort: one request with the arrays built above, parsed the same two ways.
			if(!type.equals("Bank"))
			{
				
			List < NameValuePair > tableParams = new ArrayList < NameValuePair > (); 
			for (int i = 0; i < keys.length; i++) {
				tableParams.add(new BasicNameValuePair(keys[i], values[i])); 
			} 
			
			String resultString=CookieStore2.sendRequest(activity, url, tableParams, AppPreferences.getInstance(activity).isSms(),this,retryTask);

			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(tableHandler);
			
			InputSource source = new InputSource();
			source.setEncoding("UTF-8");
			source.setCharacterStream(new StringReader(resultString));
			xr.parse(source);
			
			xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(tempHandler);
			
			source = new InputSource();
			source.setEncoding("UTF-8");
			source.setCharacterStream(new StringReader(resultString));
			xr.parse(source);
			firstToken=(parsedResult=tempHandler.transferDetails).getFirstToken();		
			secondToken=parsedResult.getSecondToken();
			if(!type.equals("Bank"))
			{
				// For these types, a response containing "NO DATA TO DISPLAY" sets noMoreData.
				if(resultString.contains("NO DATA TO DISPLAY"))noMoreData=true;else noMoreData=false;
			}
			
			// Replaces rather than appends, because onPostExecute adds these rows to the existing
			// adapter when pageNumber is 2 or more.
			rows=tableHandler.rows;
			displayNames=tableHandler.headers;
			pageInfo=tableHandler.result;
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	 /**
	  * Runs after doInBackground: dismisses the dialog, shows the rows, then configures the search
	  * box by type. The whole body is wrapped, so a failure is only printed.
	  */
	 @Override 
	 protected void onPostExecute(String result) 
	 { 
		 super.onPostExecute(result); 
		try{
		loading=false; 
		
		

		 // The dialog is dismissed only while the activity isn't finishing, and only if this
		 // non-silent task created one.
		 if(!this.activity.isFinishing()){
			 if(!silent&&progressDialog!=null)progressDialog.dismiss(); 
			 }
		 
		 if(!type.equals("Bank"))
		 {

			 // Page 0 or 1 gets a new adapter. Later Swift/Sort pages add to the adapter already
			 // on mainList, which must be a BicSearchAdapter, and then hide the load-more spinner.
			 if(pageNumber==1||pageNumber==0)
			 {
				 adapter=new BicSearchAdapter(activity, rows, type,filterList);
				 mainList.setAdapter(adapter);
				 
			 }
			 else
			 {
				 adapter=(BicSearchAdapter) mainList.getAdapter();
				 adapter.addItems(rows, activity);
				 adapter.notifyDataSetChanged();
				 activity.findViewById(R.id.loadMoreProg).setVisibility(View.GONE);
			 }
		 }
		 else
		 {

			 // Bank always replaces the adapter, because doInBackground already gathered every
			 // page into rows.
			 adapter=new BicSearchAdapter(activity, rows, type,filterList);
			 mainList.setAdapter(adapter);
		 }
		 
		 if(type.equals("Swift"))
		 {
			 searchInput.setHint("Type the first 3 letters in capital");
			 searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			 searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			 // The keyboard's search action starts a server search. Returning false lets the
			 // editor's default handling run as well.
			 searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				        	String input=searchInput.getText().toString();
				        	// A search needs at least 3 characters: "ABC" starts a SearchTask with
				        	// this load's tokens, while "AB" only shows a toast.
				        	if(!input.equals("")&&input.length()>=3)
				        	{
				        		new SearchTask(activity, input, firstToken, secondToken, type).execute();
				        	}
				        	else
				        		AppHelper.showToast(activity, "Minimum 3 characters are required");

				        }
				        return false;
				    }
				});

			 
			 // Clearing the box returns to the full list in this task's adapter and hides the
			 // search result list.
			 setSearchWatcher(new TextWatcher() {
				 
				    @Override
				    public void afterTextChanged(Editable s) {

				    }
				 
				    @Override
				    public void beforeTextChanged(CharSequence s, int start,
				        int count, int after) {
				    }
				 
				    @Override
				    public void onTextChanged(CharSequence s, int start, int before,
				        int count) 
				    {
				    	int textlength = s.length();
				    	if(textlength==0)
				    	{
				    		mainList.setVisibility(View.VISIBLE);
				    		searchList.setVisibility(View.GONE);
				    		mainList.setAdapter(adapter);
				    	}
				    }
				    
				   });
		 }
		 else  if(type.equals("Bank"))
		 {
			 // Bank search filters the loaded list locally as the user types, and clearing the box
			 // reloads.
			 searchInput.setHint("Type the country/region name");
			 searchInput.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
			 searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			 // Attached with addTextChangedListener rather than setSearchWatcher, so any earlier
			 // watcher stays on the box.
			 searchInput.addTextChangedListener(new TextWatcher() {
				 
				    @Override
				    public void afterTextChanged(Editable s) {
				    	
				    }
				 
				    @Override
				    public void beforeTextChanged(CharSequence s, int start,
				        int count, int after) {
				    }
				 
				    @Override
				    public void onTextChanged(CharSequence s, int start, int before,
				        int count) 
				    {
				    	int textlength = s.length();
				    	if(textlength==0)
				    	{
				    		// The activity must be a BIC_SwiftActivity. A reload starts only when
				    		// its loader exists and isn't loading, and the new page-0 task then
				    		// becomes that loader.
				    		BIC_SwiftActivity currentActivity=(BIC_SwiftActivity) activity;
				    		if(currentActivity.loader!=null)
				    		{
				    			if(!((BIC_SwiftActivity) activity).loader.loading)
				    	    	{
				    				((BIC_SwiftActivity) activity).loader= new BicLookupTask(activity,false,0,type,filterList);
				    				((BIC_SwiftActivity) activity).loader.execute();
				    	    	}
				    		}
				    		
				    	}
				    	else
				    	{
				    		// Non-empty text filters the adapter currently on mainList by the
				    		// trimmed text.
				    		BicSearchAdapter adapter=(BicSearchAdapter) mainList.getAdapter();
							adapter.getFilter().filter(s.toString().trim());
				    	}
				    }
				    
				   });
			
		 }
		 else
		 {
				 searchInput.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
			 // Sort: typing filters locally, and clearing shows the full list and refetches it.
			 setSearchWatcher(new TextWatcher() {
				 
				    @Override
				    public void afterTextChanged(Editable s) {

				    }
				 
				    @Override
				    public void beforeTextChanged(CharSequence s, int start,
				        int count, int after) {
				    }
				 
				    @Override
				    public void onTextChanged(CharSequence s, int start, int before,
				        int count) 
				    {
				    	int textlength = s.length();
				    	if(textlength==0)
				    	{
				    		mainList.setVisibility(View.VISIBLE);
				    		searchList.setVisibility(View.GONE);
				    		// Clearing shows a fresh adapter over this task's rows at once, and
				    		// also starts a new lookup from page 0 whose result replaces it later.
				    		mainList.setAdapter(new BicSearchAdapter(activity, rows, type,filterList));
				    		
				    		new BicLookupTask(activity,false,0,type,filterList).execute();
				    		
				    	}
				    	
				    	// Whitespace-only text counts as empty: searching goes false and
				    	// pageNumber is reset to 1.
				    	if(s.toString().trim().equals(""))
				    	{
				    		searching=false;pageNumber=1;
				    	}
				    	else searching=true;
				    	// Filters whatever adapter mainList holds now, including the one just set
				    	// when the box was cleared.
				    	BicSearchAdapter adapter=(BicSearchAdapter) mainList.getAdapter();
						adapter.getFilter().filter(s.toString().trim());
				    	
				    }

				    
				   });
			 }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	 } 
	 
	 /**
	  * Sets loading and builds retryTask before the network check. Without a network it shows a
	  * toast and returns with progressDialog still null, and the task still runs. With a network,
	  * a dialog is shown only when the task isn't silent.
	  */
	 @Override 
	 protected void onPreExecute() {
	 super.onPreExecute();
	 try{
		 loading=true; 
		 retryTask=new BicLookupTask(activity, silent, pageNumber, type, filterList);
		 if(!AppHelper.isNetworkAvailable(activity)){
				AppHelper.showNoInternetToast(activity);
				return;
			}
		 if(!silent)
		 {
			 progressDialog=ProgressHelper.showProgress(activity);
		 }
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
		}


	/**
	 * Keeps a single watcher on searchInput. The current one is stored in the view's tag under
	 * R.id.searchInput and removed before the new one is added, so each load (for example each
	 * further page) swaps watchers instead of stacking them.
	 */
	private void setSearchWatcher(TextWatcher watcher) {
		Object previous=searchInput.getTag(R.id.searchInput);
		if(previous instanceof TextWatcher)searchInput.removeTextChangedListener((TextWatcher) previous);
		searchInput.setTag(R.id.searchInput, watcher);
		searchInput.addTextChangedListener(watcher);
	}

	/**
	 * The back button closes the activity; clicks from other views do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.backBtn:
			activity.finish();
			break;
			
		}
		
		
	}
}
