/*
 * Loads the data for a renewal mode edit screen and sends the user's choice on. doInBackground
 * makes two requests in turn on one JsonRowHandler: a drill-down built from mainIndex and
 * subIndex, whose result value is kept as lastResult, and a dropdown enquiry whose rows become
 * renewalModes. onPostExecute fills the spinner with a placeholder plus those rows. Each selection
 * sets selectedMode and renewalMode, and through applyModeLayout and showInputForMode decides
 * which input is shown and enabled. onClick checks the selection and the needed input before
 * starting RenewalOptionTask.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.RenewalModeSpinnerAdapter;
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

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads the current enquiry result and then the renewal mode dropdown rows, fills the spinner, and
 * on submit starts RenewalOptionTask with the chosen mode, the entered value and lastResult.
 */
public class RenewalModeLoader extends BusyAsyncTask implements View.OnClickListener{
    /**
     * Value of the drill-down result, passed unchanged to RenewalOptionTask on submit.
     */
    String lastResult;
    int mainIndex;
	int subIndex;
	Activity activity;
	/**
	 * Taken from LoginTask3 when not in SMS mode and from LoginTask2 otherwise; sent as the user
	 * field of the dropdown request.
	 */
	String userCode;
	ScrollView contentScroll;
	AccountSummary response;
	/**
	 * Trimmed code of the chosen row, or empty when nothing valid is chosen; submit refuses to
	 * proceed while it is empty.
	 */
	String selectedMode = "";
	Spinner modeSpinner;
	LinearLayout amountLayout,balanceLayout;
	EditText amountInput,balanceInput;
	ACProgressFlower progressDialog;
    /**
     * 0 when no input is needed, 1 for an amount, 2 for a balance; starts at 0 and only changes on
     * a matching spinner selection.
     */
    int renewalMode;
    ArrayList<String> renewalOptions;
	/**
	 * Rows of the dropdown response; column 0 holds the mode code that the spinner listener
	 * matches.
	 */
	ArrayList<String[]> renewalModes;
	RelativeLayout submitButton;

