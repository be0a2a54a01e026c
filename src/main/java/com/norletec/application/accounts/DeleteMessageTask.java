/*
 * Deletes one secure message through the banking API and reports the outcome. The constructor
 * takes the user and message id ready-made instead of picking the user name by login mode.
 * doInBackground posts an OFS application request against EB.SECURE.MESSAGE and keeps the
 * handler's message, or a failure text if anything throws. onPostExecute turns an empty message
 * into a deleted notice, shows it, and reloads the inbox when the hosting activity is showing
 * MessagesFragment.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.fragments2.MessagesFragment;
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

public class DeleteMessageTask extends BusyAsyncTask implements View.OnClickListener {

    Activity c;
    /**
     * messageId is sent as the transactionId; message holds the handler's reply text or the
     * failure text and is shown as a toast.
     */
    String messageId = "", userId, message;
    ACProgressFlower progressDialog;
    int count;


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

    public DeleteMessageTask(Activity c, String userId, String messageId) {
        this.c = c;
        this.userId = userId;
        this.messageId = messageId;
    }


    /**
     * Submits the deletion of the secure message and reads the result message.
     */
    protected String doInBackground(Void... urls) {
        String result = "";
        try {
            String glbUrl = VersionCheckTask.getApiUrl();
            MessageXmlHandler handler = new MessageXmlHandler();

            String[] nvps = {"method", "command", "requestType", "ofsOperation", "ofsFunction", "activeTab", "version", "application", "product", "screenMode", "lockArgs", "allowResize", "user", "savechanges", "allowcontext", "clientExpansion", "transactionId"};

            // Paired by index with nvps, so both arrays must keep the same length and order;
            // userId fills "user" and messageId fills "transactionId", the last entry.
            String[] values = {"post", "globusCommand", "OFS.APPLICATION", "PROCESS", "R", "tab1", ",BLF.AI.DEL", "EB.SECURE.MESSAGE", "EB", "S", "R", "YES", userId, "YES", "NO", "true", messageId};


            List<NameValuePair> data = new ArrayList<NameValuePair>();

            for (int i = 0; i < nvps.length; i++) {
                data.add(new BasicNameValuePair(nvps[i], values[i]));
            }

            boolean isSms = AppPreferences.getInstance(c).isSms();
            // A new task with the same arguments goes to postRequest along with this one.
            result = CookieStore2.postRequest(c, glbUrl, data, isSms, this, new DeleteMessageTask(c, userId, messageId));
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
            // If the request or parsing fails, the catch below sets a failure text for the toast.
            message = handler.message;

        } catch (Exception e) {
            e.printStackTrace();
            message = "Message could not be deleted !";
        }
        return result;
    }


    /**
     * Dismisses the progress indicator, shows the outcome and reloads the inbox if it is shown.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!c.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            // An empty handler message is treated as a successful delete and replaced with the
            // deleted notice.
            if (message.equals("")) {
                message = "Message Deleted !";
            }

            AppHelper.showToast(c, message);

            // The toast is already shown before this cast, so if the activity is not a
            // Menu_EbankingActivity the catch below ends the method only after the user has seen
            // the result.
            if (((Menu_EbankingActivity) c).getCurrentFragment() instanceof MessagesFragment) {
                ((MessagesFragment) ((Menu_EbankingActivity) c).getCurrentFragment()).reloadInbox();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


}
