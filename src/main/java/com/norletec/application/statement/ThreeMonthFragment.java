/*
 * Shows a card statement for the previous month, loading the first page once the tab is visible
 * and more pages as the user scrolls. newInstance stores a card title and the type, page and
 * position values, and onCreate reads them back. onCreateView inflates the layout once, and
 * setupViews then works out the previous month's bounds and attaches the refresh and scroll
 * listeners. Tasks from onCreateView, setUserVisibleHint, swipe refresh and reloadMonth take the
 * label "previous month" and page 1, while scroll paging passes the computed dates and pageNumber.
 * loaded is set on the first load and never cleared, so that load happens once per fragment.
 */
package com.norletec.application.statement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.CardStatementTask;
import com.norletec.application.utils.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ThreeMonthFragment extends Fragment {
    View rootView;
    ListView listView;
    CardStatementTask monthTask;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    String cardTitle;

    int type, page, position;
    /**
     * Also gates paging, so no scroll page is requested before the first visible load.
     */
    private boolean loaded = false;
    private boolean refreshing = false;
    /**
     * Reset to 1 by swipe refresh and raised by one before each scroll page.
     */
    int pageNumber = 1;
    String fromDate = "", toDate = "";

    public static ThreeMonthFragment instance;

    public static ThreeMonthFragment newInstance(int type, int page, int position, String cardTitle) {
        instance = new ThreeMonthFragment();

        Bundle args = new Bundle();
        args.putString("card_title", cardTitle);
        args.putInt("type", type);
        args.putInt("page", page);
        args.putInt("position", position);
        instance.setArguments(args);

        return instance;
    }

    private void setupViews() {
        progressBar = rootView.findViewById(R.id.loadMoreProgress);
        listView = rootView.findViewById(R.id.statsList);
        swipeRefresh = rootView.findViewById(R.id.swipe);
        Calendar.getInstance();
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Digits are not pattern letters, so "01" is printed as is, and any day of a month formats
        // as that month's first day.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("01-MM-yyyy", Locale.US);
        // Last day and first day of the previous month
        Calendar cal = Calendar.getInstance();
        // Going back a month and then jumping to its last day gives, for a run in month 3, the
        // 28th or 29th of month 2. Calendar clamps the day when the earlier month is shorter, and
        // getActualMaximum then picks that month's real last day.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        long backMonth = cal.getTimeInMillis();
        // fromDate gets the later bound, the last day, and toDate, formatted from the same
        // instant, gets the earlier bound, the first day. Both go through the same reformat and
        // space removal.
        fromDate = dateFormat.format(cal.getTimeInMillis());
        fromDate = AppHelper.reformatDateDmyToYmd(fromDate).replace(" ", "");
        toDate = dateFormat2.format(backMonth);
        toDate = AppHelper.reformatDateDmyToYmd(toDate).replace(" ", "");

        // Built but not executed, so the scroll listener has a task to check before any load. The
        // first page comes from setUserVisibleHint or onCreateView.
        monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "previous month", cardTitle, 1);

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads page 1 even while another task is running, and
                        // resetting pageNumber means scrolling continues from page 2.
                        refreshing = true;
                        pageNumber = 1;
                        monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "previous month", cardTitle, 1);
                        monthTask.execute();
                    }
                }
        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount && AppHelper.isNetworkAvailable(getActivity())) {
                    // With firstVisibleItem 15, visibleItemCount 5 and 20 rows, 21 > 20, so a page
                    // is tried, but only once the first load has set loaded.
                    if (loaded) {
                        // monthTask cannot be null here, because setupViews creates one before
                        // attaching this listener.
                        if (!monthTask.loading && !monthTask.noData) {
                            pageNumber++;
                            refreshing = false;
                            // Scroll pages use the dated constructor and set isRefresh true;
                            // first-page tasks set neither.
                            monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, fromDate, toDate, refreshing, pageNumber, cardTitle);
                            monthTask.isRefresh = true;
                            monthTask.execute();

                        }
                    }
                }
            }
        });

    }

    /**
     * Requests page 1 with the refreshing value left by the last action: true after a swipe
     * refresh, false after paging.
     */
    public void reloadMonth() {
        monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "previous month", cardTitle, 1);
        monthTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager may destroy this tab and add it again; it is the shared one again.
        instance = this;
        if (getArguments() != null) {
            cardTitle = (String) getArguments().get("card_title");
            type = (int) getArguments().get("type");
            page = (int) getArguments().get("page");
            position = (int) getArguments().get("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so setupViews and the date calculation run once per fragment instance,
        // even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_three_month, container, false);
            setupViews();
        }
        // Covers a tab that is already visible when its view is built.
        if (getUserVisibleHint() && !loaded) {
            loaded = true;
            refreshing = false;
            monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "previous month", cardTitle, 1);
            monthTask.execute();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached and shown, so a hint arriving earlier
        // loads nothing here; onCreateView loads the first page instead.
        if (isVisible()) {
            if (isVisibleToUser && !loaded) {
                loaded = true;
                refreshing = false;
                monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "previous month", cardTitle, 1);
                monthTask.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only if a newer instance has not replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
