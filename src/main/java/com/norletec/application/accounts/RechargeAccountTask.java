/*
 * Loads one page of recharge accounts from the BLF.AI.ACC.RECHARGE enquiry in DRILL mode and
 * passes the remaining rows to a ThreeArgCallback. doInBackground stores the handler's result,
 * headers, rows and tables in fields. On any failure it puts an empty list in accountRows.
 * onPostExecute removes empty rows and "No Records Found" rows before calling back with the rows
 * as the only non-null argument. The progress dialog appears only when the network is available.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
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

public class RechargeAccountTask extends BusyAsyncTask implements View.OnClickListener {

	ACProgressFlower progressDialog;
	Activity activity;
    ArrayList<String> accountNames;
    AccountSummary response;
	ThreeArgCallback callback;
	/**
	 * pageNo and pageSize go into routineArgs as "1_pageNo_pageSize", so page 2 of size 10 is sent
	 * as "1_2_10".
	 */
	int pageNo, pageSize;
	ArrayList<String[]> accountRows;
    ArrayList<String[]> cardRows;
    String userId;

	public RechargeAccountTask(Activity activity, int pageNo, int pageSize, ThreeArgCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.pageNo = pageNo;
        this.pageSize = pageSize;


        // The SMS preference is read once here to choose which login task supplies the user name.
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

            String[] keys = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            String[] values = {"post", "OFS.ENQUIRY", "1" + "_" + pageNo + "_" + pageSize, "globusCommand", "BLF.AI.ACC.RECHARGE", "DRILL", userId};

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }
            // postRequest receives this task, a second RechargeAccountTask with the same page
            // values and callback, and the SMS flag.
            String xml = CookieStore2.postRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new RechargeAccountTask(activity, pageNo, pageSize, callback));
            XMLReader xmlRe = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlRe.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlRe.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlRe.setContentHandler(contentHandler);

            // parse the xml response
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(xml));
            // The raw XML is logged before parsing, so it is recorded even when the parse then
            // fails.
            BankingUtils.logEvent("RECHARGECARDSSSS", ">>>>" + xml);

            xmlRe.parse(is);

            // On a failed request or parse the rows are left empty and the other fields stay
            // null, so the callback receives an empty list.
            response = contentHandler.result;
            accountNames = contentHandler.headers;
            accountRows = contentHandler.rows;
            cardRows = contentHandler.tables;
		} catch (Exception e) {
			e.printStackTrace();
			// An empty list here means onPostExecute's loop never runs, so accountNames, which is
			// still null, is never read.
			accountRows = new ArrayList<>();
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

			// A row is checked only while at least one header exists, so with no headers every row
			// is kept. After a removal, i is moved back and the inner loop ends, so the row that
			// shifted into position i is checked next. For rows [A, "No Records Found", B], only A
			// and B remain.
			for(int i=0; i<accountRows.size(); i++) {
                for (int j = 0; j < accountNames.size(); j++) {
                    if(accountRows.get(i).length == 0 || accountRows.get(i)[0].equals("No Records Found")){
                        accountRows.remove(i);
                        i--;
                        break;
                    }
                }
            }



			// Only the first argument is used, and it is always a list, empty when nothing was
			// found or the request failed.
			callback.accept(accountRows, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
            // When there is no network, only a toast is shown. This method does not cancel the
            // task.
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
