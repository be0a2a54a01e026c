/*
 * Loads the payment details for one credit card and turns them into a payment form. The
 * constructor binds the activity's views and takes the user name from LoginTask3 or LoginTask2
 * according to the SMS preference, so the activity's layout must hold these view ids.
 * doInBackground posts a DRILL enquiry for the card's index and parses the XML reply into a
 * TransactionResult and an AccountSummary, whose values are copied into fields. onPostExecute
 * fills the form from those fields; onClick later checks the form and passes the same fields in a
 * Bundle to TransferCreditCardConfirmationActivity.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.ebanking_activities.transfers.TransferCreditCardConfirmationActivity;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.parser.JsonRowHandler;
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
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CreditCardDetailTask
  extends BusyAsyncTask
  implements View.OnClickListener
{
  Activity activity;
  EditText amountInput;
  TextView cardAccTxt;
  String cardBalanceAmount;
  String cardBalanceCurrency;
  TextView cardBalanceTxt;
  String cardDetail1;
  String cardDetail2;
  String cardDetail3;
  String cardDetail4;
  String cardDetail5;
  TextView cardHolderTxt;
  AccountSummary cardInfo;
  /**
   * The card's position in CreditCardListTask's rows, which counts the blank placeholder at 0; it
   * is sent in routineArgs.
   */
  int cardIndex;
  /**
   * The card's row from the list enquiry; only its first column is read here, as cardNumber in the
   * confirmation Bundle.
   */
  String[] cardRow;
  
  ScrollView afterPickView;
  LinearLayout pickCardLayout;
  
  TextView debitAccTxt;
  String enteredAmount;
  
  ACProgressFlower progressDialog;
 
  String tab8Value;
  String unpaidAmount;
  TransactionResult transactionResult;
  
  RelativeLayout submitBtn;
  TextView unpaidAmountTxt;
  TextView unpaidAmountValTxt;
  String userId;

  /**
   * Because the constructor looks up the views and sets submitBtn's listener, each new instance
   * becomes the button's listener as soon as it is built.
   */
  public CreditCardDetailTask(Activity activity, String[] cardRow, int cardIndex)
  {
    this.activity = activity;
    this.cardIndex = cardIndex;
    this.cardRow = cardRow;
    this.submitBtn = ((RelativeLayout)activity.findViewById(R.id.submitBtn));
    this.submitBtn.setOnClickListener(this);
    this.pickCardLayout = ((LinearLayout)activity.findViewById(R.id.pickCrdCardLin));
    this.afterPickView = ((ScrollView)activity.findViewById(R.id.afterPickView));
    this.amountInput = ((EditText)activity.findViewById(R.id.amountInput));
    this.debitAccTxt = ((TextView)activity.findViewById(R.id.debitAccTxt));
    this.cardAccTxt = ((TextView)activity.findViewById(R.id.cardAccTxt));
    this.cardHolderTxt = ((TextView)activity.findViewById(R.id.cardHolderTxt));
    this.cardBalanceTxt = ((TextView)activity.findViewById(R.id.cardAccountBalTxt));
    this.unpaidAmountValTxt = ((TextView)activity.findViewById(R.id.unpaidAmountvalTxt));
    this.unpaidAmountTxt = ((TextView)activity.findViewById(R.id.unpaidAmountTxt));
    // A non-SMS login takes the user name from LoginTask3, an SMS login from LoginTask2.
    if (!AppPreferences.getInstance(activity).isSms()) {
      this.userId = LoginTask3.getUserName();
    } else {
      this.userId = LoginTask2.getUsername();
    }
  }
  
  /**
   * Posts the enquiry and stores the parsed values in fields. It returns null in every case, so
   * onPostExecute reads only those fields.
   */
  protected String doInBackground(Void... params)
  {
    try
    {
      String url = VersionCheckTask.getApiUrl();
      JsonRowHandler rowHandler = new JsonRowHandler();
      ResponseHandler responseHandler = new ResponseHandler();
      // routineArgs carries the card index after a fixed prefix; for example, cardIndex 3 gives
      // 2_1_3.
      List<NameValuePair> requestParams = new ArrayList<NameValuePair>(Arrays.asList(
        new BasicNameValuePair[] { new BasicNameValuePair("method", "post"), new BasicNameValuePair("requestType", "OFS.ENQUIRY"), new BasicNameValuePair("routineArgs", "2_1_" + this.cardIndex), new BasicNameValuePair("command", "globusCommand"), new BasicNameValuePair("enqname", "BLF.E.AI.SETTLE.UNPAID"), new BasicNameValuePair("enqaction", "DRILL"), new BasicNameValuePair("user", this.userId), new BasicNameValuePair("drillaction", "V.CARD.FT.PAY") }));
      // The new CreditCardDetailTask given to postRequest runs the constructor again, which
      // repeats the view lookups and makes that copy submitBtn's listener.
      String response = CookieStore2.postRequest(this.activity, url, requestParams, AppPreferences.getInstance(this.activity).isSms(), this, new CreditCardDetailTask(this.activity, this.cardRow, this.cardIndex));
            SAXParserFactory factoryc = SAXParserFactory.newInstance();
        
        SAXParser saxParserc = factoryc.newSAXParser();
        XMLReader xmlReader = saxParserc.getXMLReader();
        
        // External entities are turned off on each reader so the parser does not load outside
        // content that the reply names.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      xmlReader.setContentHandler(responseHandler);
      InputSource inputSource = new InputSource();
      inputSource.setEncoding("UTF-8");
      inputSource.setCharacterStream(new StringReader(response));
      xmlReader.parse(inputSource);
      SAXParserFactory factoryc1 = SAXParserFactory.newInstance();
        
        SAXParser saxParserc1 = factoryc1.newSAXParser();
        XMLReader xmlReader1 = saxParserc1.getXMLReader();      
      xmlReader1.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xmlReader1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      xmlReader1.setContentHandler(rowHandler);
      // A fresh InputSource and StringReader are needed because the first parse consumed the
      // previous reader.
      inputSource = new InputSource();
      inputSource.setEncoding("UTF-8");
      inputSource.setCharacterStream(new StringReader(response));
      xmlReader1.parse(inputSource);
      // transactionResult is stored before the row is read, so a missing row still leaves the
      // server's error message for onPostExecute.
      this.transactionResult = responseHandler.result;
      this.cardInfo = rowHandler.result;
      // If rowHandler.result is null, the getter throws and the catch runs, so transferKey stays
      // null and onPostExecute treats the card as having no payable record.
      this.transferKey = this.cardInfo.getTransferKey();
      this.tab1Value = this.cardInfo.getTab1Value();
      this.tab3Value = this.cardInfo.getTab3Value();
      this.tab4Value = this.cardInfo.getTab4Value();
      this.tab5Value = this.cardInfo.getTab5Value();
      this.cardHolderName = this.cardInfo.getCardHolderName();
      this.cardBalanceCurrency = this.cardInfo.getCardBalanceCurrency();
      this.cardBalanceAmount = this.cardInfo.getCardBalanceAmount();
      this.tab8Value = this.cardInfo.getTab8Value();
      this.unpaidAmount = this.cardInfo.getUnpaidAmount();
      this.tab9Value = this.cardInfo.getTab9Value();
      this.debitAccountNo = this.cardInfo.getDebitAccountNo();
      this.tab11Value = this.cardInfo.getTab11Value();
      this.tab12Value = this.cardInfo.getTab12Value();
      this.cardDetail1 = this.cardInfo.getCardDetail1();
      this.cardDetail3 = this.cardInfo.getCardDetail3();
      this.cardDetail2 = this.cardInfo.getCardDetail2();
      this.cardDetail4 = this.cardInfo.getCardDetail4();
      this.cardDetail5 = this.cardInfo.getCardDetail5();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Picks one of three outcomes from transferKey and transactionResult: fill the form, show the
   * no-connection toast, or show the server's error and close.
   */
  protected void onPostExecute(String result)
  {
    super.onPostExecute(result);
    try
    {
      if (!this.activity.isFinishing() && this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
      // An empty transfer key means no payable record came back. The server's error message is
      // shown and the screen closes. When nothing was read, the connection error is shown.
      if (this.transferKey != null && !this.transferKey.equals(""))
      {

        // The card picker is hidden and the form is shown.
        this.pickCardLayout.setVisibility(View.GONE);
        // afterPickView holds the text views filled below.
        this.afterPickView.setVisibility(View.VISIBLE);
        
        this.cardHolderTxt.setText(this.cardHolderName);
        this.debitAccTxt.setText(this.debitAccountNo);
        this.cardAccTxt.setText(this.tab4Value);
        // Currency and amount are joined with no separator; for example, USD and 1200.00 show as
        // USD1200.00.
        this.cardBalanceTxt.setText(this.cardBalanceCurrency + this.cardBalanceAmount);
        // An empty unpaid amount hides both the value and its label rather than showing a blank.
        if (!this.unpaidAmount.isEmpty()) {
          this.unpaidAmountValTxt.setText("" + this.unpaidAmount);
        } else {
          this.unpaidAmountValTxt.setVisibility(View.GONE);
          this.unpaidAmountTxt.setVisibility(View.GONE);
        }
      }
      else if (this.transactionResult == null)
      {
        AppHelper.showNoInternetToast(this.activity);
      }
      else
      {
        AppHelper.showToast(this.activity, this.transactionResult.getErrorMessage());
        this.activity.finish();
      }
      // Makes this task the button's listener again, since the copy built in doInBackground had
      // taken that role; a throw earlier in the try skips this line.
      this.submitBtn.setOnClickListener(this);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
/**
 * These fields are filled in doInBackground and passed on unchanged by onClick. The Bundle keys do
 * not follow the field names; for example, cardHolderName goes out as tabv6 and debitAccountNo as
 * tabv10.
 */
String transferKey;
  String tab1Value;
  String tab3Value;
  String tab4Value;
  String tab5Value;
  String cardHolderName;
  String tab9Value;
  String debitAccountNo;
  String tab11Value;
  String tab12Value;
  /**
   * Handles submitBtn only. The checks run in order, and the first empty value shows its toast and
   * stops: the typed amount first, then the card holder, debit account, card account and balance
   * texts that onPostExecute filled.
   */
  public void onClick(View view)
  {
    if (view.getId() != R.id.submitBtn) {
      return;
    }
    this.enteredAmount = this.amountInput.getText().toString();
    if (this.enteredAmount.equals("")) {
      AppHelper.showToast(this.activity, "Fill the amount field");
    } else if (this.cardHolderTxt.getText().toString().equals("")) {
      AppHelper.showToast(this.activity, "Fill the card holder field");
    } else if (this.debitAccTxt.getText().toString().equals("")) {
      AppHelper.showToast(this.activity, "Fill the debit account field");
    } else if (this.cardAccTxt.getText().toString().equals("")) {
      AppHelper.showToast(this.activity, "Fill the card account field");
    } else if (this.cardBalanceTxt.getText().toString().equals("")) {
      AppHelper.showToast(this.activity, "Fill the card account balance field");
    } else {
      // The balance currency and amount go out separately as tabv7 and tabv7_1, and the unpaid
      // amount as tabv8_1, although the form shows the balance joined.
      Bundle bundle = new Bundle();
      bundle.putString("transferKey", this.transferKey);
      bundle.putString("tabv1", this.tab1Value);
      bundle.putString("tabv3", this.tab3Value);
      bundle.putString("tabv4", this.tab4Value);
      bundle.putString("tabv5", this.tab5Value);
      bundle.putString("tabv6", this.cardHolderName);
      bundle.putString("tabv7", this.cardBalanceCurrency);
      bundle.putString("tabv7_1", this.cardBalanceAmount);
      bundle.putString("tabv8", this.tab8Value);
      bundle.putString("tabv8_1", this.unpaidAmount);
      bundle.putString("tabv9", this.tab9Value);
      bundle.putString("tabv10", this.debitAccountNo);
      bundle.putString("tabv11", this.tab11Value);
      bundle.putString("tabv12", this.tab12Value);
      bundle.putString("amountStr", this.enteredAmount);
      bundle.putString("cardNumber", this.cardRow[0]);

      // With no parsed row or no transfer key, the method returns without a message and the
      // confirmation screen does not open.
      if ((this.cardInfo == null) || (this.cardInfo.getTransferKey() == null)) {
        return;
      }

      Intent intent = new Intent(this.activity, TransferCreditCardConfirmationActivity.class);
      intent.putExtras(bundle);
      // The confirmation screen's result comes back to the activity under request code 1500.
      this.activity.startActivityForResult(intent, 1500);
    }
  }
  
  /**
   * When offline, only the toast appears. The request still runs and progressDialog stays null,
   * which onPostExecute checks before dismissing.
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
