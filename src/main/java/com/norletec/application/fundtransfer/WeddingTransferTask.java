/*
 * Fetches the BLF.E.GET.WEDDING.SIDE dropdown for one customer and passes the parsed rows to a
 * ThreeArgCallback. The constructor reads session values from the Bundle and looks up the form's
 * views. doInBackground posts an OFS.ENQUIRY whose routine arguments select CUSTOMER.NO equal to
 * tabv3, then parses the XML reply with a JsonRowHandler into row and header lists. onPostExecute
 * dismisses the progress dialog and hands the rows to the callback, with null as the other two
 * arguments.
 */
package com.norletec.application.fundtransfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ThreeArgCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeddingTransferTask extends BusyAsyncTask implements View.OnClickListener {
    ACProgressFlower progressDialog;
    Activity activity;
    String tabValue3;
    String[] firstRow, secondRow, thirdRow;
    LinearLayout debitAccLayout, weddingAccLayout, currencyLayout, mobileLayout,
            weddingSideLayout, giftFromLayout, submitLayout;
    Spinner weddingSideSpinner, currencySpinner;

    /**
     * Header names from the parsed reply, set in doInBackground alongside accountRows.
     */
    ArrayList<String> weddingSides;

    EditText amountInput, weddingAccInput, mobileInput;
    String companyId, tabValue1, tabValue2, tabValue4, sessionKey, userId;
    /**
     * Rows from the reply. The field is null when the request or the parse failed, and it is
     * passed to the callback either way.
     */
    ArrayList<String[]> accountRows;
    String tabValue9;

    Bundle bundle;
    AccountSummary weddingInfo;

    ThreeArgCallback resultCallback;
    ArrayList<String> allowedNames;

    String unusedText;
    String selectedSide;

    public WeddingTransferTask(Activity activity, Bundle bundle, ArrayList<String> allowedNames,
                               ThreeArgCallback resultCallback) {
        this.activity = activity;
        this.bundle = bundle;
        this.allowedNames = allowedNames;
        this.resultCallback = resultCallback;
        // Bundle.getString returns null for a missing key, so an absent tabv3 is sent as the text
        // "null" in the selection.
        userId = bundle.getString("user");
        sessionKey = bundle.getString("key");
        companyId = bundle.getString("companyId");
        tabValue1 = bundle.getString("tabv1");
        tabValue2 = bundle.getString("tabv2");
        tabValue3 = bundle.getString("tabv3");
        tabValue4 = bundle.getString("tabv4");
        tabValue9 = bundle.getString("tabv9");

        // Views are looked up when the task is built, so the form's layout must already be set.
        // The copy built in doInBackground repeats these lookups.
        debitAccLayout = (LinearLayout) activity.findViewById(R.id.pickDebitAccLin);
        weddingAccLayout = (LinearLayout) activity.findViewById(R.id.pickWeddingAccLin);
        weddingSideLayout = (LinearLayout) activity.findViewById(R.id.pickWeddingSideLin);
        currencyLayout = (LinearLayout) activity.findViewById(R.id.pickCurrLin);
        giftFromLayout = (LinearLayout) activity.findViewById(R.id.toAddLin);
        mobileLayout = (LinearLayout) activity.findViewById(R.id.mobileLin);
        submitLayout = (LinearLayout) activity.findViewById(R.id.submitLin);
        weddingSideSpinner = (Spinner) activity.findViewById(R.id.weddingSideSpinner);
        amountInput = (EditText) activity.findViewById(R.id.amountInput);
        weddingAccInput = (EditText) activity.findViewById(R.id.weddingAccInput);
        mobileInput = (EditText) activity.findViewById(R.id.mobileNumberInput);
        currencySpinner = (Spinner) activity.findViewById(R.id.currSpinner);
    }

    /**
     * Returns the giftFromInput text of each child row of giftFromLayout, in child order. Every
     * child must contain that view, or findViewById yields null and getText throws.
     */
    private ArrayList<String> collectGiftFromInputs() {
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < giftFromLayout.getChildCount(); i++) {
            View child = giftFromLayout.getChildAt(i);
            EditText input = (EditText) child.findViewById(R.id.giftFromInput);
            values.add(input.getText().toString());
        }
        return values;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String method = "post";
            String requestType = "OFS.ENQUIRY";
            String version = ",AI.WEDDING";
            String[] applications = new String[]{"FUNDS.TRANSFER"};
            String context = "";

            String application = "";

            // applications has one entry, so the body runs once. Each pass overwrites accountRows
            // and weddingSides, so only the last reply is kept.
            for (int i = 0; i < applications.length; i++) {
                // With tabv3 "1001" the routineArgs value is "ENQUIRY_CUSTOMER.NO EQ 1001".
                context = "ENQUIRY_CUSTOMER.NO EQ " + tabValue3;
                application = applications[i];
                String link = VersionCheckTask.getApiUrl();

                JsonRowHandler ob = new JsonRowHandler();
                String[] w = new String[]{
                        "method", "requestType", "routineArgs", "application",
                        "version", "command", "enqname", "enqaction", "user"
                };
                String[] q = new String[]{method,
                        requestType, context, application, version, "globusCommand",
                        "BLF.E.GET.WEDDING.SIDE", "DROPDOWN", userId};

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (int i2 = 0; i2 < w.length; ++i2) {
                    pairs.add(new BasicNameValuePair(w[i2], q[i2]));
                }

                // sendRequest also receives this task and a new task built from the same bundle,
                // names and callback.
                String response = CookieStore2.sendRequest(activity, link, pairs, AppPreferences.getInstance(activity).isSms(),
                        this,
                        new WeddingTransferTask(activity, bundle, allowedNames, resultCallback));

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                ContentHandler mhandler = ob;
                xr.setContentHandler(mhandler);

                InputSource mis = new InputSource();
                mis.setEncoding("UTF-8");
                mis.setCharacterStream(new StringReader(response));
                xr.parse(mis);
                this.accountRows = ((JsonRowHandler) mhandler).rows;//Actually wedding sides

                // headers is read from the same handler instance after parsing.
                this.weddingSides = ob.headers;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }


            // This runs even when the request failed, passing null rows. A finishing activity only
            // skips the dismissal, not the callback.
            resultCallback.accept(accountRows, null, null);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
        switch (view) {


        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without network only a toast is shown, and the task still runs doInBackground.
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
