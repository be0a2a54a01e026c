/*
 * Loads the secure-message form and wires its send button. The constructor binds the form's views
 * and makes the recipient field read-only. doInBackground sends two requests in order: first a
 * routine whose XML reply fills details and is saved to the MYBLF preferences, then a dropdown
 * enquiry whose reply becomes subjectTable. onPostExecute fills the recipient field and subject
 * spinner from those results, and onClick starts a NewMessageSender once both a subject and a
 * message are given. selectedSubject is the state shared between the spinner listener and onClick.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.StringListAdapter;
import com.norletec.application.model.TransferDetails;
import com.norletec.application.parser.BeneficiaryXmlHandler;
import com.norletec.application.parser.DataTable;
import com.norletec.application.parser.TableHandler;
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

public class SecureMessageTask extends BusyAsyncTask implements View.OnClickListener {

    Activity activity;


    EditText messageInput;
    RelativeLayout sendButton;
    SharedPreferences prefs;
    /**
     * The editor is kept for the values saved in doInBackground.
     */
    SharedPreferences.Editor prefsEditor;

    TransferDetails details;

    String userId;

    ACProgressFlower progressDialog;
    DataTable subjectTable;

    Spinner subjectSpinner;
    EditText toInput;
    ArrayList<String> subjectNames;

    /**
     * Empty means no subject is chosen, and onClick refuses to send while it stays empty.
     */
    String selectedSubject = "";

    /**
     * Created in onPreExecute and passed to both postRequest calls; it is a separate instance
     * bound to the same activity.
     */
    SecureMessageTask retryTask;

    public SecureMessageTask(Activity activity) {
        this.activity = activity;


        messageInput = (EditText) activity.findViewById(R.id.messageBodyInput);

        toInput = (EditText) activity.findViewById(R.id.toBodyInput);
        // The recipient is filled in by onPostExecute, not typed by the user.
        toInput.setEnabled(false);

        subjectSpinner = (Spinner) activity.findViewById(R.id.subjectSpinner);


        sendButton = (RelativeLayout) activity.findViewById(R.id.sendMsgBtn);
        // Each new instance makes itself the button's listener, which is why later steps set it
        // back to this.
        sendButton.setOnClickListener(this);


        prefs = activity.getSharedPreferences("MYBLF", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }


    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();

            BeneficiaryXmlHandler beneHandler = new BeneficiaryXmlHandler();

            String[] names = new String[]{"method", "user", "command", "requestType", "routineName", "routineArgs"};
            String[] values = new String[]{"post", userId, "globusCommand", "UTILITY.ROUTINE", "OS.NEW.DEAL", "EB.SECURE.MESSAGE,BLF.AI.NEW I F3"};
            List<NameValuePair> data = new ArrayList<NameValuePair>();
            for (int i = 0; i < names.length; i++) {
                data.add(new BasicNameValuePair(names[i], values[i]));
            }
            // The reply is parsed as XML. A null reply or a parse failure drops into the catch
            // before the subject request is sent, which leaves both details and subjectTable null.
            String response = CookieStore2.postRequest(activity, url, data, AppPreferences.getInstance(activity).isSms(), this, retryTask);

            SAXParserFactory factory = SAXParserFactory.newInstance();

            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(beneHandler);

            InputSource is = new InputSource();
            is.setEncoding("UTF-8");

            StringReader sr = new StringReader(response);
            is.setCharacterStream(sr);


            xmlReader.parse(is);
            details = beneHandler.details;


            // The five values from details are saved with commit, which writes synchronously on
            // this background thread before the next request goes out.
            prefsEditor.putString("KEY", details.getKey());
            prefsEditor.putString("TABV1", details.getTabV1());
            prefsEditor.putString("TABV4", details.getTabV4());
            prefsEditor.putString("TABV5", details.getTabV5());
            prefsEditor.putString("TABV6", details.getTabV6());
            prefsEditor.commit();

            TableHandler handler = new TableHandler();
            String[] names3 = new String[]{"method", "requestType", "routineArgs", "application", "version", "command", "enqname", "enqaction", "dropfield", "user"};
            // The second request asks for the SUBJECT dropdown values; its reply is parsed into a
            // table by TableHandler.
            String[] values3 = new String[]{"post", "OFS.ENQUIRY", "ENQUIRY_", "EB.SECURE.MESSAGE", ",CBLF.AI.NEW", "globusCommand", "BLF.AI.MSG.SUBJ", "DROPDOWN", "fieldName:SUBJECT", userId};
            List<NameValuePair> data2 = new ArrayList<NameValuePair>();
            for (int i = 0; i < names3.length; i++) {
                data2.add(new BasicNameValuePair(names3[i], values3[i]));
            }
            response = CookieStore2.postRequest(activity, url, data2, AppPreferences.getInstance(activity).isSms(), this, retryTask);
            SAXParserFactory factory2 = SAXParserFactory.newInstance();
            XMLReader xmlReader2 = factory2.newSAXParser().getXMLReader();
            xmlReader2.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader2.setContentHandler(handler);
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");

            StringReader sr2 = new StringReader(response);
            is2.setCharacterStream(sr2);
            xmlReader2.parse(is2);

            // Set only when both requests and both parses succeed; onPostExecute treats null here
            // as failure.
            subjectTable = handler.table;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {


            // progressDialog is null when onPreExecute found no network, hence the null check.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }

            // If either value is missing, a request or parse failed, so the form is left unfilled.
            if (details == null || subjectTable == null) {
                AppHelper.showToast(activity, "Unable to load the message form. Please try again.");
                return;
            }


            // Reads the TABV1 value just saved in doInBackground, falling back to the same value
            // from details.
            toInput.setText(prefs.getString("TABV1", details.getTabV1()));
            String[][] subjectArr = subjectTable.toArray();

            subjectNames = new ArrayList<>();
            // Index 0 is a placeholder, so spinner position n maps to row n-1 of subjectTable;
            // e.g. position 1 selects the first column of the first row.
            subjectNames.add(0, "Pick a Subject");
            for(int x=0;x<subjectArr.length;x++){
                subjectNames.add(subjectArr[x][0]);
            }
            StringListAdapter adapter = new StringListAdapter(subjectNames, activity);
            subjectSpinner.setAdapter(adapter);
            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // The placeholder clears the selection and greys the shown text; getChildAt(0)
                    // is the visible selected item view.
                    if (position == 0) {
                        selectedSubject = "";
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#A8A098"));
                    } else {
                        selectedSubject = subjectNames.get(position);
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
            // Rebinds the button to this instance after retryTask's constructor took it over.
            sendButton.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendMsgBtn) {
            String message = messageInput.getText().toString();
            // Both the typed message and a real subject are required; the message is not trimmed,
            // so spaces alone pass.
            if (message.equals("") || selectedSubject.equals("")) {
                AppHelper.showToast(activity, "All fields are mandatory");
            } else {
                NewMessageSender mailTask = new NewMessageSender(activity, selectedSubject, message);
                mailTask.execute();
            }
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Building retryTask runs the constructor, which sets the send button's listener to
            // the new instance; the next line puts this instance back.
            retryTask = new SecureMessageTask(activity);
            sendButton.setOnClickListener(this);
            // Without a network only a toast is shown, and doInBackground still runs without a
            // spinner.
            if (AppHelper.isNetworkAvailable(activity)) {
                progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
