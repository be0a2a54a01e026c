/*
 * Submits a FUNDS.TRANSFER request built from the two accounts, currency, amount, transaction id
 * and wedding side and mobile, and shows the outcome. onPreExecute raises the static isProcessing
 * flag and shows a progress dialog. doInBackground posts the request through CookieStore2 and
 * parses the same XML reply twice: once for a TransactionResult and once for TransferDetails.
 * onPostExecute clears the flag and branches on the result's message, error, warning and override
 * texts. The outcome is a success dialog, a toast with the activity finished under result code 10,
 * or a confirmation that runs SubmitDonationTask2.
 */
package com.norletec.application.donation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.SuccessDonationDialogFragment;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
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
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SubmitDonationTask extends BusyAsyncTask {

    /**
     * This is one flag shared by every instance. It is set true in onPreExecute and again in
     * doInBackground, and cleared at the start of onPostExecute on every outcome, including a null
     * result.
     */
    public static boolean isProcessing = false;
    Activity activity;
    SubmitCallback callback;
    String userId;
    String debitAccount;
    String currency;
    String creditAccount;
    String amount;
    XmlDocumentParser xmlHelper;
    Document document;
    String transactionId;
    /**
     * Starts as the details passed to the constructor and is replaced by the second parse of the
     * reply. If that parse fails after the first succeeded, the success dialog receives the
     * passed-in details instead.
     */
    TransferDetails response;
    String referenceNumber = "";
    String referenceDate = "";
    String weddingSide = "";
    String weddingMobile= "";
    String extraDetails = "";


    ArrayList<String[]> rows;
    ArrayList<String> types;
    ArrayList<String> labels;
    ArrayList<String> ids;
    TransactionResult result;
    ArrayList<String> headers;
    ArrayList<String> values;
    JSONObject json;
    ACProgressFlower progressDialog;
    HashMap<String, String> tabMap;
    AccountSummary accountsResponse;

    /**
     * Every comma is stripped from the amount, so "1,250.00" becomes "1250.00"; that form is what
     * is sent, copied into the retry task and shown. A null amount throws out of the constructor.
     * The user id comes from LoginTask3 when the SMS preference is off, otherwise from LoginTask2.
     */
    public SubmitDonationTask(Activity activity, String debitAccount, String creditAccount, String currency, String amount, String transactionId, String weddingSide, String weddingMobile, String extraDetails, TransferDetails details, SubmitCallback callback) {
        this.activity = activity;
        this.debitAccount = debitAccount;
        this.currency = currency;
        this.amount = amount.replace(",","");
        this.creditAccount = creditAccount;
        this.transactionId = transactionId;
        this.response = details;
        this.weddingSide = weddingSide;
        this.weddingMobile = weddingMobile;
        this.extraDetails = extraDetails;
        this.callback = callback;
        headers = new ArrayList<>();
        values = new ArrayList<>();
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            isProcessing = true;
            String url = VersionCheckTask.getApiUrl();
            List<NameValuePair> args = new ArrayList<>();
            List requestParams = new ArrayList();
            BeneficiaryXmlHandler dtHandler = new BeneficiaryXmlHandler();
            ResponseHandler messageHandler = new ResponseHandler();

            // There are thirty-one keys, paired by index with thirty-one values below, so any edit
            // to one array must be mirrored in the other. A shorter values array throws into the
            // catch before any request is sent.
            String[] keys = new String[]{
                    "method",
                    "command",
                    "requestType",
                    "ofsOperation",
                    "ofsFunction",
                    "routineArgs",
                    "version",
                    "application",
                    "product",
                    "overridesAccepted",
                    "overridesApproved",
                    "overrideUnApproved",
                    "screenMode",
                    "user",
                    "transactionId",
                    "fieldName:DEBIT.ACCT.NO",
                    "fieldName:CREDIT.ACCT.NO",
                    "fieldName:CURRENCY",
                    "fieldName:LOCAL.AMOUNT",
                    "fieldName:DEBIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT",
                    "fieldName:CREDIT.CURRENCY",
                    "fieldName:TRANSACTION.TYPE",
                    "fieldName:VERSION.AUTH",
                    "fieldName:CREDIT.AMOUNT",
                    "fieldName:CREDIT.VALUE.DATE",
                    "fieldName:PAYMENT.DETAILS:1",
                    "fieldName:LOCAL.EXCH.RATE",
                    "fieldName:LOCAL.CVAMOUNT",
                    "fieldName:WEDDING.SIDE",
                    "fieldName:WEDDING.MOBILE",

            };

            // The currency fills three fields and the comma-free amount fills two, so each account
            // and money field depends on its position in this array.
            String[] values = new String[]{
                    "post",
                    "globusCommand",
                    "OFS.APPLICATION",
                    "PROCESS",
                    "I",
                    "BLF.AI.CUST.FROMACCTS.DONATION",
                    ",BLF.AI.DONATION",
                    "FUNDS.TRANSFER",
                    "FT",
                    "",
                    "",
                    "",
                    "I",
                    userId,
                    transactionId,
                    creditAccount,
                    debitAccount,
                    currency,
                    amount,
                    currency,
                    amount,
                    currency,
                    "ACIB",
                    "FUNDS.TRANSFER,BLF.AI.DONATION",
                    "",
                    "",
                    ".",
                    "",
                    "",
                    weddingSide,
                    weddingMobile,



            };
            for (int i = 0; i < keys.length; i++) {
                requestParams.add(new BasicNameValuePair(keys[i], values[i]));
            }

            BankingUtils.logEvent("SubmitDonationAsync", ">>>>" + requestParams);
            // Returns the reply text directly. A fresh task built from the current fields,
            // including the comma-free amount and the current details, is handed along with this
            // one.
            String response2 = CookieStore2.sendRequest(activity, url, requestParams, AppPreferences.getInstance(activity).isSms(), this, new SubmitDonationTask(activity, debitAccount, creditAccount, currency, amount, transactionId, weddingSide, weddingMobile, extraDetails, response, callback));
            BankingUtils.logEvent("SubmitDonationAsync", ">>>>" + response2);

            // First pass: a ResponseHandler reads the status texts into a TransactionResult, with
            // external entities switched off.
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(messageHandler);
            InputSource source2 = new InputSource();
            source2.setEncoding("UTF-8");
            source2.setCharacterStream(new StringReader(response2));
            xmlReader.parse(source2);


            result = messageHandler.transactionResult;


            // The second pass needs its own reader and InputSource because the first character
            // stream has been read to the end. If the first pass threw, this pass never runs.
            SAXParser saxParser2 = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader2 = saxParser2.getXMLReader();
            xmlReader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader2.setContentHandler(dtHandler);
            InputSource source3 = new InputSource();
            source3.setEncoding("UTF-8");
            source3.setCharacterStream(new StringReader(response2));
            xmlReader2.parse(source3);

            this.response = dtHandler.transferDetails;




        } catch (Exception e) {
            // A failed request or parse leaves result null, and onPostExecute reports it.
            e.printStackTrace();
        }
        // Always null; onPostExecute works from the result and response fields instead.
        return null;
    }

    /**
     * Uses the same two-pass lookup as the other donation tasks. Keys containing tabfn whose value
     * contains the text are turned into tabv keys, and the non-empty values under those keys are
     * returned in HashMap order.
     */
    public ArrayList<String> findTabValues(String string) {
        ArrayList<String> tabNames = new ArrayList<>();
        ArrayList<String> tabValues = new ArrayList<>();
        for (Map.Entry<String, String> entry : tabMap.entrySet()) {
            String tabKey = entry.getKey();
            String tabValue = entry.getValue();
            if (tabValue.contains(string)) {
                if (tabKey.contains("tabfn")) {
                    tabNames.add(tabKey);
                }
            }
        }

        for (int i = 0; i < tabNames.size(); i++) {
            for (Map.Entry<String, String> entry : tabMap.entrySet()) {
                String tabKey = entry.getKey();
                String tabValue = entry.getValue();
                String tabName = tabNames.get(i).replace("tabfn", "tabv");
                if (tabKey.equals(tabName)) {
                    if (!tabValue.isEmpty()) {
                        tabValues.add(tabValue);
                    }
                    break;
                }
            }
        }
        return tabValues;
    }


    /**
     * Copies the DOM document into a string with a Transformer made without a stylesheet, which
     * copies nodes unchanged. Returns null if the transform fails.
     */
    public String toXmlString(Document doc) {
        try {
            // Translate DOM document to string
            Source source = new DOMSource(doc);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.transform(source, result);
            return stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The flag is cleared first, so no later exception in this method can leave it raised.
            isProcessing = false;
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // This is null when the request or the first parse failed. Only a toast is shown, and
            // the activity stays open.
            if (this.result == null) {
                AppHelper.showToast(activity, "Transaction cannot be processed");
                return;
            }

            // Success is recognised only by these two exact messages, compared without case. The
            // dialog receives the currency twice and the comma-free amount, and the toast repeats
            // the message.
            if (this.result.getMessage().equalsIgnoreCase("Your transaction has been processed")
                    || this.result.getMessage().equalsIgnoreCase("Your transaction was sent for approval")) {
                    SuccessDonationDialogFragment.newInstance(this.result.getMessage(), this.response, referenceNumber, referenceDate,currency, currency, weddingSide, weddingMobile, amount).show(activity.getFragmentManager(), "SucessDialog_Fragment");
                AppHelper.showToast(activity, this.result.getMessage());
            } else {
                // The branches test the error and warning texts in this order: only a warning,
                // only an error, neither, then both. Example: error "A" with warning "B" fails the
                // first three tests and reaches the last branch, which shows "A B". Every branch
                // except the confirmation one finishes the activity with result code 10.
                if (this.result.getErrorMessage().equals("") && !this.result.getWarningMessage().equals("")) {
                    AppHelper.showToast(activity, this.result.getWarningMessage());
                    activity.setResult(10);
                    activity.finish();
                } else if (this.result.getWarningMessage().equals("") && !this.result.getErrorMessage().equals("")) {
                    AppHelper.showToast(activity, this.result.getErrorMessage());
                    activity.setResult(10);
                    activity.finish();
                } else if (this.result.getErrorMessage().equals("") && this.result.getWarningMessage().equals("")) {
                    // With no error and no warning, a non-empty override text leads to a
                    // confirmation dialog. OK starts SubmitDonationTask2 with that text and the
                    // same transfer values, and Cancel only closes the dialog, leaving the
                    // activity open.
                    if (!this.result.getOverrideMessage().equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Confirm your transaction");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // SubmitDonationTask.this is needed because a bare result here
                                // names the String parameter of onPostExecute, not the
                                // TransactionResult field. The callbacks given to the second task
                                // have empty bodies.
                                new SubmitDonationTask2(activity, debitAccount, creditAccount, currency, amount, transactionId, SubmitDonationTask.this.result.getOverrideMessage(), weddingSide, weddingMobile, extraDetails, new SubmitDonationTask2.SubmitCallback() {
                                    @Override
                                    public void onError(Object response) {

                                    }

                                    @Override
                                    public void onSuccess(Object response, Object args, Object amount) {

                                    }
                                }).execute();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        // With no error, warning or override text there is nothing from the reply
                        // to show, so a fixed message is used and the activity finishes.
                        AppHelper.showToast(activity, "Transaction cannot be proceessed, please contact your branch");
                        activity.setResult(10);
                        activity.finish();
                    }
                } else {
                    AppHelper.showToast(activity, this.result.getErrorMessage() + " " + this.result.getWarningMessage());
                    activity.setResult(10);
                    activity.finish();
                }
            }



        } catch (Exception e) {
            // Any exception here, such as a null message from the result, is printed and skips the
            // remaining branches.
            e.printStackTrace();
        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Raises the shared flag and stores the progress dialog that onPostExecute dismisses.
            // If showing it throws, the later dismiss throws too, and onPostExecute skips
            // everything after clearing the flag.
            isProcessing = true;
            xmlHelper = new XmlDocumentParser();
            progressDialog = ProgressHelper.showProgress(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is the type of the callback field. onSuccess carries the result, credit account and
     * amount as plain Objects.
     */
    public interface SubmitCallback {
        public void onError(Object error);

        public void onSuccess(Object result, Object creditAccount, Object amount);
    }

}
