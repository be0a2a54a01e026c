/*
 * Submits a funds transfer to the banking API and opens a result screen with the reference and
 * status it returns. The constructor keeps the caller's intent and bundle and picks the user name
 * by login mode. doInBackground posts the transfer built from the bundle and parses the same XML
 * reply twice: once into transfer details and once into a transaction result. onPostExecute either
 * starts the intent with the reference and status added to the bundle, or shows the server's error
 * message.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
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

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FundTransferSubmitTask extends BusyAsyncTask {

    Document responseDocument;
    XmlDocumentParser xmlParser;
    ACProgressFlower progressDialog;
    Activity activity;
    Intent intent;
    Bundle extras;
    TransactionResult transferStatus;
    TransferDetails rateInfo;
    String userName = "";

    /**
     * The intent is stored as given; onPostExecute adds the whole bundle to it just before
     * starting it.
     */
    public FundTransferSubmitTask(Activity activity, Intent intent, Bundle extras) {
        this.activity = activity;
        this.intent = intent;
        this.extras = extras;
        if (!AppPreferences.getInstance(activity).isSms()) {
            userName = LoginTask3.getUserName();
        } else {
            userName = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... v) {
        try {

            String url = VersionCheckTask.getApiUrl();

            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
            ResponseHandler responseHandler = new ResponseHandler();

            // Values are matched by position: transactionId takes the bundle's key, DEBIT.ACCT.NO
            // tabv1, AT.UNIQUE.ID tabv2, CREDIT.CUSTOMER tabv3 and WEDDING.MOBILE tabv9, while
            // three fields go empty. Both arrays must stay 24 long and aligned.
            String[] nvpNames = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                    "routineArgs", "version", "application", "product", "changedFields", "screenMode", "RecordRead",
                    "companyId", "user", "transactionId", "fieldName:DEBIT.ACCT.NO", "fieldName:AT.UNIQUE.ID",
                    "fieldName:CREDIT.CUSTOMER", "fieldName:CURRENCY", "fieldName:LOCAL.AMOUNT",
                    "fieldName:WEDDING.SIDE", "fieldName:AT.AUTH.CDE", "fieldName:ORDERING.CUST:1", "fieldName:WEDDING.MOBILE"};
            // Grouping commas are stripped from the amount, so 1,250.00 is sent as 1250.00; a
            // missing amountStr makes getString return null and the replace call throw.
            String[] nvpValues = {"post",
                    "globusCommand",
                    "OFS.APPLICATION",
                    "BUILD",
                    "I",
                    "HOT_fieldName:LOCAL.AMOUNT",
                    ",AI.WEDDING",
                    "FUNDS.TRANSFER",
                    "FT",
                    "fieldName:CURRENCY fieldName:LOCAL.AMOUNT",
                    "I",
                    "1",
                    extras.getString("companyId"),
                    userName,
                    extras.getString("key"),
                    extras.getString("tabv1"),
                    extras.getString("tabv2"),
                    extras.getString("tabv3"),
                    extras.getString("selectedCurr"),
                    extras.getString("amountStr").replace(",", ""),
                    "",
                    "", "",
                    extras.getString("tabv9")

            };
            boolean smsLogin = false;
            if (AppPreferences.getInstance(activity).isSms()) {
                smsLogin = true;
            }
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();

            for (int i = 0; i < nvpNames.length; i++) {
                nvp.add(new BasicNameValuePair(nvpNames[i], nvpValues[i]));
            }
            // The reply is kept as a string because it is parsed twice below.
            String xmlString = CookieStore2.post(activity, url, nvp, smsLogin, this,
                    new FundTransferSubmitTask(activity, intent, extras));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // First pass: BeneficiaryXmlHandler collects the transfer details, including the
            // reference and response status read in onPostExecute.
            xr.setContentHandler(beneficiaryXmlHandler);
            InputSource in = new InputSource();
            in.setEncoding("UTF-8");
            in.setCharacterStream(new StringReader(xmlString));
            xr.parse(in);

            rateInfo = beneficiaryXmlHandler.transferDetails;

            // Second pass: parsing consumes a StringReader, so the same text needs a new
            // InputSource for ResponseHandler.
            spf = SAXParserFactory.newInstance();
            spf.newSAXParser();
            xr = sp.getXMLReader();
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(responseHandler);
            in = new InputSource();
            in.setEncoding("UTF-8");
            in.setCharacterStream(new StringReader(xmlString));
            xr.parse(in);
            transferStatus = responseHandler.transactionResult;

        } catch (Exception eXception) {
            eXception.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            if (!this.activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null rateInfo, as left by a failure before the first parse completed, is reported
            // with the no-internet toast and nothing is started.
            if (rateInfo == null) {
                AppHelper.showNoInternetToast(activity);
                return;
            }
            String reference = rateInfo.getReference();
            String responseStatus = rateInfo.getResponseStatus();

            // A non-empty reference or status counts as a result, and both are forwarded as tabv10
            // and tabv11; a null value throws here and nothing starts.
            if (!reference.equals("") || !responseStatus.equals("")) {
                extras.putString("tabv10", reference);
                extras.putString("tabv11", responseStatus);
                intent.putExtras(extras);
                activity.startActivityForResult(intent, 1000);
            } else {
                // When both are empty, a server error is shown only if both its code and type are
                // set; otherwise the result screen opens with empty tabv10 and tabv11.
                if (!transferStatus.getErrorCode().equals("") && !transferStatus.getErrorType().equals("")) {
                    AppHelper.showToast(activity, transferStatus.getMessage());
                } else {
                    extras.putString("tabv10", "");
                    extras.putString("tabv11", "");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 1000);
                }
            }

        } catch (Exception eXception) {
            eXception.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network only a toast is shown and no dialog exists, so the null check in
            // onPostExecute skips the dismiss.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception eXception) {
            eXception.printStackTrace();
        }
    }
}
