/*
 * Fetches the follow-your-request enquiry rows, passes them to a caller-supplied callback, and
 * toggles a no-data label inside the given root view. The constructor looks up the swipe layout,
 * list and label once from rootView. doInBackground posts seven fixed enquiry fields and parses
 * the reply into the results field. onPostExecute drops placeholder rows, then either calls
 * listener.onResult or shows the no-data state. The silent flag only decides whether a progress
 * dialog is shown and later dismissed.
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
import com.norletec.application.accounts.BusyAsyncTask;
import com.norletec.application.parser.JsonRowHandler;
import com.norletec.application.tasks.VersionCheckTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;
import com.norletec.application.utils.ResultCallback;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FollowRequestListTask extends BusyAsyncTask implements View.OnClickListener {
    ArrayList<String[]> results;
    Activity activity;
    boolean silent;
    ACProgressFlower progress;
    /**
     * This receives the filtered rows on the UI thread. It is called without a null check, so it
     * must be set whenever rows are found.
     */
    public ResultCallback listener;
    View rootView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    TextView noDataText;

    public FollowRequestListTask(Activity activity, View rootView, boolean silent, ResultCallback listener) {
        this.activity = activity;
        this.silent = silent;
        this.listener = listener;

        this.rootView = rootView;
        // These ids must exist under rootView. A missing id gives null, and the later calls on
        // that view throw inside onPostExecute's catch.
        refreshLayout = rootView.findViewById(R.id.swipe);
        listView = rootView.findViewById(R.id.followReqList);
        noDataText = rootView.findViewById(R.id.noDataTxt);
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
                    "NONE", "globusCommand", "BLF.E.FOLLOW.YOUR.REQUEST", "SELECTION"};

            List<NameValuePair> params = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                params.add(new BasicNameValuePair(keys[i], vals[i]));
            }

            boolean sms = AppPreferences.getInstance(activity).isSms();

            // Besides this task, sendRequest is handed a new task built from the same activity,
            // root view, silent flag and listener.
            result = CookieStore2.sendRequest(activity, url, params, sms, this, new FollowRequestListTask(activity, rootView, silent, listener));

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
        // The return value is always null. The rows reach onPostExecute through the results field
        // instead.
        return null;
    }

    @Override

    protected void onPostExecute(final String result) {

        super.onPostExecute(result);

        try {

            // The progress dialog is created only when the task is not silent and the network is
            // available, so it is dismissed only when it was created.
            if (!activity.isFinishing() && !silent && progress != null) {
                progress.dismiss();
            }

            // The inner try keeps a failure while filtering from skipping the display step below.
            // A null first cell, for example, stops filtering but still lets the remaining rows be
            // shown.
            try {
                if (results != null) {

                    for (int i = 0; i < results.size(); i++) {

                        // A row is dropped when its lowercased first cell matches one of the
                        // no-record phrases or n/a, or when the cell is empty. i is stepped back
                        // after each remove so the row that slides into slot i is checked too. For
                        // example, [A, N/A, "", B] loses index 1 twice and ends as [A, B].
                        if (results.get(i)[0].toLowerCase().equals("no records could be found") || results.get(i)[0].toLowerCase().equals("no records are found") || results.get(i)[0].toLowerCase().equals("no records found") || results.get(i)[0].toLowerCase().equals("n/a") || results.get(i)[0].equals("")) {

                            results.remove(i);
                            i--;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Emptiness is judged only after filtering, so a reply made up entirely of placeholder
            // rows counts as no data.
            if (results != null && results.size() > 0) {
                noDataText.setVisibility(View.GONE);
                listener.onResult(results);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "No data found.");
            }

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // This stops the swipe spinner in both the data and no-data cases, as long as nothing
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
