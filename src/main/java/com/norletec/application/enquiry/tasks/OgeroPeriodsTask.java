/*
 * Loads the periods for one period value with an OFS.ENQUIRY DRILL on BLF.AI.OGERO.REF and offers
 * them in a spinner. doInBackground parses the XML reply into periods and periodHeaders.
 * onPostExecute either hides the period views when a "No Records Found" cell appears, or adds a
 * blank first row and shows the spinner. Choosing a period turns its position into a page of 20
 * and an index within that page and starts OgeroInvoiceTask with them.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.graphics.Color;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.AccountSpinnerAdapter3;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.NDSpinner;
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

public class OgeroPeriodsTask extends BusyAsyncTask{

	Activity activity;
	/**
	 * Parsed rows; after onPostExecute, index 0 is the blank placeholder row.
	 */
	ArrayList<String[]> periods;
	ArrayList<String> periodHeaders;
	ACProgressFlower progress;
	TextView periodText;

	String userId = "";

	/**
	 * Not sent in the request; it is only passed to the new OgeroPeriodsTask given to postRequest.
	 */
	String customerId;
	/**
	 * Sent as the last part of routineArgs; for example, period 3 gives "1_1_3".
	 */
	int period;
	String title;

	NDSpinner periodSpinner;

	public OgeroPeriodsTask(Activity activity, String customerId, int period) {
		this.activity = activity;
		this.customerId = customerId;
		this.period = period;

		periodText = (TextView)activity.findViewById(R.id.periodTxt);

		periodSpinner = (NDSpinner)activity.findViewById(R.id.ogeroPeriods_spinner);

		// LoginTask3 supplies the user name when SMS is off, LoginTask2 when it is on.
		if(!AppPreferences.getInstance(activity).isSms()){
			userId = LoginTask3.getUserName();
		}else{
			userId = LoginTask2.getUsername();
		}



	}

	@Override
	protected String doInBackground(Void... params) {

		try {

			String url = VersionCheckTask.getApiUrl();

			JsonRowHandler jsonHandler = new JsonRowHandler();

			String[] keys = {"method","requestType","routineArgs","command","enqname","enqaction","user"};
			String[] vals = {"post","OFS.ENQUIRY","1_1_"+period,"globusCommand","BLF.AI.OGERO.REF","DRILL",userId};


			List<NameValuePair> pairs = new ArrayList<>();
			for(int i=0;i<keys.length;i++){
				pairs.add(new BasicNameValuePair(keys[i],vals[i]));
			}

			String response = CookieStore2.postRequest(activity, url, pairs, AppPreferences.getInstance(activity).isSms(),this ,new OgeroPeriodsTask(activity, customerId, period));

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxPrs = factory.newSAXParser();
			XMLReader xmlReader = saxPrs.getXMLReader();

			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			xmlReader.setContentHandler(jsonHandler);

			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			is.setCharacterStream(new StringReader(response));

			// Android's Xml.parse reads the reply string straight into jsonHandler.
			Xml.parse(response, jsonHandler);



			// Set only when parsing succeeds; otherwise periods stays null and onPostExecute shows
			// the error toast.
			periods = jsonHandler.rows;
			periodHeaders = jsonHandler.headers;



		} catch (Exception e) {
			// Errors are only printed; doInBackground always returns null.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {

			// progress is created only when a network is available, so it is dismissed only if it
			// exists
			if(!activity.isFinishing() && progress != null){
				progress.dismiss();
			}

			if(periods !=null && periods.size() > 0){

				for(int p=0;p<periods.size();p++){
					for(int pp=0;pp<periods.get(p).length;pp++){
						// The match is exact and case-sensitive in any cell of any row; the first
						// hit shows a toast, hides both views and returns, so the selection
						// listener below is never set.
						if(periods.get(p)[pp].equals("No Records Found")){
							AppHelper.showToast(activity,"No Periods found");
							periodText.setVisibility(View.GONE);
							periodSpinner.setVisibility(View.GONE);
							return;
						}
					}
				}

				String[] firstRow = new String[2];
				for (int i = 0; i < firstRow.length; i++) {
					firstRow[i] = "";
				}
				// The blank row becomes spinner position 0, so position n maps to server row n-1.
				periods.add(0, firstRow);

				periodText.setVisibility(View.VISIBLE);
				periodSpinner.setVisibility(View.VISIBLE);

				AccountSpinnerAdapter3 adapter = new AccountSpinnerAdapter3(periods, activity);
				periodSpinner.setAdapter(adapter);

			}
			else{
				// This branch leaves the period views as they were and still attaches the listener
				// below.
				AppHelper.showToast(activity,"Cannot get phone numbers. Try again later");
			}

			periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (position != 0) {
							// periods come in pages of 20: page number and 1-based index within the page
							int mod = 0;
							int page = 0;
							boolean found = false;
							for (int p = 0; p < periods.size(); p++) {
								// The loop stops at p = position - 1; for example, position 23
								// gives p = 22, page = ceil(23/20) = 2 and mod = 22 % 20 = 2, so
								// the invoice task gets page 2, index 3.
								page = (int) Math.ceil((p + 1) / 20.0);
								mod = p % 20;
								if ((position - 1) == p) {
									found = true;
									break;
								}
							}
							// If no p matched, page is reset to 0, but mod keeps the value from
							// the last pass of the loop.
							if (!found) {
								page = 0;
							}



							// A new invoice task starts on every non-placeholder selection,
							// including a repeated choice of the same period.
							new OgeroInvoiceTask(activity, page, mod+1).execute();



							((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);

						}else{
							((TextView) parent.getChildAt(0)).setText("Select period");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		try{
			if (AppHelper.isNetworkAvailable(activity)) {

				// The dialog is created whenever a network is available; offline, only a toast is
				// shown and the task still runs.
				progress = ProgressHelper.showProgress(activity);

			} else {
				AppHelper.showNoInternetToast(activity);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
