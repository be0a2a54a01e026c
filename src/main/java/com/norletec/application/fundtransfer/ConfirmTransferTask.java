/*
 * Sends the confirming post of a funds transfer, repeating the transfer fields with the override
 * keys set and the server's override text built into one parameter name, then shows the outcome.
 * The constructor copies the fields out of the Bundle. doInBackground posts them, parses the reply
 * into a DOM, turns that DOM back into a string for a SAX ResponseHandler that yields the
 * TransactionResult, and then walks the first window element to fill a TransferDetails.
 * onPreExecute shows a progress dialog when the network is up, and onPostExecute reads only the
 * fields doInBackground left behind.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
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

public class ConfirmTransferTask extends BusyAsyncTask implements View.OnClickListener{
	 /**
	  * Copied from the Bundle in the constructor. message carries the override text and becomes
	  * part of the overrideText parameter name in doInBackground.
	  */
	 String fromAccount,toAccount,amount,currency,purpose,user,transactionId,message,counterValueCurrency;
	
	 /**
	  * Filled by the SAX pass in doInBackground and read in onPostExecute. It stays null if any
	  * step before that pass throws.
	  */
	 TransactionResult transferResult;
	 
	 XmlDocumentParser responseParser;
	 Document responseDocument;
	 
	 ACProgressFlower progressDialog;
	
	
	 TransferDetails transferDetails;
	Activity activity;

	/**
	 * Kept so the same arguments can build the extra ConfirmTransferTask handed to postForStream.
	 */
	Bundle args;
	public ConfirmTransferTask(Activity activity, Bundle args) {
		this.activity = activity;
		
		this.args = args;
	
		responseParser = new XmlDocumentParser();
		user = args.getString("user");
		
		amount = args.getString("amountStr");
		fromAccount = args.getString("fromDebit");
		toAccount= args.getString("toCredit");
		currency = args.getString("selectedCurr");
		purpose = args.getString("purposeStr");
		transactionId = args.getString("transactionId");
		message = args.getString("message3");
		counterValueCurrency = args.getString("counterValueCurr");
		
	}
	
	/**
	 * Copied from transferDetails at the end of doInBackground. They keep these empty defaults if
	 * anything there throws first.
	 */
	String primaryRef = "";
	String secondaryRef = "";   
	@Override
	protected String doInBackground(Void... params) {
		
		try{
		String  url = VersionCheckTask.getApiUrl();
				
		ResponseHandler handler = new ResponseHandler();
		 BeneficiaryXmlHandler eh = new BeneficiaryXmlHandler();
		 
		 // Entry i pairs with values[i], so both arrays must keep 31 entries in the same order.
		 // The overrideText key embeds the message, so a message "X" gives the key
		 // "overrideText:X:value".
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
			    "overridesAccepted",
			    "overridesApproved",
			    "savechanges",
			    "overridesPresent",
			    "overrideText:"+message+":value",
			    "changedFields"};
		 
		 // Values sent for the keys above, by position
		 String[] values = new String[31];
		 
		 values[0] = "post";
		 values[1] = "globusCommand";
		 values[2] = "OFS.APPLICATION";
		 values[3] = "PROCESS";
		 values[4] = "I";
		 values[5] = "BLF.AI.CUST.TOACCTS";  
		 values[6] = ",BLF.AI.ACC.TO.ACC";
		 values[7] = "FUNDS.TRANSFER";
		 values[8] = "FT";
		 values[9] = "I";
		 values[10] = "1";
		 values[11] = user;//user
		 values[12] = "NO";
		 values[13] = transactionId;//transactionId
		 
		 values[14] = fromAccount;
		 values[15] = toAccount;
		 values[16] = currency;
		 values[17] = amount;
		 values[18] = ""; //currency
		 values[19] = ""; //amount
		 values[20] = "";
		 values[21] = "";
		 values[22] = "";  
		 
		 values[23] = purpose; 
		 values[24] = "ACIB"; 
		 values[25] ="YES"; 
		 values[26] ="NO"; 
		 values[27] ="YES"; 
		 values[28] ="YES"; 
		 values[29] ="YES"; 
		 
	     values[30] = "fieldName:DEBIT.ACCT.NO fieldName:CREDIT.ACCT.NO fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1";
		
		 
		 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The loop bound is keys.length. A values array shorter than keys would throw
			// ArrayIndexOutOfBoundsException, which lands in the outer catch with no result set.
			for (int i = 0; i < keys.length; i++) {
				nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
			}
		
			// Posts the form and gets the reply as a stream. The call is also given this task and
			// a fresh task built from the same activity and args.
			InputStream inputStream = CookieStore2.postForStream(activity,url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), ConfirmTransferTask.this,new ConfirmTransferTask(activity, args));
	        // The reply is parsed into a DOM once, so it can be re-read by SAX and also walked
	        // node by node below.
	        responseDocument = responseParser.parse(inputStream);
				SAXParser sp ;
				SAXParserFactory spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			
			XMLReader xr = sp.getXMLReader();
			// External general and parameter entities are switched off before parsing.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(handler);

			InputSource inputSource = new InputSource();
			inputSource.setEncoding("UTF-8");
			// documentToString returns null on a TransformerException, which makes the
			// StringReader constructor throw NullPointerException. The outer catch then leaves
			// transferResult null, and onPostExecute shows the failure toast.
			inputSource.setCharacterStream(new StringReader(
					documentToString(responseDocument)));
			xr.parse(inputSource);
			// The result is stored before the DOM walk, so an exception during the walk still
			// leaves a result for onPostExecute.
			transferResult = handler.result;
			
			transferDetails = new TransferDetails();

			int position = 0;
			
			
			Document document = responseDocument;

			Element docElement = document.getDocumentElement();

			// Only the first window element is read. If there is none, item(0) is null and the
			// next line throws into the outer catch.
			NodeList nl = docElement.getElementsByTagName("window");
			Node node = nl.item(0);
			NodeList childNodes = node.getChildNodes();	
			// Each field name node is followed, two nodes later, by its value
			for (int i = 0; i < childNodes.getLength(); i++) {

				if(childNodes.item(i).getTextContent() != null )
				{
					
					if (childNodes.item(i).getTextContent()
							.equals("DEBIT.ACCT.NO")) {
						// A name at child 4 puts its value at child 6. If i + 2 runs past the
						// list, item returns null, and the NullPointerException is not a
						// DOMException, so it escapes to the outer catch and stops the walk.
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

			

			// Reached only when the walk ends without an uncaught exception.
			primaryRef = transferDetails.getPrimaryRef();
			secondaryRef = transferDetails.getSecondaryRef();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// onPostExecute works from the fields set above, not from this value.
		return "";
	}

	
	
	/**
	 * Serializes the DOM to text with a default Transformer and returns null if the transform
	 * fails.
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

	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		try{
			
        // progressDialog is null when onPreExecute found no network, so it is dismissed only when
        // shown.
        if(!(activity.isFinishing()) && progressDialog != null){
			progressDialog.dismiss();
		}

		// Success needs an exact, case-sensitive match of this message. Any other message, or a
		// null result, gets the failure toast. A null message throws here instead, and the catch
		// swallows it, so neither dialog nor toast appears.
		if( transferResult != null && transferResult.getMessage().equals("Your transaction has been processed") )
		{

			
			// Hands the parsed details, both references, and the two currencies from the Bundle to
			// the success dialog.
			SuccessTransferDialog sucessTransferDialog = SuccessTransferDialog.newInstance(transferResult.getMessage(), transferDetails, primaryRef, secondaryRef,currency,counterValueCurrency);
			sucessTransferDialog.show(activity.getFragmentManager(), "SucessDialog_Fragment");

			
		}
		else 
		{
			AppHelper.showToast(activity, "Transaction cannot be processed");
			
		}
        }
		catch (Exception e) {
		e.printStackTrace() ;
		}
			
	}

	@Override
	public void onClick(View v) {
		// No view id has a case, so every click reaches default and does nothing.
		switch (v.getId()) {
		default:
			break;
		}
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		try{
		// Nothing here cancels the task, so doInBackground still runs after the no-internet toast.
		if(AppHelper.isNetworkAvailable(activity)){
			progressDialog = ProgressHelper.showProgress(activity);

		}else{
			AppHelper.showNoInternetToast(activity);

		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

}
