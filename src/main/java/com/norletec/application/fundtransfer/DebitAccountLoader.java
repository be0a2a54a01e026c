/*
 * Fetches debit account rows from the server and hands them, with a filtered list of account
 * names, to a callback. onPreExecute shows a progress dialog. doInBackground posts a fixed OFS
 * enquiry request and parses the XML reply with JsonRowHandler into rows and column headers.
 * onPostExecute runs on the UI thread and turns those rows into the name list. The rows, columns
 * and accountInfo fields carry the parsed reply from the background step to the UI step, and rows
 * left null marks a failed request or parse.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DebitAccountLoader extends BusyAsyncTask implements View.OnClickListener {
	Activity activity;

	String userId;
	Spinner accountSpinner;
	AccountSummary accountInfo;
	ArrayList<String[]> rows;
	ArrayList<String> columns;
	ThreeArgCallback listener;
	ACProgressFlower progressDialog;
	ArrayList<String> accountNames;

	public DebitAccountLoader(Activity ctx, ThreeArgCallback listener) {
		activity = ctx;	
		this.listener = listener;
		this.accountSpinner = activity.findViewById(R.id.debitAccSpinner);
		// The user id comes from LoginTask3 when the SMS preference is off and from LoginTask2
		// when it is on.
		if (!AppPreferences.getInstance(activity).isSms())
			userId = LoginTask3.getUserName();
		else
			userId = LoginTask2.getUsername();
	}

	// Requests the wedding debit accounts enquiry in the background
	@Override
	protected String doInBackground(Void... params) {
		try {
			String url = VersionCheckTask.getApiUrl();
			JsonRowHandler jsonRowHandler = new JsonRowHandler();
			// nameStr and valueStr are paired by index, so both must keep the same length and
			// order; user is the only value not fixed in code.
			String[] nameStr = {"method", "requestType", "drilltarget", "routineName",
					"routineArgs", "transactionId", "command", "name", "enqname", "enqaction", "user"};
			String[] valueStr={"post", "OFS.ENQUIRY", "", "OS.GET.COMPOSITE.SCREEN.XML",
					"NONE", "", "globusCommand", "", "BLF.AI.ACCOUNT.WED", "SELECTION", this.userId};
			List<NameValuePair> namePair = new ArrayList<>();
			for(int i=0;i<nameStr.length;i++)
			{
				namePair.add(new BasicNameValuePair(nameStr[i],valueStr[i]));
			}
			// The post call is given this task and a fresh loader built from the same activity and
			// listener.
			String response = CookieStore2.postForString(activity,url,namePair, AppPreferences.getInstance(activity).isSms(),this,new DebitAccountLoader(activity, listener));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// External general and parameter entities are switched off, so the parser does not
			// resolve external entities in the reply.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(jsonRowHandler);
			InputSource iSource = new InputSource();
			iSource.setEncoding("UTF-8");
			iSource.setCharacterStream(new StringReader(response));
			reader.parse(iSource);
			accountInfo=jsonRowHandler.result;
			columns = jsonRowHandler.headers;
			rows = jsonRowHandler.rows;
		} catch (Exception e) {
			// Any failure is only logged; rows then stays null and onPostExecute shows the error
			// toast instead of calling the listener.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// progressDialog is null when onPreExecute found no network, so nothing is dismissed
			// then.
			if (progressDialog != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
			if (rows == null) {
				AppHelper.showToast(activity, "An error has occured, try again later");
				return;
			}
			// A blank five-value row is put first; it stays in rows, while its empty name at index
			// 3 is dropped by the second loop below.
			String[] emptyRow = {"","","","","",};
			rows.add(0,emptyRow);
			accountNames = new ArrayList<String>();
			// After a removal i is stepped back so the row that slid into slot i is checked next;
			// with at least one header, rows [blank, "No Records Found"] lose the second row,
			// names become [""] and then [], so the listener gets only the blank row and no names.
			for (int i = 0; i < rows.size(); i++) {
				boolean removed = false;
				// The row test runs inside the loop over columns, so rows are only dropped when
				// columns holds at least one header.
				for (int j = 0; j < columns.size(); j++) {
					if(rows.get(i).length == 0 || rows.get(i)[0].equals("No Records Found")) {
						rows.remove(i);
						removed = true;
						break;
					}

				}
				if (removed) {
					i--;
					continue;
				}
				// The account name is the fourth value; a row with fewer than four values throws,
				// the outer catch logs it and the listener is not called.
				accountNames.add(rows.get(i)[3]);
			}
			for (int i = 0; i < accountNames.size(); i++) {
				if (accountNames.get(i).equals("")) {
					accountNames.remove(i);
					i--;
				}
			}
			// The listener receives the rows, the filtered names and null as its third argument.
			listener.accept(rows, accountNames, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Without a network only a toast is shown and progressDialog stays null.
			if (AppHelper.isNetworkAvailable(activity)) {
				progressDialog = ProgressHelper.showProgress(activity);
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
