/*
 * Asks the server, through the OS.NEW.DEAL utility routine, to open a new beneficiary deal and
 * hands the returned identifiers to a caller through ResultCallback. The user name is fixed at
 * construction from one of two login tasks, chosen by the SMS preference. doInBackground posts a
 * fixed request and parses the XML reply with JsonRowHandler into an AccountSummary. onPostExecute
 * copies the transaction id and three tab values into a Bundle under the keys EditBeneficiaryTask
 * reads, and calls back only when all four are non-empty.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ResultCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewBeneficiaryTask extends BusyAsyncTask implements View.OnClickListener {
    String name, accountNumber, lastName, firstName, relation, transferDesc, benefContact;
    Activity activity;
    String user;
    com.norletec.application.parser.JsonRowHandler handler;
    ResultCallback callback;
    ACProgressFlower progressDialog;
    AccountSummary transactionResult;
    Bundle bundle;
    TransactionResult result;

    public NewBeneficiaryTask(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // When SMS mode is off the user comes from LoginTask3, otherwise from LoginTask2. The
        // choice is made once, so a later change to the preference does not affect this task.
        if (!AppPreferences.getInstance(activity).isSms()) {
            user = LoginTask3.getUserName();
        } else {
            user = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {

            String url = VersionCheckTask.getApiUrl();

            handler = new com.norletec.application.parser.JsonRowHandler();
            com.norletec.application.parser.ResponseHandler handler2 = new com.norletec.application.parser.ResponseHandler();

            // Seven keys pair by index with seven values; for example, index 1 pairs user with the
            // name chosen in the constructor. Both arrays must stay the same length and order.
            String[] keys = new String[]{"method", "user", "command", "skin", "requestType", "routineName","routineArgs"};
            String[] values = new String[]{"post", user,"globusCommand", "arc-ib", "UTILITY.ROUTINE", "OS.NEW.DEAL", "BENEFICIARY,BLF.AI.NEW.LOCAL I F3"};


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // The SMS flag is read from preferences again here, separately from the constructor's
            // choice of user; a fresh task built from the same activity and callback is also
            // passed.
            String responseXML = CookieStore2.sendRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new NewBeneficiaryTask(activity, callback));

            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // External general and parameter entities are turned off before the reply is parsed.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);

            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(responseXML));
            xmlReader.parse(inputSource);

            // Set only if parsing completes; any earlier exception leaves transactionResult null,
            // which onPostExecute reports with a toast.
            transactionResult = handler.result;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {


            // progressDialog is null when onPreExecute found no network, so both checks guard the
            // dismiss.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            if (transactionResult == null) {
                AppHelper.showToast(activity,"Cannot continue right now...try again later");
                return;
            }
            String fullInfo = transactionResult.getTransactionId();
            String tabv01 = transactionResult.getTabv1();
            String tabv09 = transactionResult.getTabv9();
            String tabv10 = transactionResult.getTabv10();
            // The keys match those the EditBeneficiaryTask constructor reads, so this Bundle, once
            // the form inputs are added, has the shape that task expects.
            bundle = new Bundle();
            bundle.putString("key_transactionID", fullInfo);
            bundle.putString("tabv1", tabv01);
            bundle.putString("tabv9", tabv09);
            bundle.putString("tabv10_1", tabv10);
            bundle.putString("user",user);

            // All four values must be non-empty. For example, an AccountSummary whose getTabv9
            // returns "" shows the toast, and the callback is never called.
            if (fullInfo.equals("") || tabv01.equals("") || tabv09.equals("") || tabv10.equals(""))
                AppHelper.showToast(activity,"Cannot continue right now...try again later");
            else{
                callback.onResult(bundle);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
