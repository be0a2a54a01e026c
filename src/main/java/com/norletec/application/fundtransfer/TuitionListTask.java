/*
 * Fetches a list of account rows through an enquiry post, parses them with JsonRowHandler, and
 * fills the debit account spinner. Empty rows and rows reading "No Records Found" are left out.
 * Picking an account starts SchoolSelectionTask with that row and the whole list.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.DebitAccountAdapter;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.AppPreferences;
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

public class TuitionListTask extends BusyAsyncTask implements View.OnClickListener
{

	Activity activity;
	ACProgressFlower progressDialog;

	ArrayList<String> accountNames;
	Spinner debitAccountSpinner;
	AccountSummary tuitionInfo;

	ArrayList<String[]> accountRows;
	String userId;

	/**
	 * The user name comes from LoginTask3 when the SMS preference is off and from LoginTask2 when
	 * it is on. The spinner is looked up here, so the activity's layout must already contain it.
	 */
	public TuitionListTask(Activity activity)
	{
		this.activity = activity;

		if(!AppPreferences.getInstance(activity).isSms())
		{
			userId = LoginTask3.getUserName();
		}
		else
		{
			userId = LoginTask2.getUsername();
		}
		debitAccountSpinner = (Spinner)activity.findViewById(R.id.debitAccSpinner);
	}

	@Override
	protected String doInBackground(Void... params)
	{

		try
		{
			
			String url = VersionCheckTask.getApiUrl();
			
			JsonRowHandler jsonRowHandler = new JsonRowHandler();

			String[] names = {"method", "requestType","routineArgs","command","enqname","enqaction","user"};

			String[] values = {"post","OFS.ENQUIRY","NONE","globusCommand","BLF.E.AI.TUITION.LIST", "SELECTION", userId};

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();

			for(int i=0;i<names.length;i++)
			{
				formparams.add(new BasicNameValuePair(names[i], values[i]));
			}

			// A fresh copy of this task is passed to postForString together with this one.
			TuitionListTask task1 = new TuitionListTask(activity);
			String result = "";

			result = CookieStore2.postForString(activity, url, formparams,AppPreferences.getInstance(activity).isSms(), this, task1);
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(jsonRowHandler);
			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(result));
			xr.parse(is);

			// If any step fails, these fields stay null; onPostExecute then throws on
			// accountRows.add, and its catch leaves the spinner unset after the progress dialog is
			// dismissed.
			tuitionInfo = jsonRowHandler.result;
			accountNames = jsonRowHandler.headers;
			accountRows = jsonRowHandler.rows;
			
			for(int i=0;i<accountRows.size();i++)
			{
				
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	protected void onPostExecute(String result) 
	{

		super.onPostExecute(result);

		try
		{

			if(!activity.isFinishing() && progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			// empty first entry so that position 0 means nothing selected
			String[] emptyRow = {"","","","",""};
			// The placeholder has five columns and an empty first column, so the filter below
			// keeps it.
			accountRows.add(0, emptyRow);
			
			// The loop walks backwards so that removing row i does not shift rows still to be
			// visited. A row that is empty or starts with "No Records Found" is removed, and break
			// moves on to the next row. Any other row sets the adapter once per header, each time
			// over the same accountRows list. With no headers nothing is removed and no adapter is
			// set. For example, [placeholder, ["No Records Found"]] with two headers drops row 1,
			// then sets the adapter twice for row 0.
			for(int i=accountRows.size()-1;i>=0;i--)
			{
				for(int j=0;j<accountNames.size();j++)
				{
					if(accountRows.get(i).length != 0)
					{
						if(!accountRows.get(i)[0].equals("No Records Found"))
						{
							DebitAccountAdapter dbadapter 
								= new DebitAccountAdapter(accountRows, activity);
							
							debitAccountSpinner.setAdapter(dbadapter);
						}
						else
						{
							accountRows.remove(i);
							break;
						} 	
					}
					else
					{
						accountRows.remove(i);
						break;
					}
					
				}
			}
			
			debitAccountSpinner.setOnItemSelectedListener
			(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position,long id)
				{	
					
					// position indexes accountRows after the placeholder is inserted and rows are
					// removed. Position 0, the placeholder, is ignored, and so is the spinner's
					// initial callback.
					if (position != 0)
					{
						new SchoolSelectionTask(activity,accountRows.get(position),position,
								accountRows).execute();
						
						TextView selectedText = (TextView) parent.getChildAt(0);
						selectedText.setTextColor(Color.BLACK);// change the text color
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {

				}
			}); 


		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{


			// When offline, only a toast is shown and the task is not cancelled, so doInBackground
			// still runs and progressDialog stays null.
			if (AppHelper.isNetworkAvailable(activity)) 
			{
				progressDialog = ProgressHelper.showProgress(activity);
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}



}
