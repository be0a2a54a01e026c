/*
 * Looks up the school chosen in the spinner and prepares the student part of the tuition transfer
 * form. The constructor finds the form's views and reads the user name. doInBackground posts a
 * 20-field funds-transfer request carrying the school id and parses the XML reply into school.
 * onPostExecute runs on the UI thread: it re-registers both spinner listeners, and when the reply
 * has a school name it shows the student section, where Done starts TuitionDetailsTask with that
 * reply. Picking another school or debit account starts a new StudentLookupTask or a
 * SchoolSelectionTask, so the form advances through a chain of short-lived tasks.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.SchoolSpinnerAdapter;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

public class StudentLookupTask extends BusyAsyncTask implements View.OnClickListener {
	ACProgressFlower progressDialog;
	/**
	 * Each entry's element 0 is sent as the school id. The list is indexed by spinner position, so
	 * it must line up row for row with the school spinner.
	 */
	ArrayList<String[]> schools;
    EditText studentIdInput;
    TextView studentNameText;
	LinearLayout studentLayout;
    Spinner schoolSpinner;
    Spinner debitAccountSpinner;
    Activity activity;
    /**
     * Written on the worker thread and read in onPostExecute. The same object is later passed to
     * TuitionDetailsTask as its school, so its session fields feed the next request.
     */
    TransferDetails school;
    int position;
    /**
     * Supplies the company id, transaction id, debit account, ordering customer, commission code
     * and version auth sent with the lookup.
     */
    TransferDetails sessionInfo;
	ArrayList<String[]> debitAccounts;	
	String userName;

	public StudentLookupTask(Activity activity, ArrayList<String[]> schools, int position, TransferDetails sessionInfo, ArrayList<String[]> debitAccounts) {
		this.activity = activity;
		this.schools = schools;
		this.debitAccounts = debitAccounts;
        this.position = position;
        this.sessionInfo = sessionInfo;
		studentIdInput=(EditText)activity.findViewById(R.id.studentIdInput);
		studentNameText = (TextView)activity.findViewById(R.id.studentNameTxt);
		studentLayout = (LinearLayout)activity.findViewById(R.id.studentLin);
		schoolSpinner=(Spinner)activity.findViewById(R.id.schoolIdsSpinner);
		debitAccountSpinner=(Spinner)activity.findViewById(R.id.debitAccSpinner);
		// The user name comes from LoginTask2 when the SMS preference is on, and from LoginTask3
		// otherwise. It is read once here, so a task already built keeps the name it saw.
		if(!AppPreferences.getInstance(activity).isSms()) {
			userName = LoginTask3.getUserName();
		}else{
			userName = LoginTask2.getUsername();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try{
			String url = VersionCheckTask.getApiUrl();
			BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();
			List <NameValuePair> nvps = new ArrayList <>();

			// key and value are matched by index, so both arrays must keep 20 entries in the same
			// order. For example, index 14 pairs fieldName:REASON.ISSUE with the selected school's
			// id, and index 15 sends fieldName:AT.UNIQUE.ID empty because no student is known yet.
			String[] key = new String[]{"method","command","requestType",
					"ofsOperation","ofsFunction","routineArgs","version","application",
					"product","changedFields","screenMode","companyId","user","transactionId",
					"fieldName:REASON.ISSUE","fieldName:AT.UNIQUE.ID","fieldName:DEBIT.ACCT.NO","fieldName:ORDERING.CUST:1","fieldName:COMMISSION.CODE",
					"fieldName:VERSION.AUTH"};

			// routineArgs and changedFields both point at fieldName:REASON.ISSUE, the field that
			// carries the school id. TuitionDetailsTask sends the same request with AT.UNIQUE.ID
			// in those two slots instead.
			String[] value = new String[]{"post","globusCommand","OFS.APPLICATION","BUILD",
					"I","HOT_fieldName:REASON.ISSUE",",BLF.AI.TUITION.PACC","FUNDS.TRANSFER","FT",
					"fieldName:REASON.ISSUE","I",sessionInfo.getCompanyId(), userName, sessionInfo.getTransactionId(),
					schools.get(position)[0],"",sessionInfo.getDebitAccountNo(),sessionInfo.getOrderingCustomer(),
					sessionInfo.getCommissionCode(),sessionInfo.getVersionAuth()};

			// The bound 20 is fixed rather than taken from key.length, so adding a pair means
			// changing it here too.
			for(int i = 0; i < 20; i++) {
				nvps.add(new BasicNameValuePair(key[i], value[i]));
			}

			// postForm also receives an unstarted StudentLookupTask built from the same arguments.
			// An AsyncTask instance can be executed only once, so this instance cannot be run
			// again.
			String response = CookieStore2.postForm(activity, url, nvps, AppPreferences.getInstance(activity).isSms(),this, new StudentLookupTask(activity,
					schools, position, sessionInfo, debitAccounts));

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = null;
			parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// Turning off external general and parameter entities stops the parser from loading
			// content the reply refers to outside itself.
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlreader.setContentHandler(handler);
			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			StringReader reader;
			// A null response makes the StringReader constructor throw. The catch below absorbs
			// that and leaves school null.
			reader = new StringReader(response);
			is.setCharacterStream(reader);
			xmlreader.parse(is);
			this.school = handler.transferDetails;
		}catch(Exception e){
			// Failures are only logged. The method always returns null, and onPostExecute judges
			// success from school alone.
			e.printStackTrace();
		} 
		return null;
	}

	@Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {			
			// The dialog exists only if onPreExecute found a network. Dismissing it is skipped
			// while the activity is finishing.
			if (!activity.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}
			((EditText)activity.findViewById(R.id.amountInput)).setText("");
			
			// An empty id at the looked-up position rebuilds the school spinner's adapter from
			// schools.
			if(schools.get(position)[0].equals("")){
				SchoolSpinnerAdapter adapter = new SchoolSpinnerAdapter(schools, activity);							
				schoolSpinner.setAdapter(adapter);
			}
			// Both listeners are set again after every lookup and replace the ones set before.
			schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Row 0 is ignored. Any other row starts a new lookup for that index and
					// clears the student id, the label and the submit button, so student data from
					// the old school is not left on screen.
					if(arg2!=0){
						new StudentLookupTask(activity, schools,arg2, sessionInfo,debitAccounts).execute();			
			        	studentIdInput.setText("");
			        	studentNameText.setText(AppHelper.withRequiredMark("Student ID"));
						activity.findViewById(R.id.submitBtn).setVisibility(View.GONE);
						((TextView)arg0.getChildAt(0)).setTextColor(Color.BLACK);
			        }									 		
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			
			debitAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// A debit account other than row 0 hands that account's entry to
					// SchoolSelectionTask and hides the student section until a school is looked
					// up again.
					if(arg2!=0){
			        	new SchoolSelectionTask(activity, debitAccounts.get(arg2),arg2,debitAccounts).execute();			
			        	((TextView)arg0.getChildAt(0)).setTextColor(Color.BLACK);
			        	studentIdInput.setText("");
			        	studentLayout.setVisibility(View.GONE);
			        }
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			
			// An empty school name in the reply, or a failed lookup, is reported as an invalid
			// school id, and the student section is not shown.
			if(school != null && !school.getSchoolName().equals(""))  {
				studentLayout.setVisibility(View.VISIBLE);
			    // Done on the student id field starts TuitionDetailsTask with this reply as its
			    // school. An empty id only shows a toast.
			    studentIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        if (actionId == EditorInfo.IME_ACTION_DONE) {
				        	String studentId = studentIdInput.getText().toString();
				        	if(!studentId.equals("")) {
				        		new TuitionDetailsTask(activity, school, studentId,debitAccounts).execute();
				        	}else{
				        		AppHelper.showToast(activity, "Fill the student ID");
				        	}
				        }
				        // Returning false marks the action as not consumed, so the keyboard's
				        // default Done handling still runs.
				        return false;
				    }
				});
			} else{
				AppHelper.showToast(activity, "Invalid School Id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}	
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{				
			// Without a network only a toast is shown. The task still goes on to doInBackground,
			// and onPostExecute then finds progressDialog null.
			if(AppHelper.isNetworkAvailable(activity)) {
				progressDialog = ProgressHelper.showProgress(activity);
			}   else{
				AppHelper.showNoInternetToast(activity);
			}       
		}catch(Exception e){
			e.printStackTrace();
		}    
	}
}
