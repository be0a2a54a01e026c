/*
 * Loads spending statistics and shows them in a RecyclerView. onCreateView picks a default date
 * range from the enrollment date, defines two callbacks and calls fetchStatistics. The categories
 * result gets an "All Categories" entry at the front, wires the category popup and calls
 * fetchData, whose StatisticsLoadTask result becomes a StatisticsAdapter with three chart types.
 * fetchData skips the request when the filter (lastCategory, startDate, endDate) is unchanged and
 * one was already made, unless a pull-to-refresh or a retry forces it. A 401 from either task is
 * retried once after reauthentication, and a second 401 goes to the session-expired handler.
 */
package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.ebanking_activities.enrollement.tasks.MccCategoriesTask;
import com.norletec.application.ebanking_activities.enrollement.tasks.StatisticsLoadTask;
import com.norletec.application.adapters.PopupSpinnerAdapter;
import com.norletec.application.adapters.StatisticsAdapter;
import com.norletec.application.model.Category;
import com.norletec.application.model.IntValueHolder;
import com.norletec.application.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Displays the statistics screen
 */
public class StatisticsFragment extends Fragment {

    View rootView, filterCategoryView;
    RelativeLayout headerLayout, dropDownLayout, allCategoriesLayout, progressBar;
    RecyclerView statisticsList;
    TextView filterCategoryText;
    SwipeRefreshLayout refreshLayout;
    Spinner periodSpinner, categorySpinner;
    MccCategoriesTask statisticsTask;
    StatisticsLoadTask dataTask;
    Activity activity;
    /**
     * Dates are "year-month" strings built by the range setters; categoryName is the current
     * filter and lastCategory the one last requested.
     */
    String categoryName = "", lastCategory = "", periodLabel = "", startDate = "", endDate = "";
    /**
     * reauthenticated allows one retry per 401 and is cleared by any success or non-401 error;
     * requested is only ever set to true and marks that the first unchanged-filter request was
     * made.
     */
    boolean reauthenticated = false, requested = false;
    MccCategoriesTask.CategoriesCallback statisticsCallback;
    StatisticsLoadTask.StatisticsCallback dataCallback;

    public StatisticsFragment() {
    }

    /**
     * Fetches the categories, which then trigger loading the statistics data
     */
    public void fetchStatistics() {
        // Shows the spinner, cancels any categories task still held, and starts a new one with
        // statisticsCallback, which continues into fetchData on success.
        refreshLayout.setRefreshing(true);
        if (statisticsTask != null)
            statisticsTask.cancel(true);
        statisticsTask = new MccCategoriesTask(activity, false, this.statisticsCallback);
        statisticsTask.execute();
    }

