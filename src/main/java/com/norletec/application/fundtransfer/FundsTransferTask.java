/*
 * Sends a funds-transfer request to the server in the background, parses the XML reply into a
 * status result and a set of transfer details, then reacts on the UI thread. Every input comes
 * from a Bundle read once in the constructor, and the Bundle's "isBenef" flag picks one of two
 * request layouts. doInBackground fills the fields document, result and transaction, and
 * onPostExecute reads them afterwards; AsyncTask runs onPostExecute only after doInBackground has
 * returned. The reply leads to one of three outcomes: a success dialog, an error toast that closes
 * the activity with result code 10, or a confirmation prompt that hands the server's override text
 * to OverrideTransferTask.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.fragments.SuccessBenefDialogFragment;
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

import javax.xml.parsers.SAXParserFactory;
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

public class FundsTransferTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    ACProgressFlower progressFlower;
    /**
     * DOM of the server reply, built in doInBackground and reused for the status parse and for
     * reading field values.
     */
    Document document;
    XmlDocumentParser xmlParser;
    /**
     * Stays null if anything in doInBackground throws before the status parse finishes, and
     * onPostExecute treats null as "cannot be processed".
     */
    TransactionResult result;
    /**
     * Filled from the label/value nodes of the reply's first "window" element; it may be only
     * partly filled if the scan stops early.
     */
    TransferDetails transaction;
    String userName;
    String pendingKey;
    String toAccount;
    String amount;
    /**
     * Opaque form values taken from the Bundle keys "tabvN" and copied into request fields as they
     * are.
     */
    String tabValue6;
    String tabValue14;
    String tabValue16;
    String beneficiaryName;
    String tabValue3;
    String tabValue11;
    String tabValue15;
    String tabValue18;
    String tabValue21;
    String selectedDebitAccount;
    String selectedCurrency;
    String selectedCharges;
    String counterValueCurrency;
    String purpose;
    String transferKey;
    Bundle args;
    /**
     * Not reassigned in this class, so the success dialog receives the empty string for both
     * references.
     */
    String referenceNo = "";
    String secondReference = "";
    boolean isBeneficiary;
    /**
     * True from onPreExecute until onPostExecute, so callers can check whether a request is in
     * flight.
     */
    public boolean loading = false;

    /**
     * Bundle.getString returns null for a missing key, and that null is sent as the request value.
     * "isBenef" defaults to true, which selects the beneficiary layout.
     */
    public FundsTransferTask(Activity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
        this.xmlParser = new XmlDocumentParser();
        userName = args.getString("user");
        transferKey = args.getString("transferKey");
        tabValue6 = args.getString("tabv6");
        beneficiaryName = args.getString("benefName");
        toAccount = args.getString("toAccount");
        tabValue14 = args.getString("tabv14");
        tabValue16 = args.getString("tabv16");
        isBeneficiary = args.getBoolean("isBenef", true);
        selectedDebitAccount = args.getString("selectedTransferFromAcc");
        selectedCurrency = args.getString("selectedCurr");
        selectedCharges = args.getString("selectedCharges");
        tabValue3 = args.getString("tabv3");
        tabValue11 = args.getString("tabv11");
        tabValue15 = args.getString("tabv15");
        tabValue18 = args.getString("tabv18");
        tabValue21 = args.getString("tabv21");
        counterValueCurrency = args.getString("counterValueCurr");
        amount = args.getString("amountStr");
        purpose = args.getString("purposeStr");

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            ResponseHandler responseHandler = new ResponseHandler();
            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
            // Both branches build the same kind of form, but with different keys: the beneficiary
            // layout uses CREDIT.ACCT.NO and CREDIT.VALUE.DATE, and the other layout uses
            // BEN.ACCT.NO, charges, an active tab and BEN.CUSTOMER.
            if (isBeneficiary) {
                // args and values are parallel arrays of 23 entries each, and entry i of one pairs
                // with entry i of the other. For example, fieldName:DEBIT.ACCT.NO gets
                // selectedDebitAccount and fieldName:CREDIT.ACCT.NO gets tabValue6. This local
                // args hides the Bundle field, which is why the Bundle is reached as this.args
                // below.
                String[] args = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "routineArgs", "version", "application", "product", "screenMode", "RecordRead",
                        "user", "savechanges", "transactionId", "fieldName:DEBIT.ACCT.NO",
                        "fieldName:CREDIT.ACCT.NO", "fieldName:CURRENCY:65", "fieldName:LOCAL.AMOUNT:64",
                        "fieldName:CREDIT.VALUE.DATE", "fieldName:PAYMENT.DETAILS:1", "fieldName:TRANSACTION.TYPE",
                        "fieldName:BENEFICIARY.ID", "changedFields"};

                // The last value is one space-separated string listing the fields the user
                // changed.
                String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I",
                        "BLF.AI.CUST.FROMACCTS", ",BLF.AI.TRANSFER.BLFBENEF", "FUNDS.TRANSFER",
                        "FT", "I", "1", userName, "YES", transferKey, selectedDebitAccount, tabValue6,
                        selectedCurrency, amount, tabValue14, purpose, "ACIB", tabValue16,
                        "fieldName:DEBIT.ACCT.NO " +
                                "fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1"};
                // The loop runs to args.length. If a key is added without a matching value, it
                // throws ArrayIndexOutOfBoundsException, the outer catch swallows it, and the user
                // sees "Transaction cannot be processed".
                List<NameValuePair> nameValuePairList = new ArrayList();
                for (int i = 0; i < args.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(args[i], values[i]));
                }
                // Passes the SMS preference, this task and a new task built from the same Bundle;
                // the reply body comes back as a stream and is parsed straight into a DOM.
                InputStream responseStream = CookieStore2.postForStream(activity, url, nameValuePairList,
                        AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask(activity, this.args));
                document = xmlParser.parse(responseStream);

            } else {
                // Here both arrays hold 26 entries. tabValue6 now fills fieldName:BEN.ACCT.NO,
                // tabValue15 fills the Commercial flag, selectedCharges fills BEN.OUR.CHARGES and
                // tabValue21 fills BEN.CUSTOMER.
                String[] args = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "routineArgs", "activeTab", "version", "application", "product", "screenMode", "RecordRead",
                        "user", "savechanges", "transactionId", "fieldName:DEBIT.ACCT.NO",
                        "fieldName:BEN.ACCT.NO", "fieldName:CURRENCY:65", "fieldName:LOCAL.AMOUNT:64",
                        "fieldName:PAYMENT.DETAILS:1", "fieldName:Commercial.Y.N.:4", "fieldName:BEN.OUR.CHARGES",
                        "fieldName:TRANSACTION.TYPE", "fieldName:BENEFICIARY.ID", "fieldName:BEN.CUSTOMER",
                        "changedFields"};

                String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I",
                        "BLF.AI.CUST.FROMACCTS", "tab1", ",BLF.AI.TRANSFER.BENEF", "FUNDS.TRANSFER",
                        "FT", "I", "1", userName, "YES", transferKey, selectedDebitAccount, tabValue6,
                        selectedCurrency, amount, purpose, tabValue15, selectedCharges, "OTIB",
                        tabValue18, tabValue21,
                        "fieldName:DEBIT.ACCT.NO " +
                                "fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1 fieldName:BEN.OUR.CHARGES"};
                List<NameValuePair> nameValuePairList = new ArrayList();
                for (int i = 0; i < args.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(args[i], values[i]));
                }
                InputStream responseStream = CookieStore2.postForStream(activity, url, nameValuePairList,
                        AppPreferences.getInstance(activity).isSms(), this, new FundsTransferTask(activity, this.args));
                document = xmlParser.parse(responseStream);

            }

            // The status is read by a SAX pass over the DOM turned back into text, with external
            // entities turned off. If documentToString returns null, new StringReader(null) throws
            // NullPointerException and the outer catch leaves result null.
            XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(responseHandler);
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            is.setCharacterStream(new StringReader(documentToString(document)));
            parser.parse(is);
            // result is set before the field scan, so a failure in the scan below still leaves a
            // status for onPostExecute to act on.
            result = responseHandler.result;

            transaction = new TransferDetails();
            // The scan uses only the first "window" element. If there is none, item(0) is null,
            // getChildNodes throws, and transaction stays empty while result is already set.
            NodeList list = document.getDocumentElement().getElementsByTagName("window");
            Node node = list.item(0);
            NodeList nodeList = node.getChildNodes();
            // each field name node is followed, two nodes later, by its value
            for (int i = 0; i < nodeList.getLength(); i++) {
                // getTextContent joins all text below a node, so a label only matches when that
                // node holds exactly the label text. Because of else-if, each node matches at most
                // one label, and a label seen twice overwrites the earlier value.
                if (nodeList.item(i).getTextContent() != null) {
                    if (nodeList.item(i).getTextContent().equals("DEBIT.ACCT.NO")) {
                        try {
                            // For example, a label at index 3 takes its value from index 5. If the
                            // label is one of the last two children, item(i + 2) is null and the
                            // NullPointerException is not a DOMException. It escapes this catch,
                            // ends the scan, and keeps the fields already set.
                            transaction.setDebitAccountNo(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            // DOMException here would come from text content too large for a
                            // DOMString. Each such catch only logs, and the scan goes on to the
                            // next node.
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("DEBIT.CURRENCY")) {
                        try {
                            transaction.setDebitCurrency(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BENEFICIARY.ID")) {
                        try {
                            transaction.setBeneficiaryId(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("CREDIT.ACCT.NO")) {
                        try {
                            transaction.setCreditAccountNo(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.ACCT.NO")) {
                        try {
                            transaction.setBenAccountNo(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("CREDIT.CURRENCY")) {
                        try {
                            transaction.setCreditCurrency(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("CREDIT.AMOUNT")) {
                        try {
                            transaction.setCreditAmount(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("CREDIT.VALUE.DATE")) {
                        try {
                            transaction.setCreditValueDate(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("BEN.OUR.CHARGES")) {
                        try {
                            transaction.setBenOurCharges(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("PAYMENT.DETAILS")) {
                        try {
                            transaction.setPaymentDetails(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("LOCAL.EXCH.RATE")) {
                        try {
                            transaction.setLocalExchangeRate(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    } else if (nodeList.item(i).getTextContent().equals("LOCAL.CVAMOUNT")) {
                        try {
                            transaction.setLocalCounterValueAmount(nodeList.item(i + 2).getTextContent());
                        } catch (DOMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always returns null; the outcome travels to onPostExecute through the fields result and
        // transaction.
        return null;
    }

    /**
     * Serialises a DOM back to XML text so the SAX-based ResponseHandler can read it; returns null
     * if the transform fails.
     */
    public String documentToString(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            // A Transformer built with no stylesheet is an identity transform, so the DOM is
            // written out unchanged.
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Dismisses only when a progress indicator was shown (it is null when there was no
            // network) and the activity is still alive.
            if (!activity.isFinishing() && progressFlower != null) {
                progressFlower.dismiss();
            }
            loading = false;
            // A null result means doInBackground failed before the status parse completed.
            if (result == null) {
                AppHelper.showToast(activity, "Transaction cannot be processed");
                return;
            }
            // Both messages are matched in full, ignoring case, and both open the success dialog
            // with the details parsed from this reply.
            if (result.getMessage().equalsIgnoreCase("Your transaction has been processed") || result.getMessage().equalsIgnoreCase("Your transaction was sent for approval")) {
                SuccessBenefDialogFragment fragment = SuccessBenefDialogFragment.newInstance(result.getMessage(), transaction, referenceNo,
                        secondReference, isBeneficiary, beneficiaryName, selectedCurrency, selectedDebitAccount, amount,
                        toAccount, purpose, counterValueCurrency);
                fragment.show(activity.getFragmentManager(), "SucessDialog_Fragment");
            } else {
                // A non-empty error wins over errorDetails. Either one is shown, and then the
                // activity finishes with result code 10. A null from either getter throws inside
                // this try and is only logged.
                if (!result.getError().equals("")) {
                    AppHelper.showToast(activity, result.getError());
                    activity.setResult(10);
                    activity.finish();
                } else if (!result.getErrorDetails().equals("")) {
                    AppHelper.showToast(activity, result.getErrorDetails());
                    activity.setResult(10);
                    activity.finish();

                } else {
                    if (result.getError().equals("") && result.getErrorDetails().equals("")) {
                        // With no error and no override text, nothing is shown and the activity
                        // stays open. A non-empty override text means the server wants the user to
                        // confirm.
                        if (!result.getOverrideText().equals("")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setMessage("Confirm your transaction");
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Runs only when the user presses Ok. It hands the override
                                    // text, the same Bundle and the details parsed here to the
                                    // second request.
                                    OverrideTransferTask overrideTransferTask = new OverrideTransferTask(activity, result.getOverrideText(), args, transaction);
                                    overrideTransferTask.execute();
                                }
                            });

                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.show();
                        }

                    } else {
                        AppHelper.showToast(activity, result.getError() + " " + result.getErrorDetails());
                        activity.setResult(10);
                        activity.finish();
                    }
                }

            }
        } catch (Exception e) {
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
            // Set before the network check, so loading is true even when no progress indicator
            // appears.
            loading = true;
            if (AppHelper.isNetworkAvailable(activity)) {
                progressFlower = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
