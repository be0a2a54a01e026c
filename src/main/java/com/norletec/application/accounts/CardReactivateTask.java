/*
 * Sends an OFS.APPLICATION PROCESS request that applies the BLF.AI.SUS.ACTIVE version to a
 * CARD.ISSUE record, using fields from a CardInfo, a contract number and two note lines. The reply
 * is parsed with ResponseHandler into a TransactionResult. onPostExecute then picks onSuccess or
 * onFailure of a ReactivateCallback from that result's message. The calls run in order:
 * onPreExecute shows the progress dialog, doInBackground sends the request and stores
 * routineResult, and onPostExecute dismisses the dialog and reports the outcome.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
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

public class CardReactivateTask extends BusyAsyncTask{

	ACProgressFlower progressDialog;
	Activity activity;
	ArrayList<String[]> rows;
	String processedId;
    String userId;
	/**
	 * cardId and cardNo do not appear in the request body. They are only passed on to the second
	 * task that is given to postRequest.
	 */
	int cardId, cardNo;
	CardInfo cardDetails;
	TransactionResult routineResult;
	ReactivateCallback callback;
	/**
	 * noteList must hold at least two entries, because entries 0 and 1 are read directly. With
	 * fewer, the exception is caught in doInBackground, routineResult stays null, and onFailure
	 * gets the fixed message.
	 */
	ArrayList<String> names, cards, notes, noteList;
	AccountSummary response;
	String contractNo, userIdValue;
	/**
	 * The flag chooses between the two value arrays below. Both branches build the same 18 values,
	 * so either setting sends the same request.
	 */
	boolean isDebitRequest;


	public CardReactivateTask(Activity activity, int cardId, int cardNo, CardInfo cardDetails, String contractNo, ArrayList<String> noteList, boolean isDebitRequest, ReactivateCallback callback){
		this.activity = activity;
		this.cardId = cardId;
		this.cardNo = cardNo;
		this.cardDetails = cardDetails;
		this.callback = callback;
		this.contractNo = contractNo;
		this.isDebitRequest = isDebitRequest;
		this.noteList = noteList;

        // The SMS preference decides which login task supplies the user name, and it is read only
        // here.
        if(AppPreferences.getInstance(activity).isSms()){
            userIdValue = LoginTask2.getUsername();
        }
        else{
            userIdValue = LoginTask3.getUserName();
        }
	}

	@Override
	protected String doInBackground(Void... params) {
		try {

			String url = VersionCheckTask.getApiUrl();

			List<NameValuePair> nameValuePairs = new ArrayList<>();
			ResponseHandler contentHandler = new ResponseHandler();

			// keys and values are paired by index, so all 18 positions must stay aligned.
			String[] keys = {"method", "toggle", "command", "requestType", "ofsOperation", "routineArgs", "version", "application", "focus", "user",
					"transactionId", "fieldName:CONTRACT.NO", "fieldName:EMBOSSING.NAME", "fieldName:CURRENCY.1", "fieldName:CARD.LIMIT", "fieldName:CARD.STATUS",
					"fieldName:NOTES:1", "fieldName:NOTES:2"};

			if(isDebitRequest) {

				// transactionId carries the contractNo argument, while CONTRACT.NO carries the
				// card's own contract number. CARD.LIMIT is sent empty, and card status is turned
				// into text by appending "". Each note has its spaces changed to '+' and "(null)"
				// put in front, so "lost card" is sent as "(null)lost+card".
				String[] values = {"post", "", "globusCommand", "OFS.APPLICATION", "PROCESS", "CARD.ISSUE:,BLF.AI.SUS.ACTIVE0:0:1916:510:1", ",BLF.AI.SUS.ACTIVE", "CARD.ISSUE",
						"fieldName:NOTES1", userIdValue, contractNo, cardDetails.getContractNo(), cardDetails.getEmbossingName(), cardDetails.getCurrency(),
						"", cardDetails.getCardStatus() + "", "(null)" + noteList.get(0).replace(" ", "+"), "(null)" + noteList.get(1).replace(" ", "+")};

				// Each key is paired with the value at the same index. A values array shorter than
				// 18 throws here, and the request is not sent.
				for (int i = 0; i < keys.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
				}
			}

			else{

				String[] values = {"post", "", "globusCommand", "OFS.APPLICATION", "PROCESS", "CARD.ISSUE:,BLF.AI.SUS.ACTIVE0:0:1916:510:1", ",BLF.AI.SUS.ACTIVE", "CARD.ISSUE",
						"fieldName:NOTES1", userIdValue, contractNo, cardDetails.getContractNo(), cardDetails.getEmbossingName(), cardDetails.getCurrency(),
						"", cardDetails.getCardStatus()+"", "(null)" + noteList.get(0).replace(" ", "+"), "(null)" + noteList.get(1).replace(" ", "+")};

				for (int i = 0; i < keys.length; i++) {
					nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
				}
			}

			// postRequest receives this task, a second task built from the same arguments
			// including the note list, and the SMS flag, and returns the XML reply.
			String xml = CookieStore2.postRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new CardReactivateTask(activity, cardId, cardNo, cardDetails, contractNo, noteList, isDebitRequest, callback));
			BankingUtils.logEvent("Reactivatee11111111111", ">>>>" + xml);


			XMLReader xmlRe2 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// External entities are turned off, so the reply is parsed without loading outside
			// content that it refers to.
			xmlRe2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlRe2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlRe2.setContentHandler(contentHandler);

			// parse the xml response
			InputSource is2 = new InputSource();
			is2.setEncoding("UTF-8");
			is2.setCharacterStream(new StringReader(xml));
			xmlRe2.parse(is2);

			// Stays null if the request or parse fails. onPostExecute then passes the failure
			// to onFailure.
			routineResult = contentHandler.transactionResult;


		}catch (Exception afg){
			afg.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{

			progressDialog = ProgressHelper.showProgress(activity);


		}catch (Exception afg){
			afg.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		try {
            if(!activity.isFinishing())
                progressDialog.dismiss();
			// A null result gives the fixed message. A message equal to "Your transaction has been
			// processed", ignoring case, counts as success. Any other message sends the result's
			// own error message to onFailure.
			if(routineResult == null)
				callback.onFailure("An error has occured, try again later.");
			else if(routineResult.getMessage().equalsIgnoreCase("Your transaction has been processed"))
			callback.onSuccess(rows);
			else
				callback.onFailure(routineResult.getErrorMessage());


		}catch (Exception afg){
			afg.printStackTrace();
		}


	}

	/**
	 * Both methods take Object. onFailure receives either the fixed text or the error message from
	 * the TransactionResult.
	 */
	public interface ReactivateCallback{
		void onSuccess(Object r);
		void onFailure(Object r);
	}

}
