package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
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

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RenewalOptionTask extends BusyAsyncTask implements View.OnClickListener {
    ACProgressFlower progressDialog;
    Activity activity;
    int requestType;
    /**
     * Set only when the reply parses. It stays null after any exception in doInBackground, and
     * onPostExecute then returns without a toast and without finishing the activity.
     */
    TransactionResult result;
    String userId, companyId, sessionKey, userSession;

    /**
     * Stores the request inputs. requestType picks which of the three value layouts doInBackground
     * sends.
     */
    public RenewalOptionTask(Activity activity, int requestType, String userId,
                             String companyId, String sessionKey) {
        this.activity = activity;
        this.requestType = requestType;
        this.userId = userId;
        this.companyId = companyId;
        this.sessionKey = sessionKey;
        // userSession is sent as the user parameter. It comes from LoginTask3 when the SMS
        // preference is off and from LoginTask2 when it is on.
        if (!AppPreferences.getInstance(activity).isSms()) {
            userSession = LoginTask3.getUserName();
        } else {
            userSession = LoginTask2.getUsername();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String link = VersionCheckTask.getApiUrl();
            String response = "";

            String method = "post";
            String command = "globusCommand";
            String ofsOperation = "PROCESS";
            String ofsOptions = "I";
            String version = ",BLF.AI.CHG.RENEWOPT";
            String application = "AZ.ACCOUNT";
            String product = "AZ";
            String[] names = null;
            String[] values = null;

            // focus and changedFields both name the RENEWAL.MODE field. The same name also carries
            // companyId later in the pairs.
            String focus =
                    "fieldName:RENEWAL.MODE:14";

            String changedFields = "fieldName:RENEWAL.MODE:14";

            String screenMode = "I";

            String RecordRead = "1";

            String comQualifier = "";
            String overQualifier = "";

            // names holds the parameter names and values their values at the same index, so both arrays must keep
            // 17 entries in the same order. Only the last two values differ by type: 0 sends
            // companyId, "", ""; 1 sends companyId, userId, ""; 2 sends companyId, "", userId.
            if (requestType == 0) {
                names = new String[]{
                        "method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "version", "application", "product", "focus", "changedFields", "screenMode",
                        "RecordRead", "user", "transactionId",
                        "fieldName:RENEWAL.MODE:14", "fieldName:NEW.PRIN.AMT:8",
                        "fieldName:ACCT.CUR.BAL:9"
                };

                values = new String[]{method, command, "OFS.APPLICATION", ofsOperation, ofsOptions,
                        version, application, product, focus, changedFields, screenMode,
                        RecordRead, userSession, sessionKey, companyId,
                        comQualifier,overQualifier};

            }
            else if (requestType == 1) {
                names = new String[]{
                        "method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "version", "application", "product", "focus", "changedFields", "screenMode",
                        "RecordRead", "user", "transactionId",
                        "fieldName:RENEWAL.MODE:14", "fieldName:NEW.PRIN.AMT:8",
                        "fieldName:ACCT.CUR.BAL:9"
                };

                values = new String[]{method, command, "OFS.APPLICATION", ofsOperation, ofsOptions,
                        version, application, product, focus, changedFields, screenMode,
                        RecordRead, userSession, sessionKey,
                        companyId,userId,comQualifier};

            }
            else if(requestType == 2) {
                names = new String[]{
                        "method", "command", "requestType", "ofsOperation", "ofsFunction",
                        "version", "application", "product", "focus", "changedFields", "screenMode",
                        "RecordRead", "user", "transactionId",
                        "fieldName:RENEWAL.MODE:14", "fieldName:NEW.PRIN.AMT:8",
                        "fieldName:ACCT.CUR.BAL:9"
                };

                values = new String[]{method, command, "OFS.APPLICATION", ofsOperation, ofsOptions,
                        version, application, product, focus, changedFields, screenMode,
                        RecordRead, userSession, sessionKey,
                        companyId,comQualifier, userId};

            }

            ResponseHandler responseHandler = new ResponseHandler();
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // A requestType other than 0, 1 or 2 leaves names null, so names.length throws here. The catch
            // below then leaves result null.
            for (int i = 0; i < names.length; ++i) {
                pairs.add(new BasicNameValuePair(names[i], values[i]));
            }

            // Besides the pairs and the SMS flag, sendRequest receives this task and a new task
            // built from the same four arguments. The constructor runs again for that copy and
            // re-reads the user name.
            response = CookieStore2.sendRequest(activity, link, pairs, AppPreferences.getInstance(activity)
                            .isSms(),
                    this, new RenewalOptionTask(activity, requestType, userId, companyId, sessionKey));

            SAXParserFactory spf2 = SAXParserFactory.newInstance();
            SAXParser sp2 = spf2.newSAXParser();
            XMLReader xr = sp2.getXMLReader();

            // Turning off both external-entity features stops the parser from loading external
            // entities that the reply refers to.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            ContentHandler handler = responseHandler;
            xr.setContentHandler(handler);
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(response));
            xr.parse(is2);
            // The handler's result field is read only after parse returns, so it reflects the
            // whole document.
            result = ((ResponseHandler) handler).result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because doInBackground returns null, onPostExecute's parameter is null. That method
        // reads this.result instead, since its parameter shadows the field.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // progressDialog is null when onPreExecute found no network. Dismissing is also
            // skipped once the activity is finishing.
            if (!activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            if (this.result == null) {
                return;
            }

            // A message equal to this text in any letter case is shown as is. Otherwise header and
            // detail are joined by a space, so header "Error" and detail "Invalid amount" give
            // "Error Invalid amount". The header is shown alone when detail is empty, and detail
            // alone when header is empty.
            if (this.result.getMessage().equalsIgnoreCase("Your TDA conditions have been modified.")) {
                AppHelper.showToast(activity, this.result.getMessage());
            } else {
                String header = this.result.getHeader();
                String detail = this.result.getDetail();
                if (!header.equals("")) {
                    if (!detail.equals(""))
                        AppHelper.showToast(activity, header + " " + detail);
                    else
                        AppHelper.showToast(activity, header);
                } else {
                    AppHelper.showToast(activity, detail);
                }
            }
            // Code 10 reaches the caller's onActivityResult. It is set after either toast branch,
            // but not after the early return or a thrown exception.
            activity.setResult(10);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {


        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Without network only a toast is shown. The task is not cancelled, so doInBackground
            // still runs.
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
