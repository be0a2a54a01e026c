/*
 * Downloads the news feed, parses it into NewsItem objects and binds them to the ListView inside
 * the given view, then wires pull-to-refresh so each swipe starts a new silent instance. The
 * constructor looks up the swipe layout and list in that view, so it must contain both ids.
 * doInBackground leaves the items in a field that onPostExecute reads on the UI thread.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.R;
import com.norletec.application.adapters.NewsAdapter;
import com.norletec.application.model.NewsItem;
import com.norletec.application.parser.NewsFeedHandler;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;
import com.norletec.application.utils.ProgressHelper;

import java.util.ArrayList;

public class NewsRefreshTask extends AsyncTask<Void, Void, String> implements View.OnClickListener {
    Activity activity;
    ACProgressFlower progressDialog;
    SwipeRefreshLayout swipeLayout;
    ListView newsList;
    ArrayList<NewsItem> newsItems;
    boolean silent;
    View view;

    public NewsRefreshTask(Activity activity, View view, boolean silent) {
        this.activity = activity;
        this.view = view;
        this.silent = silent;
        // Lookup the swipe container view
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        newsList = (ListView) view.findViewById(R.id.newsList);
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            result = CookieStore2.fetchText(AppConstants.RSS_FEED_URL);

            //parsing
            NewsFeedHandler parser = new NewsFeedHandler();
            // Any fetch or parse exception is caught below, leaving newsItems null so
            // onPostExecute shows the error toast instead of replacing the list.
            Xml.parse(result, parser);
            newsItems = parser.items;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // A silent refresh shows no dialog, so there is only one to dismiss when one was shown.
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            // On failure the list keeps whatever adapter it already had.
            if (newsItems != null && newsItems.size() > 0) {
                newsList.setAdapter(new NewsAdapter(activity, newsItems));
            } else {
                AppHelper.showToast(activity, "Something went wrong. Try again later.");
            }

            // A new task is created per swipe because an AsyncTask instance can only be executed
            // once; the listener is set again after every load.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new NewsRefreshTask(activity, view, true).execute();
                }
            });

            // Stops the refresh spinner after success and after the error toast alike.
            swipeLayout.setRefreshing(false);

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

            if (AppHelper.isNetworkAvailable(activity)) {
                // silent suppresses only the dialog; offline, the toast shows either way and the
                // task still runs.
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
