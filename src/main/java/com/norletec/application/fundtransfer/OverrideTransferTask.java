/*
 * Sends the second step of a transfer: the same transfer fields as FundsTransferTask plus
 * override-acceptance fields that carry the override text the server returned earlier. The reply
 * is read once as a String and parsed twice, once with ResponseHandler for the status and once
 * with BeneficiaryXmlHandler. The constructor fills the fields from the Bundle, doInBackground
 * fills result and the references, and onPostExecute reads them. Outcomes are a success dialog, an
 * error toast that closes the activity with result code 10, or a further confirmation that starts
 * BenefTransferTask with both override texts.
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

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OverrideTransferTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    ACProgressFlower progressFlower;
    /**
     * Null until the status parse finishes; onPostExecute reports "Transaction cannot be
     * processed" when it is still null.
     */
    TransactionResult result;
    String userName;
    String toAccount;
    String amount;
    String tabValue6;
    String tabValue14;
    String tabValue16;
    String beneficiaryName;
    String tabValue3;
    String tabValue11;
    String tabValue15;
    String tabValue18;
    String tabValue21;
    /**
     * The override text from the first reply; it is embedded in a request key name, not sent as a
     * value.
     */
    String overrideText;
    String selectedDebitAccount;
    String selectedCurrency;
    String selectedCharges;
    /**
     * Ends doInBackground holding the TransferDetails passed to the constructor; it is given to
     * the success dialog and to BenefTransferTask.
     */
    TransferDetails confirmedTransaction;
    String counterValueCurrency;
    String purpose;
    String referenceNo = "";
    String secondReference = "";
    String transferKey;
    Bundle args;
    boolean isBeneficiary;
    /**
     * Details parsed by FundsTransferTask from the first reply.
     */
    TransferDetails transaction;

    /**
     * Reads the same Bundle keys as FundsTransferTask, so both steps send identical transfer
     * fields.
     */
    public OverrideTransferTask(Activity activity, String overrideText, Bundle args, TransferDetails transaction) {
        this.activity = activity;
        this.overrideText = overrideText;
        this.args = args;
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
        amount = args.getString("amountStr");
        purpose = args.getString("purposeStr");
        counterValueCurrency = args.getString("counterValueCurr");
        this.transaction = transaction;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            ResponseHandler responseHandler = new ResponseHandler();
            BeneficiaryXmlHandler beneficiaryXmlHandler = new BeneficiaryXmlHandler();
            if (isBeneficiary) {
                // The 23 transfer pairs from the first step are followed by five override pairs.
                // The key "overrideText:" + overrideText + ":value" puts the server's text inside
                // the key name, and its value is "YES". Both arrays hold 28 entries and pair by
                // index. The key savechanges appears twice, both set to "YES", so the form carries
                // two pairs with that name.
                String[] args = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "routineArgs", "version", "application", "product", "screenMode", "RecordRead",
                        "user", "savechanges", "transactionId", "fieldName:DEBIT.ACCT.NO",
                        "fieldName:CREDIT.ACCT.NO", "fieldName:CURRENCY:65", "fieldName:LOCAL.AMOUNT:64",
                        "fieldName:CREDIT.VALUE.DATE", "fieldName:PAYMENT.DETAILS:1", "fieldName:TRANSACTION.TYPE",
                        "fieldName:BENEFICIARY.ID", "overridesAccepted", "overridesApproved", "savechanges",
                        "overridesPresent", "overrideText:" + overrideText + ":value", "changedFields"};

                // The override answers are, in order: overridesAccepted=YES, overridesApproved=NO,
                // savechanges=YES, overridesPresent=YES and the override text key YES.
                String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I",
                        "BLF.AI.CUST.FROMACCTS", ",BLF.AI.TRANSFER.BLFBENEF", "FUNDS.TRANSFER",
                        "FT", "I", "1", userName, "YES", transferKey, selectedDebitAccount, tabValue6,
                        selectedCurrency, amount, tabValue14, purpose, "ACIB", tabValue16, "YES",
                        "NO", "YES", "YES", "YES",
                        "fieldName:DEBIT.ACCT.NO " +
                                "fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1"};
                List<NameValuePair> nameValuePairList = new ArrayList();
                for (int i = 0; i < args.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(args[i], values[i]));
                }
                // The body is read into a String rather than a stream, because it has to be parsed
                // twice and a stream can only be read once.
                String response = CookieStore2.postForString(activity, url, nameValuePairList,
                        AppPreferences.getInstance(activity).isSms(), this, new OverrideTransferTask(activity, overrideText, this.args, confirmedTransaction));

                // The first pass reads the status fields into ResponseHandler, with external
                // entities turned off.
                XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setContentHandler(responseHandler);
                InputSource is = new InputSource();
                is.setEncoding("UTF-8");
                is.setCharacterStream(new StringReader(response));
                parser.parse(is);
                // result is set before the second pass, so a failure after this line still leaves
                // a status for onPostExecute.
                result = responseHandler.result;


                // The second pass uses a new reader over a new StringReader of the same text, with
                // BeneficiaryXmlHandler as the content handler.
                XMLReader parser2 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                parser2.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser2.setContentHandler(beneficiaryXmlHandler);
                InputSource is2 = new InputSource();
                is2.setEncoding("UTF-8");
                is2.setCharacterStream(new StringReader(response));
                parser2.parse(is2);
                confirmedTransaction = beneficiaryXmlHandler.details;
                // After this line, the references below come from the TransferDetails passed to
                // the constructor. If that object is null, the call throws, the outer catch logs
                // it, and both references stay empty.
                confirmedTransaction = transaction;
                referenceNo = confirmedTransaction.getReferenceNo();
                secondReference = confirmedTransaction.getSecondReference();

            } else {
                // This layout holds 31 entries in each array: the 26 transfer pairs from the first
                // step plus the same five override pairs.
                String[] args = {"method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "routineArgs", "activeTab", "version", "application", "product", "screenMode", "RecordRead",
                        "user", "savechanges", "transactionId", "fieldName:DEBIT.ACCT.NO",
                        "fieldName:BEN.ACCT.NO", "fieldName:CURRENCY:65", "fieldName:LOCAL.AMOUNT:64",
                        "fieldName:PAYMENT.DETAILS:1", "fieldName:Commercial.Y.N.:4", "fieldName:BEN.OUR.CHARGES",
                        "fieldName:TRANSACTION.TYPE", "fieldName:BENEFICIARY.ID", "fieldName:BEN.CUSTOMER",
                        "overridesAccepted", "overridesApproved", "savechanges", "overridesPresent", "overrideText:" + overrideText + ":value", "changedFields"};

                String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I",
                        "BLF.AI.CUST.FROMACCTS", "tab1", ",BLF.AI.TRANSFER.BENEF", "FUNDS.TRANSFER",
                        "FT", "I", "1", userName, "YES", transferKey, selectedDebitAccount, tabValue6,
                        selectedCurrency, amount, purpose, tabValue15, selectedCharges, "OTIB",
                        tabValue18, tabValue21, "YES", "NO", "YES", "YES", "YES",
                        "fieldName:DEBIT.ACCT.NO " +
                                "fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1 fieldName:BEN.OUR.CHARGES"};
                List<NameValuePair> nameValuePairList = new ArrayList();
                for (int i = 0; i < args.length; i++) {
                    nameValuePairList.add(new BasicNameValuePair(args[i], values[i]));
                }
                // Same exchange as the beneficiary branch; only the form layout differs.
                String response = CookieStore2.postForString(activity, url, nameValuePairList,
                        AppPreferences.getInstance(activity).isSms(), this, new OverrideTransferTask(activity, overrideText, this.args, confirmedTransaction));

                XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setContentHandler(responseHandler);
                InputSource is = new InputSource();
                is.setEncoding("UTF-8");
                is.setCharacterStream(new StringReader(response));
                parser.parse(is);
                result = responseHandler.result;


                XMLReader parser2 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                parser2.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser2.setContentHandler(beneficiaryXmlHandler);
                InputSource is2 = new InputSource();
                is2.setEncoding("UTF-8");
                is2.setCharacterStream(new StringReader(response));
                parser2.parse(is2);
                confirmedTransaction = beneficiaryXmlHandler.details;
                confirmedTransaction = transaction;
                referenceNo = confirmedTransaction.getReferenceNo();
                secondReference = confirmedTransaction.getSecondReference();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (!activity.isFinishing() && progressFlower != null) {
                progressFlower.dismiss();
            }
            if (result == null) {
                AppHelper.showToast(activity, "Transaction cannot be processed");
                return;
            }
            // toLowerCase before equalsIgnoreCase changes nothing in the result. The
            // approval-pending message goes straight to the success dialog in the else branch, and
            // any other message goes through the error checks.
            if (!result.getMessage().toLowerCase().equalsIgnoreCase("your transaction was sent for approval")) {
                // The error is checked before errorDetails. Either one shows a toast and closes
                // the activity with result code 10.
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
                        // A non-empty second override means a further confirmation is needed. Ok
                        // passes the first override text, the second override text, the Bundle and
                        // confirmedTransaction on to BenefTransferTask.
                        if (!result.getSecondOverride().equals("")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setMessage("Confirm your transaction");
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    BenefTransferTask overrideTransferTask = new BenefTransferTask(activity, result.getOverrideText(), result.getSecondOverride(), args, confirmedTransaction);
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
                        } else if (result.getMessage().toLowerCase().equalsIgnoreCase("your transaction has been processed")) {
                            SuccessBenefDialogFragment fragment = SuccessBenefDialogFragment.newInstance(result.getMessage(), confirmedTransaction, referenceNo,
                                    secondReference, isBeneficiary, beneficiaryName, selectedCurrency, selectedDebitAccount, amount,
                                    toAccount, purpose, counterValueCurrency);
                            fragment.show(activity.getFragmentManager(), "SucessDialog_Fragment");

                        }


                    } else {
                        AppHelper.showToast(activity, result.getError() + " " + result.getErrorDetails());
                        activity.setResult(10);
                        activity.finish();
                    }
                }
            } else {
                // The success dialog for the approval-pending message uses referenceNo and
                // secondReference as read in doInBackground.
                SuccessBenefDialogFragment fragment = SuccessBenefDialogFragment.newInstance(result.getMessage(), confirmedTransaction, referenceNo,
                        secondReference, isBeneficiary, beneficiaryName, selectedCurrency, selectedDebitAccount, amount,
                        toAccount, purpose, counterValueCurrency);
                fragment.show(activity.getFragmentManager(), "SucessDialog_Fragment");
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
