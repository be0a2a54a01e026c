/*
 * Fetches the client information for one card from the banking API as an enquiry request and
 * passes the parsed summary to a CardInfoCallback. The constructor picks the user id once, from
 * LoginTask2 or LoginTask3 depending on the SMS preference. The calls run in order: onPreExecute
 * shows a progress dialog, doInBackground posts the request and stores the JsonRowHandler results
 * in fields, and onPostExecute dismisses the dialog and chooses onSuccess or onFailure from
 * response. Those fields are the only way results pass from the background step to the UI step.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.CardInfo;
import com.norletec.application.parser.JsonRowHandler;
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

public class CardInfoTask extends BusyAsyncTask{

	ACProgressFlower progressDialog;
	Activity activity;
	ArrayList<String[]> rows;
	/**
	 * cardNo and cardId are sent only inside routineArgs, joined as "5_cardNo_cardId".
	 */
	int cardId, cardNo;
	CardInfo cardDetails;
	CardInfoCallback callback;
	ArrayList<String> names, cards, notes;
	AccountSummary response;
	String userIdValue, userId;

	public CardInfoTask(Activity activity, int cardId, int cardNo, CardInfo cardDetails, CardInfoCallback callback){
		this.activity = activity;
		this.cardId = cardId;
		this.cardNo = cardNo;
		this.cardDetails = cardDetails;
		this.callback = callback;

        // The SMS flag is read once, at construction, so a preference change afterwards does not
        // affect this task's user id.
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
			new ArrayList<>();
			JsonRowHandler contentHandler = new JsonRowHandler();

			// keys and values are paired by index, so both arrays must keep the same 7 positions
			// in the same order.
			String[] keys = {"method", "requestType", "routineArgs", "command","enqname", "enqaction", "user"};

			// With cardNo 12 and cardId 3, routineArgs becomes "5_12_3".
			String[] values = {"post", "OFS.ENQUIRY", "5_" + cardNo + "_" + cardId, "globusCommand", "BLF.AI.CARD.CLIENT.INFO", "DRILL", userIdValue};

			for (int i = 0; i < keys.length; i++) {
				nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
			}

			XMLReader xmlRe2;

			// postRequest receives this task, a second CardInfoTask built from the same arguments,
			// and the SMS flag, and returns the response body as XML text.
			String xml = CookieStore2.postRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new CardInfoTask(activity, cardId, cardNo, cardDetails, callback));
			BankingUtils.logEvent("Reactivateeee", ">>>>" + xml);

			xmlRe2 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// Both external-entity features are turned off, so the reader does not load outside
			// content named in the response while parsing it.
			xmlRe2.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlRe2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlRe2.setContentHandler(contentHandler);

			// parse the xml response
			InputSource is2 = new InputSource();
			// Because a character stream is set, the parser reads the already-decoded text from it
			// and the encoding value does not change how the string is read.
			is2.setEncoding("UTF-8");
			is2.setCharacterStream(new StringReader(xml));
			xmlRe2.parse(is2);

			// These lists come straight from the handler, and onPostExecute reads only response
			// from them.
			rows = contentHandler.rows;
			cards = contentHandler.headers;
			names = contentHandler.captions;
			notes = contentHandler.footers;
			response = contentHandler.result;
		}catch (Exception afg){
			afg.printStackTrace();
		}

		// The result is always null, so onPostExecute never uses its argument.
		return null;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{

			// The dialog is kept in a field so that onPostExecute can dismiss it. A failure here
			// is printed and does not stop the task.
			progressDialog = ProgressHelper.showProgress(activity);


		}catch (Exception afg){
			afg.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		try {
			// The dismiss is skipped while the activity is finishing, and the callback still runs.
			if(!activity.isFinishing())
				progressDialog.dismiss();
			// Success needs non-empty content, and empty content sends the fixed message to
			// onFailure. If response is null after a failed request or parse, the fixed message
			// also goes to onFailure.
			if(response != null && response.getContent() != null && !response.getContent().isEmpty()){
				callback.onSuccess(response);
			}
			else {
				callback.onFailure("An error has occured, try again later.");
			}

		}catch (Exception afg){
			afg.printStackTrace();
		}


	}

	/**
	 * Both methods take Object. onSuccess receives the AccountSummary and onFailure receives the
	 * fixed message string.
	 */
	public interface CardInfoCallback{
		void onSuccess(Object r);
		void onFailure(Object r);
	}

}
