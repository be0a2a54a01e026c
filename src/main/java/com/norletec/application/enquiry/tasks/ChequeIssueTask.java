/*
 * Submits a cheque-issue request to the banking API in the background, then acts on the server's
 * reply on the UI thread. onPreExecute shows a progress dialog when the network is up.
 * doInBackground posts 21 form fields built from the extras bundle and the logged-in user, then
 * parses the same response text three times, each with its own SAX handler, and stores what it
 * finds in the task's fields. onPostExecute reads those fields: a pending-approval status closes
 * the activity with result code 1000, an override message asks the user to confirm and starts a
 * follow-up task, and any other reply shows a generic failure toast.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.TransactionResult;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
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
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChequeIssueTask extends BusyAsyncTask {

    ACProgressFlower progress;
    Activity activity;
    TransactionResult chequeInfo;
    TransferDetails chequeFields;
    /**
     * Both start as empty strings so that onPostExecute can compare status even when the request
     * or the parse throws before status is set.
     */
    String userId = "", status = "";
    Bundle extras;
    RelativeLayout layout;

    public ChequeIssueTask(Activity activity, Bundle extras) {

        this.activity = activity;
        this.extras = extras;

        // The SMS preference is read once here and picks which login task supplies the user name
        // sent in the request.
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... arg0) {

        String url = null;
        String result = "";

        try {
            url = VersionCheckTask.getApiUrl();

            ResponseHandler resultHandler = new ResponseHandler();
            BeneficiaryXmlHandler transferHandler = new BeneficiaryXmlHandler();
            JsonRowHandler chequeHandler = new JsonRowHandler();

            // keys and vals are paired by index and must stay the same length. The loop below
            // copies exactly 21 pairs, so adding a field means changing both arrays and the loop
            // bound.
            String[] keys = {"method", "toggle", "command", "requestType", "ofsOperation", "ofsFunction", "version", "application", "product", "screenMode", "RecordRead", "allowResize", "companyId", "company", "user", "release", "savechanges", "allowcontext", "transactionId", "fieldName:BLF.CHEQUE.TYPE", "fieldName:CROSSED.CHEQUES"};
            // The company, transaction key and cheque code come from extras. A key missing from
            // the bundle gives null as that field's value.
            String[] vals = {"post", "", "globusCommand", "OFS.APPLICATION", "PROCESS", "I", ",BLF.AI.CHQB", "CHEQUE.ISSUE", "ST", "I", "1", "YES", extras.getString("companyId"), extras.getString("company"), userId, "R13", "YES", "NO", extras.getString("transactionKey"), extras.getString("chequeCode"), "N"};

            List<NameValuePair> params = new ArrayList<>();
            for (int i = 0; i < 21; i++) {
                params.add(new BasicNameValuePair(keys[i], vals[i]));
            }

            boolean sms = AppPreferences.getInstance(activity).isSms();

            // Besides this task, sendRequest is handed a new task built from the same activity and
            // extras.
            result = CookieStore2.sendRequest(activity, url, params, sms, this, new ChequeIssueTask(activity, extras));

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            reader.setContentHandler(resultHandler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(result));

            // Each handler gets its own reader and its own InputSource over the result string,
            // because a StringReader is used up by a single parse.
            reader.parse(inputSource);

            XMLReader reader2 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            reader2.setContentHandler(transferHandler);
            InputSource inputSource2 = new InputSource();
            inputSource2.setEncoding("UTF-8");
            inputSource2.setCharacterStream(new StringReader(result));

            reader2.parse(inputSource2);

            XMLReader reader3 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader3.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader3.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            reader3.setContentHandler(chequeHandler);
            InputSource inputSource3 = new InputSource();
            inputSource3.setEncoding("UTF-8");
            inputSource3.setCharacterStream(new StringReader(result));

            reader3.parse(inputSource3);

            // If the request or any parse throws, these assignments are skipped, leaving
            // chequeInfo null and status empty. onPostExecute then takes the failure-toast branch.
            chequeInfo = resultHandler.result;
            chequeFields = transferHandler.details;

            status = chequeInfo.getStatusMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The raw response is returned even after a parse failure. It stays an empty string only
        // when sendRequest itself threw.
        return result;
    }

    @Override
    protected void onPostExecute(final String result) {

        super.onPostExecute(result);

        try {

            // progress stays null when onPreExecute found no network, and dismissal is skipped
            // while the activity is finishing.
            if (!activity.isFinishing() && progress != null)
                progress.dismiss();

            // This is an exact, case-sensitive match on the server's status text. Any other
            // wording falls through to the error checks.
            if (status.equals("Your request has been sent for approval")) {

                AppHelper.showToast(activity, status);
                // Result code 1000 is set before finish, so it is delivered to the activity that
                // started this one.
                activity.setResult(1000);
                activity.finish();

            } else {

                // The override path is reached only when both error fields are empty strings. A
                // null error field throws here, and the outer catch swallows it without showing
                // any message.
                if (chequeInfo != null && chequeInfo.getErrorMessage().equals("") && chequeInfo.getErrorDetails().equals("")) {

                    // The server asks the user to confirm an override before issuing
                    if (!chequeInfo.getOverrideMessage().equals("")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Are you sure you want to override your request?");
                        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The override text is stored in the shared extras under msg3, and
                                // that same bundle is handed to the follow-up task, which is a
                                // class of the same name in the services package.
                                extras.putString("msg3", chequeInfo.getOverrideMessage());
                                new com.norletec.application.ebanking_activities.services.ChequeIssueTask(activity, extras).execute();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                    } else
                        AppHelper.showToast(activity, "Your request cannot be processed. Please contact your branch.");

                } else
                    AppHelper.showToast(activity, "Your request cannot be processed. Please contact your branch.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        try {
            // Without network, no progress dialog is shown, but doInBackground still runs.
            // onPostExecute then finds progress null and skips dismissing it.
            if (AppHelper.isNetworkAvailable(activity)) {

                progress = ProgressHelper.showProgress(activity);

            } else {
                AppHelper.showNoInternetToast(activity);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
