/*
 * Submits a filled-in tax payment form as an OFS application request and returns both a transfer
 * summary and a row list from the same reply. The pre-execute step shows a progress dialog only
 * when the network is available. The background step posts the form and parses the reply string
 * twice: once with BeneficiaryXmlHandler for TransferDetails, then with JsonRowHandler for rows
 * and headers. The post-execute step puts a blank row at the front and calls the listener,
 * choosing success only on whether the transfer summary was parsed.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

public class TaxPaymentContinueTask  extends BusyAsyncTask implements View.OnClickListener {

    Activity activity;
    TaxPaymentContinueListener listener;
    String userId, transactionId, debitAccount, taxType, payerNo, creditCurrency, phoneNo, customerNo, amount;
    TransferDetails result;
    ArrayList<String> names;
    ACProgressFlower progressDialog;
    ArrayList<String[]> rows;

    /**
     * amount comes before debitAccount in this argument list. The copy handed to CookieStore2
     * repeats this exact order, so any reordering must be made in both places.
     */
    public TaxPaymentContinueTask(Activity activity,  String transactionId,  String amount, String debitAccount, String taxType, String payerNo, String creditCurrency, String phoneNo, String customerNo, TaxPaymentContinueListener listener) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.debitAccount = debitAccount;
        this.amount = amount;
        this.taxType = taxType;
        this.payerNo = payerNo;
        this.creditCurrency = creditCurrency;
        this.phoneNo = phoneNo;
        this.customerNo = customerNo;
        this.listener = listener;

        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without a network a toast is shown and progressDialog stays null, which is why
            // onPostExecute checks it for null before dismissing.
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
    protected String doInBackground(Void... params) {
        try {
            String URL = VersionCheckTask.getApiUrl();
            BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();
            JsonRowHandler jsonRowHandler = new JsonRowHandler();
            // The names and values are paired by index, 22 of each, so an entry added to one array
            // must go in at the same position in the other. Entries given as "" are sent with
            // empty values. customerNo holds the purpose typed on the form and goes in NARRATIVE;
            // CUS.NO is left empty for the server's own customer number.
            String parameters[] = new String[]{"method", "requestType", "command", "routineArgs", "version", "application", "screenMode", "RecordRead", "transactionId", "fieldName:MOF.TAX.TYPE", "fieldName:SETTLEMENT.TYPE",
                    "fieldName:CHECK.PAYMENT.ID", "fieldName:TAX.PAYER.NO", "fieldName:DEBIT.ACCT", "fieldName:DEBIT.CURRENCY", "fieldName:CREDIT.ACCT", "fieldName:AMOUNT.LOCAL",
                    "fieldName:CREDIT.CURRENCY", "fieldName:NARRATIVE", "fieldName:CUS.NO", "fieldName:CUS.PHONE.NO", "user"};
            String values[] = new String[]{"post", "OFS.APPLICATION", "globusCommand", "HOT_fieldName:AMOUNT.LOCAL", ",AI.MOF.TAX.SET", "BLF.GOV.PAYMENT", "I", "1",
                transactionId, taxType, "", "", payerNo, debitAccount, "", "", amount, creditCurrency, customerNo, "", phoneNo, userId};
            List<NameValuePair> params_ = new ArrayList<NameValuePair>();
            for (int i = 0; i < parameters.length; i++)
                params_.add(new BasicNameValuePair(parameters[i], values[i]));

            // CookieStore2 gets this task and also a new task built from the same form values and
            // listener.
            String result = CookieStore2.postRequest(activity, URL, params_, AppPreferences.getInstance(activity).isSms(), TaxPaymentContinueTask.this, new TaxPaymentContinueTask(activity, this.transactionId, this.amount, this.debitAccount, this.taxType, this.payerNo, this.creditCurrency, this.phoneNo, this.customerNo, this.listener));

            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The first parse fills the BeneficiaryXmlHandler, whose transferDetails decides
            // success later.
            xmlReader.setContentHandler(handler);
            InputSource ips = new InputSource();
            ips.setEncoding("UTF-8");
            ips.setCharacterStream(new StringReader(result));
            xmlReader.parse(ips);
            this.result = handler.transferDetails;

            // The same reader is reused with a second handler. A new InputSource and StringReader
            // are needed because the first StringReader was read to its end by the previous parse.
            xmlReader.setContentHandler(jsonRowHandler);
            InputSource rowIps = new InputSource();
            rowIps.setEncoding("UTF-8");
            rowIps.setCharacterStream(new StringReader(result));
            xmlReader.parse(rowIps);

            // rows and names stay null if either parse throws. The catch below only prints the
            // error.
            rows = jsonRowHandler.rows;
            names = jsonRowHandler.headers;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

            // The dialog is dismissed only if it was shown and the activity is not finishing.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // Blank first row
            String none[] = new String[2];
            for (int i = 0; i < none.length; i++)
                none[i] = "";
            // A reply with three rows becomes a list of four, with the two-column empty row at
            // index 0. A null row list is left null.
            if (rows != null)
                rows.add(0, none);

            // Only the transfer summary decides the branch. onResult may therefore receive null
            // rows together with a non-null summary.
            if (result != null)
                listener.onResult(rows,result);
            else
                listener.onError("Couldn't continue", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResult gets the row list and the TransferDetails. onError gets a title and an empty
     * detail.
     */
    public interface TaxPaymentContinueListener {
        void onResult(Object rows, Object source);

        void onError(Object title, Object Response);
    }

    @Override
    public void onClick(View view) {

        view.getId();
    }
}
