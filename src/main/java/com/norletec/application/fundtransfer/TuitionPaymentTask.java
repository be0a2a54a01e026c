/*
 * Submits the tuition payment. It posts a 36-field funds-transfer request whose credit amount is
 * the typed amount, parses the XML reply into a TransferDetails and a TransactionResult, and
 * prepares the confirmation screen. TuitionDetailsTask starts it, passing that task's fee reply as
 * school and the original school lookup reply as schoolInfo. Most request fields therefore come
 * from the fee reply, while the school id and name shown later come from schoolInfo. onPostExecute
 * reports errors as toasts. On success with partial payment allowed, it binds the confirmation
 * intent to the submit button rather than opening it at once.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

public class TuitionPaymentTask extends BusyAsyncTask implements View.OnClickListener {
    /**
     * Reply parsed from this payment request, separate from the fee reply held in school.
     */
    TransferDetails tuitionDetails;
    TransactionResult response;
    ACProgressFlower progressDialog;
    Activity activity;
    TransferDetails school;
    /**
     * Text typed by the user, sent unchanged as fieldName:CREDIT.AMOUNT.
     */
    String amount;
    TransferDetails schoolInfo;
    String studentId;
	String userName;

	public TuitionPaymentTask(Activity activity, TransferDetails school, String amount, TransferDetails schoolInfo, String studentId) {
		this.activity = activity;
		this.school = school;
		this.amount = amount;
		this.schoolInfo = schoolInfo;
		this.studentId = studentId;
		if(!AppPreferences.getInstance(activity).isSms()) {
			userName = LoginTask3.getUserName();
		}else{
			userName = LoginTask2.getUsername();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try{						
			// key and value line up by index across 36 entries. For example, index 23 pairs
			// fieldName:CREDIT.AMOUNT with amount, and index 15 sends the fee reply's unique id as
			// fieldName:AT.UNIQUE.ID.
			String[] key = new String[]{"method","command","requestType",
					"ofsOperation","ofsFunction","routineArgs","version","application",
					"product", "changedFields","screenMode","companyId","user","transactionId",
					"fieldName:REASON.ISSUE","fieldName:AT.UNIQUE.ID",
					"fieldName:DEBIT.ACCT.NO","fieldName:DEBIT.CURRENCY",
					"fieldName:DEBIT.AMOUNT","fieldName:DEBIT.VALUE.DATE",
					"fieldName:CREDIT.ACCT.NO","fieldName:CREDIT.CURRENCY",
					"fieldName:CARD.NO",
					"fieldName:CREDIT.AMOUNT",
					"fieldName:LOCAL.EXCH.RATE",
					"fieldName:LOCAL.CVAMOUNT",
					"fieldName:CREDIT.VALUE.DATE",
					"fieldName:NARRATIVE.1:1",
					"fieldName:ORDERING.CUST:1",
					"fieldName:TREASURY.RATE",
					"fieldName:COMMISSION.CODE",
					"fieldName:COMMISSION.TYPE:1",
					"fieldName:COMMISSION.AMT:1",
					"fieldName:AMOUNT.DEBITED",
					"fieldName:AMOUNT.CREDITED",
					"fieldName:VERSION.AUTH"};
			
			// Debit currency, debit amount, both value dates, treasury rate, commission type and
			// amount, and the debited and credited amounts are sent as empty strings. routineArgs
			// and changedFields point at CREDIT.AMOUNT.
			String[] value = new String[]{"post","globusCommand","OFS.APPLICATION","BUILD",
					"I","HOT_fieldName:CREDIT.AMOUNT",
					",BLF.AI.TUITION.PACC","FUNDS.TRANSFER","FT",
					"fieldName:CREDIT.AMOUNT","I", school.getCompanyId(), userName, school.getTransactionId(),
					school.getSchoolId(),school.getUniqueId(),
					school.getDebitAccountNo(),
					"","",
					"",
					school.getCreditAccountNo(),school.getCurrency(),
					school.getCardNo(),
					amount,
					school.getLocalExchangeRate(),
					school.getLocalCvAmount(),
					"",
					school.getNarrative(),school.getOrderingCustomer(),
					"",
					school.getCommissionCode(),"",
					"",
					"",
					"",
					school.getVersionAuth()};

			String url = VersionCheckTask.getApiUrl();
			BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();
			ResponseHandler responseHandler = new ResponseHandler();

			List <NameValuePair> nvps = new ArrayList <>();

			// Fixed count of 36; it must match both arrays.
			for(int i = 0;i< 36;i++) {
				nvps.add(new BasicNameValuePair(key[i], value[i]));
			}

			// postForm receives an unstarted copy of this task with the same arguments, since this
			// instance cannot be executed again.
			String response = CookieStore2.postForm(activity, url, nvps, AppPreferences.getInstance(activity).isSms(),this, new TuitionPaymentTask(activity,
					school, amount,schoolInfo, studentId));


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

			// The same reply is read again with a new reader, because the first one is exhausted.
			// This pass fills the TransactionResult.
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

			// Both fields stay null if the post or either parse throws.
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
			if (!activity.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}					

			// A null result means the post or parse failed.
			if (response == null) {
				AppHelper.showToast(activity, "Something went wrong...Try again later");
				return;
			}
			
			// An error needs both code and message non-empty; the toast shows them joined by a
			// space.
			if(!response.getErrorCode().equals("") && !response.getErrorMessage().equals("")) {
				AppHelper.showToast(activity,response.getErrorCode() + " " + response.getErrorMessage());
			} else {
				// The payment reply's partialAllowed, in any case, must be YES to continue.
				// Otherwise its code and message are shown, and both may be blank.
				if(tuitionDetails.getPartialAllowed().equalsIgnoreCase("YES")) {
					activity.findViewById(R.id.submitBtn).setVisibility(View.VISIBLE);
					if (school != null && school.getSchoolId() != null) {
						Intent intent = new Intent(activity, TransferTuitionFeesConfirmationActivity.class);
						Bundle bundle = new Bundle();

						// The bundle contents depend on the fee reply. YES sends isFull false with
						// this payment reply as bean. NO sends isFull true with the fee reply as
						// bean. Any other value hides submit, but the intent is still bound with
						// only the identity extras.
						if (school.getPartialAllowed().equalsIgnoreCase("YES")) {
							bundle.putBoolean("isFull", false);
							bundle.putString("amountInputStr", amount);
							bundle.putSerializable("bean", tuitionDetails);

						} else if (school.getPartialAllowed().equalsIgnoreCase("NO")) {
							bundle.putBoolean("isFull", true);
							bundle.putString("amountInputStr", amount);
							bundle.putSerializable("bean", school);
						} else {
							activity.findViewById(R.id.submitBtn).setVisibility(View.GONE);
						}

						// School id and name come from schoolInfo, the lookup reply; the student
						// name comes from the fee reply.
						bundle.putSerializable("SchoolId", schoolInfo.getSchoolId());
						bundle.putSerializable("SchoolName", schoolInfo.getSchoolName());
						bundle.putSerializable("StudentName", school.getStudentName());
						bundle.putSerializable("StudentId", studentId);

						intent.putExtras(bundle);

						// The intent is built now and launched with request code 1000 only when
						// submit is pressed. Each press starts the activity again.
						activity.findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
									activity.startActivityForResult(intent,1000);
							}
						});

					}

				} else {
					AppHelper.showToast(activity, response.getErrorCode() + " " + response.getErrorMessage());
				}
					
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
			// Without a network only a toast is shown, and the payment request is still attempted.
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