    /**
     * Fetches the data for each category and period
     *
     * @param category: the category to be filtered
     * @param start:    the initial date of the interval
     * @param end:      ending date of the interval
     * @param label:    the interval name
     * @param fresh:    forces the request even if the filter did not change
     */
    public void fetchData(String category, String start, String end, String label, boolean fresh) {

        if (!refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(true);
        periodLabel = label;

        // There are three outcomes. A changed filter reloads; an unchanged filter reloads only
        // while requested is false, then sets it; otherwise the spinner just stops. Example: the
        // first call from the categories callback passes the same "All Categories" and dates that
        // onCreateView stored, so it loads through the requested branch, and picking that same
        // filter again makes no request.
        if (!fresh) {
            if (!lastCategory.equals(category) || !startDate.equals(start) || !endDate.equals(end)) {
                // Stores categoryName, not the category argument; every caller here passes
                // categoryName, so the two match.
                lastCategory = categoryName;
                startDate = start;
                endDate = end;
                if (dataTask != null)
                    dataTask.cancel(true);
                dataTask = new StatisticsLoadTask(activity, category, start, end, progressBar, false, dataCallback);
                dataTask.execute();
            } else if (!requested) {
                requested = true;
                lastCategory = categoryName;
                startDate = start;
                endDate = end;
                if (dataTask != null)
                    dataTask.cancel(true);
                dataTask = new StatisticsLoadTask(activity, category, start, end, progressBar, false, dataCallback);
                dataTask.execute();
            } else
                refreshLayout.setRefreshing(false);
        } else {
            // A fresh call always cancels any held data task and reloads, whatever was requested
            // before.
            lastCategory = categoryName;
            startDate = start;
            endDate = end;
            if (dataTask != null)
                dataTask.cancel(true);
            dataTask = new StatisticsLoadTask(activity, category, start, end, progressBar, false, dataCallback);
            dataTask.execute();
        }
    }

    /**
     * Fetches the filtered data using a certain category
     *
     * @param index:           the position of the category item
     * @param availCategories: the list of categories
     */
    public void onCategorySelected(int index, ArrayList<Category> availCategories) {

        // Index 0 is the "All Categories" entry that the categories callback puts at the front
        // with only a title set, so its name is written out instead of read from a key.
        if (index != 0) {
            categoryName = availCategories.get(index).getKey();
            filterCategoryText.setText(availCategories.get(index).getTitle());
        } else {
            categoryName = "All Categories";
            filterCategoryText.setText("All Categories");
        }

        // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural width;
        // filterCategoryView is then set 80 pixels wider, and requestLayout applies the changed
        // params.
        filterCategoryText.measure(0, 0);
        int width = filterCategoryText.getMeasuredWidth();

        ViewGroup.LayoutParams params = filterCategoryView.getLayoutParams();
        params.width = width + 80;

        filterCategoryView.requestLayout();

        // Keeps the current period and does not force a reload, so picking the current category
        // again makes no request once requested is set.
        fetchData(categoryName, startDate, endDate, periodLabel, false);
    }

    /**
     * Sets the period to last month
     */
    public void setLastMonthRange() {

        Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();

        startCal.add(Calendar.MONTH, -1);
        endCal.add(Calendar.MONTH, -2);

        // Calendar.MONTH is zero-based, hence the +1, and months are not zero-padded. startCal,
        // one month back, gives the end bound; in January it rolls to December and the year drops
        // by one. For this range both bounds are that same month.
        endDate = startCal.get(Calendar.YEAR) + "-" + (startCal.get(Calendar.MONTH) + 1);
        startDate = endDate;

        periodLabel = "Last Month ";
    }

    /**
     * Sets the period to the last 3 months
     */
    public void setLast3MonthsRange() {

        Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();

        startCal.add(Calendar.MONTH, -1);
        endCal.add(Calendar.MONTH, -3);

        // The end is the previous month and the start is three months back. For example, with the
        // current month at 5, the range runs from "year-2" to "year-4".
        endDate = startCal.get(Calendar.YEAR) + "-" + (startCal.get(Calendar.MONTH) + 1);
        startDate = endCal.get(Calendar.YEAR) + "-" + (endCal.get(Calendar.MONTH) + 1);

        periodLabel = "Last 3 Months ";
    }

    /**
     * Sets the period to the last 6 months
     */
    public void setLast6MonthsRange() {

        Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();

        startCal.add(Calendar.MONTH, -1);
        endCal.add(Calendar.MONTH, -6);

        // With the current month at 8, minus one gives end "year-7" and minus six gives start
        // "year-2".
        endDate = startCal.get(Calendar.YEAR) + "-" + (startCal.get(Calendar.MONTH) + 1);
        startDate = endCal.get(Calendar.YEAR) + "-" + (endCal.get(Calendar.MONTH) + 1);

        periodLabel = "Last 6 Months ";
    }

    /**
     * Setting the initial data used for loading the statistics
     */
    public void setDefaultRange() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        // The bound is today minus six months as year-month-day without zero padding, while the
        // enrollment date is reformatted from a full timestamp pattern to yyyy-MM-dd before the
        // comparison.
        String bound = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
        String enrollmentDate = AppPreferences.getInstance(activity).getEnrollmentDate();
        String enrollment = BankingUtils.reformatDateWithPattern(enrollmentDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd");

        // A non-negative result from daysBetweenDatesWithFormat(enrollment, bound) picks six
        // months; otherwise the three-month bound is tried the same way, and if both fail only
        // last month is used.
        if (BankingUtils.daysBetweenDatesWithFormat(enrollment, bound, "yyyy-MM-dd") >= 0) {
            setLast6MonthsRange();
        } else {
            Calendar cal3Months = Calendar.getInstance();
            cal3Months.add(Calendar.MONTH, -3);

            String bound3Months = cal3Months.get(Calendar.YEAR) + "-" + (cal3Months.get(Calendar.MONTH) + 1) + "-" + cal3Months.get(Calendar.DAY_OF_MONTH);

            if (BankingUtils.daysBetweenDatesWithFormat(enrollment, bound3Months, "yyyy-MM-dd") >= 0)
                setLast3MonthsRange();
            else
                setLastMonthRange();
        }
    }

    /**
     * Shows the category chooser below the drop down
     */
    public void showCategoryPopup(final ArrayList<Category> categoriesList) {

        final PopupWindow popupWindow = new PopupWindow(activity);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View view = layoutInflater.inflate(R.layout.categorie_chooser, null, false);
        ListView categoriesListPopup = (ListView) view.findViewById(R.id.lvCategories);

        // The adapter receives the popup window itself along with the category list.
        PopupSpinnerAdapter dataAdapter = new PopupSpinnerAdapter(activity, categoriesList,
                popupWindow);
        categoriesListPopup.setAdapter(dataAdapter);
        popupWindow.setContentView(view);

        // Set content width and height
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Show anchored to dropDownLayout button
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(dropDownLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both names start equal, so the first fetchData after loading the categories sees no
        // filter change.
        activity = getActivity();
        categoryName = "All Categories";
        lastCategory = "All Categories";

        rootView = inflater.inflate(R.layout.fragment_my_statistics, container, false);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.mainHeaderRel);
        dropDownLayout = (RelativeLayout) rootView.findViewById(R.id.rlForDropDown);
        //Setting the header
        int color = Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey));
        headerLayout.setBackgroundResource(color);

