/*
 * Submits a mobile top-up in one of two steps, chosen by isRecharge: false sends a verification
 * request, and true sends a confirmation that also answers the "Mobile not Charged" warning. Both
 * steps post the same account, plan, currency, number and amount fields taken from rechargeInfo.
 * The single XML response is then parsed twice, once with JsonRowHandler for plan data and once
 * with ResponseHandler for the transaction result. onPostExecute decides success from the raw
 * response text and reports through the three-argument callback. The processing flag is true from
 * the moment a progress dialog is shown until onPostExecute runs.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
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
import com.norletec.application.utils.ThreeArgCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MobileRechargeSubmitter extends BusyAsyncTask implements View.OnClickListener{
    Activity activity;
    /**
     * Receives a result object, a success flag and a third value. The third value is null on
     * verification success, true for the warning case after verification, and false otherwise.
     */
    ThreeArgCallback callback;

    ArrayList<String> planNames;
    ArrayList<String[]>  planList;

    ACProgressFlower progressDialog;

    String responseXml, userId;

    String accountNumber, companyId;

    /**
     * Starts as an empty TransactionResult from the constructor, so if the request or a parse
     * throws, the callback gets that empty object rather than null.
     */
    TransactionResult rechargeResult;
    AccountSummary rechargeInfo, planInfo;

    boolean isRecharge;

    /**
     * Public, and set true only in onPreExecute when the network is up; onPostExecute clears it.
     * With no network it stays false throughout.
     */
    public boolean processing = false;

    public MobileRechargeSubmitter(Activity activity, String accountNumber, AccountSummary rechargeInfo, boolean isRecharge, ThreeArgCallback callback){

        this.activity = activity;
        this.callback = callback;
        this.accountNumber = accountNumber;
        this.isRecharge = isRecharge;
        this.rechargeInfo = rechargeInfo;

        rechargeResult = new TransactionResult();

        // Without SMS, companyId comes from LoginTask3.getCompanyId(); with SMS, it comes from
        // LoginTask2.getCompanyId().
        if(!AppPreferences.getInstance(activity).isSms()){
            companyId =  LoginTask3.getCompanyId();
            userId =  LoginTask3.getUserName();
        }else{
            userId = LoginTask2.getUsername();
            companyId =  LoginTask2.getCompanyId();
        }

    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            String requestUrlString = VersionCheckTask.getApiUrl();

            JsonRowHandler jsonRowHandler = new JsonRowHandler();
            ResponseHandler responseHandler = new ResponseHandler();
            // Verification sends 17 pairs with version ",INPUT". No ContractStatus or warning
            // fields are sent in this step.
            if(!isRecharge){

                // verification
                 String elementNames[] = new String[]{
                         "method",
                         "requestType",
                         "ofsOperation",
                         "command",
                         "ofsFunction",
                         "version",
                         "application",
                         "user",
                         "companyId",
                         "transactionId",
                         "fieldName:ACCOUNT.NUMBER",
                         "fieldName:RECHARGE.PLAN.ID",
                         "fieldName:RECHARGE.PLANS",
                         "fieldName:CURRENCY",
                         "fieldName:MOBILE.NUMBER",
                         "fieldName:EXCH.RATE",
                         "fieldName:AMOUNT.CV"

                 };
                 String elementValues[] = new String[]{
                         "post",
                         "OFS.APPLICATION",
                         "PROCESS",
                         "globusCommand",
                         "I",
                         ",INPUT",
                         "BLF.AI.MOBILE.RECHARGE",
                         userId,
                         companyId,
                         rechargeInfo.getTransactionId(),
                         rechargeInfo.getAccountNumber(),
                         rechargeInfo.getRechargePlanId(),
                         rechargeInfo.getRechargePlans(),
                         rechargeInfo.getCurrency(),
                         rechargeInfo.getMobileNumber(),
                         rechargeInfo.getExchangeRate(),
                         rechargeInfo.getAmountCv()
                 };
                int elementCount = elementNames.length;
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                for (int elIndex = 0; elIndex < elementCount; elIndex++) {

                    NameValuePair queryElement = new BasicNameValuePair(elementNames[elIndex], elementValues[elIndex]);
                    nameValuePairList.add(queryElement);
                }

                // sendRequest also receives a second instance built with the same account,
                // recharge info, step flag and callback.
                responseXml = CookieStore2.sendRequest(activity, requestUrlString, nameValuePairList, AppPreferences.getInstance(activity).isSms(), this,
                        new MobileRechargeSubmitter(activity, this.accountNumber, this.rechargeInfo,this.isRecharge, this.callback));

            }else{
                // confirmation

                String elementNames[] = new String[]{
                        "method",
                        "requestType",
                        "ofsOperation",
                        "command",
                        "ofsFunction",
                        "ContractStatus",
                        "version",
                        "application",
                        "editVersion",
                        "previewVersion",
                        "user",
                        "companyId",
                        "warningText:Warning:Mobile not Charged:value",
                        "transactionId",

                        "fieldName:ACCOUNT.NUMBER",
                        "fieldName:RECHARGE.PLAN.ID",
                        "fieldName:RECHARGE.PLANS",
                        "fieldName:CURRENCY",
                        "fieldName:MOBILE.NUMBER",
                        "fieldName:EXCH.RATE",
                        "fieldName:AMOUNT.CV",
                        "warningsPresent",
                        "warningChooser:Warning:Mobile not Charged"



                };
                // Confirmation sends 23 pairs. Compared with verification, it adds ContractStatus
                // CHG, the edit and preview versions, the warning text value "YES:1:YES:NO", and
                // YES for both warningsPresent and the warning chooser. Values pair with names by
                // index, so an entry added to one array needs a matching entry in the other at the
                // same position.
                String elementValues[] = new String[]{
                        "post",
                        "OFS.APPLICATION",
                        "PROCESS",
                        "globusCommand",
                        "I",
                        "CHG",
                        ",INPUT",
                        "BLF.AI.MOBILE.RECHARGE",
                        "BLF.AI.MOBILE.RECHARGE,INPUT",
                        "BLF.AI.MOBILE.RECHARGE,PREV",
                        userId,
                        companyId,
                        "YES:1:YES:NO",
                        rechargeInfo.getTransactionId(),
                        rechargeInfo.getAccountNumber(),
                        rechargeInfo.getRechargePlanId(),
                        rechargeInfo.getRechargePlans(),
                        rechargeInfo.getCurrency(),
                        rechargeInfo.getMobileNumber(),
                        rechargeInfo.getExchangeRate(),
                        rechargeInfo.getAmountCv(),
                        "YES",
                        "YES"
                };

                int elementCount = elementNames.length;
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

                for (int elIndex = 0; elIndex < elementCount; elIndex++) {

                    NameValuePair queryElement = new BasicNameValuePair(elementNames[elIndex], elementValues[elIndex]);
                    nameValuePairList.add(queryElement);
                }

                responseXml = CookieStore2.sendRequest(activity, requestUrlString, nameValuePairList, AppPreferences.getInstance(activity).isSms(), this,
                        new MobileRechargeSubmitter(activity, this.accountNumber, this.rechargeInfo,this.isRecharge, this.callback));

            }

            BankingUtils.logDebugEvent("confirmm>>>>>>>",responseXml);

            // The first parse fills planInfo, planNames and planList from JsonRowHandler. External
            // entities are turned off on both readers.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(jsonRowHandler);

            InputSource inSource = new InputSource();
            inSource.setEncoding("UTF-8");
            inSource.setCharacterStream(new StringReader(responseXml));
            BankingUtils.logEvent("SubmitNumberVerificationAsync>>", ">>>>" + responseXml);

            xr.parse(inSource);

            planInfo = jsonRowHandler.result;
            planNames = jsonRowHandler.headers;
            planList = jsonRowHandler.rows;

            // A StringReader is used up by a parse, so the second pass needs its own InputSource
            // over a new reader on the same text.
            InputSource inSource2 = new InputSource();
            inSource2.setEncoding("UTF-8");
            inSource2.setCharacterStream(new StringReader(responseXml));

            SAXParserFactory spf2 = SAXParserFactory.newInstance();
            SAXParser sp2 = spf2.newSAXParser();
            XMLReader xr2 = sp2.getXMLReader();

            xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr2.setContentHandler(responseHandler);

            xr2.parse(inSource2);

            // rechargeResult is replaced only once both parses finish. A failure in either parse
            // keeps the empty object from the constructor, while planInfo keeps whatever the first
            // parse set, or null.
            rechargeResult = responseHandler.result;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        try {
            processing = false;
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }

            // Success is found by a substring of the raw response, not by the parsed status. A
            // null responseXml (the request threw) is treated as a failure.
            if(responseXml != null && responseXml.contains("Your Mobile TopUp was successful")){
                // Both steps share the same success check. For example, a response containing
                // "Your Mobile TopUp was successful" with isRecharge false gives
                // callback(planInfo, true, null); the same text with isRecharge true gives
                // callback(rechargeResult, true, false).
                if(!isRecharge){
                    callback.accept(planInfo,true,null);
                }else{
                    callback.accept(rechargeResult,true,false);
                }

            }else{
                if(!isRecharge){
                    // After verification, this warning in any letter case is reported as
                    // (planInfo, false, true). A null result or warning is reported as invalid.
                    if(rechargeResult != null && rechargeResult.getWarning() != null && rechargeResult.getWarning().toLowerCase().contains("warning:mobile not charged")){
                        callback.accept(planInfo,false,true);

                    }else{
                        // invalid
                        callback.accept(rechargeResult,false,false);
                    }

                }else{
                    // invalid on confirmation
                    callback.accept(rechargeResult,false,false);
                }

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
                // processing is set only after the dialog has been shown. If showProgress throws,
                // the catch leaves processing false.
                processing = true;
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
