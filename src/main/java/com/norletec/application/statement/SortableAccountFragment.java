/*
 * Shows an account statement for a date range, with a sort-order button, swipe refresh and more
 * pages on scroll. newInstance stores the account, the isTDA flag, a card title and the fromLoan
 * and fromHome flags, and onCreate reads them back. A loadData call with both dates shows the sort
 * button, starts page 1 and attaches the refresh and scroll listeners. isTda picks the task:
 * AccountStatementTask, which also gets fromLoan, or StatementLoadTask, which also gets the
 * progress bar and fromHome. Every listener reuses the dates of the loadData call that attached
 * it.
 */
package com.norletec.application.statement;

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

public class SortableAccountFragment extends Fragment {
    View rootView;
    ListView listView;
    AccountStatementTask loadTask;
    StatementLoadTask tdaLoadTask;
    String cardTitle;
    AccountBean accountBean;
    ImageView sortButton;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Passed to each new task. A sort tap or swipe refresh sets it true, and scroll paging sets it
     * false. loadData does not reset it, so the first page of a new range gets whatever value is
     * left.
     */
    private boolean refreshing = false;
    /**
     * Every loadData call resets sortAscending to false.
     */
    boolean isTda, fromLoan, fromHome, sortAscending;
    /**
     * Reset to 1 by loadData, sort taps and swipe refresh, and raised by one before each page
     * loaded by scrolling.
     */
    int pageNumber = 1;

    public static SortableAccountFragment instance;

    /**
     * If no instance exists, this creates one without arguments, so onCreate reads nothing and the
     * fields keep their defaults.
     */
    public static SortableAccountFragment getInstance() {
        if (instance == null) {
            instance = new SortableAccountFragment();
        }
        return instance;
    }

    public static SortableAccountFragment newInstance(AccountBean accountBean, boolean isTDA, String cardTitle, boolean fromLoan, boolean fromHome) {
        // Each call creates a new instance, which becomes the shared one. onCreate reads the
        // arguments into its fields.
        instance = new SortableAccountFragment();

        Bundle args = new Bundle();
        args.putSerializable("accountBean", accountBean);
        args.putBoolean("isTDA", isTDA);
        args.putString("card_title", cardTitle);
        args.putBoolean("fromLoan", fromLoan);
        args.putBoolean("fromHome", fromHome);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Needs rootView. Each call with both dates replaces the click, refresh and scroll listeners,
     * so the latest range drives sorting, refresh and paging.
     */
    public void loadData(String fromDate, String toDate) {
        progressBar = rootView.findViewById(R.id.loadMoreProgress);
        sortButton = rootView.findViewById(R.id.fabSortAccount);
        sortAscending = false;
        sortButton.setVisibility(View.VISIBLE);

        // Wired before the date check; the button is hidden again when no load starts.
        // Each tap flips the order and reloads page 1 with the dates of this call.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap from false to true shows ic_arrange_desc, and a tap from true to false
                // shows ic_arrange_asc. The task built below then gets the new sortAscending.
                if(sortAscending) {
                    sortAscending = false;
                    sortButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_arrange_asc));
                } else {
                    sortAscending = true;
                    sortButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_arrange_desc));
                }
                // A sort tap reloads page 1 with refreshing true, the same way a swipe refresh
                // does.
                refreshing = true;
                pageNumber = 1;
                if(!isTda) {
                    loadTask = new AccountStatementTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, pageNumber, cardTitle, fromLoan, sortAscending);
                    loadTask.execute();
                } else {
                    tdaLoadTask = new StatementLoadTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, progressBar, pageNumber, cardTitle, fromHome, sortAscending);
                    tdaLoadTask.execute();
                }
            }
        });

        if(fromDate == null || fromDate.equals("") || toDate == null || toDate.equals("")) {
            sortButton.setVisibility(View.GONE);
            return;
        }

        listView = rootView.findViewById(R.id.statsList);
        swipeRefresh = rootView.findViewById(R.id.swipe);
        // Shows the swipe spinner while the range's first page is requested.
        swipeRefresh.setRefreshing(true);
        // A new range starts at its first page.
        pageNumber = 1;

        // sortAscending is false here, because the top of this call reset it.
        if(!isTda) {
            loadTask = new AccountStatementTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, pageNumber, cardTitle, fromLoan, sortAscending);
            loadTask.execute();
        } else {
            tdaLoadTask = new StatementLoadTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, progressBar, pageNumber, cardTitle, fromHome, sortAscending);
            tdaLoadTask.execute();
        }

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshing = true;
                        pageNumber = 1;
                        // The flags pair up: a swipe refresh passes refreshing true to the
                        // constructor and sets the task's own flag false, while scroll paging
                        // passes false and sets that flag true.
                        if(!isTda) {
                            loadTask = new AccountStatementTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, pageNumber, cardTitle, fromLoan, sortAscending);
                            loadTask.refreshing = false;
                            loadTask.execute();
                        } else {
                            tdaLoadTask = new StatementLoadTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, progressBar, pageNumber, cardTitle, fromHome, sortAscending);
                            tdaLoadTask.refreshMode = false;
                            tdaLoadTask.execute();
                        }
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
                    // With firstVisibleItem 8, visibleItemCount 4 and 12 rows, 13 > 12, so the
                    // next page is tried.
                    if(!isTda) {
                        // loadTask cannot be null here, because this listener is attached only
                        // after this call started a task of the isTda kind. A task that is loading
                        // or has an error stops paging.
                        if (!loadTask.loading && !loadTask.hasError) {
                            refreshing = false;
                            pageNumber++;
                            loadTask = new AccountStatementTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, pageNumber, cardTitle, fromLoan, sortAscending);
                            loadTask.refreshing = true;
                            loadTask.execute();
                        }
                    } else {
                        // For the isTda kind, showEmpty stops paging in the same way.
                        if(!tdaLoadTask.loading && !tdaLoadTask.showEmpty) {
                            pageNumber++;
                            refreshing = false;
                            // Looks up the same progress bar id as the progressBar field.
                            tdaLoadTask = new StatementLoadTask(getActivity(), rootView, accountBean, fromDate, toDate, refreshing, (ProgressBar) rootView.findViewById(R.id.loadMoreProgress), pageNumber, cardTitle, fromHome, sortAscending);
                            tdaLoadTask.refreshMode = true;
                            tdaLoadTask.execute();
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
            // The casts to boolean unbox, so isTDA and fromLoan must be present. accountBean and
            // cardTitle may be null, and getBoolean returns false when fromHome is missing.
            accountBean = (AccountBean) getArguments().get("accountBean");
            isTda = (boolean) getArguments().get("isTDA");
            cardTitle = (String) getArguments().get("card_title");
            fromLoan = (boolean) getArguments().get("fromLoan");
            fromHome = getArguments().getBoolean("fromHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated on every call, and loadData rebinds the listeners. With empty dates only the
        // sort button gets wired, and it stays hidden.
        rootView = inflater.inflate(
                R.layout.fragment_set_date, container, false);
        loadData("", "");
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
