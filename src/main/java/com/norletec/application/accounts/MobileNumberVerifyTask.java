/*
 * Sends a mobile recharge input request, built from an AccountSummary and a mobile number, to the
 * API URL, parses the XML reply with a JsonRowHandler and hands the parsed summary to a callback.
 * onPreExecute shows a progress dialog only when a network is available. doInBackground builds the
 * name/value pairs, sends them through CookieStore2.sendRequest together with this task and a new
 * task built from the same arguments, and then parses the response. onPostExecute dismisses the
 * dialog and calls the callback. The user id is fixed at construction from one of two login tasks,
 * chosen by the SMS preference.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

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

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MobileNumberVerifyTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * Sent as the "user" parameter and read once, in the constructor.
     */
    String userId;
    Activity activity;
    ACProgressFlower progressDialog;
    String mobileNumber;
    /**
     * rechargeInfo supplies most request values; result holds the parsed summary and stays null if
     * sending or parsing fails.
     */
    AccountSummary rechargeInfo, result;
    ArrayList<String[]> rows;
    ThreeArgCallback callback;
    ArrayList<String> messages;

    public MobileNumberVerifyTask(Activity activity, String mobileNumber, AccountSummary rechargeInfo, ThreeArgCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.mobileNumber = mobileNumber;
        this.rechargeInfo = rechargeInfo;
        // The SMS preference decides whether LoginTask3 or LoginTask2 supplies the user name. The
        // copy built in doInBackground repeats this lookup.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            // Each name pairs with the value at the same index in paramValues. Both arrays must
            // keep the same length and order.
            String[] paramNames = {"method", "requestType", "ofsOperation", "command", "ofsFunction", "routineArgs", "version",
                    "application", "changedFields", "user", "transactionId", "fieldName:ACCOUNT.NUMBER",
                    "fieldName:RECHARGE.PLAN.ID", "fieldName:RECHARGE.PLANS", "fieldName:CURRENCY", "fieldName:MOBILE.NUMBER",
                    "fieldName:EXCH.RATE", "fieldName:AMOUNT.CV"
            };
            // The rechargeInfo getters run here, on the background thread. A null rechargeInfo
            // throws a NullPointerException, which the catch below absorbs, so result stays null
            // and the callback receives null.
            String[] paramValues = {"post", "OFS.APPLICATION", "BUILD", "globusCommand", "I", "HOT_fieldName:MOBILE.NUMBER",
                    ",INPUT", "BLF.AI.MOBILE.RECHARGE", "fieldName:MOBILE.NUMBER", userId,
                    rechargeInfo.getTransactionId(), rechargeInfo.getAccountNumber(), rechargeInfo.getRechargePlanId(),
                    rechargeInfo.getRechargePlans(), rechargeInfo.getCurrency(),
                    mobileNumber, rechargeInfo.getExchangeRate(), rechargeInfo.getAmountCv()
            };
            JsonRowHandler rowHandler = new JsonRowHandler();
            List<NameValuePair> pairs = new ArrayList<>();
            for (int i = 0; i < paramNames.length; i++) {
                pairs.add(new BasicNameValuePair(paramNames[i], paramValues[i]));
            }
            // The task passed as the last argument is built from the same constructor arguments as
            // this one. The returned string is the whole payload that is parsed below.
            String response = CookieStore2.sendRequest(activity, url, pairs, AppPreferences.getInstance(activity).isSms(),
                    this, new MobileNumberVerifyTask(activity, mobileNumber, rechargeInfo, callback));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // Turning off both external entity features keeps the parser from loading content that
            // the response refers to outside itself.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(rowHandler);
            // When a character stream is set, the parser reads the already decoded string from it,
            // so the encoding set here does not change how the text is read.
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            // A null response makes the StringReader constructor throw a NullPointerException,
            // which ends up in the catch below.
            is.setCharacterStream(new StringReader(response));
            BankingUtils.logEvent("MobileNumberVerificationAsync>>", ">>>>" + response);
            xr.parse(is);
            // These are copied only after parse returns, so a parse error leaves all three fields
            // null.
            result = rowHandler.result;
            messages = rowHandler.headers;
            rows = rowHandler.rows;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        try {
            // If no network was found in onPreExecute, progressDialog is null and is not
            // dismissed.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            // The parameter named result shadows the field and is always null, so this.result is
            // passed explicitly. The second and third arguments are always null.
            callback.accept(this.result, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The network check only decides whether a dialog is shown. doInBackground still runs
            // and attempts the request when there is no network.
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
