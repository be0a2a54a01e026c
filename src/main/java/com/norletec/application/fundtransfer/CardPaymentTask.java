/*
 * Submits a manual credit card payment built from values passed in a Bundle and tells the user how
 * it went. The constructor copies every needed bundle value and picks the user name by the SMS
 * preference. onPreExecute shows a progress dialog and sets running. doInBackground posts 22
 * name/value pairs through CookieStore2 and SAX-parses the XML reply into a TransactionResult held
 * in result. onPostExecute reads that result on the UI thread, shows a toast and finishes the
 * activity, so result is the only hand-off between the background and UI steps.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.ResponseHandler;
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

public class CardPaymentTask extends BusyAsyncTask implements View.OnClickListener {

    Activity activity;
    Bundle extras;
    ACProgressFlower progressDialog;
    /**
     * Set in onPreExecute and cleared in onPostExecute and in both onCancelled overloads, so it
     * reads true only while a request is in flight; it is public so callers can check it.
     */
    public boolean running = false;

    String userName, transferKey, amount;

    String tab1Value, tab3Value, tab4Value, tab5Value, tab6Value,
            tab7Value, tab7AltValue, tab8Value, tab8AltValue, tab9Value,
            tab10Value, tab11Value, tab12Value;

    /**
     * Written by doInBackground once the reply is parsed and read by onPostExecute; it stays null
     * if posting or parsing throws.
     */
    TransactionResult result;

    /**
     * The tab values arrive under tabv1 and tabv3 to tabv12, with tabv7_1 and tabv8_1 holding
     * second values for positions 7 and 8; a missing key leaves its field null.
     */
    public CardPaymentTask(Activity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
        transferKey = extras.getString("transferKey");
        tab1Value = extras.getString("tabv1");
        tab3Value = extras.getString("tabv3");
        tab4Value = extras.getString("tabv4");
        tab5Value = extras.getString("tabv5");
        tab6Value = extras.getString("tabv6");
        tab7Value = extras.getString("tabv7");
        tab7AltValue = extras.getString("tabv7_1");
        tab8Value = extras.getString("tabv8");
        tab8AltValue = extras.getString("tabv8_1");
        tab9Value = extras.getString("tabv9");
        tab10Value = extras.getString("tabv10");
        tab11Value = extras.getString("tabv11");
        tab12Value = extras.getString("tabv12");
        amount = extras.getString("amountStr");
        // The same SMS preference is passed again to postRequest in doInBackground.
        if (!AppPreferences.getInstance(activity).isSms())
            userName = LoginTask3.getUserName();
        else
            userName = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = VersionCheckTask.getApiUrl();

        try {
            ResponseHandler responseHandler = new ResponseHandler();

            String cardPaymentCommand = "globusCommand";
            String cardPaymentOfs = ",AI.MINDUE.FT";
            String cardPaymentFunction = "BLF.H.CARD.MANUAL.PAY";
            String fieldName_DebitAmount = "fieldName:DEBIT.AMT";

            // keys and values are parallel arrays matched by index: for example index 18 pairs
            // fieldName:DEBIT.AMT with amount, and tab7Value and tab7AltValue fill CARD.ACC.CCY
            // and CARD.ACC.BAL.
            String[] keys = {"method", "command", "requestType", "version", "application", "changedFields",
                    "user", "transactionId",
                    "fieldName:CARD.ISSUE.ID", "fieldName:CURRENT.ACCOUNT", "fieldName:CARD.ACCOUNT", "fieldName:UNPAID.ACCOUNT",
                    "fieldName:FIRST.NAME", "fieldName:CARD.ACC.CCY", "fieldName:CARD.ACC.BAL", "fieldName:UNPAID.ACC.CCY",
                    "fieldName:UNPAID.ACC.BAL", "fieldName:DEBIT.CCY", fieldName_DebitAmount, "fieldName:DEBIT.ACC", "fieldName:CREDIT.ACC",
                    "fieldName:VALUE.DATE"};
            // The changedFields entry carries only the debit amount field name.
            String[] values = {"post", cardPaymentCommand, "OFS.APPLICATION", cardPaymentOfs, cardPaymentFunction,
                    fieldName_DebitAmount, userName, transferKey,
                    tab1Value, tab3Value, tab4Value, tab5Value, tab6Value, tab7Value, tab7AltValue,
                    tab8Value, tab8AltValue, tab9Value, amount, tab10Value, tab11Value, tab12Value
            };

            List<NameValuePair> requestParams = new ArrayList<>();
            // The bound 22 must equal the length of both arrays; adding a field means extending
            // keys, values and this bound together, or pairs shift or the loop throws.
            for (int i = 0; i < 22; i++) {
                requestParams.add(new BasicNameValuePair(keys[i], values[i]));
            }

            String response = null;

            // Both this task and a freshly built task with the same activity and extras are handed
            // to postRequest, which returns the reply body as a string.
            response = CookieStore2.postRequest(activity, url, requestParams, AppPreferences.getInstance(activity).isSms(), this, new CardPaymentTask(activity, extras));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            // External general and parameter entities are switched off before parsing, so the
            // reply cannot make the parser load outside content.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(responseHandler);

            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
            xr.parse(is);
            // Any exception here is only printed, leaving result null, and onPostExecute then
            // takes its failure path.
            result = responseHandler.result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        running = false;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // progressDialog is null when onPreExecute found no network, so it is dismissed only
            // when shown.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();
            running = false;

            // Success is recognised only by this exact message text; 10 is the result code the
            // calling activity receives.
            if ((result.getMessage()).equals("Credit Card Payment Successful")) {
                AppHelper.showToast(activity, result.getMessage());
                activity.setResult(10);
            } else {
                // Error texts are checked in this order: for example "Insufficient balance" shows
                // "Insufficient Funds", a queued-transfer text shows the retry hint, any other
                // non-empty text is shown as is, and an empty one gets the generic message.
                if (result.getErrorMessage().toLowerCase().contains("insufficient")) {
                    AppHelper.showToast(activity, "Insufficient Funds");
                } else if (result.getErrorMessage().trim().toLowerCase().contains("not allowed ft is queued")) {
                    AppHelper.showToast(activity, "Your transaction has not been processed. Kindly try again in a few minutes");
                } else if (result.getErrorMessage() != null && !result.getErrorMessage().isEmpty()) {
                    AppHelper.showToast(activity, result.getErrorMessage());
                } else {
                    AppHelper.showToast(activity, "Transaction cannot be processed.");
                }
            }
            // The activity finishes after either branch; if result is null the first getMessage
            // call throws, the catch shows the generic toast and the activity stays open.
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showToast(activity, "Transaction cannot be processed.");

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
            running = true;
            // When offline only a toast is shown and no dialog is created, yet the background
            // request still runs afterwards.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }
}
