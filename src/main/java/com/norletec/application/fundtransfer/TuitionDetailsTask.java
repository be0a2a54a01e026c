/*
 * Fetches the fee details for one student at an already looked-up school, and prepares the amount
 * field and submit button for payment. doInBackground posts the same 20-field request the school
 * lookup uses, with the typed student id in fieldName:AT.UNIQUE.ID. It parses the one XML reply
 * twice, into a TransferDetails and a TransactionResult. onPostExecute reports an error as a
 * toast; otherwise it fills the amount and student name. If partial payment is allowed the amount
 * becomes editable, and Done starts TuitionPaymentTask. The submit button opens
 * TransferTuitionFeesConfirmationActivity.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.norletec.application.ebanking_activities.transfers.TransferTuitionFeesConfirmationActivity;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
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

public class TuitionDetailsTask extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Fee reply for the student; stays null when the post or parse throws.
     */
    TransferDetails tuitionDetails;
    /**
     * Holds the reply's error code and message. onPostExecute treats the reply as an error only
     * when both are non-empty.
     */
    TransactionResult response;	
    ACProgressFlower progressDialog;
    String amount = "";
    Activity activity;
    TransferDetails school;
    /**
     * Sent to the confirmation screen as isFull. It is true unless the reply allows partial
     * payment.
     */
    boolean fullPayment;
    EditText amountInput;
    String studentId;
    EditText studentIdInput;
    TextView studentNameText;
	ArrayList<String[]> debitAccounts;
	Spinner debitAccountSpinner;	
	LinearLayout studentLayout;
	String userName;
	/**
	 * A copy of this task with the same arguments, built in onPreExecute and passed to postForm.
	 */
	TuitionDetailsTask retryTask;
	public TuitionDetailsTask(Activity activity, TransferDetails school, String studentId, ArrayList<String[]> debitAccounts) {
		this.activity = activity;
		this.school = school;
		this.fullPayment = true;
		this.studentId = studentId;
		this.debitAccounts = debitAccounts;
		amountInput=(EditText)activity.findViewById(R.id.amountInput);
		studentIdInput=(EditText)activity.findViewById(R.id.studentIdInput);
		// Building a task clears the amount field at once. This happens again when onPreExecute
		// builds retryTask.
		amountInput.setText("");
		studentNameText = (TextView)activity.findViewById(R.id.studentNameTxt);
		debitAccountSpinner = (Spinner)activity.findViewById(R.id.debitAccSpinner);
		studentLayout = (LinearLayout)activity.findViewById(R.id.studentLin);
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
			ResponseHandler responseHandler = new ResponseHandler();
			
			List <NameValuePair> nvps = new ArrayList <>();

			// The arrays are index-aligned. Index 14 sends the school id as
			// fieldName:REASON.ISSUE, and index 15 sends the typed student id as
			// fieldName:AT.UNIQUE.ID.
			String[] key = new String[]{"method","command","requestType",
					"ofsOperation","ofsFunction","routineArgs","version","application",
					"product","changedFields","screenMode","companyId","user","transactionId",
					"fieldName:REASON.ISSUE","fieldName:AT.UNIQUE.ID","fieldName:DEBIT.ACCT.NO","fieldName:ORDERING.CUST:1", "fieldName:COMMISSION.CODE",
					"fieldName:VERSION.AUTH"};

			// Here routineArgs and changedFields point at AT.UNIQUE.ID. Every session field is
			// taken from the school lookup reply rather than from a separate session object.
			String[] value = new String[]{"post","globusCommand","OFS.APPLICATION","BUILD",
					"I","HOT_fieldName:AT.UNIQUE.ID",",BLF.AI.TUITION.PACC","FUNDS.TRANSFER","FT",
					"fieldName:AT.UNIQUE.ID", "I",school.getCompanyId(), userName, school.getTransactionId(),
					school.getSchoolId(),studentId,school.getDebitAccountNo(),school.getOrderingCustomer(),
					school.getCommissionCode(),school.getVersionAuth()};

			// Fixed count of 20; it must match both arrays.
			for(int i = 0;i< 20;i++) {
				nvps.add(new BasicNameValuePair(key[i], value[i]));
			}

			// retryTask is the copy created in onPreExecute.
			String response = CookieStore2.postForm(activity, url, nvps, AppPreferences.getInstance(activity).isSms(),this, retryTask);


			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlreader.setContentHandler(handler);
			InputSource is = new InputSource();
			is.setEncoding("UTF-8");

			StringReader reader;
			reader = new StringReader(response);

			is.setCharacterStream(reader);
			xmlreader.parse(is);

			// A second reader and input source are needed because the first StringReader has
			// already been read to its end. BeneficiaryXmlHandler and ResponseHandler each fill
			// their own object from the same XML text.
			SAXParserFactory factory1 = SAXParserFactory.newInstance();
			SAXParser parser1 = factory1.newSAXParser();
			XMLReader xmlreader1 = parser1.getXMLReader();
			xmlreader1.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlreader1.setContentHandler(responseHandler);
			InputSource is1 = new InputSource();
			is1.setEncoding("UTF-8");

			StringReader reader1;
			reader1 = new StringReader(response);

			is1.setCharacterStream(reader1);
			xmlreader1.parse(is1);


			// If anything above throws, both fields stay null.
			tuitionDetails = handler.transferDetails;
			this.response = responseHandler.transactionResult;

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {			
			// Reset on each run so a mode from an earlier reply does not carry over.
			fullPayment = true;
			if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
			}					
			
			// A null tuitionDetails means the request or the parse failed.
			if(tuitionDetails!=null){

				// With only one of code or message set, the reply counts as success. This return
				// also skips the debit spinner listener registered below.
				if(!response.getErrorCode().equals("") && !response.getErrorMessage().equals("")) {
					AppHelper.showToast(activity,response.getErrorMessage());
					return;
				} else {
					if(!tuitionDetails.getStudentName().equals("")){				
						amountInput.setVisibility(View.VISIBLE);
						// When the currency equals lbp ignoring case, the amount goes through
						// formatThousands and every ".00" is removed. For example, a formatted
						// 1,500,000.00 shows as 1,500,000. Other currencies show the raw amount.
						if(tuitionDetails.getCurrency().toLowerCase().equals("lbp")) {
							amountInput.setText(AppHelper.formatThousands(tuitionDetails.getAmount()).replace(".00", ""));
						} else {
							amountInput.setText(tuitionDetails.getAmount());
						}
						studentNameText.setText(tuitionDetails.getStudentName());
						studentIdInput.setText(studentId);
						activity.findViewById(R.id.submitBtn).setVisibility(View.VISIBLE);
					}

					// partialAllowed is compared case-sensitively to YES and NO. Any other value,
					// or an empty student name, hides submit and locks the amount field.
					if (!tuitionDetails.getStudentName().equals("")&& tuitionDetails.getPartialAllowed().equals("YES")) {
						amountInput.setEnabled(true);
						fullPayment = false;
						// Done sends the typed amount to TuitionPaymentTask. This reply becomes
						// that task's school, and the looked-up school becomes its schoolInfo.
						amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									amount = amountInput.getText().toString();
									if (!amount.equals("")) {

										new TuitionPaymentTask(activity, tuitionDetails, amount, school, studentId).execute();
									} else {
										AppHelper.showToast(activity, "Enter an amount to transfer");
									}
								}
								return false;
							}
						});
					} else if (!tuitionDetails.getStudentName().equals("") && tuitionDetails.getPartialAllowed().equals("NO")) {
						amountInput.setEnabled(false);
						fullPayment = true;
					} else {
						activity.findViewById(R.id.submitBtn).setVisibility(View.GONE);
						amountInput.setEnabled(false);
					}

					// The click handler reads amount and fullPayment when the button is clicked,
					// so it uses the current amount text and payment mode.
					activity.findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
					amount = amountInput.getText().toString();

					// The confirmation screen opens only if a school id exists. The bundle carries
					// isFull, the amount text, this reply as bean, and the school and student
					// identity.
					if (school != null && school.getSchoolId() != null) {
							Intent intent = new Intent(activity, TransferTuitionFeesConfirmationActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isFull", fullPayment);
							bundle.putString("amountInputStr", amount);
							bundle.putSerializable("bean", tuitionDetails);
							bundle.putSerializable("SchoolId", school.getSchoolId());
						bundle.putSerializable("SchoolName", school.getSchoolName());
							bundle.putSerializable("StudentName", tuitionDetails.getStudentName());
							bundle.putSerializable("StudentId", studentId);

							intent.putExtras(bundle);

							// Request code 1000 lets the activity recognise this result in
							// onActivityResult.
							activity.startActivityForResult(intent, 1000);
					}

					}});
				}
			}else{
				// The flow stops here, but the debit account listener below is still registered.
				AppHelper.showToast(activity, "Something went wrong...Try again later");
			}
			
			
			debitAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// A debit account other than row 0 restarts from SchoolSelectionTask. It
					// clears the amount, student id, label and submit button and hides the student
					// section.
					if(arg2!=0){
			        	new SchoolSelectionTask(activity, debitAccounts.get(arg2),arg2,debitAccounts).execute();			
			        	((TextView)arg0.getChildAt(0)).setTextColor(Color.BLACK);
			        	amountInput.setText("");
						activity.findViewById(R.id.submitBtn).setVisibility(View.GONE);
			        	studentIdInput.setText("");
			        	studentNameText.setText("Student ID");
			        	studentLayout.setVisibility(View.GONE);
			        }
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			
						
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
			// A fresh copy is needed because an AsyncTask runs only once. Its constructor also
			// clears the amount field.
			retryTask = new TuitionDetailsTask(activity, school, studentId, debitAccounts);
			// Without a network only a toast is shown, and the request is still attempted.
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
