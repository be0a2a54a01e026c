/*
 * Submits a tuition payment as a funds transfer and acts on the reply. doInBackground sends 36
 * field pairs and parses the same XML reply twice: BeneficiaryXmlHandler yields the transfer
 * details, and ResponseHandler yields the payment outcome. onPostExecute shows the outcome and
 * finishes the activity. If the reply asks for overrides to be accepted, it instead starts
 * TuitionRetryTask with the parsed details and the override text. The running flag is true from
 * onPreExecute until onPostExecute or a cancel.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

public class TuitionPaymentTask2 extends BusyAsyncTask implements View.OnClickListener{

    Activity activity;
    ACProgressFlower progress;
    TransferDetails request, result;
    TransactionResult payment;
    String reference;
    public boolean refresh;
    String userName;

    /**
     * ref is sent as CREDIT.AMOUNT unless refresh is set, in which case doInBackground replaces
     * it.
     */
    public TuitionPaymentTask2(Activity activity, TransferDetails request, boolean refresh, String ref) {
        this.activity = activity;
        this.request = request;
        this.refresh = refresh;
        this.reference = ref;

        if (!AppPreferences.getInstance(activity).isSms() ) {
            userName = LoginTask3.getUserName();
        }else
            userName = LoginTask2.getUsername();
    }

    public boolean running =false;
    @Override
    protected String doInBackground(Void... arg0) {

        try
        {
            // With refresh set, the request's own credit amount is sent in place of the given
            // reference.
            if (refresh)
                reference = request.getCreditAmount();

            String[] keys = {"method", "command", "requestType", "ofsOperation", "ofsFunction", "version", "application", "product", "clientStyleSheet", "screenMode", "companyId", "user",
                             "savechanges", "transactionId",
                             "fieldName:REASON.ISSUE", "fieldName:AT.UNIQUE.ID", "fieldName:DEBIT.ACCT.NO", "fieldName:DEBIT.CURRENCY", "fieldName:DEBIT.AMOUNT", "fieldName:DEBIT.VALUE.DATE",
                             "fieldName:CREDIT.ACCT.NO", "fieldName:CREDIT.CURRENCY", "fieldName:CARD.NO", "fieldName:CREDIT.AMOUNT", "fieldName:LOCAL.EXCH.RATE", "fieldName:LOCAL.CVAMOUNT",
                             "fieldName:CREDIT.VALUE.DATE", "fieldName:NARRATIVE.1:1", "fieldName:ORDERING.CUST:1", "fieldName:TREASURY.RATE", "fieldName:COMMISSION.CODE", "fieldName:COMMISSION.TYPE:1",
                             "fieldName:COMMISSION.AMT:1", "fieldName:AMOUNT.DEBITED", "fieldName:AMOUNT.CREDITED", "fieldName:VERSION.AUTH"};


            // Values line up with keys by position across all 36 entries. For example,
            // this.reference sits at index 23, which is CREDIT.AMOUNT, and the blank entries send
            // those fields empty.
            String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS","I", ",BLF.AI.TUITION.PACC", "FUNDS.TRANSFER","FT","", "I",  request.getCompanyId(), userName,
                               "YES", request.getTransactionId(), request.getReasonIssue(), request.getUniqueId(), request.getDebitAccount(), "", "", "",
                                request.getCreditAccount(), request.getCreditCurrency(), request.getCardNumber(), this.reference, request.getExchangeRate(), request.getLocalCvAmount(),
                               "", request.getNarrative(), request.getOrderingCustomer(), "", request.getCommissionCode(), "", "", "", "", request.getVersionAuth() };

            String url = VersionCheckTask.getApiUrl();
            BeneficiaryXmlHandler handler = new BeneficiaryXmlHandler();
            ResponseHandler handler2 = new ResponseHandler();
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();

            // The bound 36 must match both arrays. A shorter array throws, and the catch leaves
            // payment null.
            for (int i = 0; i < 36; i++)
            {

                listNameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }


            // Besides this task, postRequest also gets a fresh task built from the same arguments.
            String response = CookieStore2.postRequest(activity, url, listNameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new TuitionPaymentTask2(activity, request, refresh, reference));


            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(handler);
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(response));
            reader.parse(is);

            // The second parse needs its own StringReader, because the first parse has already
            // read the first one to its end.
            SAXParserFactory parserFactory2 = SAXParserFactory.newInstance();
            SAXParser parser2 = parserFactory2.newSAXParser();
            XMLReader reader2 = parser2.getXMLReader();
            reader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader2.setContentHandler(handler2);
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(response));
            reader2.parse(is2);
            // result holds the details parsed from the reply, not the request, and it is what a
            // retry resubmits.
            result = handler.details;
            payment = handler2.result;

        }catch (Exception e)
        {
            // Any failure leaves payment null. onPostExecute then tells the user that the payment
            // could not be completed, and the activity is not finished.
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
    protected void onPostExecute(String result1) {
        super.onPostExecute(result1);
        try
        {
            running = false;

            // Without a network, onPreExecute only shows a toast and leaves progress null, which
            // this check allows for.
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();

            if (payment == null)
            {
                AppHelper.showToast(activity, "Tuition Payment was not successful...Try again later");
                return;
            }


            String status = payment.getMessage();
            // The success test ignores case but needs the exact message text. Any other message is
            // treated as an error.
            if ( !status.toLowerCase().equals("tuition payment successful"))
            {
                String errors = payment.getErrorType();
                // An empty error type shows the error code and message. Any other error type, except
                // accept overrides, shows nothing, but the activity is still finished below.
                if (errors.toLowerCase().equals("accept overrides"))
                {
                    // The override text from this reply is sent back with the parsed details. The
                    // activity stays open, and the retry task closes it only on success.
                    new TuitionRetryTask(activity, result, payment.getOverrideText()).execute();
                    return;
                }else if (errors.equals("")){
                    AppHelper.showToast(activity, payment.getErrorCode() + " " + payment.getErrorMessage());
                }
            }else{
                AppHelper.showToast(activity, payment.getMessage());
                // Result code 10 tells the calling activity that the payment went through.
                activity.setResult(10);
            }
            // This is reached after a success or an error toast, so the screen closes in both
            // cases. A retry hand-off returns earlier and leaves the screen open for the retry.
            activity.finish();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
       v.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // running is set before the network check, so it is true even when no dialog is shown.
            running = true;
            if (AppHelper.isNetworkAvailable(activity))
                progress = ProgressHelper.showProgress(activity);
            else AppHelper.showNoInternetToast(activity);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both cancel callbacks clear running, so it drops whether or not a result string is passed.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        running = false;

    }
}