        filterCategoryText = (TextView) rootView.findViewById(R.id.tvfilterCateg);
        filterCategoryView = rootView.findViewById(R.id.viewCategorie);
        filterCategoryText.setText("All Categories");
        filterCategoryText.measure(0, 0);

        int width = filterCategoryText.getMeasuredWidth();

        ViewGroup.LayoutParams params = filterCategoryView.getLayoutParams();
        params.width = width + 80;

        filterCategoryView.requestLayout();

        statisticsList = (RecyclerView) rootView.findViewById(R.id.lvStatistics);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlStatistics);
        periodSpinner = (Spinner) rootView.findViewById(R.id.sStatistics);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.progressBar);
        allCategoriesLayout = (RelativeLayout) rootView.findViewById(R.id.rlAllCategories);

        // Sets startDate, endDate and periodLabel before any request reads them.
        setDefaultRange();

        statisticsCallback = new MccCategoriesTask.CategoriesCallback() {
            @Override
            public void onSuccess(final Object result) {

                reauthenticated = false;
                // The "All Categories" entry goes in at index 0 of the task's own list, so popup
                // positions line up with the index 0 check in onCategorySelected.
                ArrayList<Category> aux = (ArrayList<Category>) result;
                final Category all = new Category();

                all.setTitle("All Categories");
                aux.add(0, all);

                final ArrayList<Category> categories = aux;

                allCategoriesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        showCategoryPopup(categories);
                    }
                });
                categoryName = "All Categories";
                fetchData(categoryName, startDate, endDate, periodLabel, false);
            }

            @Override
            public void onError(Object result) {
                refreshLayout.setRefreshing(false);
                String error = (String) result;
                // On a first 401, runThenRefresh is given a runnable that sets reauthenticated and
                // calls fetchStatistics again. A second 401 with the flag still set hides the
                // progress view and goes to handleSessionExpired instead.
                if(error.equals("401")) {
                    if (reauthenticated) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                reauthenticated = true;
                                fetchStatistics();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                } else {
                    // Other errors clear the flag, so a later 401 gets its own retry, then show a
                    // generic message.
                    reauthenticated = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }
        };

        // This starts before dataCallback is assigned below. fetchData passes whatever
        // dataCallback holds when it runs, so keep the assignment ahead of any path that reaches
        // fetchData before onCreateView returns.
        fetchStatistics();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fetchData turns the spinner back on, and the fresh flag bypasses both the filter
                // comparison and the requested check.
                refreshLayout.setRefreshing(false);
                fetchData(categoryName, startDate, endDate, periodLabel, true);
            }
        });

        dataCallback = new StatisticsLoadTask.StatisticsCallback() {
            @Override
            public void onSuccess(final Object result) {

                refreshLayout.setRefreshing(false);
                reauthenticated = false;

                ArrayList statistics = (ArrayList) result;


                // Three holders with values 0, 1 and 2, in the order line, cake, bar, are passed
                // to the adapter together with the current category and period label.
                ArrayList<IntValueHolder> chartTypes = new ArrayList<IntValueHolder>();
                IntValueHolder line = new IntValueHolder();
                line.setValue(0);
                chartTypes.add(line);
                IntValueHolder cake = new IntValueHolder();
                cake.setValue(1);
                chartTypes.add(cake);
                IntValueHolder bar = new IntValueHolder();
                bar.setValue(2);
                chartTypes.add(bar);

                StatisticsAdapter adapter = new StatisticsAdapter(activity, statistics, chartTypes, categoryName, periodLabel);
                statisticsList.setAdapter(adapter);
            }

            @Override
            public void onError(Object result) {
                refreshLayout.setRefreshing(false);
                String error = (String) result;
                // This uses the same single-retry scheme as the categories callback, but the retry
                // calls fetchData with fresh set, so it skips the unchanged-filter check.
                if(error.equals("401")) {
                    if (reauthenticated) {
                        progressBar.setVisibility(View.GONE);
                        BankingUtils.handleSessionExpired(activity);
                    } else
                        BankingUtils.runThenRefresh(activity, new Runnable() {
                            @Override
                            public void run() {
                                reauthenticated = true;
                                fetchData(categoryName, startDate, endDate, periodLabel, true);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                } else {
                    reauthenticated = false;
                    BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));
                }
            }
        };

        return rootView;
    }
}
