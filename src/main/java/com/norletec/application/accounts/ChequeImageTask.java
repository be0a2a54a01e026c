/*
 * Fetches a second cheque-related record for an account and merges it with what ChequeFetchTask
 * already placed in the shared results list. It appends the first row of its own XML reply as a
 * UserResponse. It then shows the cheque dialog with the entries whose response starts with 1~|~,
 * or a toast when none do. The request differs from ChequeFetchTask's only in the leading 2 of
 * routineArgs, and the mode flag picks the enquiry name.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.widget.LinearLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.fragments2.CheckImageDialog;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.UserResponse;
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

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChequeImageTask extends BusyAsyncTask {

    Activity activity;
    String accountNo;
    String branchCode;
    String userId;

    LinearLayout bodyLayout;
    String[] filters;
    /**
     * This is the list received from the caller, not a copy, so entries appended here and removed
     * in onPostExecute change the caller's list too.
     */
    ArrayList<com.norletec.application.model.UserResponse> results;
    CheckImageDialog chequeDialog;
    /**
     * Collects each raw reply, including null, before any parsing.
     */
    ArrayList<String> responses;
    boolean chequeMode;

    public ChequeImageTask(Activity activity, String accountNo, String branchCode, String[] filters, ArrayList<com.norletec.application.model.UserResponse> results, boolean chequeMode) {
        this.activity = activity;

        this.accountNo = accountNo;
        this.branchCode = branchCode;
        this.filters = filters;
        this.chequeMode = chequeMode;
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();

        bodyLayout = (LinearLayout) activity.findViewById(R.id.swiftBodyLin);
        responses = new ArrayList<String>();
        this.results = results;
    }

    ACProgressFlower progressDialog;
    ArrayList<String[]> dataRows;
    ArrayList<String> keys;
    ArrayList<String> labels;
    ArrayList<String[]> valueRows;

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();

            List<NameValuePair> data;
            String response;
            // Unlike ChequeFetchTask, no filter entry gates the request; the caller has already
            // checked one before starting this task.
            if (!chequeMode) {

                String[] names = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                // routineArgs starts with 2 here, e.g. branch 001 and account 12345 give
                // 2_001_12345.
                String[] values = new String[]{"post", "OFS.ENQUIRY", "2_" + branchCode + "_" + accountNo, "globusCommand", "BLF.ARC.CUS.STMTBOOK.MYBLF", "DRILL", userId};

                data = new ArrayList<NameValuePair>();
                for (int i = 0; i < names.length; i++) {
                    data.add(new BasicNameValuePair(names[i], values[i]));
                }


                // postRequest receives this task and a new one built from the same arguments,
                // including the shared results list.
                response = CookieStore2.postRequest(activity, url, data, AppPreferences.getInstance(activity).isSms(), this, new ChequeImageTask(activity, accountNo, branchCode, filters, results, chequeMode));
            } else {
                String[] names = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                String[] values = new String[]{"post", "OFS.ENQUIRY", "2_" + branchCode + "_" + accountNo, "globusCommand", "BLF.ARC.CHEQUE.MYBLF", "DRILL", userId};

                data = new ArrayList<NameValuePair>();
                for (int i = 0; i < names.length; i++) {
                    data.add(new BasicNameValuePair(names[i], values[i]));
                }
                response = CookieStore2.postRequest(activity, url, data, AppPreferences.getInstance(activity).isSms(), this, new ChequeImageTask(activity, accountNo, branchCode, filters, results, chequeMode));

            }
            // The reply is recorded before the null check, so a null reply is still added.
            responses.add(response);
            BankingUtils.logEvent("VERSOO", ">>>>" + response);

            if (response != null && !response.isEmpty()) {
                JsonRowHandler handler = new JsonRowHandler();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                XMLReader xmlReader = factory.newSAXParser().getXMLReader();
                // External general and parameter entities are switched off, so entity references
                // in the reply are not resolved from outside sources.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(handler);

                InputSource is = new InputSource();
                is.setEncoding("UTF-8");

                StringReader sr = new StringReader(response);
                is.setCharacterStream(sr);
                xmlReader.parse(is);
                dataRows = handler.rows;
                keys = handler.headers;
                labels = handler.captions;
                valueRows = handler.tables;

                JSONObject json = new JSONObject();
                // Maps header i to column i of the first value row; a missing row throws into the
                // catch, and nothing is appended.
                for (int i = 0; i < keys.size(); i++) {
                    json.put(keys.get(i), valueRows.get(0)[i]);

                }

                UserResponse res = UserResponse.fromJson(json);
                // Appended after any entry ChequeFetchTask added, so when both tasks succeed this
                // reply sits at index 1.
                results.add(res);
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

            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // Throws on an empty list, which ends in the "no images" toast below
            results.get(0).getResponse();
            if (results.size() > 0) {
                // With one entry, the dialog opens only if that entry starts with 1~|~.
                if (results.size() == 1) {
                    if (results.get(0).getResponse().startsWith("1~|~")) {
                        if (chequeDialog == null || !chequeDialog.isAdded()) {
                            chequeDialog = CheckImageDialog.newInstance(results);
                            chequeDialog.show(activity.getFragmentManager(), "Check your cheques Dialog");
                        }
                    } else {
                        AppHelper.showToast(activity, "No cheque images available.");
                    }
                } else {
                    // With two or more entries, only the first two are checked; if both match, the
                    // whole results list goes to the dialog.
                    if (results.get(0).getResponse().startsWith("1~|~") && results.get(1).getResponse().startsWith("1~|~")) {
                        if (chequeDialog == null || !chequeDialog.isAdded()) {
                            chequeDialog = CheckImageDialog.newInstance(results);
                            chequeDialog.show(activity.getFragmentManager(), "Check your cheques Dialog");
                        }

                    } else if (!(results.get(0).getResponse().startsWith("1~|~")) && !(results.get(1).getResponse().startsWith("1~|~"))) {
                        AppHelper.showToast(activity, "No cheque images available.");
                    } else {
                        // If exactly one of the two matches, the other is removed, e.g. if index 0
                        // fails and index 1 matches, index 0 goes and the dialog gets only the
                        // matching entry.
                        if (results.get(0).getResponse().startsWith("1~|~"))
                            results.remove(1);
                        else
                            results.remove(0);


                        if (chequeDialog == null || !chequeDialog.isAdded()) {
                            chequeDialog = CheckImageDialog.newInstance(results);
                            chequeDialog.show(activity.getFragmentManager(), "Check your cheques Dialog");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, including the empty-list throw above, ends with the same message
            // the branches show.
            AppHelper.showToast(activity, "No cheque images available.");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog = ProgressHelper.showProgress(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
