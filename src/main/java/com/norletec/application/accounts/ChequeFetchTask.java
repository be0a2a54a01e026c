/*
 * Fetches one cheque-related record for an account in the background and then decides what to
 * show. The mode flag picks the enquiry name and which entries of the filter array gate the
 * request and the follow-up step. onPreExecute opens a progress spinner, and doInBackground posts
 * the enquiry and turns the first row of the XML reply into a UserResponse held in results.
 * onPostExecute closes the spinner, then either hands results to a ChequeImageTask or itself opens
 * the cheque dialog or shows a toast. The results list is the object passed on to that next task,
 * which appends to it.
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

public class ChequeFetchTask extends BusyAsyncTask {

    Activity activity;
    String accountNo;
    String branchCode;
    String userId;

    LinearLayout bodyLayout;
    String[] filters;
    /**
     * Holds at most one parsed reply from this task; the same list object is handed to
     * ChequeImageTask, which appends its own reply to it.
     */
    ArrayList<com.norletec.application.model.UserResponse> results;
    CheckImageDialog chequeDialog;
    /**
     * When false, the code uses the BLF.ARC.CUS.STMTBOOK.MYBLF enquiry and filters[6] and
     * filters[7]; when true, it uses BLF.ARC.CHEQUE.MYBLF with filters[5] and filters[6].
     */
    boolean chequeMode;

    public ChequeFetchTask(Activity activity, String accountNo, String branchCode, String[] filters, boolean chequeMode) {
        this.activity = activity;

        this.accountNo = accountNo;
        this.branchCode = branchCode;
        this.filters = filters;
        this.chequeMode = chequeMode;

        // The user name comes from LoginTask2 when the SMS preference is set, and from LoginTask3
        // otherwise; it is read once here and sent as the user parameter.
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();

        bodyLayout = (LinearLayout) activity.findViewById(R.id.swiftBodyLin);
        results = new ArrayList<UserResponse>();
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
            // Starts empty so that when the gating filter is blank no request is sent, the parse
            // block below is skipped and results stays empty.
            String response = "";
            if (!chequeMode) {
                // A blank or whitespace-only filters[6] skips the request entirely; filters needs
                // at least seven entries for this check.
                if (!filters[6].trim().isEmpty()) {

                    String[] names = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                    // routineArgs joins a leading 1 with the branch and account, e.g. branch 001
                    // and account 12345 give 1_001_12345; ChequeImageTask sends the same with a
                    // leading 2.
                    String[] values = new String[]{"post", "OFS.ENQUIRY", "1_" + branchCode + "_" + accountNo, "globusCommand", "BLF.ARC.CUS.STMTBOOK.MYBLF", "DRILL", userId};

                    data = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        data.add(new BasicNameValuePair(names[i], values[i]));
                    }
                    // postRequest receives both this task and a new task built from the same
                    // arguments; its reply text becomes response.
                    response = CookieStore2.postRequest(activity, url, data, AppPreferences.getInstance(activity).isSms(), this, new ChequeFetchTask(activity, accountNo, branchCode, filters, chequeMode));


                }
            } else {
                // In cheque mode the gate moves to filters[5].
                if (!filters[5].trim().isEmpty()) {

                    String[] names = new String[]{"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
                    String[] values = new String[]{"post", "OFS.ENQUIRY", "1_" + branchCode + "_" + accountNo, "globusCommand", "BLF.ARC.CHEQUE.MYBLF", "DRILL", userId};
                    data = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        data.add(new BasicNameValuePair(names[i], values[i]));
                    }
                    response = CookieStore2.postRequest(activity, url, data, AppPreferences.getInstance(activity).isSms(), this, new ChequeFetchTask(activity, accountNo, branchCode, filters, chequeMode));

                }
            }
            BankingUtils.logEvent("RECTOO", ">>>>" + response);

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
                // Only keys and the first entry of valueRows are used below; the other handler
                // lists are just kept in fields.
                dataRows = handler.rows;
                keys = handler.headers;
                labels = handler.captions;
                valueRows = handler.tables;

                JSONObject json = new JSONObject();
                // Pairs each header with the same column of the first value row, e.g. headers [A,
                // B] and first row {x, y} give {A: x, B: y}. An empty valueRows or a short row
                // throws, the catch absorbs it, and results stays empty.
                for (int i = 0; i < keys.size(); i++) {
                    json.put(keys.get(i), valueRows.get(0)[i]);

                }

                UserResponse res = UserResponse.fromJson(json);
                results.add(res);
            }


        } catch (Exception e) {
            // Any network or parse failure is only logged; onPostExecute then works from whatever
            // results holds.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {

            // The spinner is dismissed only while the activity is still alive.
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
            if (!chequeMode) {
                // A non-blank filters[7] chains the second request, and the same results list goes
                // along so that task sees this reply.
                if (!filters[7].trim().isEmpty()) {
                    ChequeImageTask task = new ChequeImageTask(activity, accountNo, branchCode, filters, results, chequeMode);
                    task.execute();
                } else {
                    // Without a follow-up, the dialog needs exactly one result whose response
                    // starts with the 1~|~ prefix; every other case ends in the toast.
                    if (results == null || results.size() != 1) {
                        AppHelper.showToast(activity, "No cheque images available.");
                    } else {
                        if (results.get(0).getResponse().startsWith("1~|~")) {
                            // Avoids showing a second dialog while one is already attached.
                            if (chequeDialog == null || !chequeDialog.isAdded()) {
                                chequeDialog = CheckImageDialog.newInstance(results);
                                chequeDialog.show(activity.getFragmentManager(), "Check your cheques Dialog");
                            }
                        } else {
                            AppHelper.showToast(activity, "No cheque images available.");
                        }
                    }


                }
            } else {
                // In cheque mode filters[6] plays the role filters[7] has above.
                if (!filters[6].trim().isEmpty()) {
                    ChequeImageTask task = new ChequeImageTask(activity, accountNo, branchCode, filters, results, chequeMode);
                    task.execute();
                } else {
                    if (results == null || results.size() != 1) {
                        AppHelper.showToast(activity, "No cheque images available.");
                    } else {
                        if (results.get(0).getResponse().startsWith("1~|~")) {
                            if (chequeDialog == null || !chequeDialog.isAdded()) {
                                chequeDialog = CheckImageDialog.newInstance(results);
                                chequeDialog.show(activity.getFragmentManager(), "Check your cheques Dialog");
                            }
                        } else {
                            AppHelper.showToast(activity, "No cheque images available.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Shown before the request starts; onPostExecute dismisses it.
            progressDialog = ProgressHelper.showProgress(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
