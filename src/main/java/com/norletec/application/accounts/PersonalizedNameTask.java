/*
 * Checks whether an account's personalized name may be changed and, if so, opens the name field
 * and hands a valid entry to ChangeNameTask. The constructor finds the submit button and name
 * input in the activity and disables the input. doInBackground runs the BLF.AI.ACC.NAME enquiry
 * and keeps its title and message. onPostExecute enables the input and makes this task the
 * button's click listener only when the title allows a change. onClick checks the text and starts
 * ChangeNameTask with the enquiry message as its transaction id, so a submit can only follow a
 * successful enquiry.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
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

public class PersonalizedNameTask extends BusyAsyncTask implements View.OnClickListener {

    Activity c;

    ACProgressFlower progressDialog;
    int typeCode, idCode;
    /**
     * status holds the reply title and message its text; message later becomes the transaction id
     * for ChangeNameTask.
     */
    String usn, status, message;
    RelativeLayout submitBtn;
    EditText nameFld;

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

    public PersonalizedNameTask(Activity c, int typeCode, int idCode) {
        this.c = c;
        this.typeCode = typeCode;
        this.idCode = idCode;
        // The activity's layout must contain both views, since nameFld is used at once; the input
        // stays disabled until onPostExecute allows a change.
        submitBtn = (RelativeLayout) c.findViewById(R.id.submitBtn);
        nameFld = (EditText) c.findViewById(R.id.personalizedNameInput);
        nameFld.setEnabled(false);

        if (!AppPreferences.getInstance(c).isSms()) {
            usn = LoginTask3.getUserName();
        } else {
            usn = LoginTask2.getUsername();
        }
    }


    /**
     * Runs the account name enquiry that precedes a personalized name change.
     */

    protected String doInBackground(Void... urls) {
        try {
            String glbUrl = VersionCheckTask.getApiUrl();
            ResponseHandler handler = new ResponseHandler();

            // Paired by index; with idCode 10 and typeCode 3, routineArgs is "1_10_3", with the id
            // before the type.
            String[] nvps = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "previousEnqs", "user", "drillaction"},
                    values = {"post", "OFS.ENQUIRY", "1_" + idCode + "_" + typeCode, "globusCommand", "BLF.AI.ACC.NAME", "DRILL", "_BLF.AI.ACC.NAME_", usn, "APP"};

            List<NameValuePair> data = new ArrayList<NameValuePair>();

            for (int i = 0; i < nvps.length; i++) {
                data.add(new BasicNameValuePair(nvps[i], values[i]));
            }

            boolean isSms = AppPreferences.getInstance(c).isSms();
            // A new task with the same arguments goes to postRequest along with this one.
            String result = CookieStore2.postRequest(c, glbUrl, data, isSms, this, new PersonalizedNameTask(c, typeCode, idCode));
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
            // Both stay null if the request or parsing fails. onPostExecute then shows the
            // cannot-change toast, and the field stays disabled.
            status = handler.transactionResult.getTitle();
            message = handler.transactionResult.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Dismisses the progress indicator and enables the name input when a change is allowed.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!c.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            //handle response
            if ("Change your account Name".equals(status) && !message.equals("")) {
                //enable change button and name fld
                submitBtn.setOnClickListener(this);
                nameFld.setEnabled(true);
                // The keyboard is shown 200 ms later, after the field has been enabled.
                nameFld.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showKeyboard(c);
                    }
                }, 200);
            } else {
                AppHelper.showToast(c, "Cannot change your personalized name now...Try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitBtn) {
            // The button gets this listener only after a successful enquiry, so message already
            // holds the enquiry text here.
            String winNameInput = nameFld.getText().toString();
            if (!winNameInput.equals("")) {

                // Only letters, digits, dot, question mark and space are allowed; "My Savings 2"
                // passes, and "Bills & Co" is rejected.
                boolean valid = winNameInput.matches("[a-zA-Z0-9.? ]*");
                if (valid) {
                    //go ahead and execute change name method
                    new ChangeNameTask(c, winNameInput, message).execute();
                } else {
                    //show toast for special characters not allowed
                    AppHelper.showToast(c, "No special characters (&,_,\",!,$,#,%,etc..) are allowed");
                }

            } else {
                //nothing in name so show toast
                AppHelper.showToast(c, "Fill personalized name you want to change");
            }
        }
    }
}
