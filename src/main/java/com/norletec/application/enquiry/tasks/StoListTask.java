/*
 * Loads the list of standing orders into the activity's list view and wires swipe-to-refresh to
 * reload it. The constructor takes the swipe layout, list view and no-data label from the
 * activity. doInBackground posts seven fixed enquiry fields and parses the reply into results.
 * onPostExecute filters out placeholder rows, then either sets a StandingOrdersAdapter or shows
 * the no-data state. It also registers a refresh listener that starts a new silent StoListTask.
 * Silent runs show no progress dialog, and onPostExecute turns off the swipe spinner at its end.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.StandingOrdersAdapter;
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.parser.DataTable;
import com.norletec.application.parser.JsonRowHandler;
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

public class StoListTask extends BusyAsyncTask implements View.OnClickListener {
    ArrayList<String[]> results;
    Activity activity;
    boolean silent;
    ACProgressFlower progress;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    TextView noDataText;
    private DataTable handler;

    public StoListTask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;

        // These ids are looked up in the activity's current layout, so the task must be created
        // after that layout is set.
        refreshLayout = activity.findViewById(R.id.swipe);
        listView = activity.findViewById(R.id.STOList);
        noDataText = activity.findViewById(R.id.noDataTxt);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String url = null;
        String result = null;
        try {
            url = VersionCheckTask.getApiUrl();

            JsonRowHandler handler = null;
            handler = new JsonRowHandler();

            // The seven keys pair by index with the seven values, and the loop bound must match
            // both arrays.
            String[] keys = {"method", "requestType", "routineName", "routineArgs", "command", "enqname", "enqaction"};
            String[] vals = {"post", "OFS.ENQUIRY", "OS.GET.COMPOSITE.SCREEN.XML",
                    "NONE", "globusCommand", "BLF.AI.NOFILESTO.MYBLF", "SELECTION"};

            List<NameValuePair> params = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                params.add(new BasicNameValuePair(keys[i], vals[i]));
            }

            boolean sms = AppPreferences.getInstance(activity).isSms();

            // Besides this task, sendRequest is handed a new task built from the same activity and
            // silent flag.
            result = CookieStore2.sendRequest(activity, url, params, sms, this, new StoListTask(activity, silent));

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            reader.setContentHandler(handler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(result));

            reader.parse(inputSource);

            // If the request or the parse throws, results stays null and onPostExecute shows the
            // no-data state.
            results = handler.rows;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The return value is always null. The rows travel through the results field instead.
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {

        super.onPostExecute(result);

        try {

            if (!activity.isFinishing() && !silent && progress != null) {
                progress.dismiss();
            }

            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    // A row is dropped when its lowercased first cell is no records are found, no
                    // records found or n/a, or when the cell is empty. i is stepped back after
                    // each remove so the row that slid into the freed slot is checked too. A null
                    // first cell throws and skips the rest of the method, including stopping the
                    // spinner.
                    if (results.get(i)[0].toLowerCase().equals("no records are found") || results.get(i)[0].toLowerCase().equals("no records found") || results.get(i)[0].toLowerCase().equals("n/a") || results.get(i)[0].equals("")) {
                        results.remove(i);
                        i--;
                    }
                }
            }

            // Emptiness is judged after filtering, so a reply made only of placeholder rows shows
            // the no-data label and toast.
            if (results != null && results.size() > 0) {
                noDataText.setVisibility(View.GONE);
                StandingOrdersAdapter adapter = new StandingOrdersAdapter(activity, results, true);
                listView.setAdapter(adapter);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "No data found.");
            }

            // This listener is registered again on every completed load. A refresh starts a silent
            // task, whose own onPostExecute later replaces this listener with an equivalent one.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new StoListTask(activity, true).execute();
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // This stops the swipe spinner whether or not rows were found, as long as nothing
            // above has thrown.
            refreshLayout.setRefreshing(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        view.getId();

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        try {
            // Without network the task still runs. progress stays null, and a dialog is not
            // dismissed later.
            if (AppHelper.isNetworkAvailable(activity)) {

                if (!silent) {
                    progress = ProgressHelper.showProgress(activity);
                }

            } else {

                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
