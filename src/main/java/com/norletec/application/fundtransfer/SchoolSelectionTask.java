/*
 * Loads details for a chosen debit account row and shows the school choice. doInBackground makes
 * two enquiry posts in sequence. The first is keyed by the chosen row position and parsed by
 * BeneficiaryXmlHandler into a TransferDetails; the second is parsed by JsonRowHandler into the
 * school rows. onPostExecute reveals the school and debit account sections, fills the school
 * spinner, and wires both spinners. Picking a school starts StudentLookupTask, and picking another
 * account starts a fresh SchoolSelectionTask.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.SchoolSpinnerAdapter;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

public class SchoolSelectionTask extends BusyAsyncTask implements View.OnClickListener
{
	Activity activity;
	ACProgressFlower progressDialog;
	int selectedIndex;
	String userId;
	ArrayList<String> schoolNames;
	/**
	 * debitAccountRows is the list behind the debit account spinner; it is passed on unchanged to
	 * later tasks, so spinner positions index it directly.
	 */
	ArrayList<String[]> schoolRows,debitAccountRows;
	String[] selectedRow;
	
	TransferDetails transferDetails;
	Spinner schoolIdSpinner,debitAccountSpinner;
	LinearLayout schoolIdLayout,debitAccountLayout;

	/**
	 * The four views are looked up only here, so the task must be built while the activity's
	 * layout contains them. The user name comes from LoginTask3 when the SMS preference is off and
	 * from LoginTask2 when it is on.
	 */
	public SchoolSelectionTask(Activity activity,String[] selectedRow,int selectedIndex,
			ArrayList<String[]> debitAccountRows)
	{
		this.activity = activity;
		this.selectedRow = selectedRow;
		this.selectedIndex = selectedIndex;
		this.debitAccountRows = debitAccountRows;
		schoolIdLayout = (LinearLayout)activity.findViewById(R.id.pickSchoolIDLin);
		debitAccountLayout = (LinearLayout)activity.findViewById(R.id.pickDebitAccLin);
		schoolIdSpinner = (Spinner)activity.findViewById(R.id.schoolIdsSpinner);
		debitAccountSpinner = (Spinner)activity.findViewById(R.id.debitAccSpinner);

		if(!AppPreferences.getInstance(activity).isSms())
		{
			userId = LoginTask3.getUserName();
		}
		else
		{
			userId = LoginTask2.getUsername();
		}


	}

	@Override
	protected String doInBackground(Void... params) 
	{
		try
		{
			String url = VersionCheckTask.getApiUrl();

			BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
			JsonRowHandler jsonRowHandler = new JsonRowHandler();

			// routineArgs is the index of the row selected in the table
			String[] names = {"method", "requestType","routineArgs","command","enqname","enqaction","user"};

			// For example, a selectedIndex of 3 sends routineArgs "1_1_3".
			String[] values = {"post","OFS.ENQUIRY","1_1_"+selectedIndex,"globusCommand","BLF.E.AI.TUITION.LIST", "DRILL"
					,userId};

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();

			for(int i=0;i<names.length;i++)
			{
				formparams.add(new BasicNameValuePair(names[i], values[i]));
			}

			String result = "";

			// Each post gets a fresh copy of this task, built from the same arguments, together
			// with this one.
			SchoolSelectionTask task1 = new SchoolSelectionTask(activity,selectedRow,selectedIndex,debitAccountRows);
			result = CookieStore2.postForString(activity, url, formparams,AppPreferences.getInstance(activity).isSms(),this,task1);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(beneficiaryXmlHandler);
			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			inputSource.setCharacterStream(new StringReader(result));
			// If the first post or parse throws, the second request is never made, and schoolRows
			// stays null.
			xr.parse(inputSource);

			transferDetails = beneficiaryXmlHandler.details;

			// The second reply is parsed by a separate reader, which also has external entities
			// switched off.
			SAXParserFactory spf2 = SAXParserFactory.newInstance();
			SAXParser sp2 = spf2.newSAXParser();
			XMLReader xr2 = sp2.getXMLReader();

			xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			String[] names2 = {"method", "requestType","application","version","command","enqname","enqaction","dropfield","user"};

			String[] values2 = {"post","OFS.ENQUIRY","FUNDS.TRANSFER",",BLF.AI.TUITION.PACC","globusCommand"
					,"E.BLF.AI.TUITION.SNAME","RUN",
					"fieldName:REASON.ISSUE",userId};

			List<NameValuePair> formparams2 = new ArrayList<NameValuePair>();

			for(int i=0;i<names2.length;i++)
			{
				formparams2.add(new BasicNameValuePair(names2[i], values2[i]));
			}

			String result2 = "";

			SchoolSelectionTask task2 = new SchoolSelectionTask(activity,selectedRow,selectedIndex,debitAccountRows);
			result2 = CookieStore2.postForString(activity, url, formparams2,AppPreferences.getInstance(activity).isSms(),this,task2);

			xr2.setContentHandler(jsonRowHandler);
			InputSource inputSource2 = new InputSource();
			inputSource2.setEncoding("UTF-8");
			inputSource2.setCharacterStream(new StringReader(result2));
			xr2.parse(inputSource2);

			
			// The rows feed the school spinner, and the headers are kept in schoolNames.
			schoolRows = jsonRowHandler.rows;
			schoolNames = jsonRowHandler.headers;
			
			for(int i=0;i<schoolRows.size();i++)
			{
				
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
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
			
			// Null rows mean doInBackground failed at some step, so only the toast is shown and no
			// spinner is filled.
			if(schoolRows == null)
			{
				AppHelper.showToast(activity, "Something went wrong...Try again later");
				return;
			}

			// empty first entry so that position 0 means nothing selected
			String[] emptyRow = {"",""};
			schoolRows.add(0, emptyRow);
			
			debitAccountLayout.setVisibility(View.VISIBLE);
			schoolIdLayout.setVisibility(View.VISIBLE);
			
			SchoolSpinnerAdapter sadapter 
			= new SchoolSpinnerAdapter(schoolRows, activity);
			schoolIdSpinner.setAdapter(sadapter);

			schoolIdSpinner.setOnItemSelectedListener
			(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position,long id)
				{	
					// Position 0 is the placeholder, so it is ignored; this also skips the first
					// callback a spinner sends for its initial selection. Position 1 is the first
					// real school. StudentLookupTask receives the whole list and the position, not
					// the row itself.
					if (position != 0)
					{	
						new StudentLookupTask(activity,schoolRows,position,
								transferDetails,debitAccountRows).execute();

						// The parent's first child is the spinner's displayed item view.
						TextView selectedText = (TextView) parent.getChildAt(0);
						selectedText.setTextColor(Color.BLACK);// change the text color
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			}); 
			
			// This replaces any listener set earlier on the debit account spinner; picking another
			// account runs this task again for the new row and its position.
			debitAccountSpinner.setOnItemSelectedListener
			(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position,long id)
				{	
					if (position != 0)
					{	
						new SchoolSelectionTask(activity,debitAccountRows.get(position),position,
								debitAccountRows).execute();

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


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{


		}
	}
}
