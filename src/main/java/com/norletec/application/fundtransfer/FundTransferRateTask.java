/*
 * Asks the banking API to build a funds-transfer record from the chosen debit and credit accounts,
 * currency and amount, and reads back the exchange rate and counter value. The constructor copies
 * the transfer details from the bundle into the caller's intent. doInBackground posts the request,
 * parses the reply into a DOM document and fills rateInfo. onPostExecute attaches the two values
 * to that intent and starts it for a result, after dismissing the dialog that onPreExecute showed.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.LoginTask2;
import com.norletec.application.tasks.LoginTask3;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class FundTransferRateTask extends BusyAsyncTask {
    ACProgressFlower progressDialog;
    Activity activity;
    Document responseDocument;
    XmlDocumentParser xmlParser;
    TransferDetails rateInfo;
    Intent intent;
    Bundle extras;
    String userName = "";

    /**
     * Copies nine transfer values from extras onto intent before storing it, so the screen started
     * in onPostExecute receives them alongside the rate; the bundle is also kept for building the
     * request.
     */
    public FundTransferRateTask(Activity activity, Intent intent, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
        xmlParser = new XmlDocumentParser();
        intent.putExtra("fromDebit", extras.getString("fromDebit"));
        intent.putExtra("toCredit", extras.getString("toCredit"));
        intent.putExtra("amountStr", extras.getString("amountStr"));
        intent.putExtra("purposeStr", extras.getString("purposeStr"));
        intent.putExtra("selectedCurr", extras.getString("selectedCurr"));
        intent.putExtra("transactionId", extras.getString("transactionId"));
        intent.putExtra("debitCurr", extras.getString("debitCurr"));
        intent.putExtra("creditCurr", extras.getString("creditCurr"));
        intent.putExtra("counterValueCurr", extras.getString("counterValueCurr"));
        this.intent = intent;
        if (!AppPreferences.getInstance(activity).isSms()) {
            userName = LoginTask3.getUserName();
        } else {
            userName = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... v){
        try {

            String url = VersionCheckTask.getApiUrl();

            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
            // Names and values pair by index. The four populated fields match the changedFields
            // list, and the other eight go out empty; two of those, LOCAL.EXCH.RATE and
            // LOCAL.CVAMOUNT, are then read back from the response.
            String[] nvpNames = {"method", "command", "requestType", "ofsOperation", "ofsFunction", "routineArgs", "version",
                    "application", "product", "windowName", "changedFields", "screenMode", "RecordRead", "user", "transactionId",
                    "fieldName:DEBIT.ACCT.NO",
                    "fieldName:CREDIT.ACCT.NO",
                    "fieldName:CURRENCY",
                    "fieldName:LOCAL.AMOUNT",
                    "fieldName:DEBIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT",
                    "fieldName:CREDIT.CURRENCY",
                    "fieldName:CREDIT.AMOUNT",
                    "fieldName:CREDIT.VALUE.DATE",
                    "fieldName:PAYMENT.DETAILS:1",
                    "fieldName:LOCAL.EXCH.RATE",
                    "fieldName:LOCAL.CVAMOUNT"};
            String[] nvpValues = {"post",
                    "globusCommand",
                    "OFS.APPLICATION",
                    "BUILD",
                    "I",
                    "HOT_fieldName:LOCAL.AMOUNT",
                    ",BLF.AI.ACC.TO.ACC", "FUNDS.TRANSFER", "FT", "",
                    "fieldName:DEBIT.ACCT.NO fieldName:CREDIT.ACCT.NO fieldName:CURRENCY fieldName:LOCAL.AMOUNT",
                    "I", "1", userName, extras.getString("transactionId"),
                    extras.getString("fromDebit"),
                    extras.getString("toCredit"),
                    extras.getString("selectedCurr"),
                    extras.getString("amountStr"),
                    "", "", "", "",
                    "", "", "", ""
            };
            boolean smsLogin = false;
            if(AppPreferences.getInstance(activity).isSms()){
                smsLogin = true;
            }
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();

            for(int i=0;i < nvpNames.length;i++){
                nvp.add(new BasicNameValuePair(nvpNames[i], nvpValues[i]));
            }


            // The reply is read as a stream directly into the DOM parser rather than first as a
            // string.
            InputStream is = CookieStore2.postForStream(activity, url, nvp, smsLogin, this, new FundTransferRateTask(activity, intent, extras));
            responseDocument = xmlParser.parse(is);

            // The handler is not given to any parser here, so only the scan below sets values on
            // this object.
            rateInfo = beneficiaryXmlHandler.transferDetails;
            // Only the first window element is scanned; if there is none, item(0) is null and the
            // resulting exception ends the method with no values set.
            NodeList windows = responseDocument.getDocumentElement().getElementsByTagName("window");
            Node window = windows.item(0);
            NodeList fields = window.getChildNodes();
            // the value node follows its field name node two siblings later
            for(int i=0;i < fields.getLength();i++){
                if(fields.item(i).getTextContent() !=null){
                    if(fields.item(i).getTextContent().equals("LOCAL.EXCH.RATE")){
                        try {
                            // item returns null when i+2 passes the end. The NullPointerException
                            // that follows is not a DOMException, so it escapes to the outer catch
                            // and stops the scan.
                            Node ratinfoNode = fields.item(i+2);
                            rateInfo.setExchangeRate(ratinfoNode.getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }else if(fields.item(i).getTextContent().equals("LOCAL.CVAMOUNT")){
                        try {
                            Node creditNode = fields.item(i+2);
                            rateInfo.setCounterValue(creditNode.getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch(Exception eXception) {
            eXception.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            // Dismisses only a dialog that onPreExecute actually created, and not while the
            // activity is finishing.
            if (progressDialog != null && !this.activity.isFinishing()) {
                progressDialog.dismiss();
            }

            // In test mode nothing is started. Otherwise a null rateInfo throws here and is
            // swallowed, so the next screen does not open; request code 1000 identifies the result
            // in the calling activity.
            if(!AppConstants.isTestMode) {
                intent.putExtra("exchange_rate", rateInfo.getExchangeRate());
                intent.putExtra("counter_value", rateInfo.getCounterValue());
                activity.startActivityForResult(intent, 1000);
            }

        } catch (Exception eXception) {
            eXception.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network only a toast is shown and no dialog is created, which the null
            // check in onPostExecute allows for.
            if (com.norletec.application.utils.AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception eXception) {
            eXception.printStackTrace();
        }
    }
}
