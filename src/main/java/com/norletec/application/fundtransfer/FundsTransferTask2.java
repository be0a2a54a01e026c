/*
 * Posts an account-to-account funds transfer built from Bundle values and, on success, shows the
 * processed transfer details in a dialog. doInBackground sends 31 name/value pairs and reads the
 * reply stream once into a DOM Document. It serializes that Document back to text with
 * documentToString for the SAX ResponseHandler that yields the TransactionResult, and walks the
 * same Document for transfer fields copied into TransferDetails. onPostExecute then reads result,
 * transferDetails and the confirmation strings on the UI thread to open SuccessTransferDialog or
 * show a toast; these fields are the only hand-off between the background and UI steps.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.SuccessTransferDialog;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.ResponseHandler;
import com.norletec.application.parser.XmlDocumentParser;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FundsTransferTask2 extends BusyAsyncTask implements View.OnClickListener {

    Activity activity;
    Bundle extras;
    ACProgressFlower progressDialog;
    /**
     * Parsed reply kept as a DOM so it can both be re-serialized for the SAX handler and searched
     * for the window fields.
     */
    Document response;
    TransactionResult result;
    XmlDocumentParser parser;
    TransferDetails transferDetails;

    String amount;
    String user;
    /**
     * The "" start value is overwritten in the constructor, which stores null when the bundle
     * lacks counterValueCurr.
     */
    String counterValueCurrency = "";
    String selectedCurrency;
    String fromDebit, purpose;
    String toCredit;
    /**
     * Both confirmation strings stay "" if doInBackground throws before reaching its end, and are
     * passed to the success dialog as they are.
     */
    String confirmationRef = "";
    String confirmationText = "";
    String transactionId;
    String message;

    /**
     * Every value is read from extras up front; message3 is later embedded in the name of an
     * override key, not sent as a value.
     */
    public FundsTransferTask2(Activity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
        parser = new XmlDocumentParser();
        user = extras.getString("user");
        amount = extras.getString("amountStr");
        fromDebit = extras.getString("fromDebit");
        toCredit = extras.getString("toCredit");
        selectedCurrency = extras.getString("selectedCurr");
        purpose = extras.getString("purposeStr");
        transactionId = extras.getString("transactionId");
        message = extras.getString("message3");
        counterValueCurrency = extras.getString("counterValueCurr");
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            String url = VersionCheckTask.getApiUrl();
            String recordRead = "1";

            ResponseHandler responseHandler = new ResponseHandler();
            BeneficiaryXmlHandler beneficiarySaxHandler = new BeneficiaryXmlHandler();

            String fieldName_Debit = "fieldName:DEBIT.ACCT.NO";
            String fieldName_Credit = "fieldName:CREDIT.ACCT.NO";
            String fieldName_DebitAmount = "fieldName:DEBIT.AMOUNT";
            String fieldName_Currency = "fieldName:CURRENCY:65";
            String fieldName_Amount = "fieldName:LOCAL.AMOUNT:64";
            String fundsTransferCommand = "globusCommand";
            String ofsOperation = "PROCESS";
            String screenMode = "I";
            String ofsFunction = "I";

            // keys and values are parallel arrays matched by index: CURRENCY:65 pairs with
            // selectedCurrency, LOCAL.AMOUNT:64 with amount, PAYMENT.DETAILS:1 with purpose, and
            // the debit and credit currency, amount and value-date keys all get "". With message
            // "X" the override key reads overrideText:X:value and carries YES.
            String[] keys = {"method", "command", "requestType",
                    "ofsOperation", "ofsFunction", "routineArgs",
                    "version", "application", "product",
                    "screenMode", "RecordRead", "user",
                    "allowcontext", "transactionId", fieldName_Debit,
                    fieldName_Credit, fieldName_Currency, fieldName_Amount,
                    "fieldName:DEBIT.CURRENCY", fieldName_DebitAmount, "fieldName:CREDIT.CURRENCY",
                    "fieldName:CREDIT.AMOUNT", "fieldName:CREDIT.VALUE.DATE", "fieldName:PAYMENT.DETAILS:1",
                    "fieldName:TRANSACTION.TYPE", "overridesAccepted", "overridesApproved", "savechanges", "overridesPresent",
                    "overrideText:" + message + ":value", "changedFields"
            };
            // The last value lists the five sent field names, each with its fieldName: prefix,
            // separated by single spaces: DEBIT.ACCT.NO, CREDIT.ACCT.NO, CURRENCY:65,
            // LOCAL.AMOUNT:64 and PAYMENT.DETAILS:1.
            String[] values = {"post", fundsTransferCommand,
                    "OFS.APPLICATION", ofsOperation, ofsFunction,
                    "BLF.AI.CUST.TOACCTS", ",BLF.AI.ACC.TO.ACC", "FUNDS.TRANSFER",
                    "FT", screenMode, recordRead,
                    user, "NO", transactionId,
                    fromDebit, toCredit, selectedCurrency,
                    amount, "", "",
                    "", "", "",
                    purpose, "ACIB", "YES",
                    "NO", "YES", "YES",
                    "YES", fieldName_Debit + " " + fieldName_Credit + " " + fieldName_Currency + " " + fieldName_Amount + " " + "fieldName:PAYMENT.DETAILS:1"
            };

            List<NameValuePair> requestParams = new ArrayList<>();
            // The bound 31 must equal the length of both arrays; adding a field means extending
            // keys, values and this bound together.
            for (int i = 0; i < 31; i++) {
                requestParams.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // The reply comes back as a stream that is consumed once by parser here, which is why
            // later steps work from the stored Document rather than re-reading the stream.
            InputStream response = CookieStore2.postRequestForStream(activity, url, requestParams, AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask2(activity, extras));
            this.response = parser.parse(response);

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
            // If documentToString returns null, the StringReader constructor throws, the outer
            // catch takes over and result stays null, so onPostExecute shows the failure toast.
            is.setCharacterStream(new StringReader(documentToString(this.response)));
            xr.parse(is);
            result = responseHandler.result;

            transferDetails = new TransferDetails();

            // Each field label node is followed by its value two nodes later
            NodeList window = this.response.getDocumentElement().getElementsByTagName("window");
            // Only the first window element is searched; if there is none, item(0) is null, the
            // next call throws and TransferDetails keeps its defaults.
            Node node = window.item(0);
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                // Labels are matched by exact text, so whitespace-only nodes never match; a label
                // among the last two children makes item(i + 2) null, and the NullPointerException
                // from getTextContent escapes the DOMException catches and ends the method through
                // the outer catch.
                if (node.getChildNodes().item(i).getTextContent() != null) {
                    if ((node.getChildNodes().item(i).getTextContent()).equals("DEBIT.ACCT.NO")) {
                        try {
                            transferDetails.setDebitAccountNo(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("DEBIT.CURRENCY")) {
                        try {
                            transferDetails.setDebitCurrency(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("CREDIT.ACCT.NO")) {
                        try {
                            transferDetails.setCreditAccountNo(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("CREDIT.CURRENCY")) {
                        try {
                            transferDetails.setCreditCurrency(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("CREDIT.VALUE.DATE")) {
                        try {
                            transferDetails.setCreditValueDate(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("LOCAL.AMOUNT")) {
                        try {
                            transferDetails.setLocalAmount(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("PAYMENT.DETAILS")) {
                        try {
                            transferDetails.setPaymentDetails(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("LOCAL.EXCH.RATE")) {
                        try {
                            transferDetails.setLocalExchRate(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if ((node.getChildNodes().item(i).getTextContent()).equals("LOCAL.CVAMOUNT")) {
                        try {
                            transferDetails.setLocalCvAmount(node.getChildNodes().item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // Read only after the loop has filled transferDetails; neither value is set by this
            // method, so both come from TransferDetails itself.
            confirmationRef = transferDetails.getConfirmationRef();
            confirmationText = transferDetails.getConfirmationText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Serializes a DOM to XML text with a stylesheet-free Transformer, which copies the tree as
     * is; returns null instead of throwing when the transform fails.
     */
    public String documentToString(Document document) {
        try {
            Source source = new DOMSource(document);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);
            return stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // progressDialog is null when onPreExecute found no network, so it is dismissed only
            // when shown.
            if (!activity.isFinishing() && progressDialog != null)
                progressDialog.dismiss();

            // The null check comes first so a failed request reaches the toast; success is
            // recognised only by this exact message text, and the activity stays open in both
            // branches.
            if (result != null && (result.getMessage()).equals("Your transaction has been processed")) {
                SuccessTransferDialog successTransferDialog = SuccessTransferDialog.newInstance(result.getMessage(), transferDetails, confirmationRef, confirmationText, selectedCurrency, counterValueCurrency);
                successTransferDialog.show(activity.getFragmentManager(), "SucessDialog_Fragment");
            } else {
                AppHelper.showToast(activity, "Transaction cannot be processed");
            }
        } catch (Exception e) {
            e.printStackTrace();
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
            // When offline no dialog is created and progressDialog stays null, which onPostExecute
            // checks before dismissing.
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
