/*
 * Posts the user's income items to the KYC endpoint on a background thread and returns the
 * server's income list through an IncomeListener. onPreExecute checks connectivity and may show a
 * dialog. doInBackground serializes the items, adds the cookie and authorization headers, and
 * parses the "income" list from a 200–399 reply. onPostExecute dismisses the dialog and reports
 * either the items or an error. The failed flag, set offline or on an exception, makes
 * doInBackground return an empty list without a request.
 */
package com.norletec.application.ebanking_activities.enrollement.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.EbankingLoginChooser;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ApiError;
import com.norletec.application.model.HttpResponse;
import com.norletec.application.model.IncomeItem;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class KycIncomeTask2 extends AsyncTask<Void, Void, ArrayList<IncomeItem>>
{
    public boolean loading = false;
    public boolean completed = false;

    ACProgressFlower progressDialog;
    boolean failed = false;
    boolean silent = false;
    /**
     * Set only when doInBackground throws, so onPostExecute can still report an error when no
     * response was stored.
     */
    boolean requestFailed = false;
    Activity activity;
    LayoutInflater inflater;
    HttpResponse response;
    ApiError parsed;
    IncomeListener callback;
    /**
     * The list that is sent. onPostExecute's parameter of the same name is the list parsed from
     * the reply, not this one.
     */
    private ArrayList<IncomeItem> items;

    public KycIncomeTask2(Activity activity, RelativeLayout spinner, boolean showProgress,
                          IncomeListener callback, ArrayList<IncomeItem> items)
    {

        this.activity = activity;
        this.callback = callback;
        // The showProgress argument is stored as silent: true suppresses the dialog.
        this.silent = showProgress;
        this.items = items;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loading = true;
        completed = false;
        failed = false;
    }

    @Override
    protected ArrayList<IncomeItem> doInBackground(Void... params)
    {
        String cookies = "";
        // Starts empty rather than null, so errors, cancellation and non-success statuses all
        // reach onPostExecute as an empty list.
        ArrayList<IncomeItem> ret = new ArrayList<>();

        if (!failed)
        {
            try
            {
                // All items go into one JSON body built by IncomeItem.toJson.
                JSONObject orderReq = IncomeItem.toJson(items);

                try
                {
                    // cookies holds the cookie string here, not a response body.
                    for (int i = 0; i < CookieStore2.cookies.size(); i++)
                        cookies += CookieStore2.cookies.get(i) + ";";
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<String, String>();

                try
                {
                    // The header is every stored cookie followed by ";", with the token cookie
                    // appended at the end.
                    headers.put("Cookie", cookies + EbankingLoginChooser.tokenCookie);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                headers.put("Authorization", AppPreferences.getInstance(activity).getAccessToken());

                response = BankingUtils.requestObject(orderReq, headers,
                        "https://e-banking.bank.example/New-IB/user/KYC", "POST");
                // Only a 200–399 status on a task that was not cancelled is parsed, and the list
                // is read from the "income" key.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 400 && !isCancelled())
                {
                    ret = IncomeItem.parseList(response.getBody(), "income");
                }

            } catch (Exception e)
            {
                // Failures here are not logged; they are reported through onError.
                failed = true;
                requestFailed = true;
            }
        }
        return ret;
    }


    @Override
    protected void onPostExecute(ArrayList<IncomeItem> items)
    {
        super.onPostExecute(items);

        try
        {
            // Throws when no dialog was shown or the activity is gone; the catch lets result
            // handling continue.
            if (!activity.isFinishing())
                progressDialog.dismiss();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            loading = false;

            if (callback != null)
            {

                // An empty list counts as failure. If a response is stored, its status is
                // reported, so a 200 reply with no items gives onError("200").
                if (items != null && items.size() > 0)
                {
                    callback.onItems(items);
                } else if (response != null)
                {
                    callback.onError("" + response.getStatusCode());
                } else if (requestFailed)
                {
                    // Reached only when the request threw before a response was stored. The
                    // offline case sets neither flag and gets no second error here.
                    callback.onError("");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }



    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        try
        {
            // When offline, shows a short toast and calls onError with an empty string before the
            // background step starts.
            if (BankingUtils.isNetworkAvailable(activity))
            {
                if (!silent)
                    progressDialog = ProgressHelper.showProgress(activity);

            } else
            {
                failed = true;
                Toast.makeText(activity, activity.getString(R.string.message_error_connection), Toast.LENGTH_SHORT).show();

                callback.onError("");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            failed = true;

        }
    }


    /**
     * Both methods run on the UI thread. onItems always gets a non-empty list; onError gets a
     * status code or an empty string.
     */
    public interface IncomeListener
    {
        void onItems(ArrayList<IncomeItem> items);

        void onError(Object result);
    }
}
