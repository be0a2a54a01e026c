/*
 * Loads the user's registered phone numbers into a spinner and starts OgeroPeriodsTask for
 * whichever number is picked. The constructor finds the spinner and swipe layout in the activity
 * and chooses the user id from the SMS preference. doInBackground posts a selection enquiry and
 * stores the parsed rows in phoneNumbers. onPostExecute closes the activity when the server
 * reports no records. Otherwise it puts an empty prompt row first, then installs a
 * MobileNumberAdapter and a selection listener. That listener indexes phoneNumbers by spinner
 * position, which lines up only because the prompt row sits at index 0.
 */
package com.norletec.application.enquiry.tasks;

import android.app.Activity;
import android.graphics.Color;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.MobileNumberAdapter;
import com.norletec.application.accounts.BusyAsyncTask;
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

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OgeroNumbersTask extends BusyAsyncTask {

    ArrayList<String[]> phoneNumbers;
    ACProgressFlower progress;
    Activity activity;
    boolean silent;
    private SwipeRefreshLayout refreshLayout;
    /**
     * selectedNumber is overwritten on each spinner pick with the first cell of the chosen row.
     */
    String userId = "", selectedNumber = "";
    Spinner numberSpinner;

    public OgeroNumbersTask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;

        // The views are looked up in the activity's current layout, so the task has to be built
        // after that layout is set.
        numberSpinner = activity.findViewById(R.id.ogeroNumbers_spinner);

        refreshLayout = activity.findViewById(R.id.swipe);

        if (!AppPreferences.getInstance(activity).isSms())
            userId = LoginTask3.getUserName();
        else
            userId = LoginTask2.getUsername();
    }

    @Override
    protected String doInBackground(Void... arg0) {

        String url = null;
        String result = "";

        try {
            url = VersionCheckTask.getApiUrl();

            JsonRowHandler handler = new JsonRowHandler();

            String[] keys = {"method", "requestType", "routineArgs", "command", "enqname", "enqaction", "user"};
            String[] vals = {"post", "OFS.ENQUIRY", "NONE", "globusCommand", "BLF.AI.OGERO.REF", "SELECTION", userId};

            List<NameValuePair> params = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                params.add(new BasicNameValuePair(keys[i], vals[i]));
            }

            boolean sms = AppPreferences.getInstance(activity).isSms();

            // Besides this task, sendRequest is handed a new task built from the same activity and
            // silent flag.
            result = CookieStore2.sendRequest(activity, url, params, sms, this, new OgeroNumbersTask(activity, silent));

            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            reader.setContentHandler(handler);
            InputSource inputSource = new InputSource();
            inputSource.setEncoding("UTF-8");
            inputSource.setCharacterStream(new StringReader(result));

            Xml.parse(result, handler);

            // phoneNumbers stays null when the request or the parse throws, which leads to the
            // failure toast.
            phoneNumbers = handler.rows;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(final String result) {

        super.onPostExecute(result);

        try {

            if (!activity.isFinishing() && !silent && progress != null)
                progress.dismiss();

            if (phoneNumbers != null && phoneNumbers.size() > 0) {

                for (int i = 0; i < phoneNumbers.size(); i++) {

                    // Every cell of every row is checked for the exact text No Records Found. One
                    // match shows a toast, hides the body, stops the swipe spinner and finishes
                    // the activity before any adapter is built.
                    for (int j = 0; j < phoneNumbers.get(i).length; j++) {

                        if (phoneNumbers.get(i)[j].equals("No Records Found")) {
                            AppHelper.showToast(activity, "No Numbers found");
                            activity.findViewById(R.id.bodyLin).setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            activity.finish();
                            return;
                        }
                    }
                }

                // Placeholder row shown as the spinner's prompt
                String[] firstRow = {""};
                // This insert must happen before the adapter is built. For rows [A, B] the list
                // becomes ["", A, B], so picking B gives position 2 and phoneNumbers index 2.
                phoneNumbers.add(0, firstRow);

                MobileNumberAdapter numbersAdapter = new MobileNumberAdapter(phoneNumbers, activity);
                numberSpinner.setAdapter(numbersAdapter);

            } else
                AppHelper.showToast(activity, "Cannot get phone numbers. Try again later");

            // The listener is attached only when fetching succeeded, so an earlier adapter keeps
            // its own listener.
            if (phoneNumbers != null && phoneNumbers.size() > 0)
            numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int sectionId, long id) {

                    // Position 0 is the prompt row: choosing it only resets the shown text and
                    // starts no periods task. Any other position passes the row's first cell, plus
                    // its position counted with the prompt row included, to OgeroPeriodsTask.
                    if (sectionId != 0) {
                        selectedNumber = phoneNumbers.get(sectionId)[0];

                        new OgeroPeriodsTask(activity, selectedNumber, sectionId).execute();
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    } else {
                        ((TextView) parent.getChildAt(0)).setText("Select phone number");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // This runs after both the success branch and the failure toast. The no-records path
            // stops the spinner on its own before returning.
            refreshLayout.setRefreshing(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        try {
            // Without network the task still runs. With silent set, no dialog is created in either
            // case.
            if (AppHelper.isNetworkAvailable(activity)) {

                if (!silent)
                    progress = ProgressHelper.showProgress(activity);

            } else {
                AppHelper.showNoInternetToast(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
