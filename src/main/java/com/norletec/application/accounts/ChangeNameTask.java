/*
 * Submits a personalized account name change to the banking API, reports the outcome and closes
 * the activity. The constructor stores the new name and transaction id and picks the user name by
 * login mode. doInBackground posts an OFS application request, parses the reply with
 * ResponseHandler and keeps only the result title. onPostExecute shows a toast chosen by that
 * title and finishes the activity with result code 326 whether or not the change worked.
 */
package com.norletec.application.accounts;

import android.app.Activity;

import cc.cloudist.acplibrary.ACProgressFlower;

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

public class ChangeNameTask extends BusyAsyncTask {

    Activity c;

    ACProgressFlower progressDialog;
    /**
     * transactionId identifies the record being changed; PersonalizedNameTask supplies it from the
     * message of its earlier enquiry.
     */
    String newName, usn, resultMessage, transactionId;

    /**
     * Shows the progress indicator, or a notice when there is no network.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            if (AppHelper.isNetworkAvailable(c)) {
                // Without a network no spinner is created and progressDialog stays null, which
                // onPostExecute checks for; the request itself still runs.
                progressDialog = ProgressHelper.showProgress(c);
            } else {
                AppHelper.showNoInternetToast(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChangeNameTask(Activity c, String name, String transactionId) {
        this.c = c;
        this.newName = name;
        this.transactionId = transactionId;

        if (!AppPreferences.getInstance(c).isSms()) {
            usn = LoginTask3.getUserName();
        } else {
            usn = LoginTask2.getUsername();
        }
    }


    /**
     * Submits the personalized name change and reads the result title.
     */

    protected String doInBackground(Void... urls) {
        try {
            String glbUrl = VersionCheckTask.getApiUrl();
            ResponseHandler handler = new ResponseHandler();

            // Keys and values are paired by index, so any entry added to one array needs a
            // matching entry at the same place in the other; the new name is the last value, sent
            // under the AI.NAME field.
            String[] nvps = {"method", "command", "requestType", "ofsOperation", "ofsFunction", "ofsMessage", "version", "application", "product", "user", "transactionId", "fieldName:AI.NAME"},
                    values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "I", "", ",MB.AI.SHORT.NAME", "ACCOUNT", "AC", usn, transactionId, newName};

            List<NameValuePair> data = new ArrayList<NameValuePair>();

            for (int i = 0; i < nvps.length; i++) {
                data.add(new BasicNameValuePair(nvps[i], values[i]));
            }

            boolean isSms = AppPreferences.getInstance(c).isSms();
            // A new task with the same arguments goes to postRequest along with this one.
            String result = CookieStore2.postRequest(c, glbUrl, data, isSms, this, new ChangeNameTask(c, newName, transactionId));

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(handler);
            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            inStream.setCharacterStream(new StringReader(result));
            reader.parse(inStream);
            //get result message
            resultMessage = handler.transactionResult.getTitle();

        } catch (Exception e) {
            // If the request fails, resultMessage stays null. onPostExecute then shows the
            // failure notice, sets the result code and finishes the activity.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Dismisses the progress indicator, shows the outcome and closes the activity.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The null check covers the offline case, where onPreExecute showed a notice instead
            // of a spinner.
            if (progressDialog != null && !c.isFinishing()) {
                progressDialog.dismiss();
            }
            //handle response
            if ("Your Account Name has been changed".equals(resultMessage)) {
                // Success is judged by an exact, case-sensitive match of the reply title, so any
                // other title, or a null one, gives the generic failure toast.
                AppHelper.showToast(c, this.resultMessage);
            } else {
                AppHelper.showToast(c, "Could not change your personalized name...Try again later");
            }
            //return to the caller with the name change result code
            c.setResult(326);
            // The activity is closed on both paths, so the caller gets result code 326 even after
            // a failed change.
            c.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
