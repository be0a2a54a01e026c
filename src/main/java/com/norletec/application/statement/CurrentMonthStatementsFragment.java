/*
 * Lists the current month's card statement, loading page 1 on request and appending further pages
 * on scroll. onCreate reads the card title and the type, page and position arguments; onCreateView
 * inflates once, and setupViews fixes the month's date bounds and wires swipe and scroll. Paging
 * stays off until the host calls reloadStatements, which sets loaded and starts page 1. The swipe
 * and scroll listeners then replace monthTask with each new task.
 */
package com.norletec.application.statement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.CardStatementTask;
import com.norletec.application.utils.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Current-month card statement, the first tab of TabsPagerAdapter. Works like ThreeMonthFragment
 * for "this month".
 */
public class CurrentMonthStatementsFragment extends Fragment {
    View rootView;
    ListView listView;
    CardStatementTask monthTask;
    SwipeRefreshLayout swipeRefresh;
    String cardTitle;

    /**
     * type, page and position go unchanged to every task; page is not the paging counter,
     * pageNumber is.
     */
    int type, page, position;
    private boolean loaded = false;
    /**
     * Set by a swipe and cleared only by a paged load, so reloadStatements after a swipe still
     * passes true.
     */
    private boolean refreshing = false;
    int pageNumber = 1;
    /**
     * Set once in setupViews and never recomputed, so paging keeps the month in which the view was
     * built.
     */
    String fromDate = "", toDate = "";

    public static CurrentMonthStatementsFragment newInstance(int type, int page, int position, String cardTitle) {
        CurrentMonthStatementsFragment fragment = new CurrentMonthStatementsFragment();

        Bundle args = new Bundle();
        args.putString("card_title", cardTitle);
        args.putInt("type", type);
        args.putInt("page", page);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupViews() {
        listView = rootView.findViewById(R.id.statsList);
        swipeRefresh = rootView.findViewById(R.id.swipe);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("01-MM-yyyy", Locale.US);
        // Last day and first day of the current month, as the paged loads send them.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        fromDate = AppHelper.reformatDateDmyToYmd(dateFormat.format(cal.getTimeInMillis())).replace(" ", "");
        // The second pattern's 01 is literal text, so toDate is always day one; both come out as
        // yyyyMMdd without spaces.
        toDate = AppHelper.reformatDateDmyToYmd(dateFormat2.format(cal.getTimeInMillis())).replace(" ", "");

        // Built but not executed, so the scroll listener has a task to check before any load.
        monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "this month", cardTitle, 1);

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshing = true;
                        pageNumber = 1;
                        // Swipe reloads page 1 without checking loaded, so it works even before
                        // the host's first reloadStatements.
                        monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "this month", cardTitle, 1);
                        monthTask.execute();
                    }
                }
        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount && AppHelper.isNetworkAvailable(getActivity())
                        && loaded && !monthTask.loading && !monthTask.noData) {
                    pageNumber++;
                    refreshing = false;
                    // Paged loads send the fixed date bounds and the page number instead of the
                    // period name.
                    monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, fromDate, toDate, refreshing, pageNumber, cardTitle);
                    monthTask.isRefresh = true;
                    monthTask.execute();
                }
            }
        });
    }

    /**
     * Reloads page 1 and enables paging. The host calls it whenever this tab is shown.
     */
    public void reloadStatements() {
        loaded = true;
        pageNumber = 1;
        monthTask = new CardStatementTask(getActivity(), rootView, type, page, position, refreshing, "this month", cardTitle, 1);
        monthTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The (int) casts unbox stored values, so a missing type, page or position key throws.
        if (getArguments() != null) {
            cardTitle = (String) getArguments().get("card_title");
            type = (int) getArguments().get("type");
            page = (int) getArguments().get("page");
            position = (int) getArguments().get("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once, then reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_three_month, container, false);
            setupViews();
        }
        return rootView;
    }
}
