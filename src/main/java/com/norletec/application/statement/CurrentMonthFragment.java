/*
 * Shows one account's current-month statement as a paged list, loaded by ChequesLoadTask when
 * isCheques is set, else StatementLoadTask2 when isPos is set, else StatementLoadTask3, which also
 * gets isInward. newInstance stores the settings as arguments and onCreate reads them back.
 * onCreateView inflates the layout once and wires swipe-to-refresh and scroll paging.
 * loadCurrentMonth and a swipe both start page 1, while reaching the list's end starts the next
 * page, but only after loadCurrentMonth has run and only when the latest task of the chosen kind
 * is idle and still has data.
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
import com.norletec.application.accounts.ChequesLoadTask;
import com.norletec.application.accounts.StatementLoadTask2;
import com.norletec.application.accounts.StatementLoadTask3;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

/**
 * Current-month statement list that picks cheques, POS or summary tasks like OneMonthFragment. Its
 * host loads it through loadCurrentMonth or refresh when the first tab is shown.
 */
public class CurrentMonthFragment extends Fragment {
    View rootView;
    ListView listView;
    AccountBean accountBean;
    boolean isPos, isInward, isCheques;
    StatementLoadTask2 loadTask;
    StatementLoadTask3 summaryTask;
    ChequesLoadTask chequesTask;
    SwipeRefreshLayout swipeRefresh;
    int routineStat;
    /**
     * Passed to the next task; only a swipe sets it true, and every other load sets it false.
     */
    private boolean refreshing = false;
    private boolean firstLoad = true;
    /**
     * Page to load, starting at 1. Swipe and loadCurrentMonth reset it, and scroll paging adds
     * one.
     */
    int pageNumber = 1;
    /**
     * Stays false until loadCurrentMonth runs, so scrolling a tab the host has not loaded yet
     * starts no task.
     */
    private boolean loaded = false;

    /**
     * Set by newInstance and again by onCreate, and cleared by onDestroy only while it still
     * points at the fragment being destroyed.
     */
    public static CurrentMonthFragment instance;

    public static CurrentMonthFragment newInstance(int routineStat, AccountBean accountBean, boolean isPos, boolean isInward, boolean isCheques) {
        instance = new CurrentMonthFragment();

        Bundle args = new Bundle();
        args.putInt("routine_args_stat", routineStat);
        args.putSerializable("acc_data", accountBean);
        args.putBoolean("isPOS", isPos);
        args.putBoolean("isInward", isInward);
        args.putBoolean("isCheques", isCheques);
        instance.setArguments(args);

        return instance;
    }

    private void setupViews() {
        listView = rootView.findViewById(R.id.statsList);
        swipeRefresh = rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe reloads page 1 as a refresh, with loadMore false.
                        refreshing = true;
                        pageNumber = 1;
                        startTask(false);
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
                if (((firstVisibleItem + 1) + visibleItemCount > totalItemCount) && AppHelper.isNetworkAvailable(getActivity()) && loaded) {
                    boolean idle;
                    // Only the task field of the kind startTask uses is checked. A null field
                    // means no task of that kind has started yet, so no page is added.
                    if (!isCheques) {
                        idle = isPos ? loadTask != null && !loadTask.loading && !loadTask.noData
                                : summaryTask != null && !summaryTask.isLoading && !summaryTask.isEmpty;
                    } else {
                        idle = chequesTask != null && !chequesTask.loading && !chequesTask.noData;
                    }
                    if (idle) {
                        // Incremented before startTask, which passes pageNumber to the new task's
                        // constructor.
                        pageNumber++;
                        refreshing = false;
                        startTask(true);
                    }
                }
            }
        });
    }

    /**
     * Starts the task that fits this statement for the current pageNumber.
     */
    private void startTask(boolean loadMore) {
        if (!isCheques) {
            if (isPos) {
                loadTask = new StatementLoadTask2(getActivity(), rootView, routineStat, refreshing, firstLoad, "this month", accountBean, pageNumber, loadMore);
                // loadMore goes to the task both as a constructor argument and in its field.
                loadTask.loadMore = loadMore;
                loadTask.execute();
            } else {
                summaryTask = new StatementLoadTask3(getActivity(), rootView, routineStat, refreshing, firstLoad, "this month", accountBean, pageNumber, loadMore, isInward);
                summaryTask.isLoadMore = loadMore;
                summaryTask.execute();
            }
        } else {
            chequesTask = new ChequesLoadTask(getActivity(), rootView, routineStat, refreshing, firstLoad, "this month", accountBean, pageNumber, loadMore);
            chequesTask.loadMore = loadMore;
            chequesTask.execute();
        }
    }

    /**
     * Loads page 1 of the current month and enables paging.
     */
    public void loadCurrentMonth() {
        loaded = true;
        refreshing = false;
        pageNumber = 1;
        startTask(false);
    }

    /**
     * Same as loadCurrentMonth.
     */
    public void refresh() {
        loadCurrentMonth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager may destroy this tab and add it again; it is the shared one again.
        instance = this;
        if (getArguments() != null) {
            // newInstance puts all five keys, so these unboxing casts find values; a missing key
            // would make the cast throw a NullPointerException.
            routineStat = (int) getArguments().get("routine_args_stat");
            accountBean = (AccountBean) getArguments().get("acc_data");
            isPos = (boolean) getArguments().get("isPOS");
            isInward = (boolean) getArguments().get("isInward");
            isCheques = (boolean) getArguments().get("isCheques");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so the list and the page count survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_one_month, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a newer fragment that has already replaced instance from being cleared by an older
        // one's destroy.
        if (instance == this) {
            instance = null;
        }
    }
}
