/*
 * Shows one account's current-month statement in a list that reloads page 1 on demand and appends
 * later pages on scroll. newInstance packs the arguments, onCreate unpacks them, and onCreateView
 * inflates the view once, wires it through setupViews and starts the first load. Refresh, swipe
 * and the sort button reset page and fromStart and call startPeriodTask, which picks the task by
 * isTda, while the scroll listener builds a dated task for the next page. The page counter, the
 * sort order and the latest task of each kind are shared by these paths.
 */
package com.norletec.application.statement;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.accounts.AccountStatementTask;
import com.norletec.application.accounts.StatementLoadTask;
import com.norletec.application.utils.AppHelper;
import com.norletec.common.beans.AccountBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Current-month statement of one account, the first page of the account pagers. Works like
 * ThreeMonthFragment2 for "this month": AccountStatementTask serves ordinary accounts and
 * StatementLoadTask serves TDA accounts.
 */
public class AccountOverviewFragment extends Fragment {

    /**
     * Set when onCreateView starts the first load; until then scrolling loads no page.
     */
    private boolean hasLoaded = false;
    /**
     * True for reloads from refresh, swipe or sort; false for the first load and for paged loads.
     */
    private boolean fromStart = false;
    /**
     * Latest task of each kind; the scroll listener reads its flags to decide whether another page
     * may load.
     */
    AccountStatementTask accountTask;
    StatementLoadTask tdaTask;
    ListView statsList;
    AccountBean account;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    View rootView;
    /**
     * 1-based page last requested; every page-1 load resets it and each paged load increments it
     * before building its task.
     */
    int page = 1;
    String cardTitle;
    Boolean fromLoan, fromHome;
    boolean isTda;
    String startDate = "";
    String endDate = "";
    /**
     * Set by newInstance and again by onCreate.
     */
    public static AccountOverviewFragment instance;
    Activity activity;
    ImageView sortButton;
    /**
     * False on setup, with the ascending icon; each sort click flips it and reloads page 1 in the
     * new order.
     */
    boolean sortDescending;

    public static AccountOverviewFragment newInstance(AccountBean accountBean, boolean isTda, String cardTitle, boolean fromLoan, boolean fromHome) {
        instance = new AccountOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("accountBean", accountBean);
        args.putBoolean("isTDA", isTda);
        args.putBoolean("fromLoan", fromLoan);
        args.putBoolean("fromHome", fromHome);
        args.putString("card_title", cardTitle);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Same as refreshData.
     */
    public void refresh() {
        refreshData();
    }

    /**
     * Reloads page 1 of the current month with the current sort order.
     */
    public void refreshData() {
        try {
            // Before onCreateView has run, swipeRefresh is still null; the call then throws, the
            // catch logs it and nothing loads.
            swipeRefresh.setRefreshing(true);
            setMonthDates();
            fromStart = true;
            page = 1;
            startPeriodTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startDate takes the last day of the current month and endDate its first day, both as
     * year-month-day without spaces. Only paged loads use them.
     */
    private void setMonthDates() {
        SimpleDateFormat sdB = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // 01 holds no pattern letters, so it prints as literal text and endDate always names day
        // one of the month.
        SimpleDateFormat sdE = new SimpleDateFormat("01-MM-yyyy", Locale.US);
        Calendar month = Calendar.getInstance();
        // Moves to the month's last day, so a 30-day month gives day 30 and startDate covers the
        // whole month.
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        startDate = sdB.format(month.getTimeInMillis());
        endDate = sdE.format(month.getTimeInMillis());

        // Turns dd-MM-yyyy into yyyyMMdd, the form the paged task constructors receive.
        startDate = AppHelper.reformatDateDmyToYmd(startDate).replace(" ", "");
        endDate = AppHelper.reformatDateDmyToYmd(endDate).replace(" ", "");
    }

    private void startPeriodTask() {
        if (!isTda) {
            // Page-1 loads send the period name "this month" rather than startDate and endDate;
            // the ordinary task gets page 1 as a literal.
            accountTask = new AccountStatementTask(activity, rootView, account, fromStart, "this month", cardTitle, 1, fromLoan, sortDescending);
            accountTask.execute();
        } else {
            tdaTask = new StatementLoadTask(activity, rootView, account, fromStart, "this month", progressBar, cardTitle, fromHome, sortDescending);
            tdaTask.execute();
        }
    }

    public void setupViews() {
        activity = getActivity();
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadMoreProgress);
        statsList = (ListView) rootView.findViewById(R.id.statsList);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

        sortButton = rootView.findViewById(R.id.fabSortAccount);
        sortDescending = false;
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortDescending) {
                    sortDescending = false;
                    sortButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_arrange_asc));
                } else {
                    sortDescending = true;
                    sortButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_arrange_desc));
                }
                // A new order makes the loaded pages stale, so the list restarts from page 1.
                fromStart = true;
                page = 1;
                startPeriodTask();
            }
        });

        // Paged loads reuse these dates until refreshData recomputes them.
        setMonthDates();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fromStart = true;
                page = 1;
                startPeriodTask();
            }
        });
        statsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount && AppHelper.isNetworkAvailable(activity) && hasLoaded) {
                    if (!isTda) {
                        // A task still loading or one that failed blocks further pages; the TDA
                        // branch checks showEmpty instead of an error flag.
                        if (!accountTask.loading && !accountTask.hasError) {
                            // Incremented before the task is built so it asks for the next page.
                            page++;
                            fromStart = false;
                            accountTask = new AccountStatementTask(activity, rootView, account, startDate, endDate, fromStart, page, cardTitle, fromLoan, sortDescending);
                            accountTask.refreshing = true;
                            accountTask.execute();
                        }
                    } else {
                        if (!tdaTask.loading && !tdaTask.showEmpty) {
                            page++;
                            fromStart = false;
                            tdaTask = new StatementLoadTask(activity, rootView, account, startDate, endDate, fromStart, (ProgressBar) rootView.findViewById(R.id.loadMoreProgress), page, cardTitle, fromHome, sortDescending);
                            tdaTask.refreshMode = true;
                            tdaTask.execute();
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
        // isTda is a primitive, so a missing isTDA key unboxes null and throws; fromLoan and
        // fromHome stay Boolean and may be null.
        if (getArguments() != null) {
            account = (AccountBean) getArguments().get("accountBean");
            isTda = (Boolean) getArguments().get("isTDA");
            cardTitle = (String) getArguments().get("card_title");
            fromLoan = (Boolean) getArguments().get("fromLoan");
            fromHome = (Boolean) getArguments().get("fromHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated and wired once, then reused. This is the landing page of its pager and no
        // caller starts it, so the first page loads as soon as the view exists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_three_month, container, false);
            setupViews();
            // Set before the first task starts so the scroll check can page as soon as rows
            // arrive.
            hasLoaded = true;
            fromStart = false;
            startPeriodTask();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer fragment made by newInstance may already hold the shared field; it is left in
        // place.
        if (instance == this) {
            instance = null;
        }
    }
}
