/*
 * Loads the list of accounts that can be debited for a recharge, using the BLF.AI.ACC.RECHARGE
 * enquiry in SELECTION mode. It then hands the rows and a list of display names to a
 * ThreeArgCallback. doInBackground stores the handler's headers and rows in fields. onPostExecute
 * puts a blank row first, drops empty rows and "No Records Found" rows, takes column 3 of each
 * remaining row as a name, and removes blank names. onPreExecute shows the progress dialog only
 * when the network is available. onClick has no effect.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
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

public class DebitAccountTask extends BusyAsyncTask implements View.OnClickListener {

	ACProgressFlower progressDialog;
	Activity activity;
    ArrayList<String> accountNames, filteredNames;
	AccountSummary response;
	ThreeArgCallback callback;
    Spinner debitAccountSpinner;
	ArrayList<String[]> accountRows;
    String userId;

	public DebitAccountTask(Activity activity, ThreeArgCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The spinner is looked up in the activity's current view hierarchy at construction, so
        // the activity's layout must already contain debitAccSpinner.
        debitAccountSpinner = (Spinner) activity.findViewById(R.id.debitAccSpinner);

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
            // SELECTION mode with routineArgs "NONE" asks for the whole selection list, unlike the
            // paged DRILL request in RechargeAccountTask.
            String[] values = {"post", "OFS.ENQUIRY", "NONE", "globusCommand", "BLF.AI.ACC.RECHARGE", "SELECTION", userId};

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }
            // postRequest receives this task, a second DebitAccountTask built from the same
            // activity and callback, and the SMS flag.
            String xml = CookieStore2.postRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new DebitAccountTask(activity, callback));
            XMLReader xmlRe = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlRe.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlRe.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlRe.setContentHandler(contentHandler);

            // parse the xml response
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(xml));

            xmlRe.parse(is);

			// If the request or the parse fails, these fields stay null. onPostExecute then stops
			// at its first use of them, and the callback is not called.
			response = contentHandler.result;
            accountNames = contentHandler.headers;
            accountRows = contentHandler.rows;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		try {
            // progressDialog is null when onPreExecute found no network, so the null check is
            // needed before dismissing.
            if(!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();


            // The placeholder has five empty columns and always becomes row 0. Its column 3 is ""
            // and is later removed from filteredNames, so for valid rows A and B the callback gets
            // rows [blank, A, B] and names [A[3], B[3]].
            String[] placeholderAccount = new String[5];
            for(int i=0; i<placeholderAccount.length; i++){
                placeholderAccount[i] = "";
            }

            accountRows.add(0, placeholderAccount);
            filteredNames = new ArrayList<>();

            // The removal check runs once for each header, so up to that many unwanted rows in a
            // row at position i are removed one after another before column 3 of the row now at i
            // is taken. With no headers, no rows are removed.
            for(int i=0; i<accountRows.size(); i++) {
                for (int j = 0; j < accountNames.size(); j++) {
                    // The length test comes before reading [0], so an empty row is removed without
                    // an index error.
                    if(i < accountRows.size() && (accountRows.get(i).length == 0 || accountRows.get(i)[0].equals("No Records Found"))){
                        accountRows.remove(i);
                    }
                }
                if(i < accountRows.size())
                    filteredNames.add(accountRows.get(i)[3]);
            }
            // After a removal, i is moved back so that the element that shifted into position i is
            // checked too.
            for(int i=0; i<filteredNames.size(); i++){
                if(filteredNames.get(i).equals("")){
                    filteredNames.remove(i);
                    i--;
                }
            }


			// The rows keep the blank first row and the names do not, and the third argument is
			// always null.
			callback.accept(accountRows, filteredNames, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
            // When there is no network, only a toast is shown. This method does not cancel the
            // task, so doInBackground is still reached.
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