	public RenewalModeLoader(Activity activity, int subIndex, int mainIndex) {
		super();
		this.activity = activity;
		this.subIndex =subIndex;
		this.mainIndex =mainIndex;
		this.contentScroll = (ScrollView) activity.findViewById(R.id.editRenewalViewScroll);
        this.modeSpinner= (Spinner) activity.findViewById(R.id.renewalModeSpinner);
        this.amountLayout= (LinearLayout) activity.findViewById(R.id.renewalAmountLin);
        this.balanceLayout=(LinearLayout) activity.findViewById(R.id.renewalAccBalanceLin);
        this.amountInput=(EditText) activity.findViewById(R.id.renewalAmountInput);
        this.balanceInput=(EditText) activity.findViewById(R.id.renewalAccBalanceInput);
        // Both input rows start hidden until a mode is picked.
        amountLayout.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.GONE);
        this.submitButton= (RelativeLayout) activity.findViewById(R.id.submitBtn);
        // The submit listener is set here and again in onPostExecute; both attach this task.
        this.submitButton.setOnClickListener(this);
		if (!AppPreferences.getInstance(activity).isSms()) {
			this.userCode = LoginTask3.getUserName();
		} else {
			this.userCode = LoginTask2.getUsername();
		}
    }


    @Override
	protected String doInBackground(Void... voids) {
    	String url=null,mainResponse,modeResponse;
		try {
			url = VersionCheckTask.getApiUrl();
			JsonRowHandler jsonHandler = new JsonRowHandler();
			 //Posting fields
			String[] postHeaders = {"method", "requestType","routineArgs",
					"command","enqname","enqaction","drillaction"
			};
			// routineArgs joins mainIndex and subIndex after "1_": mainIndex 3 and subIndex 2 give
			// "1_3_2".
			String[] postData = {"post","OFS.ENQUIRY","1_"+mainIndex+"_"+subIndex,
					"globusCommand","BLF.AI.NOFILE.DAT.MYBLF","DRILL","APP"
			};
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (int i = 0; i < postHeaders.length; i++)  {
				params.add(new BasicNameValuePair(postHeaders[i], postData[i]));
			}
			//Response Data
			mainResponse = CookieStore2.sendRequest(this.activity,url,params, AppPreferences.getInstance(this.activity).isSms(),this,new RenewalModeLoader(this.activity,subIndex,mainIndex));
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//set handler
			xmlR.setContentHandler(jsonHandler);
			//pass stream to xmlReader
			InputSource inStream = new InputSource();
			inStream.setEncoding("UTF-8");
			inStream.setCharacterStream(new StringReader(mainResponse));
			xmlR.parse(inStream);
			// If the handler yields no result, getValue throws, the catch below swallows it and
			// renewalModes stays null.
			this.response = jsonHandler.result;
            lastResult=response.getValue();

			String[] fields1 = {"method", "requestType",
					"routineArgs", "application","version",
					"command", "enqname","enqaction","dropfield","user"
			};

			// The dropdown request names the field to list and carries userCode as its user.
			String[] data1 = {"post","OFS.ENQUIRY","ENQUIRY_",
					"AZ.ACCOUNT",",BLF.AI.CHG.RENEWOPT","globusCommand","BLF.E.DAT.RENEWAL.MODE","DROPDOWN",
					"fieldName:RENEWAL.MODE:14",
					userCode
			};

			List<NameValuePair> param1 = new ArrayList<NameValuePair>();
			for (int i = 0; i < fields1.length; i++) {
				param1.add(new BasicNameValuePair(fields1[i], data1[i]));
			}
			modeResponse = CookieStore2.sendRequest(this.activity,url,param1, AppPreferences.getInstance(this.activity).isSms(),this,new RenewalModeLoader(this.activity,subIndex,mainIndex));
			SAXParserFactory saxPF1 = SAXParserFactory.newInstance();
			SAXParser saxP1 = saxPF1.newSAXParser();
			XMLReader xmlR1 = saxP1.getXMLReader();
			xmlR1.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlR1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//set handler
			xmlR1.setContentHandler(jsonHandler);
			//pass stream to xmlReader
			InputSource inStream1 = new InputSource();
			inStream1.setEncoding("UTF-8");
			inStream1.setCharacterStream(new StringReader(modeResponse));
			xmlR1.parse(inStream1);
			renewalOptions= jsonHandler.headers;
			this.renewalModes = jsonHandler.rows;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {

			if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
			} else {
				AppHelper.showNoInternetToast(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Sets opacity, enabled state and text of both inputs for renewalMode, then lets
     * showInputForMode pick visibility from selectedMode. selectedMode must already hold a numeric
     * code, since parseInt throws on an empty string; the spinner listener always sets it first.
     * Values other than 0, 1 and 2 change nothing.
     */
    private void applyModeLayout(int renewalMode) {
        switch (renewalMode) {
            case 1:
                balanceInput.setEnabled(false);
                balanceInput.setText("");
                balanceLayout.setAlpha(0.4f);
                amountLayout.setAlpha(1f);
                amountInput.setText("");
                amountInput.setEnabled(true);
                int code=Integer.parseInt(selectedMode);
                showInputForMode(code);
                break;
            case 2:
                amountLayout.setAlpha(0.4f);
                amountInput.setEnabled(false);
                amountInput.setText("");
                balanceLayout.setAlpha(1f);
                balanceInput.setEnabled(true);
                balanceInput.setText("");
                code=Integer.parseInt(selectedMode);
                showInputForMode(code);
                break;
            case 0:
                amountInput.setEnabled(false);
                amountInput.setText("");
                amountLayout.setAlpha(0.4f);
                balanceLayout.setAlpha(0.4f);
                balanceInput.setEnabled(false);
                balanceInput.setText("");
                code=Integer.parseInt(selectedMode);
                showInputForMode(code);
                break;

        }
    }
    /**
     * Code 9 shows only the balance row and 7 only the amount row, each cleared and enabled; any
     * other code, such as 4, hides both.
     */
    public void showInputForMode(int code) {
        switch (code) {
            case 9:
                amountLayout.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.VISIBLE);
                balanceInput.setAlpha(1f);
                balanceInput.setText("");
                balanceInput.setEnabled(true);
                break;
            case 7:
                amountLayout.setVisibility(View.VISIBLE);
                balanceLayout.setVisibility(View.GONE);
                amountInput.setAlpha(1f);
                amountInput.setText("");
                amountInput.setEnabled(true);
                break;
            default :
                amountLayout.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.GONE);
                break;
        }
    }


	@Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
		try{
			if (!this.activity.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}
            // If doInBackground failed, renewalModes is null, the add below throws, the exception
            // is caught and the spinner gets no adapter; the scroll view is still made visible.
            this.contentScroll.setVisibility(View.VISIBLE);
           // The placeholder goes in at index 0, so spinner positions match renewalModes indexes.
           // Picking it clears selectedMode, as the check below skips position 0.
           String[] dummy={"Select Renewal Mode",""};
            renewalModes.add(0,dummy);
            RenewalModeSpinnerAdapter adapter=new RenewalModeSpinnerAdapter(renewalModes,activity);
            modeSpinner.setAdapter(adapter);
            modeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                    // The placeholder or a row with an empty first column clears selectedMode, and
                    // that makes submit show the prompt.
                    if(position>0 && !renewalModes.get(position)[0].trim().isEmpty()){
                        // val is the trimmed code from column 0 of the picked row.
                        String val=renewalModes.get(position)[0].trim();

                    // Matching compares the trimmed code column only, against each known code.
                    if((val.equals("1")==true)||(val.equals("2")==true)||(val.equals("4")==true)||(val.equals("5")==true)){
                        // Codes 1, 2, 4 and 5 need no value: selectedMode copies the code and
                        // renewalMode 0 disables and hides both inputs.
                        if(val.equals("1")==true)
                        selectedMode="1";
                      if(val.equals("2")==true)
                        selectedMode="2";
                      if(val.equals("4")==true)
                        selectedMode="4";
                      if(val.equals("5")==true)
                        selectedMode="5";

                        renewalMode=0;
                        applyModeLayout(0);
                    }else if(val.equals("7")==true){
                        // Code 7 asks for an amount (renewalMode 1) and code 9 for an account
                        // balance (renewalMode 2). A code outside 1, 2, 4, 5, 7 and 9 leaves the
                        // previous selectedMode and renewalMode in place.
                        selectedMode="7";
                        renewalMode=1;
                        applyModeLayout(1);
                    }else if(val.equals("9")==true){
                        selectedMode="9";
                        renewalMode=2;
                        applyModeLayout(2);
                    }
                  }else
                        selectedMode="";
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // Attaches this task as the submit handler again once the spinner is ready.
            this.submitButton.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id== R.id.submitBtn)
        {
            // Picking the placeholder empties selectedMode, so submit stops here with a prompt.
            if(selectedMode.trim().isEmpty()){
                AppHelper.showToast(this.activity, "Please select Renewal Mode");
            }else{

                // Both inputs are read, but only the one matching renewalMode is checked and sent.
                String amountVal = amountInput.getText().toString();
                String accBalVal = balanceInput.getText().toString();
                switch (renewalMode) {
                    // Mode 1 requires a non-empty amount and mode 2 a non-empty balance; otherwise
                    // a toast names the missing value and nothing is sent.
                    case 1:
                        if (!amountVal.equals("")) {
                            new RenewalOptionTask(activity,
                                    renewalMode, amountVal,selectedMode,lastResult).execute();
                        } else {
                            AppHelper.showToast(activity, "Enter an Amount");
                        }
                        break;
                    case 2:
                        if (!accBalVal.equals("")) {
                            new RenewalOptionTask(activity, renewalMode,
                                    accBalVal,selectedMode,lastResult).execute();
                        } else {
                            AppHelper.showToast(activity, "Enter an Account Balance");
                        }
                        break;
                    // Mode 0 sends an empty value along with the selected code and lastResult.
                    case 0:
                        new RenewalOptionTask(activity, renewalMode, "",
                                selectedMode,lastResult).execute();
                        break;
                }
            }
        }
    }
}
