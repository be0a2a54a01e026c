/*
 * Prepares a chequebook request screen with two enquiries run one after the other in
 * doInBackground. The first, a DRILL on BLF.AI.CHB.REQ for the chosen branch and account, yields
 * customer and company details, which are copied into submitArgs. The second, a RUN of
 * BLF.AI.CHQ.TYP.V1, yields the chequebook types. onPostExecute puts a blank placeholder row ahead
 * of the types and fills the spinner, or closes the activity with result 1000 if there are none.
 * Picking a type stores its code in chequeCode and submitArgs, and the submit button starts
 * ChequeIssueTask with those arguments.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.ChequeTypeSpinnerAdapter;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.JsonRowHandler;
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

public class ChequebookTypesTask extends BusyAsyncTask implements View.OnClickListener{

	Activity activity;
	ACProgressFlower progress;

	/**
	 * Type rows from the second enquiry; after onPostExecute, index 0 is the blank placeholder and
	 * real rows start at 1.
	 */
	ArrayList<String[]> chequebookTypes;
	/**
	 * Parsed by ResponseHandler from the first reply; only its customer id is read.
	 */
	TransactionResult customerInfo;

	/**
	 * Company values are filled from the first reply and copied into submitArgs; userId is filled
	 * in the constructor.
	 */
	String userId = "", customerId = "", transactionKey = "", companyId = "", companyName = "";
	String[] selectedRow;
	String requestNo,branchCode;
	/**
	 * Column 0 of the selected type row, or "" while the placeholder is selected; the submit check
	 * relies on "" meaning nothing chosen.
	 */
	String chequeCode = "";

	Spinner typeSpinner;
	RelativeLayout submitButton;

	TransferDetails companyInfo;
	/**
	 * Arguments handed to ChequeIssueTask; created in doInBackground after both parses of the
	 * first reply succeed, so it stays null if anything before that throws.
	 */
	Bundle submitArgs;

	/**
	 * requestNo is set from the selectedAccount argument and, with branchCode, builds the first
	 * request's routineArgs.
	 */
	public ChequebookTypesTask(Activity activity, String[] selectedRow, String selectedAccount, String branchCode) {
		this.activity = activity;
		this.selectedRow = selectedRow;
		this.requestNo = selectedAccount;
		this.branchCode = branchCode;

		typeSpinner = (Spinner)activity.findViewById(R.id.chequebookTypesSpinner);

		if(!AppPreferences.getInstance(activity).isSms()){
			userId = LoginTask3.getUserName();
		}else{
			userId = LoginTask2.getUsername();
		}

		submitButton = (RelativeLayout)activity.findViewById(R.id.submitBtn);

		// The click listener is set here and again in onPostExecute; both point to this task's
		// onClick.
		submitButton.setOnClickListener(this);

	}


	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		try {
			String url = VersionCheckTask.getApiUrl();

			ResponseHandler responseHandler = new ResponseHandler();
			BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();

			JsonRowHandler jsonHandler = new JsonRowHandler();

			String[] keys = {"method","requestType","routineName","routineArgs","command","enqname","enqaction","user"};
			// routineArgs joins "1", the branch code and the account with underscores; for
			// example, branchCode "01" and requestNo "123" give "1_01_123".
			String[] vals = {"post","OFS.ENQUIRY","","1_"+branchCode+"_"+requestNo,"globusCommand","BLF.AI.CHB.REQ","DRILL",userId};

			List<NameValuePair> pairs = new ArrayList<>();
			for(int i=0;i<keys.length;i++){
				pairs.add(new BasicNameValuePair(keys[i],vals[i]));
			}

			// result holds the first reply, which both handlers parse and which doInBackground
			// returns.
			result = CookieStore2.postRequest(activity, url, pairs, AppPreferences.getInstance(activity).isSms(),this ,new ChequebookTypesTask(activity, selectedRow,requestNo,branchCode));


			// the same response is read twice: once for the customer, once for the company details
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxPrs = factory.newSAXParser();
			XMLReader xmlReader = saxPrs.getXMLReader();

			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xmlReader.setContentHandler(responseHandler);

			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(result));


			SAXParserFactory beneficiaryFactory = SAXParserFactory.newInstance();
			SAXParser beneficiarySaxPrs = beneficiaryFactory.newSAXParser();
			XMLReader beneficiaryXmlReader = beneficiarySaxPrs.getXMLReader();

			beneficiaryXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			beneficiaryXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			beneficiaryXmlReader.setContentHandler(beneficiaryXmlHandler);

			InputSource beneficiaryIs = new InputSource();
			beneficiaryIs.setEncoding("UTF-8");
			beneficiaryIs.setCharacterStream(new StringReader(result));

			// Both readers run over separate StringReaders of the same text, since a reader is
			// used up after one pass.
			xmlReader.parse(is);
			beneficiaryXmlReader.parse(beneficiaryIs);

			// The fields below are read from the handlers straight after parsing; an exception
			// here skips the second enquiry, so chequebookTypes stays null.
			customerInfo = responseHandler.result;
			companyInfo = beneficiaryXmlHandler.details;

			customerId = customerInfo.getCustomerId();

			transactionKey = companyInfo.getTransactionKey();
			companyId = companyInfo.getCompanyId();
			companyName = companyInfo.getCompanyName();


			// chequeCode is not added here; the spinner listener adds it once a type is picked.
			submitArgs = new Bundle();
			submitArgs.putString("user",userId);
			submitArgs.putString("transactionKey",transactionKey);
			submitArgs.putString("companyId",companyId);
			submitArgs.putString("company",companyName);

			String[] keys2 = {"method","requestType","application","version","command","enqname","enqaction","user"};
			// The second enquiry does not depend on the first reply except that the first must
			// succeed to reach this line; userId is sent again as "user".
			String[] vals2 = {"post","OFS.ENQUIRY","CHEQUE.ISSUE",",BLF.AI.CHQB"+"","globusCommand","BLF.AI.CHQ.TYP.V1","RUN",userId};



			List<NameValuePair> pairs2 = new ArrayList<>();
			for(int i=0;i<keys2.length;i++){
				pairs2.add(new BasicNameValuePair(keys2[i],vals2[i]));
			}

			// The same retry arguments as the first call are given: a new task built from the
			// original constructor values.
			String typesResponse = CookieStore2.postRequest(activity, url, pairs2, AppPreferences.getInstance(activity).isSms(),this ,new ChequebookTypesTask(activity, selectedRow,requestNo,branchCode));

			SAXParserFactory factory2 = SAXParserFactory.newInstance();
			SAXParser saxPrs2 = factory2.newSAXParser();
			XMLReader xmlReader2 = saxPrs2.getXMLReader();

			xmlReader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xmlReader2.setContentHandler(jsonHandler);

			InputSource is2 = new InputSource();
			is2.setEncoding("UTF-8");
			is2.setCharacterStream(new StringReader(typesResponse));

			xmlReader2.parse(is2);


			// Rows are taken as parsed, with no placeholder filtering; the blank first row is
			// added in onPostExecute.
			chequebookTypes = jsonHandler.rows;


		} catch (Exception e) {
			// A failure in either enquiry is only printed; onPostExecute then sees null or empty
			// types and closes the activity.
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {

			// Unlike the list tasks there is no silent mode, so the dialog exists whenever a
			// network was found in onPreExecute.
			if(!activity.isFinishing() && progress != null){
				progress.dismiss();
			}

			// An empty or null list takes the else branch, which finishes the activity rather than
			// leaving an empty spinner.
			if (chequebookTypes != null && chequebookTypes.size() > 0) {
				String[] firstRow = new String[2];
				for (int i = 0; i < firstRow.length; i++) {
					firstRow[i] = "";
				}
				// The blank two-cell row at index 0 acts as the spinner hint, so spinner positions
				// line up with list indexes.
				chequebookTypes.add(0, firstRow);

				ChequeTypeSpinnerAdapter adapter = new ChequeTypeSpinnerAdapter(activity,chequebookTypes);
				typeSpinner.setAdapter(adapter);
				submitButton.setVisibility(View.VISIBLE);
			} else {
				AppHelper.showToast(activity, "Cannot get chequebook types. Try again later");
				submitButton.setVisibility(View.GONE);
				// Result code 1000 is set before finish so the calling screen receives it.
				activity.setResult(1000);
				activity.finish();
			}

			// The listener is attached even after finish has been requested in the else branch.
			typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Position 0 is the placeholder; for example, position 2 reads
					// chequebookTypes.get(2)[0], the second type from the server.
					if (position != 0) {

						chequeCode = chequebookTypes.get(position)[0];


						((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
					} else {
						chequeCode = "";

						((TextView) parent.getChildAt(0)).setText("Select Chequebook type");

					}

					// Each selection overwrites the previous code in submitArgs, including "" for
					// the placeholder.
					submitArgs.putString("chequeCode",chequeCode);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			submitButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.submitBtn:

				// An empty chequeCode means the placeholder is selected, so ChequeIssueTask is
				// only started once a real type is chosen.
				if(!chequeCode.equals("")){
					(new ChequeIssueTask(activity, submitArgs)).execute();
				}else{
					AppHelper.showToast(activity,"Select a chequebook type first");
				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try{
			if (AppHelper.isNetworkAvailable(activity)) {

				// The dialog is created on every run when a network is available; offline, only a
				// toast is shown and the task goes on.
				progress = ProgressHelper.showProgress(activity);

			} else {
				AppHelper.showNoInternetToast(activity);
			}

		}catch (Exception e){
			e.printStackTrace();

		}

	}
}
