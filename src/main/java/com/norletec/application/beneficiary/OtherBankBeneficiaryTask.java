/*
 * Sends an OS.NEW.DEAL utility-routine request like NewBeneficiaryTask's, but with a different
 * routine argument. It parses the reply with BeneficiaryXmlHandler into a TransferDetails and
 * extracts a key and two tab values. The user is chosen at construction from LoginTask3 or
 * LoginTask2, depending on the SMS preference. doInBackground stores the three strings in fields,
 * and onPostExecute either shows a retry toast or hands them, with the user, to the callback in a
 * Bundle.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.model.TransferDetails;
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

public class OtherBankBeneficiaryTask extends BusyAsyncTask implements View.OnClickListener {
    String key, tab1Value, tab7Value;
    Activity activity;
    TransferDetails response;
    String user;
    ACProgressFlower progressDialog;
    ResultCallback callback;

    /**
     * The user is fixed once here: LoginTask3 when SMS mode is off, LoginTask2 otherwise.
     */
    public OtherBankBeneficiaryTask(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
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

            String responseXML;

            BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();

            // Keys and values pair by index, seven each; index 6 pairs routineArgs with the
            // argument string that sets this request apart from NewBeneficiaryTask's.
            String[] keys = new String[]{"method", "user", "command", "skin", "requestType", "routineName","routineArgs"};
            String[] values = new String[]{"post", user,"globusCommand", "arc-ib", "UTILITY.ROUTINE", "OS.NEW.DEAL", "BENEFICIARY,BLF.AI.NEW.NONBLF I F3"};


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // sendRequest receives this task and a fresh one built from the same activity and
            // callback, plus the SMS flag read at send time.
            responseXML = CookieStore2.sendRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new OtherBankBeneficiaryTask(activity,callback));


            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // External general and parameter entities are turned off before parsing.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);

            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(responseXML));
            xmlReader.parse(inputSource);

            // If the handler produced no details, the getKey call throws and the catch logs it;
            // key stays null, which onPostExecute treats as failure.
            response = handler.details;

            key = response.getKey();
            tab1Value = response.getTabv1();
            tab7Value = response.getTabv7();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {


            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // Both null and empty are rejected for each of the three values; for example, a key of
            // "" with valid tab values still shows "Try again later".
            if (key == null || tab1Value == null || tab7Value == null
                    || key.equals("") || tab1Value.equals("") || tab7Value.equals(""))
                AppHelper.showToast(activity, "Try again later");
            else {
                // These keys differ from NewBeneficiaryTask's: key replaces key_transactionID, and
                // tabv7_1 holds the value from getTabv7.
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("tabv1", tab1Value);
                bundle.putString("tabv7_1", tab7Value);
                bundle.putString("user",user);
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
