/*
 * Fetches and parses the news feed like NewsRefreshTask but touches no views, handing the items or
 * an error message to a NewsCallback on the UI thread. doInBackground stores the parsed items in a
 * field that onPostExecute checks.
 */
package com.norletec.application.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Xml;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.model.NewsItem;
import com.norletec.application.parser.NewsFeedHandler;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.CookieStore2;

import java.util.ArrayList;

public class NewsTask extends AsyncTask<Void, Void, String> {
    Activity activity;
    ACProgressFlower progressDialog;
    ArrayList<NewsItem> newsItems;
    boolean silent;
    NewsCallback callback;

    /**
     * onSuccess receives the ArrayList of NewsItem; onFailure receives a message string.
     */
    public interface NewsCallback {
        void onFailure(Object o);
        void onSuccess(Object t);
    }

    public NewsTask(Activity activity, boolean silent, NewsCallback callback) {
        this.activity = activity;
        this.silent = silent;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            result = CookieStore2.fetchText(AppConstants.RSS_FEED_URL);

            //parsing
            NewsFeedHandler parser = new NewsFeedHandler();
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
            // A fetch or parse exception, or a feed with no items, ends in onFailure with the same
            // message.
            if (newsItems != null && newsItems.size() > 0) {
                callback.onSuccess(newsItems);
            } else {
                callback.onFailure("Something went wrong. Try again later.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {

            // Offline, only a toast is shown; the request is still attempted and its outcome
            // reported to the callback.
            if (!AppHelper.isNetworkAvailable(activity)) {
                AppHelper.showNoInternetToast(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
