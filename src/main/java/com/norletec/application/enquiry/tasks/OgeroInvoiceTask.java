/*
 * Fetches the details of one bill, selected by billGroup and billSeq, and opens
 * OgeroInvoiceResultsActivity to show them. doInBackground sends a drill-down enquiry and keeps
 * both the parsed rows and the handler's caption list. onPostExecute drops the first caption,
 * splits the rest into alternating keys and values, and turns each row into an InvoiceItem holding
 * a label and a value. It then passes the three lists on as serializable extras. A missing caption
 * list, or no rows at all, shows a retry toast instead.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.ebanking_activities.services.OgeroInvoiceResultsActivity;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.InvoiceItem;
import com.norletec.application.parser.JsonRowHandler;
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

public class OgeroInvoiceTask extends BusyAsyncTask {

    ArrayList<String[]> results;
    ArrayList<String> keysAndValues, keys, values;
    ArrayList<InvoiceItem> invoices;
    ACProgressFlower progress;
    Activity activity;
    /**
     * These two numbers feed the routineArgs field of the request and are also passed to the copy
     * of the task handed to sendRequest.
     */
    int billGroup, billSeq;
    String userId = "", statusText = "";

    public OgeroInvoiceTask(Activity activity, int billGroup, int billSeq) {
        this.activity = activity;
        this.billGroup = billGroup;
        this.billSeq = billSeq;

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

            JsonRowHandler handler = new JsonRowHandler();

            String[] keys = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            // routineArgs is built as 1_<billGroup>_<billSeq>, so group 3 with sequence 12 sends
            // 1_3_12.
            String[] vals = {"post", "OFS.ENQUIRY", "1_" + billGroup + "_" + billSeq, "globusCommand", "E.BLF.AI.OGE.ID", "DRILL", userId};

            List<NameValuePair> params = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                params.add(new BasicNameValuePair(keys[i], vals[i]));
            }

            boolean sms = AppPreferences.getInstance(activity).isSms();

            // Besides this task, sendRequest is handed a new task built from the same activity and
            // bill numbers.
            result = CookieStore2.sendRequest(activity, url, params, sms, this, new OgeroInvoiceTask(activity, billGroup, billSeq));

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            reader.setContentHandler(handler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(result));

            Xml.parse(result, handler);

            // Both fields stay null if the request or the parse throws, and onPostExecute reports
            // that as a bill it cannot get.
            results = handler.rows;
            keysAndValues = handler.captions;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(final String result) {

        super.onPostExecute(result);

        try {

            if (progress != null && !activity.isFinishing())
                progress.dismiss();

            // A null caption list is the only failure that gets its own toast before any pairing
            // is attempted.
            if (keysAndValues == null) {
                AppHelper.showToast(activity, "Cannot get bill...Try again later");
                return;
            }

            // The first caption is discarded before pairing, so pairing starts at the second
            // entry. An empty caption list throws here, and the catch swallows it without a toast.
            keysAndValues.remove(0);

            keys = new ArrayList<>();
            values = new ArrayList<>();

            // Captions alternate between a key and its value
            for (int i = 0; i < keysAndValues.size(); i++) {

                // Even positions go to keys and odd positions to values. After the removal, [k1,
                // v1, k2, v2] gives keys [k1, k2] and values [v1, v2]. An odd count leaves keys
                // one entry longer than values.
                if (i % 2 == 0) {
                    keys.add(keysAndValues.get(i));
                } else {
                    values.add(keysAndValues.get(i));
                }
            }

            invoices = new ArrayList<>();

            // results is read here without a null check. Captions present but no rows makes this
            // loop throw, and the outer catch swallows it.
            for (int i = 0; i < results.size(); i++) {

                InvoiceItem invoice = new InvoiceItem();

                // Each row needs at least two cells: cell 0 becomes the label and cell 1 the
                // value.
                invoice.setValue(results.get(i)[1]);
                invoice.setLabel(results.get(i)[0]);

                invoices.add(invoice);
            }

            // An empty row list reaches the else branch and shows the same toast as a missing
            // caption list.
            if (invoices != null && invoices.size() > 0) {
                Intent intent = new Intent(activity, OgeroInvoiceResultsActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("ogeroArray", invoices);
                extras.putSerializable("ogeroKeys", keys);
                extras.putSerializable("ogeroVals", values);
                intent.putExtras(extras);
                activity.startActivity(intent);

            } else {
                AppHelper.showToast(activity, "Cannot get bill...Try again later");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        try {
            // Without network the task still runs. progress stays null and is not dismissed later.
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
