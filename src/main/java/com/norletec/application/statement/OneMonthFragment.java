/*
 * Shows a statement list for the previous month and loads more pages as the user scrolls, but
 * loads the first page only once the tab is visible. newInstance stores routineStat, the account
 * and three flags, and onCreate reads them back. onCreateView inflates the layout, attaches the
 * refresh and scroll listeners through setupViews, and starts page 1 if the tab is already
 * visible; otherwise setUserVisibleHint starts it when the tab is shown. visibleLoaded records
 * that the current view's first page has started, gates paging, and is cleared in onDestroyView.
 * Tasks take the label "previous month" instead of dates, and isCheques, then isPos, picks the
 * task type.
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

public class OneMonthFragment extends Fragment {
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
     * A swipe refresh sets it true, and each load-more and onCreateView's first load set it false
     * again.
     */
    private boolean refreshing = false;
    /**
     * Never changed in this class, so every task gets true.
     */
    private boolean firstLoad = true;
    /**
     * Reset to 1 by swipe refresh and by onCreateView's first load, and raised by one before each
     * load-more task.
     */
    int pageNumber = 1;
    private boolean visibleLoaded = false;

    /**
     * Replaced by newInstance and by onCreate, and cleared by onDestroy only while it still points
     * to that fragment.
     */
    public static OneMonthFragment instance;

    /**
     * Replaces the shared instance on each call. The keys must match the ones onCreate reads.
     */
    public static OneMonthFragment newInstance(int routineStat, AccountBean accountBean, boolean isPos, boolean isInward, boolean isCheques) {
        instance = new OneMonthFragment();

        Bundle args = new Bundle();
        args.putInt("routine_args_stat", routineStat);
        args.putSerializable("acc_data", accountBean);
        args.putBoolean("isPOS", isPos);
        args.putBoolean("isInward", isInward);
        args.putBoolean("isCheques", isCheques);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Needs rootView to be inflated. It runs for each new view, so the listeners bind to the
     * current list and swipe layout.
     */
    private void setupViews() {
        listView = rootView.findViewById(R.id.statsList);
        swipeRefresh = rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Unlike load-more, a refresh does not check whether a task is already
                        // running.
                        refreshing = true;
                        pageNumber = 1;
                        if (!isCheques) {
                            if (isPos) {
                                loadTask = new StatementLoadTask2(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, false);
                                loadTask.execute();
                            } else {
                                summaryTask = new StatementLoadTask3(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, false, isInward);
                                summaryTask.execute();
                            }
                        } else {
                            chequesTask = new ChequesLoadTask(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, false);
                            chequesTask.execute();
                        }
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
                if(((firstVisibleItem + 1) + visibleItemCount > totalItemCount) && AppHelper.isNetworkAvailable(getActivity()) && visibleLoaded) {
                    // With firstVisibleItem 20, visibleItemCount 6 and 26 items, 27 > 26, so a
                    // page is requested. Tasks from an earlier view may still be set, and the
                    // visibleLoaded check stops a new view from paging before its own first load.
                    if(!isCheques) {
                        if(!isPos) {
                            // A null task means this kind has not loaded yet. A task that is
                            // loading or flagged empty stops paging.
                            if (summaryTask != null && !summaryTask.isLoading && !summaryTask.isEmpty) {
                                // pageNumber goes up first so the task asks for the next page, for
                                // example 2 after page 1. refreshing is cleared so the load-more
                                // task is not sent as a refresh.
                                pageNumber++;
                                refreshing = false;
                                summaryTask = new StatementLoadTask3(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, true, isInward);
                                summaryTask.isLoadMore = true;
                                summaryTask.execute();
                            }
                        } else {
                            if (loadTask != null && !loadTask.loading && !loadTask.noData) {
                                pageNumber++;
                                refreshing = false;
                                loadTask = new StatementLoadTask2(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, true);
                                loadTask.loadMore = true;
                                loadTask.execute();
                            }
                        }
                    } else {
                        if (chequesTask != null && !chequesTask.loading && !chequesTask.noData) {
                            pageNumber++;
                            refreshing = false;
                            chequesTask = new ChequesLoadTask(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, true);
                            chequesTask.loadMore = true;
                            chequesTask.execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the current refreshing and pageNumber values, so callers set them first, as
     * onCreateView does. It does not set visibleLoaded.
     */
    public void loadMonth() {
        if (!isCheques) {
            if (isPos) {
                loadTask = new StatementLoadTask2(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, false);
                loadTask.execute();
            } else {
                summaryTask = new StatementLoadTask3(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, false, isInward);
                summaryTask.execute();
            }
        } else {
            chequesTask = new ChequesLoadTask(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, pageNumber, false);
            chequesTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager may destroy this tab and add it again; it is the shared one again.
        instance = this;
        if (getArguments() != null) {
            // The casts unbox, so all five keys must be present.
            routineStat = (int) getArguments().get("routine_args_stat");
            accountBean = (AccountBean) getArguments().get("acc_data");
            isPos = (boolean) getArguments().get("isPOS");
            isInward = (boolean) getArguments().get("isInward");
            isCheques = (boolean) getArguments().get("isCheques");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call, so each new view gets new listeners and, once visible, its own
        // first page.
        rootView = inflater.inflate(R.layout.fragment_one_month, container, false);
        setupViews();
        // getUserVisibleHint covers a tab that is already visible when its view is built;
        // setUserVisibleHint covers a tab shown later.
        if (getUserVisibleHint() && !visibleLoaded) {
            visibleLoaded = true;
            refreshing = false;
            // Reset because an earlier view may have paged further.
            pageNumber = 1;
            loadMonth();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next view load its first page again, through onCreateView or
        // setUserVisibleHint.
        visibleLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view is shown, so an early hint loads nothing here and
        // onCreateView's check handles it instead.
        if (isVisible()) {
            // Runs once per view; later visible hints do nothing until the view is recreated.
            if (isVisibleToUser && !visibleLoaded) {
                visibleLoaded = true;
                // Uses the same task choice as loadMonth, but passes page 1 as a literal.
                if (!isCheques) {
                    if (isPos) {
                        refreshing = false;
                        loadTask = new StatementLoadTask2(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, 1, false);
                        loadTask.execute();
                    } else {
                        summaryTask = new StatementLoadTask3(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, 1, false, isInward);
                        summaryTask.execute();
                    }
                } else {
                    chequesTask = new ChequesLoadTask(getActivity(), rootView, routineStat, refreshing, firstLoad, "previous month", accountBean, 1, false);
                    chequesTask.execute();
                }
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
