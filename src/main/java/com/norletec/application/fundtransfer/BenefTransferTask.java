/*
 * Submits one funds transfer to the server and reports the outcome on screen. The constructor
 * copies every request value out of the Bundle. doInBackground posts one of two parameter lists,
 * chosen by isBenef, and parses the same XML reply twice: once with ResponseHandler for the result
 * message and once with BeneficiaryXmlHandler for the transfer details. The parsed values stay in
 * fields that onPostExecute reads on the UI thread to show either a success dialog or a failure
 * toast. onPreExecute and onPostExecute share progressDialog, which is set only when a network was
 * available.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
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
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BenefTransferTask
  extends BusyAsyncTask
  implements View.OnClickListener
{
  Activity activity;
  String amountStr;
  Bundle args;
  String benefName;
  String counterValueCurr;
  /**
   * debitAccount and creditAccount are used only to build the two overrideText keys of each
   * request, in the form overrideText:<value>:value.
   */
  String creditAccount;
  String debitAccount;
  ACProgressFlower progressDialog;
  String purposeStr;
  String selectedCharges;
  String selectedCurrency;
  String selectedFromAcc;
  String tab11Value;
  String tab14Value;
  String tab15Value;
  String tab16Value;
  String tab18Value;
  String tab21Value;
  String tab3Value;
  String tab6Value;
  TransferDetails transferData;
  /**
   * Sent as transactionId in both request forms.
   */
  String transferKey;
  /**
   * Starts as the constructor's details and is replaced by the parsed details after a reply is
   * read; the success dialog receives whichever value it holds then.
   */
  TransferDetails transferInfo;
  /**
   * Stays null when the request or the first parse throws, and onPostExecute treats null as a
   * failure.
   */
  TransactionResult transferResult;
  String toAccount;
  String transactionDate;
  String transactionRef;
  /**
   * Selects the request form in doInBackground and is passed on to the success dialog; it is true
   * when the Bundle lacks the key.
   */
  boolean isBenef;
  String userId;
  
  /**
   * Reads every request value from args up front, so the Bundle must carry keys such as user,
   * transferKey, tabv6 and amountStr. Bundle.getString returns null for a missing key, which
   * leaves that field null.
   */
  public BenefTransferTask(Activity activity, String accountNumber, String accountName, Bundle args, TransferDetails transferDetails)
  {
    // These defaults let onPostExecute pass a reference and a date to the dialog even when parsing
    // never sets them; counterValueCurr's default is overwritten from args below.
    this.transactionRef = "";
    this.transactionDate = "";
    this.counterValueCurr = "";
    this.activity = activity;
    this.debitAccount = accountNumber;
    this.creditAccount = accountName;
    this.args = args;
    this.transferInfo = transferDetails;
    this.transferData = this.transferData;
    this.userId = args.getString("user");
    this.transferKey = args.getString("transferKey");
    this.tab6Value = args.getString("tabv6");
    this.benefName = args.getString("benefName");
    this.toAccount = args.getString("toAccount");
    this.tab14Value = args.getString("tabv14");
    this.tab16Value = args.getString("tabv16");
    this.isBenef = args.getBoolean("isBenef", true);
    this.selectedFromAcc = args.getString("selectedTransferFromAcc");
    this.selectedCurrency = args.getString("selectedCurr");
    this.selectedCharges = args.getString("selectedCharges");
    this.tab3Value = args.getString("tabv3");
    this.tab11Value = args.getString("tabv11");
    this.tab15Value = args.getString("tabv15");
    this.tab18Value = args.getString("tabv18");
    this.tab21Value = args.getString("tabv21");
    this.counterValueCurr = args.getString("counterValueCurr");
    this.amountStr = args.getString("amountStr");
    this.purposeStr = args.getString("purposeStr");
  }
  
  /**
   * Builds the request for the chosen form, posts it and parses the reply. The result is null in
   * every case, so onPostExecute works only from the fields set here. Any exception, from the
   * network call or from either parse, is printed, and later fields keep their previous values.
   */
  protected String doInBackground(Void... params)
  {
    try
    {
      String url = VersionCheckTask.getApiUrl();
      ResponseHandler responseHandler = new ResponseHandler();
      BeneficiaryXmlHandler beneficiaryHandler = new BeneficiaryXmlHandler();
      // The two forms differ in version and transaction type. This one sends CREDIT.ACCT.NO,
      // CREDIT.VALUE.DATE and BENEFICIARY.ID from tab6, tab14 and tab16 with type ACIB. The other
      // sends BEN.ACCT.NO, Commercial.Y.N., BEN.OUR.CHARGES, BENEFICIARY.ID and BEN.CUSTOMER with
      // type OTIB.
      if (this.isBenef)
      {
        // changedFields is one space-separated string naming the edited fields; the two
        // overrideText pairs are keyed by debitAccount and creditAccount and both carry YES.
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>(Arrays.asList(
          new BasicNameValuePair[] { new BasicNameValuePair("method", "post"), new BasicNameValuePair("command", "globusCommand"), new BasicNameValuePair("requestType", "OFS.APPLICATION"), new BasicNameValuePair("ofsOperation", "PROCESS"), new BasicNameValuePair("ofsFunction", "I"), new BasicNameValuePair("routineArgs", "BLF.AI.CUST.FROMACCTS"), new BasicNameValuePair("version", ",BLF.AI.TRANSFER.BLFBENEF"), new BasicNameValuePair("application", "FUNDS.TRANSFER"), new BasicNameValuePair("product", "FT"), new BasicNameValuePair("screenMode", "I"), new BasicNameValuePair("RecordRead", "1"), new BasicNameValuePair("user", this.userId), new BasicNameValuePair("savechanges", "YES"), new BasicNameValuePair("transactionId", this.transferKey), new BasicNameValuePair("fieldName:DEBIT.ACCT.NO", this.selectedFromAcc), new BasicNameValuePair("fieldName:CREDIT.ACCT.NO", this.tab6Value), new BasicNameValuePair("fieldName:CURRENCY:65", this.selectedCurrency), new BasicNameValuePair("fieldName:LOCAL.AMOUNT:64", this.amountStr), new BasicNameValuePair("fieldName:CREDIT.VALUE.DATE", this.tab14Value), new BasicNameValuePair("fieldName:PAYMENT.DETAILS:1", this.purposeStr), new BasicNameValuePair("fieldName:TRANSACTION.TYPE", "ACIB"), new BasicNameValuePair("fieldName:BENEFICIARY.ID", this.tab16Value), new BasicNameValuePair("overridesAccepted", "YES"), new BasicNameValuePair("overridesApproved", "NO"), new BasicNameValuePair("savechanges", "YES"), new BasicNameValuePair("overridesPresent", "YES"), new BasicNameValuePair("overrideText:" + this.debitAccount + ":value", "YES"), new BasicNameValuePair("overrideText:" + this.creditAccount + ":value", "YES"), new BasicNameValuePair("changedFields", "fieldName:DEBIT.ACCT.NO fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1") }));
        // postRequest also receives this task, a new task built from the same constructor
        // arguments, and the SMS login flag from AppPreferences.
        String response = CookieStore2.postRequest(this.activity, url, requestParams, AppPreferences.getInstance(this.activity).isSms(), this, new BenefTransferTask(this.activity, this.debitAccount, this.creditAccount, this.args, this.transferInfo));
        SAXParserFactory factory = SAXParserFactory.newInstance();
        
        SAXParser saxParser = factory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        
        // Turning off external general and parameter entities keeps the parser from loading
        // outside content that the reply might reference.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setContentHandler(responseHandler);
        InputSource inputSource1 = new InputSource();
        inputSource1.setEncoding("UTF-8");
        inputSource1.setCharacterStream(new StringReader(response));
        xmlReader.parse(inputSource1);
        // The handler's result is read only after parse returns, when the whole document has been
        // seen.
        this.transferResult = responseHandler.result;
        SAXParserFactory factory1 = SAXParserFactory.newInstance();
        SAXParser saxParser1 = factory1.newSAXParser();
        XMLReader xmlReader1 = saxParser1.getXMLReader();
        xmlReader1.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader1.setContentHandler(beneficiaryHandler);
        // The second parse needs its own InputSource and StringReader over the same response
        // string, because the first parse consumed the earlier reader.
        InputSource inputSource2 = new InputSource();
        inputSource2.setEncoding("UTF-8");
        inputSource2.setCharacterStream(new StringReader(response));
        xmlReader1.parse(inputSource2);
        // If details is null, the getter call below throws and the catch runs, so transactionRef
        // and transactionDate keep their empty defaults while transferResult stays set.
        this.transferData = beneficiaryHandler.details;
        this.transferInfo = this.transferData;
        this.transactionRef = this.transferInfo.getTransactionRef();
        this.transactionDate = this.transferInfo.getTransactionDate();
      }
      else
      {
        // Unlike the first form, this one sends activeTab, takes BENEFICIARY.ID from tab18 rather
        // than tab16, and adds BEN.OUR.CHARGES to changedFields.
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>(Arrays.asList(
          new BasicNameValuePair[] { new BasicNameValuePair("method", "post"), new BasicNameValuePair("command", "globusCommand"), new BasicNameValuePair("requestType", "OFS.APPLICATION"), new BasicNameValuePair("ofsOperation", "PROCESS"), new BasicNameValuePair("ofsFunction", "I"), new BasicNameValuePair("routineArgs", "BLF.AI.CUST.FROMACCTS"), new BasicNameValuePair("activeTab", "tab1"), new BasicNameValuePair("version", ",BLF.AI.TRANSFER.BENEF"), new BasicNameValuePair("application", "FUNDS.TRANSFER"), new BasicNameValuePair("product", "FT"), new BasicNameValuePair("screenMode", "I"), new BasicNameValuePair("RecordRead", "1"), new BasicNameValuePair("user", this.userId), new BasicNameValuePair("savechanges", "YES"), new BasicNameValuePair("transactionId", this.transferKey), new BasicNameValuePair("fieldName:DEBIT.ACCT.NO", this.selectedFromAcc), new BasicNameValuePair("fieldName:BEN.ACCT.NO", this.tab6Value), new BasicNameValuePair("fieldName:CURRENCY:65", this.selectedCurrency), new BasicNameValuePair("fieldName:LOCAL.AMOUNT:64", this.amountStr), new BasicNameValuePair("fieldName:PAYMENT.DETAILS:1", this.purposeStr), new BasicNameValuePair("fieldName:Commercial.Y.N.:4", this.tab15Value), new BasicNameValuePair("fieldName:BEN.OUR.CHARGES", this.selectedCharges), new BasicNameValuePair("fieldName:TRANSACTION.TYPE", "OTIB"), new BasicNameValuePair("fieldName:BENEFICIARY.ID", this.tab18Value), new BasicNameValuePair("fieldName:BEN.CUSTOMER", this.tab21Value), new BasicNameValuePair("overridesAccepted", "YES"), new BasicNameValuePair("overridesApproved", "NO"), new BasicNameValuePair("savechanges", "YES"), new BasicNameValuePair("overridesPresent", "YES"), new BasicNameValuePair("overrideText:" + this.debitAccount + ":value", "YES"), new BasicNameValuePair("overrideText:" + this.creditAccount + ":value", "YES"), new BasicNameValuePair("changedFields", "fieldName:DEBIT.ACCT.NO fieldName:CURRENCY:65 fieldName:LOCAL.AMOUNT:64 fieldName:PAYMENT.DETAILS:1 fieldName:BEN.OUR.CHARGES") }));
        String response = CookieStore2.postRequest(this.activity, url, requestParams, AppPreferences.getInstance(this.activity).isSms(), this, new BenefTransferTask(this.activity, this.debitAccount, this.creditAccount, this.args, this.transferInfo));
        SAXParserFactory factoryc = SAXParserFactory.newInstance();
        
        SAXParser saxParserc = factoryc.newSAXParser();
        XMLReader xmlReaderc = saxParserc.getXMLReader();
        
        xmlReaderc.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReaderc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // responseHandler and beneficiaryHandler are the instances created before the branch; only
        // one branch runs, so each handler parses one document.
        xmlReaderc.setContentHandler(responseHandler);
        InputSource inputSourcec = new InputSource();
        inputSourcec.setEncoding("UTF-8");
        inputSourcec.setCharacterStream(new StringReader(response));
        xmlReaderc.parse(inputSourcec);
        this.transferResult = responseHandler.result;
        SAXParserFactory factoryd = SAXParserFactory.newInstance();
        
        SAXParser saxParserd = factoryd.newSAXParser();
        XMLReader xmlReaderd = saxParserd.getXMLReader();
        xmlReaderd.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReaderd.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReaderd.setContentHandler(beneficiaryHandler);
        InputSource inputSource = new InputSource();
        inputSource.setEncoding("UTF-8");
        inputSource.setCharacterStream(new StringReader(response));
        xmlReaderd.parse(inputSource);
        // As in the first branch, the parsed details replace transferInfo and supply the reference
        // and date shown on success.
        this.transferData = beneficiaryHandler.details;
        this.transferInfo = this.transferData;
        this.transactionRef = this.transferInfo.getTransactionRef();
        this.transactionDate = this.transferInfo.getTransactionDate();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Runs on the UI thread after doInBackground and decides the outcome from transferResult alone.
   */
  protected void onPostExecute(String result)
  {
    super.onPostExecute(result);
    try
    {
      // progressDialog is null when onPreExecute found no network, and no dismiss is attempted
      // while the activity is finishing.
      if (!this.activity.isFinishing() && this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
      // Success needs this exact message text; any other message, a change of case, or a null
      // result shows the failure toast. The activity is finished only when a result was parsed, so
      // after a null result, for example from a failed request, the user stays on the form.
      if (this.transferResult == null || !"Your transaction has been processed".equals(this.transferResult.getResultMessage()))
      {
        AppHelper.showToast(this.activity, "Transaction cannot be processed");
        if (this.transferResult != null) this.activity.finish();
        return;
      }
      // The dialog gets the parsed details and reference, plus display values copied from the
      // Bundle such as benefName, toAccount and counterValueCurr.
      SuccessBenefDialogFragment dialog = SuccessBenefDialogFragment.newInstance(this.transferResult.getResultMessage(), this.transferInfo, this.transactionRef, this.transactionDate, this.isBenef, this.benefName, this.selectedCurrency, this.selectedFromAcc, this.amountStr, this.toAccount, this.purposeStr, this.counterValueCurr);
      dialog.show(this.activity.getFragmentManager(), "SucessDialog_Fragment");
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void onClick(View view)
  {
    view.getId();
  }
  
  /**
   * When offline, only the toast is shown. The background request still runs afterwards and
   * progressDialog stays null, which onPostExecute allows for.
   */
  protected void onPreExecute()
  {
    super.onPreExecute();
    try
    {
      if (AppHelper.isNetworkAvailable(this.activity))
      {
        this.progressDialog = ProgressHelper.showProgress(this.activity);
        return;
      }
      AppHelper.showNoInternetToast(this.activity);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
