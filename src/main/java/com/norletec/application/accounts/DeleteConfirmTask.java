/*
 * Loads an incoming secure message from the banking API and asks the user to confirm its deletion.
 * doInBackground posts a BLF.AI.MESSAGE.IN enquiry and stores the parsed TransactionResult and its
 * message text in fields. onPostExecute uses the title as the dialog title, and the Delete button
 * starts a DeleteMessageTask with the user name and that message text as the message id. Cancel
 * only closes the dialog, so nothing is deleted until the user confirms.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class DeleteConfirmTask extends BusyAsyncTask implements View.OnClickListener {

    Activity c;

    ACProgressFlower progressDialog;
    int typeCode, idCode;
    /**
     * Set only after a reply has been parsed; onPostExecute treats null as a failed enquiry and
     * shows no dialog.
     */
    TransactionResult enquiryResult;
    /**
     * resultText starts empty and later becomes the message id handed to DeleteMessageTask.
     */
    String usn, resultText = "";

    /**
     * Shows the progress indicator, or a notice when there is no network.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            if (AppHelper.isNetworkAvailable(c)) {
                progressDialog = ProgressHelper.showProgress(c);
            } else {
                AppHelper.showNoInternetToast(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeleteConfirmTask(Activity c, int idCode, int typeCode) {
        this.c = c;
        this.idCode = idCode;
        this.typeCode = typeCode;

        if (!AppPreferences.getInstance(c).isSms()) {
            usn = LoginTask3.getUserName();
        } else {
            usn = LoginTask2.getUsername();
        }
    }


    /**
     * Runs the incoming message enquiry whose result is confirmed before deletion.
     */

    protected String doInBackground(Void... urls) {
        String result = "";
        try {
            String glbUrl = VersionCheckTask.getApiUrl();
            ResponseHandler handler = new ResponseHandler();

            // The routine arguments put typeCode before idCode, although the constructor takes
            // idCode first; with idCode 77 and typeCode 2 the value is "3_2_77".
            String[] nvps = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user", "savechanges"},
                    values = {"post", "OFS.ENQUIRY", "3_" + typeCode + "_" + idCode, "globusCommand", "BLF.AI.MESSAGE.IN", "DRILL", usn, "YES"};

            List<NameValuePair> data = new ArrayList<NameValuePair>();

            for (int i = 0; i < nvps.length; i++) {
                data.add(new BasicNameValuePair(nvps[i], values[i]));
            }

            boolean isSms = AppPreferences.getInstance(c).isSms();
            // A new task with the same arguments goes to postRequest along with this one.
            result = CookieStore2.postRequest(c, glbUrl, data, isSms, this, new DeleteConfirmTask(c, idCode, typeCode));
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
            enquiryResult = handler.transactionResult;
            // If transactionResult is null, enquiryResult has just been set to null and this line
            // throws, leaving resultText empty; the null check in onPostExecute then stops the
            // dialog.
            resultText = handler.transactionResult.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the raw reply text, or an empty string if postRequest threw before assigning it.
        return result;
    }


    /**
     * Dismisses the progress indicator and asks the user to confirm the deletion.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!c.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            //display dialog for delete

            // If the enquiry failed, enquiryResult is null, so the user is told and no dialog is
            // shown.
            if (enquiryResult == null) {
                AppHelper.showToast(c, "Unable to load the message. Please try again.");
                return;
            }
            // The dialog is built on the activity passed in, so that activity must still be able
            // to show windows.
            AlertDialog.Builder dlg = new AlertDialog.Builder(c);
            dlg.setTitle(enquiryResult.getTitle());
            dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }

            });

            // Only this button starts the deletion; the enquiry's message text becomes the id of
            // the message to delete, and usn becomes the user.
            dlg.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    //delete message
                    new DeleteMessageTask(c, usn, resultText).execute();
                }
            });
            dlg.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
