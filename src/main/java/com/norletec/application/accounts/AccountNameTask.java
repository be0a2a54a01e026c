/*
 * Fetches the signed-in user's account-name enquiry rows in the background and shows them in the
 * activity's list view. The constructor looks up the swipe layout, the empty-state text and the
 * list. It also takes the user name from LoginTask3 or LoginTask2, depending on the SMS
 * preference. onPreExecute shows a progress dialog unless silent. doInBackground posts the enquiry
 * and parses the XML reply through JsonRowHandler into rows and summary. onPostExecute then binds
 * the rows to a StandingOrderAdapter or shows the empty-state text.
 */
package com.norletec.application.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.StandingOrderAdapter;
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

public class AccountNameTask extends BusyAsyncTask implements View.OnClickListener {

    /**
     * Written only in onPostExecute from the parsed summary, so it is meaningful only after the
     * task has finished.
     */
    public boolean hasData = false;
    /**
     * summary starts as a non-null string so onPostExecute can pass it on even when parsing throws
     * before it is assigned.
     */
    String userId, summary = "";
    Activity activity;
    SwipeRefreshLayout swipeRefresh;
    ACProgressFlower progressDialog;
    ListView accountList;
    TextView noDataView;
    /**
     * Filled from the row handler in doInBackground and left null if the request or parse throws;
     * onPostExecute treats null the same as an empty list.
     */
    ArrayList<String[]> rows;
    public boolean loading, silent;

    public AccountNameTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
        swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        noDataView = (TextView) activity.findViewById(R.id.noDataTxt);
        accountList = (ListView) activity.findViewById(R.id.accList);
        // The SMS login flow and the other login flow keep the user name in different classes, so
        // the preference decides which one supplies userId.
        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            String urlStr = VersionCheckTask.getApiUrl();
            JsonRowHandler rowHandler = new JsonRowHandler();
            // fields and values are parallel arrays where entry i of each becomes one form
            // parameter, so both must keep the same length and order.
            String[] fields = {"method", "requestType", "routineName", "routineArgs", "command",
                    "enqname", "enqaction", "user"};
            String[] values = {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML", "NONE",
                    "globusCommand", "BLF.AI.ACC.NAME", "SELECTION", userId};
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < fields.length; i++) {
                nameValuePairs.add(new BasicNameValuePair(fields[i], values[i]));
            }
            // The reply body comes back as a string; a freshly constructed task with the same
            // activity and silent flag is passed alongside this one.
            String resp = CookieStore2.sendRequest(activity, urlStr, nameValuePairs, AppPreferences.getInstance(activity).isSms(), this,
                    new AccountNameTask(activity, silent));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            // External general and parameter entities are switched off before parsing, so entity
            // references in the reply are not resolved from outside sources.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(rowHandler);

            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            inStream.setCharacterStream(new StringReader(resp));
            xr.parse(inStream);
            rows = rowHandler.rows;
            // Only the first result's text is kept; if the handler collected no results, get(0)
            // throws and is caught below, but rows has already been assigned.
            summary = rowHandler.results.get(0).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is always null; everything onPostExecute needs travels through the fields.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The dialog is dismissed only while the activity is still alive, but the list update
            // below runs either way.
            if (!activity.isFinishing()) {
                if (!silent && progressDialog != null)
                    progressDialog.dismiss();
            }
            hasData = !AppHelper.isIndexBelowTotal(summary);
            // A failed request (rows null) and an empty reply both land in the else branch with
            // the toast and the empty-state text.
            if (rows != null && rows.size() != 0) {
                StandingOrderAdapter adapter = new StandingOrderAdapter(activity, rows);
                accountList.setAdapter(adapter);
                accountList.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                accountList.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "Something went wrong...try again later");
            }
            // Stops the pull-to-refresh spinner in both branches.
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            loading = true;
            // Without a network only a toast is shown; onPreExecute does not cancel, so
            // doInBackground still runs.
            if (AppHelper.isNetworkAvailable(activity)) {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
