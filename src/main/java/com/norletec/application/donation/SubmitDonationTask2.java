/*
 * Submits a donation funds transfer with ofsOperation PROCESS and override flags set, then shows a
 * success dialog or ends the calling activity. doInBackground posts the request through
 * CookieStore2 and parses the reply with JsonRowHandler. It derives a TransactionResult from the
 * handler's JSON, then parses the same reply again with BeneficiaryXmlHandler for the transfer
 * details, keeping everything in fields. onPostExecute relies on the dialog opened in onPreExecute
 * and uses the result's message to choose between the success dialog and a toast followed by
 * finishing the activity. The callback is used only when no result was produced.
 */
package com.norletec.application.donation;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.fragments.SuccessDonationDialogFragment;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.JsonRowHandler;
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
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SubmitDonationTask2 extends BusyAsyncTask {

    String creditAccount, debitAccount, transactionId, currency, amount;
    /**
     * title and subtitle start as empty strings and are passed to the success dialog unchanged.
     * weddingSide and weddingMobile fill the last two request fields and are also shown in that
     * dialog.
     */
    String title = "", subtitle = "", overrideValue = "", weddingSide = "", weddingMobile = "", extraValue = "";
    ArrayList<String> labels, amounts, warnings, messages, values;
    ArrayList<String[]> rows;
    XmlDocumentParser parser;
    Document responseDocument;
    Activity activity;
    SubmitCallback callback;
    TransferDetails details;
    TransactionResult result;
    AccountSummary summary;
    JSONObject json;
    HashMap<String, String> tabValues;
    ACProgressFlower progressDialog;
    public static boolean enabled;
    public interface SubmitCallback{
        public void onSuccess(Object labels, Object values, Object details);
        public void onError(Object fault);
    }

    /**
     * amount must be non-null because commas are removed here. For example, "2,000" is stored as
     * "2000", and that form is both sent and shown in the dialog.
     */
    public SubmitDonationTask2(Activity activity, String creditAccount, String debitAccount, String currency, String amount, String transactionId, String overrideValue, String weddingSide, String weddingMobile, String extraValue, SubmitCallback callback) {
        this.activity = activity;
        this.creditAccount = creditAccount;
        this.currency = currency;
        this.amount =  amount.replace(",", "");;
        this.debitAccount = debitAccount;
        this.transactionId = transactionId;
        this.overrideValue = overrideValue;
        this.weddingSide = weddingSide;
        this.weddingMobile = weddingMobile;
        this.extraValue = extraValue;

        this.callback = callback;

        labels = new ArrayList<>();
        amounts = new ArrayList<>();

        // The user name comes from LoginTask3 when the SMS preference is off and from LoginTask2
        // when it is on.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userId = LoginTask3.getUserName();
        } else {
            userId = LoginTask2.getUsername();
        }
        parser = new XmlDocumentParser();
    }

    String userId;

    @Override
    protected String doInBackground(Void... params) {
        try {
            String apiUrl = VersionCheckTask.getApiUrl();

            ArrayList<NameValuePair> params3 = new ArrayList<NameValuePair>();
            List<NameValuePair> requestParams = new ArrayList<>();

            JsonRowHandler handler = new JsonRowHandler();

            // There are 33 keys, paired by position with the values below. The override key embeds
            // overrideValue in its name: with overrideValue "X", the key is "overrideText:X:value"
            // and its value is "YES".
            String[] keys = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                    "routineArgs", "version", "application", "product", "overridesAccepted", "overridesApproved",
                    "overridesUnApproved", "screenMode", "user", "overrideText:" + overrideValue+":value",

                    "transactionId","overridesPresent",
                    "fieldName:DEBIT.ACCT.NO", "fieldName:CREDIT.ACCT.NO",
                    "fieldName:CURRENCY", "fieldName:LOCAL.AMOUNT", "fieldName:DEBIT.CURRENCY",
                    "fieldName:DEBIT.AMOUNT", "fieldName:CREDIT.CURRENCY",
                    "fieldName:TRANSACTION.TYPE", "fieldName:VERSION.AUTH",
                    "fieldName:CREDIT.AMOUNT", "fieldName:CREDIT.VALUE.DATE",
                    "fieldName:PAYMENT.DETAILS:1","fieldName:LOCAL.EXCH.RATE","fieldName:LOCAL.CVAMOUNT",
                    "fieldName:WEDDING.SIDE","fieldName:WEDDING.MOBILE"

            };
            // The one currency fills CURRENCY, DEBIT.CURRENCY and CREDIT.CURRENCY, and the
            // comma-free amount fills LOCAL.AMOUNT and DEBIT.AMOUNT. CREDIT.AMOUNT and
            // CREDIT.VALUE.DATE are sent empty and PAYMENT.DETAILS:1 as a single dot.
            // overridesAccepted and overridesPresent are YES and overridesApproved is NO.
            String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I",
                    "BLF.AI.CUST.FROMACCTS.DONATION",",BLF.AI.DONATION",
                    "FUNDS.TRANSFER","FT", "YES", "NO", "",
                    "I", userId, "YES", transactionId,
                    "YES",

                    debitAccount, creditAccount, currency, amount, currency, amount,
                    currency, "ACIB", "FUNDS.TRANSFER,BLF.AI.DONATION",
                    "", "", ".",
                    "", "",
                    weddingSide, weddingMobile
            };

            // If values were shorter than keys, this loop would throw, the catch would swallow it,
            // and result would stay null.
            for (int i = 0; i < keys.length; i++) {
                requestParams.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // The second task passed here is built from the stored fields. amount is already
            // comma-free, so stripping again in its constructor changes nothing.
            String payload = CookieStore2.postRequest(activity, apiUrl, requestParams, AppPreferences.getInstance(activity).isSms(), this,
                    new SubmitDonationTask2(activity, creditAccount, debitAccount, currency, amount, transactionId, overrideValue, weddingSide, weddingMobile, extraValue, callback));
            BankingUtils.logEvent("SubmitDonationAsync", ">>>>"+payload);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlreader = saxParser.getXMLReader();

            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xmlreader.setContentHandler(handler);

            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(payload));
            xmlreader.parse(is);

            // The handler's outputs are copied as they are, and result is then derived from the
            // handler's JSON instead of from a separate SAX pass.
            this.rows = handler.rows;
            warnings = handler.headers;
            this.values = handler.captions;
            messages = handler.footers;
            summary = handler.result;
            json = handler.json;
            tabValues = handler.values;
            // If the parse or fromJson throws, result stays null, and onPostExecute reports
            // "Transaction cannot be processed".
            result = TransactionResult.fromJson(json);
            // The success dialog shows the transfer from the reply's window.
            BeneficiaryXmlHandler detailsHandler = new BeneficiaryXmlHandler();
            // The same reader is reused with a new handler, so the entity features set above still
            // apply. A new StringReader is needed because the first pass consumed its own.
            xmlreader.setContentHandler(detailsHandler);
            xmlreader.parse(new InputSource(new StringReader(payload)));
            // If only this second parse fails, result is kept and details stays null, and that
            // null is then passed to the success dialog.
            details = detailsHandler.details;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Uses the same two-pass lookup as the other tasks: "tabfn" keys whose values contain the text
     * lead to their "tabv" keys, and the non-empty values are returned in HashMap order. For
     * example, {"tabfn3":"Charges","tabv3":"1.50","tabfn4":"Charges due","tabv4":"2.00"} with
     * "Charges" returns both amounts, in no fixed order.
     */
    public ArrayList<String> findTabValues(String value){
        ArrayList<String> matches = new ArrayList<String>();
        ArrayList<String> results = new ArrayList<String>();
        for (Map.Entry<String, String> entry : tabValues.entrySet()) {
            String key = entry.getKey();
            String entryValue = entry.getValue();
            if(entryValue.contains(value) && key.contains("tabfn")){
                matches.add(key);
            }
        }
        for(int i=0;i<matches.size();i++){
            for (Map.Entry<String, String> entry : tabValues.entrySet()) {
                String key = entry.getKey();
                String entryValue = entry.getValue();
                if(key.equals(matches.get(i).replace("tabfn", "tabv"))){
                    if(!entryValue.isEmpty())
                        results.add(entryValue);
                    break;
                }
            }
        }

        return results;
    }

    /**
     * Serializes a DOM document to text with the default Transformer from newTransformer, which
     * copies the tree without changing it. Returns null when the transform throws.
     */
    public String documentToString(Document document)  {

        try
        {
            DOMSource domSource = new DOMSource(document);
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer serializer = tf.newTransformer();

            serializer.transform(domSource, streamResult);

            return stringWriter.toString();
        } catch (TransformerException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // The dismiss is skipped once the activity is finishing; progressDialog is the one
            // opened in onPreExecute.
            if(!activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // This check comes first so the message comparisons below never dereference a null
            // result.
            if (result == null) {
                AppHelper.showToast(activity, "Transaction cannot be processed");
                callback.onError("Transaction cannot be processed");
                return;
            }
            // Success depends on the exact message text, ignoring case. Any other message ends the
            // activity with result code 10. A null result is reported above through the callback.
            if(result.getMessage().equalsIgnoreCase("Your transaction has been processed") || result.getMessage().equalsIgnoreCase("Your transaction was sent for approval"))
            {
                // The dialog gets the message, the transfer details (null if their parse failed),
                // the empty title and subtitle, the currency twice, the wedding fields and the
                // comma-free amount.
                SuccessDonationDialogFragment successDonationDialogFragment = SuccessDonationDialogFragment.newInstance(result.getMessage(), details, title, subtitle, currency, currency,
                        weddingSide, weddingMobile, amount);
                successDonationDialogFragment.show(activity.getFragmentManager(), "SucessDialog_Fragment");
                AppHelper.showToast(activity, result.getMessage());
            }else{
                AppHelper.showToast(activity, "Transaction cannot be processed");
                activity.setResult(10);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // The dialog opened here is the one onPostExecute dismisses; if opening it throws,
            // progressDialog stays null.
            progressDialog = ProgressHelper.showProgress(activity);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
