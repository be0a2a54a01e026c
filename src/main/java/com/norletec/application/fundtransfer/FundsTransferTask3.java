/*
 * Makes the first post of a funds transfer and acts on the server's answer: success, an error, or
 * an override that must be confirmed. The constructor reads the fields from the Bundle and strips
 * commas from the amount. doInBackground posts them, gets a TransactionResult by passing the reply
 * through a DOM and then a SAX ResponseHandler, and fills a TransferDetails from the first window
 * element. onPostExecute branches on that result, and on an override it refills the Bundle and
 * starts a ConfirmTransferTask once the user agrees. The submitting flag brackets the run.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.SuccessTransferDialog;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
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
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FundsTransferTask3 extends BusyAsyncTask implements View.OnClickListener{

	 /**
	  * Read once in the constructor and reused in onPostExecute to refill args for the confirming
	  * post.
	  */
	 String fromAccount,toAccount,currency,amount,purpose,transactionId,user,counterValueCurrency;

	TransferDetails transferDetails;
	 Document responseDocument;
	 TransactionResult transferResult;
	 XmlDocumentParser responseParser;


	 ACProgressFlower progressDialog;
	/**
	 * Public flag set in onPreExecute and cleared in onPostExecute and in both onCancelled
	 * overloads.
	 */
	public boolean submitting = false;
	
	Activity activity;
	
	/**
	 * This same Bundle is changed in place and passed on when the user confirms an override.
	 */
	Bundle args;

	public FundsTransferTask3(Activity activity, Bundle args) {
		this.activity = activity;
		
		this.args = args;
	     user = args.getString("user");
		 responseParser = new XmlDocumentParser();
		 
		 // Commas are removed, so "1,250.00" is posted as "1250.00". A missing amountStr makes
		 // getString return null, and replace then throws in the constructor.
		 amount = args.getString("amountStr").replace(",", "");
		fromAccount = args.getString("fromDebit");
		toAccount= args.getString("toCredit");
		currency = args.getString("selectedCurr");
		purpose = args.getString("purposeStr");
		transactionId = args.getString("transactionId");
		counterValueCurrency = args.getString("counterValueCurr");

	}
	/**
	 * Filled at the end of doInBackground and passed to the success dialog. They stay empty if
	 * doInBackground throws first.
	 */
	String primaryRef = "";
	String secondaryRef = ""; 

	
	@Override
	protected String doInBackground(Void... params) {
		
		try{
			
		String  url = VersionCheckTask.getApiUrl();

		ResponseHandler handler = new ResponseHandler();
		 BeneficiaryXmlHandler eh = new BeneficiaryXmlHandler();
 
		 // Entry i pairs with values[i], and both arrays hold 28 entries. Unlike the confirming
		 // post there are no override keys: CHANNEL and VERSION.AUTH sit just before
		 // changedFields.
		 String[] keys = new String[]{"method","command", "requestType","ofsOperation","ofsFunction","routineArgs","version","application",
			   	 "product",              
			   	"screenMode" ,"RecordRead" ,"user", "allowcontext","transactionId"    ,
			   	"fieldName:DEBIT.ACCT.NO"  ,
			   	"fieldName:CREDIT.ACCT.NO"  ,
			   	"fieldName:CURRENCY:65"  ,
			   	"fieldName:LOCAL.AMOUNT:64"  ,
			   	"fieldName:DEBIT.CURRENCY"  ,
			   	"fieldName:DEBIT.AMOUNT"  ,
			   	"fieldName:CREDIT.CURRENCY"  ,
			   	"fieldName:CREDIT.AMOUNT"  ,
			   	"fieldName:CREDIT.VALUE.DATE"  ,
			   	"fieldName:PAYMENT.DETAILS:1"  ,
			   	"fieldName:TRANSACTION.TYPE"  ,
			   	"fieldName:CHANNEL" ,
			   	 "fieldName:VERSION.AUTH",	 
			   	 "changedFields"};

		// Values sent for the keys above, by position
		String[] values = new String[28];

		values[0] = "post";
		values[1] = "globusCommand";
		values[2] = "OFS.APPLICATION";
		values[3] = "PROCESS";
		values[4] = "I";
		values[5] = "";

		// The version value starts with a comma, and entry 26 sends the same version joined to
		// FUNDS.TRANSFER.
		values[6] =  ",BLF.AI.EXCHANGE"; 
		values[7] = "FUNDS.TRANSFER";
		values[8] = "FT";	 
		values[9] = "I";
		values[10] = "1";
		values[11] = user; 
		values[12] = "NO";
		values[13] = transactionId; 
		values[14] = fromAccount; 
		values[15] = toAccount; 
		values[16] = currency;
		values[17] = amount;  
		values[18] = "";//currency
		values[19] = ""; //amount
		values[20] = "";
		values[21] = "";
		values[22] = "";  //value date
		values[23] = purpose; 
		values[24] = "ACIB";
		values[25] = "AI.BDL";
		values[26] = "FUNDS.TRANSFER,BLF.AI.EXCHANGE";
		
		values[27] = "fieldName:DEBIT.ACCT.NO fieldName:CREDIT.ACCT.NO fieldName:CURRENCY fieldName:LOCAL.AMOUNT fieldName:PAYMENT.DETAILS:1";

		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// keys.length drives the loop, so a shorter values array would throw into the outer catch.
		for (int i = 0; i < keys.length; i++) {
			
				nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));}
				
		
		// Posts the form. The call is also given this task and a fresh FundsTransferTask3 built
		// from the same activity and args.
		InputStream inputStream = CookieStore2.postForStream(activity,url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), FundsTransferTask3.this, new FundsTransferTask3(activity, args));
		// One DOM parse serves both the SAX re-read and the node walk below.
		responseDocument = responseParser.parse(inputStream);
			SAXParser sp ;
			SAXParserFactory spf = SAXParserFactory.newInstance();
		sp = spf.newSAXParser();
		
		XMLReader xr = sp.getXMLReader();
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xr.setContentHandler(handler);

		InputSource inputSource = new InputSource();
		inputSource.setEncoding("UTF-8");
		// A null from documentToString makes StringReader throw. The outer catch then leaves
		// transferResult null, and onPostExecute reports that as a failure toast.
		inputSource.setCharacterStream(new StringReader(
				documentToString(responseDocument)));
		
		xr.parse(inputSource);

		// Set before the walk, so an exception later in doInBackground still leaves a result.
		transferResult = handler.result;
		
		transferDetails = new TransferDetails();

		int position = 0;
		
		
		Document document = responseDocument;

		Element docElement = document.getDocumentElement();

		// Only the first window element is read. With none, item(0) is null and the next line
		// throws into the outer catch.
		NodeList nl = docElement.getElementsByTagName("window");
		Node node = nl.item(0);
		NodeList childNodes = node.getChildNodes();	
		// Each field name node is followed, two nodes later, by its value
		for (int i = 0; i < childNodes.getLength(); i++) {

			if(childNodes.item(i).getTextContent() != null )
			{
				
				if (childNodes.item(i).getTextContent()
						.equals("DEBIT.ACCT.NO")) {
					// A name at child 4 puts its value at child 6. An index past the end gives a
					// null item, whose NullPointerException is not caught here and stops the walk
					// in the outer catch.
					position = i + 2;
							
					try {
						transferDetails.setDebitAccount(childNodes.item(position)
								.getTextContent());
						
					} catch (DOMException e) {

						e.printStackTrace();
					}
				} else if (childNodes.item(i).getTextContent()
						.equals("DEBIT.CURRENCY")) {

					position = i + 2;
					
					try {
						transferDetails.setDebitCurrency(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {

						e.printStackTrace();
					}

				} else if (childNodes.item(i).getTextContent()
						.equals("CREDIT.ACCT.NO")) {

					position = i + 2;

					try {
						transferDetails.setCreditAccount(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {

						e.printStackTrace();
					}

				} else if (childNodes.item(i).getTextContent()
						.equals("CREDIT.CURRENCY")) {

					position = i + 2;

					try {
						transferDetails.setCreditCurrency(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {

						e.printStackTrace();
					}
				} else if (childNodes.item(i).getTextContent()
						.equals("CREDIT.VALUE.DATE")) {

					position = i + 2;

					try {
						transferDetails.setCreditValueDate(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {
						
						e.printStackTrace();
					}
				}

				else if (childNodes.item(i).getTextContent()
						.equals("LOCAL.AMOUNT")) {

					position = i + 2;

					try {
						transferDetails.setLocalAmount(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {

						e.printStackTrace();
					}
				}
				else if (childNodes.item(i).getTextContent()
						.equals("PAYMENT.DETAILS")) {

					position = i + 2;

					try {
						transferDetails.setPaymentDetails(childNodes.item(position).getTextContent());

					} catch (DOMException e) {
						e.printStackTrace();
					}
				}
				else if (childNodes.item(i).getTextContent()
						.equals("LOCAL.EXCH.RATE")) {

					position = i + 2;

					try {
						transferDetails.setExchangeRate(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {

						e.printStackTrace();
					}
				}
				else if (childNodes.item(i).getTextContent()
						.equals("LOCAL.CVAMOUNT")) {

					position = i + 2;

					try {
						transferDetails.setCounterValueAmount(childNodes.item(position)
								.getTextContent());

					} catch (DOMException e) {

						e.printStackTrace();
					}

				}
			}


			}


		
		// Reached only if the walk ends without an uncaught exception.
		primaryRef = transferDetails.getPrimaryRef();
		secondaryRef = transferDetails.getSecondaryRef();
		

		}
		catch (Exception e) {
			e.printStackTrace();
			
		}
		
		// onPostExecute works from the fields, not from this value.
		return "";
	}
	/**
	 * Serializes the DOM to text with a default Transformer and returns null on failure.
	 */
	public String documentToString(Document doc) {
		try {
			StringWriter sw = new StringWriter();
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();

			transformer.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException ex) {

			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears the flag when cancellation passes a result. The no-argument overload below clears it
	 * too.
	 */
	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		submitting = false;
		
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		try{
		submitting = false;
		
		// progressDialog is null if onPreExecute found no network, so it is only dismissed when shown.
		if(!activity.isFinishing() && progressDialog != null){
			progressDialog.dismiss();
		}
		
		// The progress dialog is dismissed before this check, so a null result still removes it
		// before the toast.
		if(transferResult == null){
			AppHelper.showToast(activity, "Transaction cannot be processed");
			return;
		}
		
         // Either success message counts, compared ignoring case. After the dialog opens, the
         // server's message is also shown as a toast.
         if(transferResult.getMessage().equalsIgnoreCase("Your transaction has been processed") || transferResult.getMessage().equalsIgnoreCase("Your transaction was sent for approval") )
        {
			
			 SuccessTransferDialog sucessTransferDialog = SuccessTransferDialog.newInstance(transferResult.getMessage(), transferDetails, primaryRef, secondaryRef
					 ,currency,counterValueCurrency);
			 sucessTransferDialog.show(activity.getFragmentManager(), "SucessDialog_Fragment");


			 AppHelper.showToast(activity, transferResult.getMessage());
	
		} 
		else if( transferResult.getError().equals("") && !transferResult.getErrorInfo().equals("")  )
		{

			AppHelper.showToast(activity, transferResult.getErrorInfo());
			activity.setResult(10);
			activity.finish();
			
		}
		else if( transferResult.getErrorInfo().equals("") && !transferResult.getError().equals("") )
		{

			AppHelper.showToast(activity, transferResult.getError());
			activity.setResult(10);
			activity.finish();
			
		}
		else if(transferResult.getError().equals("") && transferResult.getErrorInfo().equals("") )
		{
			if(!transferResult.getOverrideText().equals(""))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Confirm your transaction");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Writes the fields back under the keys ConfirmTransferTask's constructor
						// reads. The amount is already comma-free, the purpose is trimmed, and the
						// override text goes in as message3.
						args.putString("user", user);
						args.putString("amountStr", amount);
						args.putString("fromDebit", fromAccount);
						args.putString("toCredit", toAccount);
						args.putString("selectedCurr", currency);
						args.putString("purposeStr", purpose.trim());
						args.putString("transactionId", transactionId);
						args.putString("message3", transferResult.getOverrideText());
						args.putString("counterValueCurr", counterValueCurrency);
						
						// Starts a new confirming task. This task has already finished by the time
						// the button is pressed.
						new ConfirmTransferTask(activity, args).execute();

					}
				});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog. Nothing is posted and the
								// activity stays open.
								dialog.dismiss();
								
							}
						});
						
					
						
				builder.show();
			}
			
		}
		else 
		{
		
			// Both texts are set here, joined by one space, so "E1" and "bad" give "E1 bad".
			AppHelper.showToast(activity, transferResult.getError() + " " + transferResult.getErrorInfo());
			activity.setResult(10);
			activity.finish();
			
		}
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		// No view id has a case, so every click falls to default and does nothing.
		switch (v.getId()) {
		default:
			break;
		}
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		try{
			
		// Set before the network check, so it is true even when the no-internet toast shows.
		// Nothing here stops doInBackground.
		submitting = true;
			
		if(AppHelper.isNetworkAvailable(activity) ){
			progressDialog = ProgressHelper.showProgress(activity);

		}else{
			AppHelper.showNoInternetToast(activity);

		}
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Clears the flag when the task is cancelled without a result.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		submitting = false;
		
		
	}

	
}
