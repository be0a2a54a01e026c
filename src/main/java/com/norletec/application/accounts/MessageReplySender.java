/*
 * Sends a reply to a secure message and reports the outcome with a toast. The constructor stores
 * the reply fields, and onPreExecute shows a progress dialog when the network is up.
 * doInBackground posts twenty name-value pairs and parses the XML answer with MessageXmlHandler
 * into a status, title and message. onPostExecute dismisses the dialog, shows a toast chosen from
 * those three fields and closes the activity. The three result fields are the only state passed
 * from the request step to the final step. MessageSubjectLoader builds this task from its parsed
 * enquiry when its send button is pressed.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.MessageXmlHandler;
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

public class MessageReplySender  extends BusyAsyncTask implements View.OnClickListener{
    Activity activity;

    Spinner subjectSpinner;

    ACProgressFlower progressDialog;
    TransferDetails enquiry;

    String subjectId, enquiryId, recipientId,customerId, messageBody, userType;

    String  resultCode, resultTitle, resultMessage;


    /**
     * The recipientId parameter is stored in customerId, and the customerId parameter is stored in
     * recipientId. The second instance built in doInBackground passes customerId in the
     * recipientId slot and recipientId in the customerId slot, so that instance ends up with the
     * same field values as this one.
     */
    public MessageReplySender(Activity activity, String enquiryId, String recipientId, String customerId, String subjectId, String messageBody,String branchCode){

        this.activity = activity;
        this.enquiryId = enquiryId;
        this.customerId = recipientId;
        this.recipientId = customerId;
        this.subjectId = subjectId;
        this.messageBody = messageBody;
        this.userType = branchCode;

    }

    @Override
    protected String doInBackground(Void... voids) {

        String responseXml = "";
        try {
            String requestUrlString = VersionCheckTask.getApiUrl();

            MessageXmlHandler messageSentHandler = new MessageXmlHandler();


            // Names and values are paired by index and must stay the same length. The loop runs
            // over the names, so a shorter value array throws inside the try and the reply is
            // reported as not sent. The last six values fill companyId, user, transactionId,
            // SUBJECT, MESSAGE and PARENT.MESSAGE.ID in that order, so enquiryId goes out as
            // companyId and userType goes out as the parent message id.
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
                    "focus",
                    "previousEnqTitles",
                    "changedFields",
                    "screenMode",
                    "RecordRead",
                    "companyId",
                    "user",
                    "transactionId",
                    "fieldName:SUBJECT",
                    "fieldName:MESSAGE",
                    "fieldName:PARENT.MESSAGE.ID"

            };
            String elementValues[] = new String[]{
                    "post",
                    "globusCommand",
                    "OFS.APPLICATION",
                    "PROCESS",
                    "I",
                    "tab1",
                    ",BLF.AI.REPLY",
                    "EB.SECURE.MESSAGE",
                    "EB",
                    "fieldName:MESSAGE",
                    "_BLF.AI.MESSAGE.IN_",
                    "fieldName:MESSAGE",
                    "I",
                    "1",

                    enquiryId,
                    customerId,
                    recipientId,
                    subjectId,
                    messageBody,
                    userType

            };

            int elementCount = elementNames.length;
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            for (int elIndex = 0; elIndex < elementCount; elIndex++) {
                NameValuePair queryElement = new BasicNameValuePair(elementNames[elIndex], elementValues[elIndex]);
                nameValuePairList.add(queryElement);
            }

            // Besides the pair list, sendRequest receives this task and a second instance built
            // from the same fields. An exception here skips parsing and goes straight to the
            // catch.
            responseXml = CookieStore2.sendRequest(activity, requestUrlString, nameValuePairList, AppPreferences.getInstance(activity).isSms(), this,
                    new MessageReplySender(activity, this.enquiryId, this.customerId, this.recipientId, this.subjectId, this.messageBody,this.userType));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // Both external entity features are turned off before parsing, so the reader does not
            // load external general or parameter entities named in the response.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(messageSentHandler);

            InputSource inSource = new InputSource();
            inSource.setEncoding("UTF-8");
            inSource.setCharacterStream(new StringReader(responseXml));

            xr.parse(inSource);

            // If the request or the parse throws, resultCode stays null and the catch sets a
            // failure title and message.
            resultCode = messageSentHandler.status;
            resultTitle = messageSentHandler.title;
            resultMessage = messageSentHandler.message;

        } catch (Exception ex) {
            ex.printStackTrace();
            // These fixed texts replace any title and message. onPostExecute joins them as "Your
            // message could not be sent. Please try again."
            resultTitle = "Your message could not be sent.";
            resultMessage = "Please try again.";
        }
        return responseXml;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        try {
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }


            // Only this exact sentence, case included, counts as success. Any other status shows
            // the title and message joined by a space. A null resultCode counts as a failure.
            if(!"Your Message was sent to the branch".equals(resultCode)){

                AppHelper.showToast(activity, resultTitle+" "+resultMessage);
            }else{
                AppHelper.showToast(activity, "Your message was sent.");
            }
            // Success and failure both end here: the activity gets result code 333 and is
            // finished, so a reply that failed also closes the screen.
            activity.setResult(333);

            activity.finish();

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
                // Without network progressDialog stays null, and onPostExecute skips the dismiss.
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
