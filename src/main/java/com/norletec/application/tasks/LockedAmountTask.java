/*
 * Runs a locked-amount enquiry for one account, customer and card, posting a form and parsing the
 * XML reply into header and row lists, then passes the rows with a non-empty first cell to a
 * three-argument callback. The constructor picks the user id by the SMS preference. doInBackground
 * fills the headers and rows fields, or empty lists on any failure, and onPostExecute reads them
 * on the UI thread after dismissing the dialog that onPreExecute may have shown.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.view.View;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.accounts.BusyAsyncTask;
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

public class LockedAmountTask extends BusyAsyncTask implements View.OnClickListener {
    Activity activity;
    ACProgressFlower progressDialog;
    ArrayList<String[]> rows,filteredRows;
    ArrayList<String> headers;

    ThreeArgCallback callback;
    String accountNo,customerId,cardNo;
    String userId;

    public LockedAmountTask(Activity activity, String accountNo,String customerId,String cardNo, ThreeArgCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.accountNo=accountNo;
        this.customerId=customerId;
        this.cardNo=cardNo;
        AppPreferences prefs=AppPreferences.getInstance(activity);
        // The user id comes from a different login task depending on the SMS preference, the same
        // flag later passed to postForm.
        if(!prefs.isSms())
            userId= LoginTask3.getUserName();
        else
            userId=LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String url = VersionCheckTask.getApiUrl();
            JsonRowHandler handler = new JsonRowHandler();
            // keys and values are parallel arrays of 22 entries paired by index, so an entry added
            // to one needs its partner at the same position in the other. Each of the four
            // criteria is a fieldName, operand, value and sort group; the fourth has an empty
            // value.
            String[] keys={"method", "requestType", "command", "enqname", "enqaction", "user", "fieldName:1:1:1", "operand:1:1:1", "value:1:1:1", "sort:1:1:1", "fieldName:2:1:1", "operand:2:1:1", "value:2:1:1", "sort:2:1:1", "fieldName:3:1:1", "operand:3:1:1", "value:3:1:1", "sort:3:1:1", "fieldName:4:1:1", "operand:4:1:1", "value:4:1:1", "sort:4:1:1"};
            String []values={"post", "OFS.ENQUIRY", "globusCommand", "BLF.AI.LOCKED.AMT", "RUN", userId,
                                "ACCOUNT.NO","EQ",accountNo,"none","CUS.ID","EQ",customerId,"none","CARD.NO","EQ",cardNo,"none",
                                "NO.SORT.OPTION","EQ","","none"};
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            for(int i=0;i<keys.length;i++){
                nameValuePairs.add(new BasicNameValuePair(keys[i],values[i]));
            }

            String result = CookieStore2.postForm(activity, url, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new LockedAmountTask(activity, accountNo,customerId,cardNo, callback));
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Both features are turned off so the parser does not resolve external general or
            // parameter entities declared in the reply.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(handler);
            // Parse
            InputSource is = new InputSource();
            is.setEncoding("UTF-8");
            // With a character stream set, SAX reads the characters directly and the encoding set
            // above is not used to decode them.
            is.setCharacterStream(new StringReader(result));
            xr.parse(is);

            headers = handler.headers;
            rows = handler.rows;

        } catch (Exception e) {
            e.printStackTrace();
            // Empty lists on failure let onPostExecute run its loops normally and hand the
            // callback an empty list.
            headers = new ArrayList<>();
            rows = new ArrayList<>();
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

            // The five empty cells make a placeholder row at index 0; its empty first cell means
            // the filter below always drops it again.
            String [] finalRow=new String[5];
            for(int i=0;i<finalRow.length;i++){
                finalRow[i]="";
            }
            rows.add(0,finalRow);

            // The inner loop never reads j; it only makes removal depend on headers being
            // non-empty, so with no headers no row is removed here. Otherwise empty rows and rows
            // starting with "No Records Found" are removed, and i-- keeps the next row from being
            // skipped.
            for(int i=0;i<rows.size();i++){
                for(int j=0;j<headers.size();j++){
                    if(rows.get(i).length==0||rows.get(i)[0].equals("No Records Found")){
                        rows.remove(i);
                        i--;
                        break;
                    }
                }
            }
            filteredRows=new ArrayList<>();
            // Keeps only rows whose first cell is non-empty: [placeholder, ["12.50", ...], ["",
            // ...]] yields one row.
            for(int i=0;i<rows.size();i++){
                System.out.println("rsult" + ">>>>>>>>>" + rows.get(i)[0]);
                if(!rows.get(i)[0].equals("")){
                    filteredRows.add(rows.get(i));
                }
            }
                    // Only the first argument carries data; the other two are always null.
                    callback.accept(filteredRows, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Offline, only a toast is shown; the task is not cancelled, so doInBackground still
            // attempts the request.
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
