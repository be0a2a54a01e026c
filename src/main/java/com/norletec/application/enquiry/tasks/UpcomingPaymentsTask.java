/*
 * Loads rows from the BLF.NOFILE.AI.FT.FWD enquiry through an OFS.ENQUIRY call to the
 * OS.GET.COMPOSITE.SCREEN.XML routine and shows them in a list. doInBackground posts the request
 * through CookieStore2 and parses the XML reply into string rows with a JsonRowHandler.
 * onPostExecute drops placeholder rows, then either binds the rest to a StandingOrdersAdapter or
 * shows the no-data text, and wires pull-to-refresh. A refresh starts a new task with silent set,
 * which shows no progress dialog, so the swipe spinner is the only indicator.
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
import com.norletec.application.adapters.StandingOrdersAdapter;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpcomingPaymentsTask extends BusyAsyncTask implements View.OnClickListener {
    TextView noDataText;
    /**
     * When true, the task neither shows nor dismisses a progress dialog. The swipe-refresh
     * listener creates tasks with this set.
     */
    boolean silent;
    private DataTable dataModel;
    Activity activity;
    ListView paymentsList;
    ACProgressFlower progressDialog;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Rows of cells parsed from the reply. The field is null when the request or the parse failed.
     */
    ArrayList<String[]> payments;
    public UpcomingPaymentsTask(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
        // The views are looked up when the task is built, so the activity's layout must already be
        // set. The copy built inside doInBackground repeats these lookups.
        swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        paymentsList = (ListView) activity.findViewById(R.id.upcomingPaymentsList);
        noDataText=(TextView)activity.findViewById(R.id.noDataTxt);

    }
    @Override
    protected String doInBackground(Void... params) {
        try {
            String link = VersionCheckTask.getApiUrl();
            String response = "";

            JsonRowHandler rowHandler = new JsonRowHandler();

            String routineName = "OS.GET.COMPOSITE.SCREEN.XML";
            String requestType = "OFS.ENQUIRY";
            String command = "globusCommand";
            String method = "post";

            // Each name in names pairs with the value at the same index in values. routineArgs is sent as
            // the literal "NONE".
            String[] names = new String[]{
                    "method", "requestType", "routineName",
                    "routineArgs", "command", "enqname",
                    "enqaction"
            };

            String[] values = new String[]{method,
                    requestType, routineName,
                    "NONE",
                    command, "BLF.NOFILE.AI.FT.FWD",
                    "SELECTION"};

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < names.length; ++i) {
                pairs.add(new BasicNameValuePair(names[i], values[i]));
            }
            // sendRequest also receives this task and a new task with the same activity and silent
            // flag.
            response = CookieStore2.sendRequest(activity, link, pairs, AppPreferences.getInstance(activity)
                            .isSms(),
                    this, new UpcomingPaymentsTask(activity, silent));

            SAXParserFactory spf2 = SAXParserFactory.newInstance();
            SAXParser sp2 = spf2.newSAXParser();
            XMLReader xr = sp2.getXMLReader();

            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);

            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            ContentHandler handler = rowHandler;
            xr.setContentHandler(handler);
            InputSource is2 = new InputSource();
            is2.setEncoding("UTF-8");
            is2.setCharacterStream(new StringReader(response));
            xr.parse(is2);
            // rows is read after parse has finished. An exception anywhere above leaves payments
            // null.
            payments = ((JsonRowHandler) handler).rows;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!activity.isFinishing() && !silent && progressDialog != null) {
                progressDialog.dismiss();
            }
            int count = 0;
            //To remove no records from payments
            while (true)
            {
                // A null list breaks out at once and ends in the no-data branch below.
                if (payments == null || count >= payments.size())
                    break;
                String firstCell=payments.get(count)[0];
                // The checks ignore letter case, and a row is also dropped when its first cell is
                // empty. count advances only past a kept row, because remove shifts the next row
                // into the same index. For rows "No records found", "A", "" the first is removed,
                // "A" moves to index 0 and is kept, then "" at index 1 is removed, leaving only
                // "A".
                if (firstCell.toLowerCase().equals("no records are found") ||
                        firstCell.toLowerCase().equals("no records found") ||
                        firstCell.toLowerCase().equals("n/a") ||
                        firstCell.equals(""))
                {
                    payments.remove(count);
                }
                else
                {
                    count = count + 1;
                }
            }
            if (payments != null && payments.size() > 0) {
                noDataText.setVisibility(View.GONE);
                StandingOrdersAdapter adapter = new StandingOrdersAdapter(activity, payments,
                        false);
                paymentsList.setAdapter(adapter);
            } else {
                // Shown both for a failed request and for a reply made only of placeholder rows.
                noDataText.setVisibility(View.VISIBLE);
                AppHelper.showToast(activity, "No data found.");
            }
            // The listener is set again after each load. A pull starts a silent task, and that
            // task's onPostExecute sets the listener once more.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new UpcomingPaymentsTask(activity, true)
                            .execute();
                }
            });
            // Installs a listener with empty callbacks, replacing any scroll listener set on the
            // list earlier.
            paymentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                }
            });
            // Stops the swipe spinner after a pull-started load. This line is skipped when an
            // earlier step throws.
            swipeRefresh.setRefreshing(false);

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
            if (AppHelper.isNetworkAvailable(activity)) {
                // A silent task shows no dialog, so progressDialog stays null and onPostExecute
                // skips dismissing it.
                if (!silent) {
                    progressDialog = ProgressHelper.showProgress(activity);
                }
            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
