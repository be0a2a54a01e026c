/*
 * Shows one account's statement rows for a chosen date range in a swipe-to-refresh list that loads
 * more pages as the user scrolls. newInstance packs routineStat, the account and three flags into
 * the arguments, and onCreate unpacks them. onCreateView inflates the layout once and calls
 * loadStats with empty dates, which only looks up views and returns. A later loadStats call with
 * both dates starts page 1 and attaches refresh and scroll listeners that reuse that call's dates
 * and flags. isCheques is checked first, then isPOS, and if both are false the summary task runs
 * with isInward.
 */
package com.norletec.application.statement;

import android.app.Activity;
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
import com.norletec.application.accounts.ChequesLoadTask;
import com.norletec.application.accounts.StatementLoadTask2;
import com.norletec.application.accounts.StatementLoadTask3;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

public class DateRangeStatsFragment extends Fragment {
    private boolean pendingRefresh = false;
    /**
     * Passed to every task. loadStats sets it false before a range's first page, and a swipe
     * refresh sets it true; scroll paging leaves it as it is, so after a refresh, load-more tasks
     * also get true until the next loadStats.
     */
    private boolean refreshing = false;
    /**
     * True until the first swipe refresh. Nothing sets it back, so every later task of this
     * fragment gets false.
     */
    private boolean firstLoad = true;
    /**
     * Only the task of the current kind is used, and the scroll listener reads its loading and
     * empty flags before starting another page.
     */
    StatementLoadTask2 loadTask;
    StatementLoadTask3 summaryTask;
    ChequesLoadTask chequesTask;
    /**
     * Replaced by newInstance and by onCreate, and cleared by onDestroy only while it still points
     * to that fragment.
     */
    static DateRangeStatsFragment instance;
    View rootView;
    ListView statsList;
    int routineStat;
    SwipeRefreshLayout swipeRefresh;
    AccountBean accountBean;
    Activity activity;
    /**
     * The page last requested. clearList and swipe refresh reset it to 1, each load-more raises it
     * by one first, and loadStats leaves it unchanged.
     */
    int pageNumber = 1;
    ProgressBar progressBar;
    boolean isPos, isInward, isCheques;

    /**
     * If no instance exists, this creates one without arguments, so onCreate reads nothing and the
     * flags, account and activity keep their defaults.
     */
    public static DateRangeStatsFragment getInstance() {
        if (instance == null) {
            instance  = new DateRangeStatsFragment();
        }
        return instance;
    }

    /**
     * Always replaces the shared instance. The keys here must match the ones onCreate reads.
     */
    public static DateRangeStatsFragment newInstance(int routineStat, AccountBean accountBean, boolean isPOS, boolean isInward, boolean isCheques) {
        instance = new DateRangeStatsFragment();
        Bundle args = new Bundle();
        args.putInt("routine_args_stat", routineStat);
        args.putSerializable("acc_data", accountBean);
        args.putBoolean("isPOS", isPOS);
        args.putBoolean("isInward", isInward);
        args.putBoolean("isCheques", isCheques);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Needs onCreateView to have run, because it reads from rootView. The page reset means the
     * next loadStats asks for page 1.
     */
    public void clearList(){
        statsList = rootView.findViewById(R.id.statsList);
        statsList.setAdapter(null);
        pageNumber = 1;
    }

    /**
     * Views are looked up before the date check, so the empty-date call from onCreateView still
     * stores isInward, isCheques and the view fields, but it starts nothing.
     */
    public void loadStats(String fromDate, String toDate, boolean isPOS, boolean isInward, boolean isCheques) {
        progressBar = rootView.findViewById(R.id.loadMoreProgress);
        statsList = rootView.findViewById(R.id.statsList);
        this.isInward = isInward;
        this.isCheques = isCheques;
        // A null or empty date on either side ends the call with no task and no listeners
        // attached.
        if(fromDate == null || fromDate.equals("") || toDate == null || toDate.equals(""))
            return;

        swipeRefresh = rootView.findViewById(R.id.swipe);
        refreshing = false;

        // isCheques overrides isPOS, and isInward is used only when both are false.
        if(!isCheques) {
            if (isPOS) {
                loadTask = new StatementLoadTask2(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, false);
                loadTask.execute();
            } else {
                summaryTask = new StatementLoadTask3(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, false, isInward);
                summaryTask.execute();
            }
        } else {
            chequesTask = new ChequesLoadTask(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, false);
            chequesTask.execute();
        }

        // Replaces any listener from an earlier loadStats call. Inside the listener, isPOS,
        // isCheques and the dates are this call's parameters, not the fields.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh restarts at page 1 and marks this and every later task as not
                        // the first load.
                        refreshing = true;
                        firstLoad = false;
                        pageNumber = 1;
                        if(!isCheques) {
                            if (isPOS) {
                                loadTask = new StatementLoadTask2(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, false);
                                loadTask.loadMore = false;
                                loadTask.execute();
                            } else {
                                summaryTask = new StatementLoadTask3(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, false, isInward);
                                summaryTask.isLoadMore = false;
                                summaryTask.execute();
                            }
                        } else {
                            chequesTask = new ChequesLoadTask(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, false);
                            chequesTask.loadMore = false;
                            chequesTask.execute();
                        }
                    }
                }
        );

        statsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItemIndex, int pageSize, int totalItemsCount) {
                // Load the next page once the end of the list is reached
                if(((firstVisibleItemIndex + 1) + pageSize > totalItemsCount) && AppHelper.isNetworkAvailable(activity)) {
                    // With firstVisibleItemIndex 10, pageSize 5 and 15 items, the sum is 16 > 15,
                    // so a page is requested; with index 9 the sum is 15 and nothing starts. An
                    // empty list also passes (0 + 1 + 0 > 0), so the task-state checks below are
                    // what stop repeated requests.
                    if(!isCheques) {
                        if(!isPOS) {
                            // A null task means this kind has not loaded for the range yet. A task
                            // that is loading or flagged empty blocks the next page.
                            if(summaryTask != null && !summaryTask.isLoading && !summaryTask.isEmpty) {
                                // Raised before the task is built, so after page 1 the new task
                                // asks for page 2.
                                pageNumber++;
                                summaryTask = new StatementLoadTask3(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, true, isInward);
                                summaryTask.isLoadMore = true;
                                summaryTask.execute();
                            }
                        } else {
                            if(loadTask != null && !loadTask.loading && !loadTask.noData) {
                                pageNumber++;
                                loadTask = new StatementLoadTask2(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, true);
                                loadTask.loadMore = true;
                                loadTask.execute();
                            }
                        }
                    } else {
                        if (chequesTask != null && !chequesTask.loading && !chequesTask.noData) {
                            pageNumber++;
                            chequesTask = new ChequesLoadTask(activity, rootView, fromDate, toDate, routineStat, refreshing, firstLoad, accountBean, progressBar, pageNumber, true);
                            chequesTask.loadMore = true;
                            chequesTask.execute();
                        }
                    }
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
            // The casts unbox, so all five keys must be present. activity is set only when
            // arguments exist.
            routineStat = (int) getArguments().get("routine_args_stat");
            accountBean = (AccountBean) getArguments().get("acc_data");
            isPos = (boolean) getArguments().get("isPOS");
            isInward = (boolean) getArguments().get("isInward");
            isCheques = (boolean) getArguments().get("isCheques");
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so inflating and the empty-date loadStats
        // call happen once per fragment instance.
        if(rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_set_date, container, false);
            loadStats("", "", false, isInward, isCheques);
        }
        return rootView;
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
