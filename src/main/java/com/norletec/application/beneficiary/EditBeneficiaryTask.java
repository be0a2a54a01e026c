/*
 * Submits edits to a beneficiary record as one form-encoded request and reports the outcome on
 * screen. The constructor copies every input from the Bundle into fields, including the
 * transaction id, tab values and user stored under the same keys NewBeneficiaryTask writes.
 * onPreExecute shows a progress dialog when a network is available. doInBackground sends the
 * request and parses the XML reply twice, into a status result and a beneficiary record.
 * onPostExecute dismisses the dialog and turns those two fields into a toast or a details dialog;
 * results travel through fields because doInBackground always returns null.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.fragments.BeneficiaryDetailsDialogFragment;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.accounts.BusyAsyncTask;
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

public class EditBeneficiaryTask extends BusyAsyncTask implements View.OnClickListener {
    String name, accountNumber, lastName, relation, firstName, transferDesc, benefContact;
    TransactionResult response;
    Activity activity;
    Bundle bundle;
    TransferDetails beneficiaryRecord;
    ACProgressFlower progressDialog;
    String tab1Value, tab9Value, tab10Value, userId, transactionId;

    /**
     * Reads every value at construction, so the Bundle must already hold them; a missing key
     * leaves its field null, and that null goes into the matching request pair.
     */
    public EditBeneficiaryTask(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
         name = bundle.getString("nameInputStr");
         accountNumber= bundle.getString("accNumberInputStr");
         firstName = bundle.getString("firstNameInputStr");
         lastName= bundle.getString("lastNameInputStr");
         relation= bundle.getString("relationInputStr");
        transferDesc= bundle.getString("transfDescInputStr");
         benefContact= bundle.getString("benefContactInputStr");
        transactionId=bundle.getString("key_transactionID");
        tab1Value=bundle.getString("tabv1");
      tab9Value=bundle.getString("tabv9");
        tab10Value=bundle.getString("tabv10_1");
        userId=bundle.getString("user");
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {

            String url = VersionCheckTask.getApiUrl();

            String responseXML;

            com.norletec.application.parser.BeneficiaryXmlHandler beneficiaryHandler = new com.norletec.application.parser.BeneficiaryXmlHandler();
            com.norletec.application.parser.ResponseHandler responseHandler = new com.norletec.application.parser.ResponseHandler();

            // Keys and values are paired by array index, so both arrays must keep the same order
            // and length (22 each). For example, index 14 pairs fieldName:BEN.ACCT.NO with
            // accountNumber, and index 21 pairs fieldName:OWNING.CUSTOMER with tab10Value. A new
            // field must be inserted into both arrays at the same position.
            String[] keys = new String[]{"method", "command", "requestType", "ofsOperation", "ofsFunction", "ofsMessage", "version", "application","product","RecordRead", "user", "transactionId", "fieldName:TRANSACTION.TYPE", "fieldName:NICKNAME:1", "fieldName:BEN.ACCT.NO", "fieldName:NAME.1:1", "fieldName:NAME.2:1", "fieldName:BEN.CUS.REL", "fieldName:PAYMENT.DETAILS:1", "fieldName:BIC", "fieldName:CONTACT.NUM", "fieldName:OWNING.CUSTOMER"};

            String[] values = new String[]{"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I", "", ",BLF.AI.NEW.LOCAL", "BENEFICIARY","FT","1",userId, transactionId,tab1Value,name,accountNumber,firstName, lastName, relation, transferDesc,tab9Value,benefContact,tab10Value};
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The loop runs over keys.length, so a values array shorter than keys would throw
            // ArrayIndexOutOfBoundsException; the catch below only logs it, and response stays
            // null.
            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }

            // Besides the parameters, sendRequest receives this task, a fresh task built from the
            // same activity and bundle, and the SMS flag read from preferences at send time.
            responseXML = CookieStore2.sendRequest(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new EditBeneficiaryTask(activity, bundle));


            // The same response is parsed by both handlers.
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // These two features stop the reader from resolving external general and parameter
            // entities declared in the reply.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // responseHandler provides the status and error messages that onPostExecute reads.
            xmlReader.setContentHandler(responseHandler);

            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(responseXML));
            xmlReader.parse(inputSource);



            // A second reader is needed because each reader holds one content handler and the
            // first StringReader has already been consumed, so the same responseXML string is
            // wrapped again.
            XMLReader xmlReader1 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            xmlReader1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader1.setContentHandler(beneficiaryHandler);

            InputSource inputSource1 = new InputSource();
            inputSource1.setEncoding("UTF-8");
            inputSource1.setCharacterStream(new StringReader(responseXML));
            xmlReader1.parse(inputSource1);

            // Both fields are set only after both parses finish, so a failure in either parse
            // leaves response null and onPostExecute shows the generic error toast.
            response = responseHandler.result;
            beneficiaryRecord = beneficiaryHandler.details;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // progressDialog stays null when onPreExecute found no network, and the null check
            // covers that path; the isFinishing check skips dismissing while the activity is
            // closing.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            if (response == null) {
                AppHelper.showToast(activity, "Something went wrong. Please try again.");
                return;
            }

         // Only this exact status text counts as success; any other wording takes the error
         // branch.
         if (!response.getStatusMessage().equals("Your request was sent for approval")) {
                String result = response.getErrorMessage();

                // The error text is lower-cased and trimmed before comparison, so a reply of "
                // Record Not Found " still produces the account-number toast.
                if (result.toLowerCase().trim().equals("record not found")){
                    AppHelper.showToast(activity, "Incorrect Account Number.");
                } else{

                    AppHelper.showToast(activity, result);
                }

          }else {
                // On success the parsed beneficiary record is shown in a details dialog, with
                // false as the second argument and a fixed pending-status notice.
                BeneficiaryDetailsDialogFragment.newInstance(beneficiaryRecord, false, "The status of this Beneficiary will remain pending until you pass by your branch and sign the Beneficiary Creation Form.\n\nAfter a successful verification, you will be able to execute the transfer instruction at your own convenience.").show(activity.getFragmentManager(), "EditBenefDialog_Fragment");}


        } catch (Exception ex) {
            ex.printStackTrace();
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
