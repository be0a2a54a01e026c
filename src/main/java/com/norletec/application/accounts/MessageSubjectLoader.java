/*
 * Loads the subject of one message for the reply screen and sends the reply when the send button
 * is pressed. onPreExecute builds a second instance for sendRequest and shows a progress dialog.
 * doInBackground posts an OFS.ENQUIRY request built from the two indexes and parses the XML with
 * BeneficiaryXmlHandler into enquiry. onPostExecute locks the subject spinner and fills it with
 * that single subject. onClick then reads the ids from enquiry and starts a MessageReplySender, so
 * the button does nothing until a parse has set enquiry.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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

public class MessageSubjectLoader extends BusyAsyncTask implements View.OnClickListener{
    Activity activity;
    Spinner subjectSpinner;
    int enquiryRef;
    int messageIndex;
    RelativeLayout sendButton;
    EditText messageInput;

    ACProgressFlower progressDialog;
    TransferDetails enquiry;
    /**
     * Set in onPreExecute from the same activity and indexes, and passed to sendRequest beside
     * this task.
     */
    MessageSubjectLoader retryTask;

    String subjectId, subjectTitle,subjectName, recipientId, customerId, userId;

    /**
     * Builds the request from the two indexes and registers this instance as the send button's
     * click listener. The retry instance built in onPreExecute registers itself too, so this
     * instance registers again right after it and in onPostExecute.
     */
    public MessageSubjectLoader(Activity activity, int messageIndex, int enquiryRef){

        this.activity = activity;
        this.messageIndex = messageIndex;
        this.enquiryRef = enquiryRef;

        subjectSpinner = activity.findViewById(R.id.subjectSpinner);

        sendButton = activity.findViewById(R.id.sendMsgBtn);
        messageInput = activity.findViewById(R.id.messageBodyInput);

        sendButton.setOnClickListener(this);

        // The user id is read once, here. With the SMS preference off it comes from LoginTask3,
        // otherwise from LoginTask2, and both the enquiry request and the later reply use it.
        if(!AppPreferences.getInstance(activity).isSms()){
            userId = LoginTask3.getUserName();
        }else{
            userId = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String responseXml = "";
        try {
            String requestUrlString = VersionCheckTask.getApiUrl();

            BeneficiaryXmlHandler messageSubjectHandler = new BeneficiaryXmlHandler();


            String elementNames[] = new String[]{
                    "method",
                    "requestType",
                    "routineArgs",
                    "command",
                    "enqname",
                    "enqaction",
                    "user",
                    "savechanges",
                    "drillaction"
            };
            // routineArgs joins a fixed 2 with the two indexes using underscores: enquiryRef 15
            // and messageIndex 3 give "2_15_3". Values pair with names by index, so both arrays
            // must keep the same length.
            String elementValues[] = new String[]{
                    "post",
                    "OFS.ENQUIRY",
                    "2_"+enquiryRef+"_"+messageIndex,
                    "globusCommand",
                    "BLF.AI.MESSAGE.IN",
                    "DRILL",
                    userId,
                    "YES",
                    "APP"
            };

            int elementCount = elementNames.length;
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            for (int elIndex = 0; elIndex < elementCount; elIndex++) {
                NameValuePair queryElement = new BasicNameValuePair(elementNames[elIndex], elementValues[elIndex]);
                nameValuePairList.add(queryElement);
            }

            responseXml = CookieStore2.sendRequest(activity, requestUrlString, nameValuePairList, AppPreferences.getInstance(activity).isSms(), this,
                    retryTask);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            xr.setContentHandler(messageSubjectHandler);

            InputSource inSource = new InputSource();
            inSource.setEncoding("UTF-8");
            inSource.setCharacterStream(new StringReader(responseXml));

            xr.parse(inSource);

            // enquiry is set only after a full parse. Any exception above leaves it as it was,
            // which is null on a fresh instance.
            enquiry = messageSubjectHandler.details;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseXml;
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        try {
            // progressDialog is null when onPreExecute found no network, so it is dismissed only
            // if it exists.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }



            // The spinner is locked before it is filled, so the user cannot change the subject. If
            // enquiry is null, getSubject throws and the catch absorbs it, so the spinner stays
            // locked with its old adapter.
            subjectSpinner.setEnabled(false);
            subjectSpinner.setClickable(false);

            List<String> values = new ArrayList<String>();

            values.add(enquiry.getSubject());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    R.layout.spinner_item, values);

            subjectSpinner.setAdapter(adapter);
            sendButton.setOnClickListener(this);



        }catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // A click that comes before enquiry is set, or from another view, is ignored.
        if(view.getId()==R.id.sendMsgBtn && enquiry != null){

            subjectId = enquiry.getSubject();
            subjectTitle = enquiry.getParentMessageId();
            subjectName = enquiry.getSubject();

            recipientId = enquiry.getTransactionId();
            customerId = enquiry.getCompanyId();

            // Every newline is removed, so a body typed on two lines, "Hi" and "there", is sent as
            // "Hithere".
            String messageBody = messageInput.getText().toString().replace("\n","");

           AppHelper.hideKeyboard(activity);

            // The arguments land in MessageReplySender's swapped slots: its enquiryId becomes the
            // company id, its customerId the user id, and its recipientId the transaction id. The
            // request therefore sends the company id as companyId, the user id as user, the
            // transaction id as transactionId, and the parent message id as PARENT.MESSAGE.ID.
            MessageReplySender task = new MessageReplySender(activity,customerId,userId,recipientId,subjectName,messageBody,subjectTitle);
            task.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        retryTask = new MessageSubjectLoader(activity, messageIndex, enquiryRef);
        sendButton.setOnClickListener(this);
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
