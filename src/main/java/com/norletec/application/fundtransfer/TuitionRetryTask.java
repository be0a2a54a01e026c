/*
 * Resends a tuition payment after the server has asked for overrides to be accepted, and reports
 * the outcome. It is package-private and is started only from TuitionPaymentTask2 with the
 * transfer details parsed from the first reply. doInBackground marks the overrides as accepted,
 * sends all 35 field pairs built from those details, and parses the reply with ResponseHandler.
 * onPostExecute finishes the activity with result code 10 only when the reply carries the success
 * message.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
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

class TuitionRetryTask extends BusyAsyncTask {

    Activity activity;
    ACProgressFlower progress;
    TransferDetails request;
    /**
     * userName starts as "" but is always overwritten in the constructor.
     */
    String overrideText, userName="";
    TransactionResult payment;

    /**
     * overrides becomes part of a key name, not a value.
     */
    public TuitionRetryTask(Activity activity, TransferDetails request, String overrides) {
        this.activity = activity;
        this.request = request;
        this.overrideText = overrides;

        if (!AppPreferences.getInstance(activity).isSms() ) {
            userName = LoginTask3.getUserName();
        }else
            userName = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... arg0) {

        try
        {
            // The override key embeds the text, so the text "X" gives the key
            // "overrideText:X:value", which is sent with "YES". overridesPresent is also sent as
            // "YES".
            String[] keys = {"method","command","requestType","ofsOperation","version","application","screenMode","companyId","user","overrideText:"+ overrideText + ":value",
                             "transactionId","overridesPresent",
                             "fieldName:REASON.ISSUE","fieldName%3AAT.UNIQUE.ID","fieldName%3ADEBIT.ACCT.NO","fieldName%3ADEBIT.CURRENCY","fieldName%3ADEBIT.AMOUNT","fieldName%3ADEBIT.VALUE.DATE",
                             "fieldName%3ACREDIT.ACCT.NO","fieldName%3ACREDIT.CURRENCY","fieldName%3ACARD.NO","fieldName%3ACREDIT.AMOUNT","fieldName%3ALOCAL.EXCH.RATE","fieldName%3ALOCAL.CVAMOUNT",
                             "fieldName%3ACREDIT.VALUE.DATE","fieldName%3ANARRATIVE.1%3A1","fieldName%3AORDERING.CUST%3A1","fieldName%3ATREASURY.RATE","fieldName%3ACOMMISSION.CODE","fieldName%3ACOMMISSION.TYPE%3A1",
                             "fieldName%3ACOMMISSION.AMT%3A1","fieldName%3AAMOUNT.DEBITED","fieldName%3AAMOUNT.CREDITED",
                             "fieldName%3AVERSION.AUTH", "fieldName%3AHOLDER.NAME"};


            // Each value sits at the same position as its key, 35 in all. Only DEBIT.AMOUNT is
            // sent blank. Every other field comes from the details or from fixed values.
            String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS",",BLF.AI.TUITION.PACC", "FUNDS.TRANSFER", "I", request.getCompanyId(), userName , "YES", request.getTransactionId(), "YES",
                               request.getReasonIssue(), request.getUniqueId(), request.getDebitAccount(), request.getDebitCurrency(), "", request.getDebitValueDate(), request.getCreditAccount(), request.getCreditCurrency(), request.getCardNumber(), request.getCreditAmount(),
                               request.getExchangeRate(), request.getLocalCvAmount(), request.getCreditValueDate(), request.getNarrative(), request.getOrderingCustomer(), request.getTreasuryRate(), request.getCommissionCode(), request.getCommissionType(), request.getCommissionAmount(),
                               request.getAmountDebited(), request.getAmountCredited(), request.getVersionAuth(), request.getHolderName() };

            String url = VersionCheckTask.getApiUrl();
            ResponseHandler handler = new ResponseHandler();
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();

            // The bound 35 must match both arrays. A shorter array throws, and the catch leaves
            // payment null.
            for (int i = 0; i < 35; i++)
            {

                listNameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }


            // Besides this task, postRequest also gets a fresh task built from the same arguments.
            String response = CookieStore2.postRequest(activity, url, listNameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new TuitionRetryTask(activity, request, overrideText));


            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // External general and parameter entities are turned off before parsing the server
            // reply.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(handler);
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
            reader.parse(is);
            payment = handler.result;

        }catch (Exception e)
        {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try
        {
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();


            // The activity is finished only on a success message. Otherwise it stays open with a
            // generic toast, which a null payment from a failed request gets too.
            String status = payment == null ? "" : payment.getMessage();
            if ( status.toLowerCase().equals("tuition payment successful"))
            {
                AppHelper.showToast(activity, payment.getMessage());
                // Result code 10 matches the one the first payment task sets on success, so the
                // caller sees both paths the same way.
                activity.setResult(10);
                activity.finish();
            }else
                AppHelper.showToast(activity, "Tuition Payment was not successful...Try again later");

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // When offline, only a toast is shown and the request is still attempted, and progress
            // stays null for onPostExecute's check.
            if (AppHelper.isNetworkAvailable(activity))
                progress = ProgressHelper.showProgress(activity);
            else AppHelper.showNoInternetToast(activity);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
