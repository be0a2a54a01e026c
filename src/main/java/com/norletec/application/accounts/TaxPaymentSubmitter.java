/*
 * Submits a tax payment setup request and hands the parsed outcome to a ResultCallback.
 * doInBackground posts 23 fixed and caller-given pairs. It then runs the same XML response through
 * two handlers: BeneficiaryXmlHandler for the payment details and JsonRowHandler for the table
 * rows and headers. onPostExecute inserts a blank first row and calls onSuccess when details were
 * parsed, or onFailure otherwise. The callback is the only way results leave the task.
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

public class TaxPaymentSubmitter extends BusyAsyncTask implements View.OnClickListener{
    Activity activity;

    ArrayList<String> headers;
    ArrayList<String[]>  rows;

    ACProgressFlower progressDialog;
    TransferDetails enquiry;

    String userId, phoneNumber, taxType, settlementType, debitAccount, debitCurrency, amount,narrative,customerPhone;



    ResultCallback resultCallback;

    public TaxPaymentSubmitter(Activity activity, String taxType, String amount, String debitCurrency,String settlementType,String debitAccount, String narrative, String customerPhone, String phoneNumber, ResultCallback resultCallback){

        this.activity = activity;
        this.taxType = taxType;
        this.debitCurrency = debitCurrency;
        this.amount = amount;
        this.settlementType = settlementType;
        this.debitAccount = debitAccount;
        this.narrative= narrative;
        this.customerPhone = customerPhone;

        this.phoneNumber = phoneNumber;
        this.resultCallback = resultCallback;

        // The user id is fixed at construction, from LoginTask3 when the SMS preference is off and
        // from LoginTask2 otherwise. It is sent as the last pair.
        if(!AppPreferences.getInstance(activity).isSms()){
            userId = LoginTask3.getUserName();
        }else{
            userId = LoginTask2.getUsername();
        }

    }

    @Override
    protected String doInBackground(Void... voids) {

        String responseXml = "";
        try {
            String requestUrlString = VersionCheckTask.getApiUrl();

            BeneficiaryXmlHandler taxSetupHandler = new BeneficiaryXmlHandler();
            JsonRowHandler jsonRowHandler = new JsonRowHandler();


                String elementNames[] = new String[]{
                        "method",
                        "requestType",
                        "command",
                        "ofsOperation",
                        "ofsFunction",
                        "version",
                        "application",
                        "screenMode",
                        "RecordRead",
                        "transactionId",
                        "fieldName:MOF.TAX.TYPE",
                        "fieldName:SETTLEMENT.TYPE",
                        "fieldName:CHECK.PAYMENT.ID",
                        "fieldName:TAX.PAYER.NO",
                        "fieldName:DEBIT.ACCT",
                        "fieldName:DEBIT.CURRENCY",
                        "fieldName:CREDIT.ACCT",
                        "fieldName:AMOUNT.LOCAL",
                        "fieldName:CREDIT.CURRENCY",
                        "fieldName:NARRATIVE",
                        "fieldName:CUS.NO",
                        "fieldName:CUS.PHONE.NO",
                        "user"


                };
                // Values pair with names by index, so both arrays hold 23 entries and must change
                // together. The loop runs over the name count, so a shorter value array throws,
                // enquiry stays null, and the task ends in onFailure.
                String elementValues[] = new String[]{
                        "post",
                        "OFS.APPLICATION",
                        "globusCommand",
                        "PROCESS",
                        "I",
                        ",AI.MOF.TAX.SET",
                        "BLF.GOV.PAYMENT",
                        "I",
                        "1",
                        taxType,
                        settlementType,
                        "",
                        "",
                        debitAccount,
                        debitCurrency,
                        "",
                        "",
                        amount,
                        narrative,
                        "",
                        "",
                        customerPhone,
                        userId
                };

            int elementCount = elementNames.length;
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            for (int elIndex = 0; elIndex < elementCount; elIndex++) {
                NameValuePair queryElement = new BasicNameValuePair(elementNames[elIndex], elementValues[elIndex]);
                nameValuePairList.add(queryElement);
            }

            // sendRequest receives this task and a new instance built from the same arguments and
            // callback.
            responseXml = CookieStore2.sendRequest(activity, requestUrlString, nameValuePairList, AppPreferences.getInstance(activity).isSms(), this,
                    new TaxPaymentSubmitter(activity, taxType, amount, debitCurrency, settlementType,debitAccount,narrative, customerPhone,phoneNumber, resultCallback));


            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // External entities are turned off on this reader, and both parses below reuse it.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(taxSetupHandler);

            InputSource inSource = new InputSource();
            inSource.setEncoding("UTF-8");
            inSource.setCharacterStream(new StringReader(responseXml));

            xr.parse(inSource);

            // The reader is reused with the second handler. The first StringReader was consumed,
            // so a fresh source over the same text is needed.
            xr.setContentHandler(jsonRowHandler);

            InputSource rowSource = new InputSource();
            rowSource.setEncoding("UTF-8");
            rowSource.setCharacterStream(new StringReader(responseXml));

            xr.parse(rowSource);

            // Results are stored only after both parses finish. An error in the row parse
            // therefore leaves enquiry null and leads to onFailure, even if the details parse
            // worked.
            enquiry = taxSetupHandler.details;

            rows = jsonRowHandler.rows;
            headers = jsonRowHandler.headers;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        try {
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }


            // A row of two empty strings is put in front of the parsed rows. For example, 3 parsed
            // rows become 4, the first being ["", ""]. If rows is null, no row is added.
            String[] reference = new String[2];
            for(int i=0; i<2; i++){
                reference[i]="";
            }
            if (rows != null) {
                rows.add(0,reference);
            }

            // Success depends only on enquiry. rows may still be null here, and onSuccess then
            // receives null rows.
            if (enquiry != null){

                resultCallback.onSuccess(rows, enquiry);

            } else {
                // The failure report is fixed: the title is "Couldn't continue" and the message is
                // an empty string.
                resultCallback.onFailure("Couldn't continue", "");

            }

        }catch (Exception e){

            e.printStackTrace();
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onSuccess receives the row list, with the blank row first, and the parsed TransferDetails as
     * plain Objects. A listener has to cast them to ArrayList<String[]> and TransferDetails.
     */
    public interface ResultCallback{
        void onSuccess(Object rows, Object details);
        void onFailure(Object title, Object message);

    }
}
