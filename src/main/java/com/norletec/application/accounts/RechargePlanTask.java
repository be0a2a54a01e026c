/*
 * Fetches a page of recharge plans from the BLF.AI.ALFA.RECHARGE.PLANS.DISPLAY enquiry in DRILL
 * mode. The same XML reply is read twice, first with JsonRowHandler for the AccountSummary,
 * headers and rows, and then with ResponseHandler for the TransactionResult. onPostExecute passes
 * the summary and the transaction result to a ThreeArgCallback without checking them, so the
 * caller must handle either being null. onPreExecute shows the progress dialog only when the
 * network is available.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ThreeArgCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RechargePlanTask extends BusyAsyncTask implements View.OnClickListener {

	ACProgressFlower progressDialog;
	Activity activity;
	ArrayList<String> planNames;
    ArrayList<String> accountNames;
    AccountSummary response;
    TransactionResult routineResult;
	ThreeArgCallback callback;
	int recordType, pageSize;
	ArrayList<String[]> accountRows;
	String userId;


	/**
	 * recordType and pageSize are used only in routineArgs. The user name source is chosen once
	 * from the SMS preference.
	 */
	public RechargePlanTask(Activity activity,      int recordType, int pageSize, ThreeArgCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.recordType = recordType;
        this.pageSize = pageSize;


        if(AppPreferences.getInstance(activity).isSms()){
            userId = LoginTask2.getUsername();
        }
        else{
            userId = LoginTask3.getUserName();
        }
    }

	@Override
	protected String doInBackground(Void... voids) {
		try {
            String url = VersionCheckTask.getApiUrl();
            JsonRowHandler contentHandler = new JsonRowHandler();
            // A second handler is needed because the reply is parsed a second time to read the
            // transaction result, which the row handler does not provide.
            ResponseHandler contentHandler3 = new ResponseHandler();

            String[] keys = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            // With recordType 3 and pageSize 20, routineArgs becomes "1_3_20".
            String[] values = {"post", "OFS.ENQUIRY", "1" + "_" + recordType + "_" + pageSize, "globusCommand", "BLF.AI.ALFA.RECHARGE.PLANS.DISPLAY", "DRILL", userId};

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }
            // postRequest receives this task, a second RechargePlanTask built from the same
            // arguments, and the SMS flag.
            String xml = CookieStore2.postRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new RechargePlanTask(activity, recordType, pageSize, callback));
            XMLReader xmlRe = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlRe.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlRe.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlRe.setContentHandler(contentHandler);

            // parse the xml response
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(xml));
            BankingUtils.logEvent("CHOOSECARDDDDD", ">>>>" + xml);

            xmlRe.parse(is);


            response = contentHandler.result;
            accountNames = contentHandler.headers;
            accountRows = contentHandler.rows;



            // The first parse uses up its StringReader, so the second parse needs a new reader and
            // a new InputSource over the same text.
            XMLReader xmlRe3 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlRe3.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlRe3.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlRe3.setContentHandler(contentHandler3);

            // parse the same response again for the transaction result
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(xml));
            BankingUtils.logEvent("CHOOSECARDDDDD", ">>>>" + xml);

            xmlRe3.parse(is2);

            // If the first parse fails, both results stay null. If only the second fails, response
            // is set and routineResult stays null.
            routineResult = contentHandler3.transactionResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		try {
            // The dialog is null when onPreExecute found no network.
            if(!activity.isFinishing() && progressDialog != null)
            progressDialog.dismiss();

			// The third argument is always null. The caller receives the summary first and the
			// transaction result second.
			callback.accept(response , routineResult , null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
            // Without a network only a toast is shown. This method does not cancel the task, so
            // the request is still attempted.
            if (AppHelper.isNetworkAvailable(activity))
                progressDialog = ProgressHelper.showProgress(activity);
            else
                AppHelper.showNoInternetToast(activity);

        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			default:
				break;
		}
	}
}
