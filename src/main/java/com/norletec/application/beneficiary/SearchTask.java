/*
 * Runs a beneficiary lookup in the background and shows the matches in a list. The constructor
 * switches the screen to the search list and picks the user id. onPreExecute shows a progress
 * dialog when the network is up. doInBackground posts an enquiry built from the search type and
 * text, then parses the XML reply into rows. onPostExecute binds those rows to the search list or
 * shows a toast. The results and messages fields carry the parsed data from the background step to
 * the UI step, so they are only meaningful after doInBackground has run.
 */
package com.norletec.application.beneficiary;

import android.app.Activity;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.adapters.BicSearchAdapter;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SearchTask extends BusyAsyncTask {
    ListView listView;
    ListView searchListView;
    ACProgressFlower progressDialog;
    Activity activity;
    String searchText;
    String userId = "", company = "", companyId = "", searchType;
    /**
     * Parsed rows from the reply; stays null if the request or parse throws, which onPostExecute
     * treats as no matches.
     */
    public ArrayList<String[]> results;
    public ArrayList<String> messages;

    public SearchTask(Activity activity, String searchText, String company, String companyId, String searchType)
    {
        this.activity = activity;
        this.searchText = searchText;
        this.company = company;
        this.companyId = companyId;
        this.searchType = searchType;
        // Building the task already changes the UI: the search list is shown and the regular list
        // hidden before the task is executed.
        this.searchListView = (ListView) activity.findViewById(R.id.swiftListSearchView);
        this.searchListView.setVisibility(View.VISIBLE);
        this.listView = (ListView) activity.findViewById(R.id.swiftListView);
        this.listView.setVisibility(View.GONE);
        // The user name comes from LoginTask3 for a non-SMS session and from LoginTask2 for an SMS
        // session; the same isSms flag is later passed to sendPost.
        if(!AppPreferences.getInstance(activity).isSms())
        {
            this.userId = LoginTask3.getUserName();
        }
        else
        {
            this.userId = LoginTask2.getUsername();
        }
    }


    @Override
    protected String doInBackground(Void... params) {
        String output = "";
        try {
            String server = VersionCheckTask.getApiUrl();
            JsonRowHandler jsonRowHandler = new JsonRowHandler();
            String[] keys = null;
            String[] values = null;
            // Only "Swift" and "Bank" are handled; any other type leaves keys null, the loop below
            // throws, the catch swallows it and onPostExecute reports no matches.
            if(searchType.equals("Swift"))
            {
                 keys = new String[]{"method", "requestType", "routineArgs"
                        , "application", "command", "enqname", "enqaction", "companyId", "company", "user",};
                 // The uppercased text gets dots only after it here, e.g. "abc" gives "ENQUIRY_@ID
                 // LK ABC..."; the Bank branch also puts dots before it, giving "ENQUIRY_@ID LK
                 // ...ABC...".
                 values = new String[]{"post", "OFS.ENQUIRY", "ENQUIRY_@ID LK " + searchText.toUpperCase() + "...",
                         "BENEFICIARY", "globusCommand", "BLF.AI.BIC",
                         "DROPDOWN", companyId, company, userId};
            }
            else if(searchType.equals("Bank"))
            {
                keys = new String[]{"method", "requestType", "routineArgs"
                        , "application", "command", "enqname", "enqaction", "companyId", "company", "user",};
                values = new String[]{"post", "OFS.ENQUIRY", "ENQUIRY_@ID LK ..." + searchText.toUpperCase() + "...",
                        "BENEFICIARY", "globusCommand", "BLF.AI.COUNTRY",
                        "DROPDOWN", companyId, company, userId};
            }
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // keys and values are paired by index, so both arrays must keep the same length and
            // order.
            for (int i = 0; i < keys.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }
            // Besides the form fields, sendPost receives this task and a new task built from the
            // same arguments; the string it returns is what gets parsed.
            output = CookieStore2.sendPost(activity, server, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this, new SearchTask(activity, searchText, company, companyId, searchType));
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(jsonRowHandler);
            InputSource source = new InputSource();
            source.setEncoding("UTF-8");
            source.setCharacterStream(new StringReader(output));
            // android.util.Xml parses the reply string straight into jsonRowHandler, which fills
            // the rows and headers read below.
            Xml.parse(output, jsonRowHandler);
            results = jsonRowHandler.rows;
            messages = jsonRowHandler.headers;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The dialog exists only if onPreExecute found a network, and it is left alone once
            // the activity is finishing.
            if(! activity.isFinishing() && progressDialog != null){
                progressDialog.dismiss();
            }
            if(results != null && results.size() > 0) {
                this.searchListView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                // The adapter gets the search type and an empty list alongside the rows.
                BicSearchAdapter adapter = new BicSearchAdapter(this.activity, results, searchType, new ArrayList<>() );
                searchListView.setAdapter(adapter);
            }
            else
            {
                AppHelper.showToast(this.activity, "No matches found");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try
        {
            // Without a network no dialog is created, but the framework still goes on to
            // doInBackground.
            if(AppHelper.isNetworkAvailable(this.activity))
            {
                progressDialog = ProgressHelper.showProgress(this.activity);
            }
            else {
                AppHelper.showNoInternetToast(activity);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
