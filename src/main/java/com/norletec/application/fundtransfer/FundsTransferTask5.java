/*
 * Submits a funds transfer request in the background and acts on the server's reply on the UI
 * thread. The constructor copies the transfer fields out of the caller's Bundle. doInBackground
 * posts them as form parameters, parses the reply into a DOM, turns it back into text with
 * transformToString and runs a SAX ResponseHandler over that text to read the status; it also
 * walks the DOM to fill a TransferDetails. onPostExecute then shows a success dialog, shows a
 * toast and finishes the activity, or asks for confirmation, depending on the status, warning,
 * error and confirmation texts. On confirmation it hands the same Bundle to ConfirmTransferTask.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.SuccessTransferDialog;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FundsTransferTask5 extends BusyAsyncTask implements View.OnClickListener
{
	/**
	 * The caller's Bundle is kept so that the confirmation handler in onPostExecute can refill
	 * this same instance and pass it to ConfirmTransferTask.
	 */
	Bundle bundle;
	Activity activity;
	ACProgressFlower progressDialog;
	/**
	 * Set to true in onPreExecute and back to false in onPostExecute and in both onCancelled
	 * overloads; it is public, so code outside this class can read it.
	 */
	public boolean isRunning = false;
	/**
	 * The parsed reply status stays null when doInBackground fails before the SAX parse completes,
	 * and onPostExecute reports that case as a transaction that cannot be processed.
	 */
	TransactionResult response;

	/**
	 * The two message fields start as empty strings, so they still hold "" if doInBackground
	 * throws before it copies them from transferDetails.
	 */
	String userId,amount,creditAccount,debitAccount,currency,purpose,transactionRef,
	counterCurrency,primaryMessage = "",secondaryMessage = "";
	Document responseDocument;
	XmlDocumentParser responseParser;
	TransferDetails transferDetails;

	/**
	 * All transfer fields are read up front, so the Bundle must carry these keys; if amountStr is
	 * missing, getString returns null and the replace call throws.
	 */
	public FundsTransferTask5(Activity activity,Bundle bundle)
	{
		this.activity = activity;
		this.bundle = bundle;	
		userId = bundle.getString("user");	
		responseParser = new XmlDocumentParser();
		// Thousands separators are stripped before the amount is sent, so "1,250.00" becomes
		// "1250.00"; the confirmation handler writes this stripped form back into the Bundle.
		amount = bundle.getString("amountStr").replace(",","");
		debitAccount = bundle.getString("fromDebit");
		creditAccount = bundle.getString("toCredit");
		currency = bundle.getString("selectedCurr");
		purpose = bundle.getString("purposeStr");
		transactionRef = bundle.getString("transactionId");
		counterCurrency = bundle.getString("counterValueCurr");

	}

	@Override
	protected String doInBackground(Void... params) 
	{
		try
		{
			String url = VersionCheckTask.getApiUrl();
			
			ResponseHandler handler = new ResponseHandler();
			BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
			
			// names and values are paired by index, so both arrays must keep the same order and
			// length (26 entries each); the loop runs to names.length and would overrun a shorter
			// values array. The debit currency, debit amount, credit currency, credit amount and
			// value date fields are sent as empty strings.
			String[] names = {"method","command","requestType","ofsOperation","ofsFunction","routineArgs",
					"version","application","product","screenMode","RecordRead","user","allowcontext","transactionId",
					"fieldName:DEBIT.ACCT.NO","fieldName:CREDIT.ACCT.NO","fieldName:CURRENCY:65","fieldName:LOCAL.AMOUNT:64",
					"fieldName:DEBIT.CURRENCY","fieldName:DEBIT.AMOUNT","fieldName:CREDIT.CURRENCY","fieldName:CREDIT.AMOUNT",
					"fieldName:CREDIT.VALUE.DATE","fieldName:PAYMENT.DETAILS:1","fieldName:TRANSACTION.TYPE","changedFields"
			};

			String[] values = {"post","globusCommand","OFS.APPLICATION","PROCESS","I","BLF.AI.CUST.TOACCTS",
					",BLF.AI.ACC.TO.ACC","FUNDS.TRANSFER","FT","I","1",userId,"NO",transactionRef,debitAccount,creditAccount,
					currency,amount,"","","","","",purpose,"ACIB","fieldName:DEBIT.ACCT.NO fieldName:CREDIT.ACCT.NO fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1"
			};

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			
			for(int i=0;i<names.length;i++)
			{
				formparams.add(new BasicNameValuePair(names[i], values[i]));
			}

			// A second task, built from the same activity and bundle, is passed to postForStream
			// together with this one.
			BusyAsyncTask task5 = new FundsTransferTask5(activity,bundle);
			InputStream in = null;
			in = CookieStore2.postForStream(activity, url, formparams,AppPreferences.getInstance(activity).isSms(),this,task5);

			// The reply is parsed twice: first into a DOM that the field walk below keeps using,
			// then turned back into text and read by SAX to get the status.
			responseDocument = responseParser.parse(in);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// External general entities and external parameter entities are switched off for this
			// reader before it parses the reply.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xr.setContentHandler(handler);
			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");

			// transformToString returns null on a TransformerException; new StringReader(null)
			// then throws, the outer catch handles it, and response stays null.
			inputSource.setCharacterStream(new StringReader(transformToString(responseDocument)));
			xr.parse(inputSource);
			response = handler.response;
			
			transferDetails = new TransferDetails();
			Element docElement = responseDocument.getDocumentElement();
			// Only the first window element is read. If there is none, item(0) is null and the
			// resulting exception goes to the outer catch after response is already set, so
			// onPostExecute still runs with an empty TransferDetails and empty messages.
			NodeList nodes = docElement.getElementsByTagName("window").item(0).getChildNodes();

			// each field name node is followed by its value two nodes later
			for(int i=0;i<nodes.getLength();i++)
			{
				// Labels must match exactly and case-sensitively, so a node reading "LOCAL.AMOUNT"
				// matches but "fieldName:LOCAL.AMOUNT:64" does not. Each per-field catch stops
				// only a DOMException. When i+2 runs past the end, item returns null, and the call
				// on that null leaves the loop through the outer catch.
				if(nodes.item(i).getTextContent()!=null)
				{
					if(nodes.item(i).getTextContent().equals("DEBIT.ACCT.NO"))
					{

						try{
							transferDetails.setDebitAccountNo(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}else if(nodes.item(i).getTextContent().equals("DEBIT.CURRENCY"))
					{
						try{
							transferDetails.setDebitCurrency(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}


					}else if(nodes.item(i).getTextContent().equals("CREDIT.ACCT.NO"))
					{
						try{
							transferDetails.setCreditAccountNo(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}


					}else if(nodes.item(i).getTextContent().equals("CREDIT.CURRENCY"))
					{
						try{
							transferDetails.setCreditCurrency(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}else if(nodes.item(i).getTextContent().equals("CREDIT.VALUE.DATE"))
					{
						try{
							transferDetails.setCreditValueDate(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}else if(nodes.item(i).getTextContent().equals("LOCAL.AMOUNT"))
					{
						try{
							transferDetails.setLocalAmount(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}
					else if(nodes.item(i).getTextContent().equals("PAYMENT.DETAILS"))
					{
						try{
							transferDetails.setPaymentDetails(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}else if(nodes.item(i).getTextContent().equals("LOCAL.EXCH.RATE"))
					{
						try{
							transferDetails.setLocalExchRate(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}else if(nodes.item(i).getTextContent().equals("LOCAL.CVAMOUNT"))
					{
						try{
							transferDetails.setLocalCvAmount(nodes.item(i+2).getTextContent());
						}catch(DOMException e)
						{
							e.printStackTrace();
						}

					}
				}

			}
			
			// These messages come from the filled TransferDetails and are passed only to the
			// success dialog.
			primaryMessage = transferDetails.getPrimaryMessage();
			secondaryMessage = transferDetails.getSecondaryMessage();
						

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// The returned string carries no data; onPostExecute reads the fields set above instead.
		return "";
	}


	/**
	 * Writes the DOM back out as XML text with a default identity Transformer and returns null if
	 * the transform fails.
	 */
	public String transformToString(Document document) {
		String xmlString = null;

		try {
			DOMSource domSource = new DOMSource(document);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			javax.xml.transform.TransformerFactory tf = javax.xml.transform.TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);

			xmlString = writer.toString();

			return xmlString;

		} catch (TransformerException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * onPostExecute does not run after a cancellation, so isRunning is reset here.
	 */
	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);

		isRunning = false;
	}

	@Override
	protected void onPostExecute(String result) 
	{

		super.onPostExecute(result);

		try
		{
			isRunning = false;


			// progressDialog is null when onPreExecute found no network, and the dismiss is
			// skipped while the activity is finishing.
			if(!activity.isFinishing() && progressDialog != null)
			{
				progressDialog.dismiss();
			}

			// A null response means the request, the parsing or the serialisation failed in
			// doInBackground.
			if(response == null)
			{
				AppHelper.showToast(activity, "Transaction cannot be processed");
				return;
			}

			String error =  response.getStatusMessage();
			
			// Success is recognised only by these two status texts, compared ignoring case. It
			// shows the dialog and a toast but leaves the activity open; any other status falls
			// through to the error and warning checks.
			if (error.equalsIgnoreCase("Your transaction has been processed")
					|| error.equalsIgnoreCase("Your transaction was sent for approval") ) {
				DialogFragment successDialog = SuccessTransferDialog.newInstance(response.getStatusMessage(), 
						transferDetails, primaryMessage, secondaryMessage, currency, counterCurrency);
				successDialog.show(activity.getFragmentManager(), "SucessDialog_Fragment");
				AppHelper.showToast(activity, response.getStatusMessage());
			}else if(response.getErrorMessage().equals("") && !response.getWarningMessage().equals(""))
			{
				// When only a warning is present, the warning is shown, the result code is set to
				// 10 and the activity closes. When both messages are non-null, the four tests that
				// follow cover every combination of empty and non-empty error and warning, so
				// exactly one of them runs.
				AppHelper.showToast(activity, response.getWarningMessage());
				activity.setResult(10);
				activity.finish();
			}else if(response.getWarningMessage().equals("") && !response.getErrorMessage().equals(""))
			{
				AppHelper.showToast(activity, response.getErrorMessage());
				activity.setResult(10);
				activity.finish();
			}
			else if(response.getErrorMessage().equals("") && response.getWarningMessage().equals(""))
			{
				// With neither an error nor a warning, a non-empty confirmation text opens a
				// confirm dialog; an empty one shows nothing and leaves the activity open.
				if(!response.getConfirmationMessage().equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("Confirm your transaction");
					builder.setPositiveButton("Ok", new
							DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// This refills the same Bundle the task was built with, so
							// ConfirmTransferTask gets the comma-free amount, the trimmed purpose
							// and the server's confirmation text under message3.
							bundle.putString("user",userId);
							bundle.putString("amountStr",amount);
							bundle.putString("fromDebit",debitAccount);
							bundle.putString("toCredit",creditAccount);
							bundle.putString("selectedCurr",currency);
							bundle.putString("purposeStr",purpose.trim());
							bundle.putString("transactionId",transactionRef);
							bundle.putString("message3", response.getConfirmationMessage());
							bundle.putString("counterValueCurr", counterCurrency);
							ConfirmTransferTask task4 = new ConfirmTransferTask(activity,bundle);
							task4.execute();
						}

					});

					builder.setNegativeButton("Cancel", new
							DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}else if(!response.getErrorMessage().equals("") && !response.getWarningMessage().equals(""))
			{
				// When both an error and a warning are present, they are joined with a single
				// space in one toast.
				AppHelper.showToast(activity, response.getErrorMessage()+" "+ response.getWarningMessage());
				activity.setResult(10);
				activity.finish();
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

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{
			isRunning = true;

			// When offline, only a toast is shown and the task is not cancelled, so doInBackground
			// still runs and progressDialog stays null.
			if (AppHelper.isNetworkAvailable(activity)) {
				progressDialog = ProgressHelper.showProgress(activity);
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resets isRunning when the task is cancelled without a result.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		isRunning = false;
	}


}
