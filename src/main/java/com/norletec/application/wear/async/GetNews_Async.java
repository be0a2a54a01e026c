/*
 * Fetches the news feed, parses it with NewsHandler into a list of NewsBean, and shows the items
 * in a ViewPager through NewsPagerAdapter. A progress dialog appears only on the first load with a
 * network. After every run, whether it succeeded or failed, the swipe layout gets a listener that
 * starts a fresh task with isRefresh true.
 */
package com.norletec.application.wear.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.norletec.application.wear.R;
import com.norletec.application.wear.adapters.NewsPagerAdapter;
import com.norletec.application.wear.beans.NewsBean;
import com.norletec.application.wear.handlers.NewsHandler;
import com.norletec.application.wear.utils.GlobalFunctions;
import com.norletec.application.wear.utils.GlobalVars;
import com.norletec.application.wear.utils.ProgDlg;

import java.util.ArrayList;

public class GetNews_Async extends AsyncTask<Void, Void, String> implements View.OnClickListener {

    ACProgressFlower dialog;
    SwipeRefreshLayout swipe;
    ViewPager newsPager;
    Activity activity;
    boolean isRefresh;
    ArrayList<NewsBean> news_array;

    /**
     * The swipe layout and the pager are looked up at construction, so both must be in the
     * activity's layout.
     */
    public GetNews_Async(Activity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
        swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        newsPager = (ViewPager) activity.findViewById(R.id.newsPager);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (GlobalFunctions.CheckNetwork(activity)) {
                if (!isRefresh)
                    dialog = ProgDlg.Show(activity);

            } else
                GlobalFunctions.noInternet(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            result = GlobalFunctions.Get_Stream(GlobalVars.news);
            NewsHandler handler = new NewsHandler();
            Xml.parse(result, handler);
            // If the fetch or parse throws, news_array stays null, and onPostExecute shows the
            // error toast.
            news_array = handler.news_array;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The dialog is created only on a first load with a network, matching onPreExecute.
            if (!activity.isFinishing() && dialog != null)
                dialog.dismiss();

            if (news_array != null && news_array.size() > 0) {
                // A new adapter on each run replaces the pages from the previous load.
                newsPager.setAdapter(new NewsPagerAdapter(activity, news_array));

            } else {
                GlobalFunctions.showToast(activity, "Something went wrong. Try again later.");
            }

            // Unlike the branch list, the listener is installed even after a failure, so a failed
            // first load can still be retried by pulling.
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new GetNews_Async(activity, true).execute();
                }
            });

            swipe.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

}
