/*
 * Runs a server enquiry filtered by the customer's CIF and hands the resulting rows to a
 * three-argument listener. The constructor reads the user name once, from the retail or corporate
 * login depending on the stored corporate flag. doInBackground posts fourteen form fields, then
 * parses the XML reply with a SAX handler that yields a summary, column headers and rows.
 * onPostExecute dismisses the progress dialog, prepends a blank row, removes empty and "No Records
 * Found" rows, and passes the list to the listener.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.model.AccountSummary;
import com.norletec.application.parser.JsonRowHandler;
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

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EnquiryTask extends BusyAsyncTask implements View.OnClickListener {
    AccountSummary enquiry;
    /**
     * Null until a parse succeeds; onPostExecute uses null as its error signal.
     */
    ArrayList<String[]> rows;
    ArrayList<String> headers;
    Activity activity;
    ACProgressFlower progressDialog;
    ThreeArgCallback listener;
    String user;

    public EnquiryTask(Activity activity, ThreeArgCallback listener) {
        this.activity = activity;
        this.listener = listener;

        // The name is captured at construction, so it reflects the login state at the moment the
        // task is built.
        if(!AppPreferences.getInstance(activity).isCorporate())
            user = LoginTask3.getUserName();
        else
            user = LoginTask2.getUsername();
    }


    @Override
    protected String doInBackground(Void... params) {
        String url, response;
        try {
            url = VersionCheckTask.getApiUrl();
            JsonRowHandler statementHandler = new JsonRowHandler();
            // names and values are parallel arrays of 14 entries, paired by index. Adding a field
            // means extending both arrays and the loop bound below.
            final String[] names = {"method", "requestType", "command",
                    "enqname", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1",
                    "sort:1:1:1","fieldName:2:1:1", "operand:2:1:1", "value:2:1:1",
                    "sort:2:1:1"};

            // The first filter matches field CUSTOMER equal to the stored CIF; the second filter's
            // value is left empty.
            final String[] values = {"post", "OFS.ENQUIRY", "globusCommand",
                    "BLF.AI.LIST.STMT.AC", "RUN", user, "CUSTOMER", "EQ",
                    AppPreferences.getInstance(activity).getCif(), "none", "NO.SORT.OPTION", "EQ",
                    "", "none"};

            List<NameValuePair> args = new ArrayList<>();
            for ( int i =0; i < 14; i++){
                args.add(new BasicNameValuePair(names[i], values[i]));
            }

            response = CookieStore2.postRequest(activity, url , args, AppPreferences.getInstance(activity).isCorporate(), this, new EnquiryTask(activity, listener));

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External general and parameter entities are turned off before parsing, so entity
            // references in the reply are not resolved from outside sources.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(statementHandler);
            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            inStream.setCharacterStream(new StringReader(response));
            xr.parse(inStream);
            // If any step above throws, these fields stay null; onPostExecute then shows an error
            // toast and the listener is not called.
            enquiry = statementHandler.result;
            headers = statementHandler.headers;
            rows = statementHandler.rows;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!this.activity.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
            if (rows == null) {
                AppHelper.showToast(activity, "An error has occured, try again later");
                return;
            }
            // The blank row always has five cells, whatever headers.size() is, and sits at index 0
            // ahead of the data.
            String[] emptyRow = new String[5];
            for(int i = 0; i < 5; i++)
                emptyRow[i] = "";
            rows.add(0, emptyRow);
            // Removes rows that are empty arrays or whose first cell is "No Records Found"; i--
            // re-checks the row that slid into the freed slot. The inner loop only repeats the
            // same test per header, so with no headers nothing is removed. Example: [blank, "No
            // Records Found"] becomes [blank].
            for(int i = 0; i < rows.size(); i++){
                for(int j = 0; j < headers.size(); j++){
                    if(rows.get(i).length==0 || rows.get(i)[0].equals("No Records Found")) {
                        rows.remove(i);
                        i--;
                        break;
                    }
                }
            }
            // Only rows reach the listener; the other two arguments are always null, and enquiry
            // and headers are not passed on.
            listener.accept(rows, null, null);
        } catch (Exception e) {
            // Failures here are only logged, and the listener is then not called.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            boolean network = AppHelper.isNetworkAvailable(this.activity);
            if (network) {
                progressDialog = ProgressHelper.showProgress(this.activity);
            } else {
                // Only a toast is shown; no flag is set, so doInBackground still attempts the
                // request.
                AppHelper.showNoInternetToast(this.activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
