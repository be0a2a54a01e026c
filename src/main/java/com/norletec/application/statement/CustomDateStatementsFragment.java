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
import com.norletec.application.utils.AppPreferences;

/**
 * Card statement for a chosen date range, the last tab of TabsPagerAdapter. The range arrives
 * through setDateRange from the date dialog, or is read back from the card statement preferences.
 */
public class CustomDateStatementsFragment extends Fragment {
    static CustomDateStatementsFragment instance;
    View rootView;
    ListView listView;
    CardStatementTask rangeTask;
    SwipeRefreshLayout swipeRefresh;
    String cardTitle;

    int type, page, position;
    private boolean refreshing = false;
    int pageNumber = 1;
    /**
     * lastDate is the end of the range and firstDate its start, both yyyyMMdd.
     */
    String lastDate = "", firstDate = "";

    public static CustomDateStatementsFragment getInstance() {
        if (instance == null) {
            instance = new CustomDateStatementsFragment();
        }
        return instance;
    }

    /**
     * Always replaces the shared instance, so getInstance afterwards returns this newest fragment.
     */
    public static CustomDateStatementsFragment newInstance(int type, int page, int position, String cardTitle) {
        instance = new CustomDateStatementsFragment();

        Bundle args = new Bundle();
        args.putString("card_title", cardTitle);
        args.putInt("type", type);
        args.putInt("page", page);
        args.putInt("position", position);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Takes the range in the date dialog's order, end date first, and loads its first page.
     */
    public void setDateRange(String toDate, String fromDate) {
        lastDate = toDate;
        firstDate = fromDate;
        reloadStatements();
    }

    /**
     * Reloads page 1 of the range. Without a range of its own it uses the one saved for card
     * statements; with none at all, or before the view exists, nothing loads.
     */
    public void reloadStatements() {
        if (rootView == null)
            return;
        if (lastDate.isEmpty() || firstDate.isEmpty()) {
            AppPreferences preferences = AppPreferences.getInstance(getActivity());
            lastDate = preferences.getPref(AppPreferences.keyCardStatementAccFromKey);
            firstDate = preferences.getPref(AppPreferences.keyCardStatementAccToKey);
        }
        if (lastDate.isEmpty() || firstDate.isEmpty())
            return;
        refreshing = false;
        pageNumber = 1;
        startTask();
    }

    private void startTask() {
        rangeTask = new CardStatementTask(getActivity(), rootView, type, page, position, lastDate, firstDate, refreshing, pageNumber, cardTitle);
        rangeTask.isRefresh = pageNumber > 1;
        rangeTask.execute();
    }

    private void setupViews() {
        listView = rootView.findViewById(R.id.statsList);
        swipeRefresh = rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshing = true;
                        pageNumber = 1;
                        startTask();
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
                        && rangeTask != null && !rangeTask.loading && !rangeTask.noData) {
                    pageNumber++;
                    refreshing = false;
                    startTask();
                }
            }
        });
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
        // Inflated once and kept, so the list, listeners and page count survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_set_date, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
