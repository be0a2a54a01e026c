/*
 * A ListView of events fetched by PreviousEventsTask. The task runs with empty from/to dates on
 * setup and again on each swipe-to-refresh. It runs with the chosen range when StatementDateDialog
 * reports dates through onDatesSelected. Every callback casts the result to a list of Event and
 * replaces the list's adapter, or shows a toast when the list is null or empty. The date button
 * opens the dialog and the back button finishes the screen.
 */
package com.norletec.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.adapters.EventsAdapter;
import com.norletec.application.fragments.StatementDateDialog;
import com.norletec.application.model.Event;
import com.norletec.application.tasks.PreviousEventsTask;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ResultCallback;

import java.util.ArrayList;

/**
 * Implements StatementDateListener so the date dialog can deliver the chosen range to
 * onDatesSelected.
 */
public class PreviousEventsActivity extends GlobalActivity implements View.OnClickListener, StatementDateDialog.StatementDateListener {

    Activity activity;
    ListView newsList;
    LinearLayout backButton;
    RelativeLayout headerLayout;
    TextView dateButton;
    ImageView logoView;
    SwipeRefreshLayout swipeRefresh;


    private void setUpViews() {

        activity = this;

        newsList = (ListView)findViewById(R.id.newsList);

        dateButton = (TextView)findViewById(R.id.tvsetDate);
        dateButton.setOnClickListener(this);

        logoView = (ImageView)findViewById(R.id.logoImg);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);

        logoView.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));

        backButton = (LinearLayout)findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerLayout = (RelativeLayout)findViewById(R.id.headerRel);

        String headerBackground = AppPreferences.getInstance(activity).
                getPref(AppPreferences.headerBackgroundKey);
        // The preference holds a drawable resource id as a string; a non-numeric value makes
        // parseInt throw.
        headerLayout.setBackgroundResource(Integer.parseInt(headerBackground));

        // The first load passes empty strings for both dates.
        new PreviousEventsTask(activity, "","", new ResultCallback() {

            @Override
            public void onResult(Object result) {

                ArrayList<Event> list = (ArrayList<Event>) result;
                // An empty list is treated like a failure: the toast shows and the previous
                // adapter, if any, stays in place.
                if(list!=null && list.size()>0) {
                    newsList.setAdapter(new EventsAdapter(activity, list));
                }
                else
                {
                    AppHelper.showToast(activity,"Something went wrong. Try again later.");
                }
            }

        }).execute();

        // A pull repeats the initial empty-date request and replaces the list the same way.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                swipeRefresh.setRefreshing(true);

                new PreviousEventsTask(activity, "","", new ResultCallback() {

                    @Override
                    public void onResult(Object result) {

                        // The unchecked cast throws ClassCastException if the task delivers
                        // anything other than a list.
                        ArrayList<Event> list = (ArrayList<Event>) result;
                        if(list!=null && list.size()>0) {
                            newsList.setAdapter(new EventsAdapter(activity, list));
                        }
                        else
                        {
                            AppHelper.showToast(activity,"Something went wrong. Try again later.");
                        }
                    }

                }).execute();
            }
        });
    }

    @Override
    public void onDatesSelected(String fromDate, String toDate) {

        new PreviousEventsTask(activity, fromDate,toDate, new ResultCallback() {

            @Override
            public void onResult(Object result) {

                ArrayList<Event> list = (ArrayList<Event>) result;
                if(list!=null && list.size()>0) {
                    newsList.setAdapter(new EventsAdapter(activity, list));
                }
                else
                {
                    AppHelper.showToast(activity,"Something went wrong. Try again later.");
                }
            }

        }).execute();

    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backBtn:
                finish();
                break;

            case R.id.tvsetDate:

                StatementDateDialog dialog = StatementDateDialog.newInstance();
                // getFragmentManager is the platform fragment manager, so StatementDateDialog has
                // to be a platform DialogFragment.
                dialog.show(getFragmentManager(), "SetDate_Fragment");

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_events);
        setUpViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen under the News string resource on every resume.
        AppHelper.trackScreen(activity, getResources().getString(R.string.News));

    }

}
