/*
 * Sends a new secure message to the branch. The constructor reads the user id and five stored
 * values from the MYBLF preferences. doInBackground posts them, together with the subject and
 * body, as twenty pairs and parses the reply with ResponseHandler into result. onPostExecute shows
 * a toast and, only on success, sets result code 333 and finishes the activity. A failed send
 * therefore leaves the screen open for another try.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.TransactionResult;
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

public class NewMessageSender  extends BusyAsyncTask implements View.OnClickListener{

    Activity activity;
    ACProgressFlower progressDialog;
    String enquiryId, messageBody, userId;

    TransactionResult result;

    SharedPreferences preferences;
    String apiKey, tab1Value, tab4Value, tab5Value, tab6Value, responseBody;

    public NewMessageSender(Activity activity, String enquiryId, String messageBody){

        this.activity = activity;
        this.enquiryId = enquiryId;
        this.messageBody = messageBody;

        // Preferences are read once, here. Each missing key gives an empty string, which is then
        // sent as that field's value. The second instance built in doInBackground reads the
        // preferences again.
        preferences = activity.getSharedPreferences("MYBLF", Context.MODE_PRIVATE);


        if(!AppPreferences.getInstance(activity).isSms()){
            userId = LoginTask3.getUserName();
        }else{
            userId = LoginTask2.getUsername();
        }

        apiKey = preferences.getString("KEY","");
        tab1Value = preferences.getString("TABV1","");
        tab4Value = preferences.getString("TABV4","");
        tab5Value = preferences.getString("TABV5","");
        tab6Value = preferences.getString("TABV6","");

    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            String requestUrlString = VersionCheckTask.getApiUrl();

            ResponseHandler messageSentHandler = new ResponseHandler();


            String elementNames[] = new String[]{
                    "method",
                    "command",
                    "requestType",
                    "ofsOperation",
                    "ofsFunction",
                    "activeTab",
                    "version",
                    "application",
                    "product",
                    "changedFields",
                    "screenMode",
                    "RecordRead",
                    "user",
                    "transactionId",
                    "fieldName:TO.DAO",
                    "fieldName:SUBJECT",
                    "fieldName:MESSAGE",
                    "fieldName:PARENT.MESSAGE.ID",
                    "fieldName:FROM.CUSTOMER",
                    "fieldName:FROM.CORPORATE:2"

            };
            // Values pair with names by index: apiKey goes out as transactionId, tab1Value as
            // TO.DAO, enquiryId as SUBJECT and messageBody as MESSAGE. tab4Value, tab5Value and
            // tab6Value go out as PARENT.MESSAGE.ID, FROM.CUSTOMER and FROM.CORPORATE:2. Both
            // arrays hold 20 entries and must stay equal in length.
            String elementValues[] = new String[]{
                    "post",
                    "globusCommand",
                    "OFS.APPLICATION",
                    "PROCESS",
                    "I",
                    "tab1",
                    ",BLF.AI.NEW",
                    "EB.SECURE.MESSAGE",
                    "EB",
                    "fieldName:SUBJECT fieldName:MESSAGE",
                    "I",
                    "1",
                    userId,
                    apiKey,

                    tab1Value,
                    enquiryId,
                    messageBody,
                    tab4Value,
                    tab5Value,
                    tab6Value
            };

            int elementCount = elementNames.length;
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            for (int elIndex = 0; elIndex < elementCount; elIndex++) {
                NameValuePair queryElement = new BasicNameValuePair(elementNames[elIndex], elementValues[elIndex]);
                nameValuePairList.add(queryElement);
            }

            // responseBody is a field. If this call throws, responseBody and result both stay
            // null.
            responseBody = CookieStore2.sendRequest(activity, requestUrlString, nameValuePairList, AppPreferences.getInstance(activity).isSms(), this,
                    new NewMessageSender(activity, this.enquiryId, this.messageBody));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(messageSentHandler);

            InputSource inSource = new InputSource();
            inSource.setEncoding("UTF-8");
            inSource.setCharacterStream(new StringReader(responseBody));

            xr.parse(inSource);

            // result stays null on any failure above, and onPostExecute then shows a failure
            // toast.
            result = messageSentHandler.result;



        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        try {
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }


            if (result == null) {
                AppHelper.showToast(activity, "Your message could not be sent.");
                return;
            }

            // The status check ignores case, so "your message was sent to the branch" also counts
            // as success. A null status or title throws here, and the catch then ends the method
            // without a toast.
            if(!result.getStatus().equalsIgnoreCase("Your Message was sent to the branch")){

                // Empty parts are dropped: a title of "Error" with an empty message shows "Error".
                // When both parts are present, they are joined by one space.
                if(result.getTitle().equals("")){
                    AppHelper.showToast(activity, result.getMessage());
                }else if(result.getMessage().equals("")){
                    AppHelper.showToast(activity, result.getTitle());
                }else {
                    AppHelper.showToast(activity, result.getTitle()+" "+result.getMessage());
                }
            }else{
                AppHelper.showToast(activity, "Your message was sent.");

                activity.setResult(333);
                activity.finish();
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
            // The keyboard is hidden whether or not the network is available.
            AppHelper.hideKeyboard(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
